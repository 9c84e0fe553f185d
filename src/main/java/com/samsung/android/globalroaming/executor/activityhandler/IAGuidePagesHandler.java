package com.samsung.android.globalroaming.executor.activityhandler;

import android.app.Activity;
import android.text.TextUtils;

import com.samsung.android.globalroaming.activity.StartingActivity;
import com.samsung.android.globalroaming.executor.IAActivityInterface;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.ParamFilling;
import com.samsung.android.sdk.bixby.data.Parameter;
import com.samsung.android.sdk.bixby.data.ScreenStateInfo;
import com.samsung.android.sdk.bixby.data.State;

import java.util.List;

/**
 * Activity class must support VUI action by implement IAActivityInterface which
 * provide getActvityStateListener to Activity to receive SDK callback
 * <p>
 * IAGuidePagesHandler Execute request received from Bixby on GuidePage
 */
public class IAGuidePagesHandler implements IAActivityInterface {

    private String TAG = "IASRoaming-IAGuidePagesHandler";
    private StartingActivity mainActivity;

    /**
     * add interimStateListener to Activity for listening to Bixby request
     */
    @Override
    public BixbyApi.InterimStateListener getActvityStateListener(Activity currentActivity) {

        // set specific activity to receive SDK callback
        if (currentActivity instanceof StartingActivity) {
            // Only a StartingActivity is kept. Otherwise the earlier value, or null, stays, and
            // while it is null onStateReceived does nothing.
            mainActivity = (StartingActivity) currentActivity;
        }

        BixbyApi.InterimStateListener mStateListener = new BixbyApi.InterimStateListener() {

            @Override
            public void onRuleCanceled(String ruleId) {
            }

            @Override
            public void onStateReceived(State state) {

                if (mainActivity != null) {

                    String stateId = state.getStateId();
                    List<Parameter> parameters = state.getParameters();

                    LogUtil.d(TAG, "stateId :  " + stateId);
                    LogUtil.d(TAG, "parameters :  " + parameters);

                    if (TextUtils.isEmpty(stateId) == false) {

                        // sendResponse depends on this stored value, so it must be set before the
                        // switch.
                        IAContactManager.getInstance(mainActivity).setCurrentStateId(stateId);

                        switch (stateId) {
                            case "SRoamingGuideScreen":
                                // Only an NLG request is made here, not executorResponse. The
                                // result for this state is sent later through sendResponse.
                                IAContactManager.getInstance(mainActivity).requestNLG("SRoamingGuideScreen", "GuidePages", "IsRequired", "yes");
                                break;
                            default:
                                LogUtil.d(TAG, "No action!");
                        }
                    }

                }
            }

            @Override
            public ScreenStateInfo onScreenStatesRequested() {
                // Screen-state queries and parameter filling are not handled.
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
     * When the current state is the guide screen, it will send executorResponse to Bixby
     *
     * @param response result to send
     */
    @Override
    public void sendResponse(BixbyApi.ResponseResults response) {

        // A response is forwarded only while the stored state ID is still the guide screen. If a
        // later state has replaced it, the response is dropped.
        if ("SRoamingGuideScreen".equals(IAContactManager.getInstance(mainActivity).getCurrentStateId())) {
            IAContactManager.getInstance(mainActivity).executorResponse(response);
        }

    }
}
