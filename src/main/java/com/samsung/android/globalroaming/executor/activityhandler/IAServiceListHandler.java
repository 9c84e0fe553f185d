/*
 * Connects the service list screen to Bixby. The listener from getActvityStateListener works only
 * after a ServiceListActivity has been passed in. It then records each non-empty state id in
 * IAContactManager, but the switch has only a default branch, so every state is just logged.
 * sendResponse is the only route for a result: it goes through the executor mediator held by the
 * manager rather than through executorResponse.
 */
package com.samsung.android.globalroaming.executor.activityhandler;

import android.app.Activity;
import android.text.TextUtils;

import com.samsung.android.globalroaming.activity.ServiceListActivity;
import com.samsung.android.globalroaming.executor.IAActivityInterface;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.ParamFilling;
import com.samsung.android.sdk.bixby.data.Parameter;
import com.samsung.android.sdk.bixby.data.ScreenStateInfo;
import com.samsung.android.sdk.bixby.data.State;

import java.util.List;

public class IAServiceListHandler implements IAActivityInterface {
    private String TAG = "IASRoaming-IAServiceListHandler";

    /**
     * Null until getActvityStateListener receives a ServiceListActivity. Both the listener and
     * sendResponse read this field.
     */
    private ServiceListActivity serviceListActivity;

    @Override
    public BixbyApi.InterimStateListener getActvityStateListener(final Activity activity) {

        // Set the activity that receives the callbacks
        if (activity instanceof ServiceListActivity) {
            serviceListActivity = (ServiceListActivity) activity;
        }

        BixbyApi.InterimStateListener mStateListener = new BixbyApi.InterimStateListener() {

            @Override
            public void onRuleCanceled(String s) {

            }

            /**
             * This method will be invoked when Bixby sends an "execute" request.
             */
            @Override
            public void onStateReceived(State state) {
                // Without a held ServiceListActivity the state is dropped, and nothing is recorded
                // or answered.
                if (serviceListActivity != null) {

                    String stateId = state.getStateId();
                    List<Parameter> parameters = state.getParameters();

                    LogUtil.d(TAG, "stateId :  " + stateId);
                    LogUtil.d(TAG, "parameters :  " + parameters);

                    if (TextUtils.isEmpty(stateId) == false) {

                        IAContactManager.getInstance(serviceListActivity).setCurrentStateId(stateId);

                        // Every id reaches the default branch, so a state is recorded here but
                        // this listener sends no executor response.
                        switch (stateId) {
                            default:
                                LogUtil.d(TAG, "No action!");
                        }
                    }
                }
            }

            @Override
            public ScreenStateInfo onScreenStatesRequested() {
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
        // The context passed to getInstance is the held activity. That activity is set only after
        // getActvityStateListener has run with a ServiceListActivity.
        IAContactManager.getInstance(serviceListActivity).getExecutorMediator().sendResponse(results);
    }
}
