/*
 * Supplies the interim-state listener for the About screen. getActvityStateListener keeps the
 * given activity only if it is an AboutActivity; the returned listener acts only while that
 * reference is non-null. Each non-empty state id is stored in IAContactManager and then
 * dispatched. The update-check state reports SUCCESS or FAILURE, and on failure also sends an NLG
 * request. Screen-state and parameter-filling queries return null and false, and sendResponse is
 * empty.
 */
package com.samsung.android.globalroaming.executor.activityhandler;

import android.app.Activity;
import android.text.TextUtils;

import com.samsung.android.globalroaming.activity.AboutActivity;
import com.samsung.android.globalroaming.executor.IAActivityInterface;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.ParamFilling;
import com.samsung.android.sdk.bixby.data.Parameter;
import com.samsung.android.sdk.bixby.data.ScreenStateInfo;
import com.samsung.android.sdk.bixby.data.State;

import java.util.List;

public class IAAboutHandler implements IAActivityInterface {
    private String TAG = "IASRoaming-IASettingHandler";

    /**
     * Set only by getActvityStateListener. It stays null if that method was given some other
     * activity, and then every received state is ignored. Listeners from earlier calls read this
     * same field.
     */
    private AboutActivity aboutActivity;

    @Override
    public BixbyApi.InterimStateListener getActvityStateListener(final Activity activity) {

        if (activity instanceof AboutActivity) {
            aboutActivity = (AboutActivity) activity;
        }

        BixbyApi.InterimStateListener mStateListener = new BixbyApi.InterimStateListener() {

            @Override
            public void onRuleCanceled(String s) {

            }

            @Override
            public void onStateReceived(State state) {

                if (aboutActivity != null) {

                    String stateId = state.getStateId();
                    List<Parameter> parameters = state.getParameters();

                    LogUtil.d(TAG, "stateId :  " + stateId);
                    LogUtil.d(TAG, "parameters :  " + parameters);

                    // A null or empty id skips both recording and dispatch, so the manager keeps
                    // the previous state id.
                    if (TextUtils.isEmpty(stateId) == false) {

                        IAContactManager.getInstance(aboutActivity).setCurrentStateId(stateId);
                        switch (stateId) {
                            case "SRoamingCheckForUpdates":
                                // The boolean from updateCheck chooses the reply. True sends
                                // SUCCESS. False sends FAILURE, then an NLG request for this state
                                // with the arguments UpdateVersion, Available and no.
                                if (aboutActivity.updateCheck()) {
                                    IAContactManager.getInstance(aboutActivity).executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                } else {
                                    IAContactManager.getInstance(aboutActivity).executorResponse(BixbyApi.ResponseResults.FAILURE);
                                    IAContactManager.getInstance(aboutActivity).requestNLG("SRoamingCheckForUpdates", "UpdateVersion", "Available", "no");
                                }
                                break;
                            default:
                                LogUtil.d(TAG, "No action!");
                        }
                    }
                }
            }

            @Override
            public ScreenStateInfo onScreenStatesRequested() {
                // No screen state info is offered, and parameter filling is refused by returning
                // false.
                return null;
            }

            @Override
            public boolean onParamFillingReceived(ParamFilling paramFilling) {
                return false;
            }
        };


        return mStateListener;

    }

    /**
     * Left empty because replies for this screen are sent directly from onStateReceived.
     */
    @Override
    public void sendResponse(BixbyApi.ResponseResults results) {

    }
}
