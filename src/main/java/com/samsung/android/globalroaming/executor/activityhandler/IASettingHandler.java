/*
 * Handles Bixby states on the settings screen. getActvityStateListener keeps the activity if it is
 * a SettingsActivity, and the listener acts only while that is set. Each non-empty state id is
 * stored in IAContactManager and mapped to one settings action. Most actions start an activity or
 * call into the preference fragment tagged GRPreferenceFragment, then report SUCCESS. The virtual
 * SIM case can report FAILURE, with an NLG request when the preference is disabled. sendResponse
 * does nothing, because every reply is sent inside onStateReceived.
 */
package com.samsung.android.globalroaming.executor.activityhandler;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.SettingsActivity;
import com.samsung.android.globalroaming.executor.IAActivityInterface;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.ParamFilling;
import com.samsung.android.sdk.bixby.data.Parameter;
import com.samsung.android.sdk.bixby.data.ScreenStateInfo;
import com.samsung.android.sdk.bixby.data.State;

import java.util.List;

public class IASettingHandler implements IAActivityInterface {
    private String TAG = "IASRoaming-IASettingHandler";

    /**
     * Null until a SettingsActivity is passed to getActvityStateListener. Listeners created
     * earlier also read this field.
     */
    private SettingsActivity settingsActivity;

    @Override
    public BixbyApi.InterimStateListener getActvityStateListener(final Activity activity) {

        // Set the activity that receives the callbacks
        if (activity instanceof SettingsActivity) {
            settingsActivity = (SettingsActivity) activity;
        }

        BixbyApi.InterimStateListener mStateListener = new BixbyApi.InterimStateListener() {

            @Override
            public void onRuleCanceled(String s) {

            }

            /**
             * To receive the current state, Implement the following method.
             * The reveived state object will provide its currentStateId, parameters, ruleId.
             */
            @Override
            public void onStateReceived(State state) {

                // With no settings activity held, the state is neither recorded nor answered.
                if (settingsActivity != null) {

                    String stateId = state.getStateId();
                    List<Parameter> parameters = state.getParameters();

                    LogUtil.d(TAG, "stateId :  " + stateId);
                    LogUtil.d(TAG, "parameters :  " + parameters);

                    if (TextUtils.isEmpty(stateId) == false) {

                        // The id is stored before the switch, so the manager's current state
                        // matches the state each executorResponse below answers.
                        IAContactManager.getInstance(settingsActivity).setCurrentStateId(stateId);

                        switch (stateId) {
                            case "TurnOffSRoamingService":
                                // For this and the next two cases, SUCCESS is sent right after the
                                // call, whatever the action does.
                                settingsActivity.disableSoftsim();
                                IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;
                            case "SRoamingCheckForUpdates":
                                settingsActivity.checkVersionUpdate();
                                IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;
                            case "SRoamingSettingsAbout":
                                settingsActivity.startAboutActivity();
                                IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;
                            case "SettingsCallCustomerService":
                                // The dialog needs the preference fragment found under the tag
                                // GRPreferenceFragment. If it is missing, no dialog opens, yet
                                // SUCCESS is still reported.
                                Fragment fragment2 = settingsActivity.getFragmentManager().findFragmentByTag("GRPreferenceFragment");
                                if (fragment2 != null && fragment2 instanceof SettingsActivity.GRPreferenceFragment) {
                                    ((SettingsActivity.GRPreferenceFragment) fragment2).createCustomServiceDialog();
                                }
                                IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;

                            case "CrossGalaxyCare":
                                // Same lookup as the customer-service case: callFeedBack runs only
                                // if the fragment is found, but SUCCESS is sent either way.
                                Fragment fragment = settingsActivity.getFragmentManager().findFragmentByTag("GRPreferenceFragment");
                                if (fragment != null && fragment instanceof SettingsActivity.GRPreferenceFragment) {
                                    ((SettingsActivity.GRPreferenceFragment) fragment).callFeedBack();
                                }
                                IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;
                            case "SRoamingSettingsHelp":
                                // The help, notice and expired-reservation states each start their
                                // activity and then report SUCCESS.
                                settingsActivity.startHelpActivity();
                                IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;
                            case "SRoamingSettingsNotice":
                                settingsActivity.startNotificationBoardActivity();
                                IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;
                            case "SettingsExpiredReservations":
                                settingsActivity.startOrderHistoryActivity();
                                IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;
                            case "SettingsVirtualSIMcard":
                                // Here check set single/dual softsim
                                Fragment fagment1 = settingsActivity.getFragmentManager().findFragmentByTag("GRPreferenceFragment");
                                // If the fragment is not found, this case replies FAILURE.
                                if (fagment1 != null && fagment1 instanceof SettingsActivity.GRPreferenceFragment) {
                                    SettingsActivity.GRPreferenceFragment grFragment = (SettingsActivity.GRPreferenceFragment) fagment1;
                                    // The preference under key_set_virtual_sim must exist, because
                                    // isEnabled is called on the lookup result directly. Enabled
                                    // runs callSelectSimSlot and reports SUCCESS. Disabled reports
                                    // FAILURE and sends an NLG request with the arguments
                                    // RoamingService, IsEnabled and no.
                                    if (grFragment.findPreference(settingsActivity.getString(R.string.key_set_virtual_sim)).isEnabled()) {
                                        grFragment.callSelectSimSlot();
                                        IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                    } else {
                                        IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.FAILURE);
                                        IAContactManager.getInstance(settingsActivity).requestNLG("SettingsVirtualSIMcard", "RoamingService", "IsEnabled", "no");
                                    }
                                } else {
                                    IAContactManager.getInstance(settingsActivity).executorResponse(BixbyApi.ResponseResults.FAILURE);
                                }
                                break;

                            default:
                                // An unknown id remains stored as the current state, but gets no
                                // response from this handler.
                                LogUtil.d(TAG, "No action!");
                        }

                    }
                }
            }

            @Override
            public ScreenStateInfo onScreenStatesRequested() {
                // The screen reports no state info and refuses parameter filling.
                return null;
            }

            @Override
            public boolean onParamFillingReceived(ParamFilling paramFilling) {
                return false;
            }
        };

        return mStateListener;

    }

    @Override
    public void sendResponse(BixbyApi.ResponseResults results) {
        // not used here
    }
}
