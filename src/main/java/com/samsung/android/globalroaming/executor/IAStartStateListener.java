/*
 * Builds the listener the Bixby SDK calls with an incoming start state. Each state's id, rule id,
 * sequence number and last/landing flags are copied into the IAContactManager singleton before
 * anything else happens. For two recognised roaming state ids, the listener then opens
 * StartingActivity as a fresh task. Any other id is only logged. Screen handlers such as the
 * guide-page handler later read the stored state id to decide whether to answer.
 */
package com.samsung.android.globalroaming.executor;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.globalroaming.activity.StartingActivity;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.Parameter;
import com.samsung.android.sdk.bixby.data.State;

import java.util.List;

/**
 * The IAStartStateListener is responsible for handling the request from Bixby to
 * execute correspondent operation base on the state ID;
 */
public class IAStartStateListener {
    private String TAG = "IASRoaming-IAStartStateListener";

    /**
     * The context is captured by the anonymous listener and used for two things: each
     * IAContactManager.getInstance lookup, and launching the activity. Because it need not be an
     * activity, launches must carry FLAG_ACTIVITY_NEW_TASK.
     */
    public BixbyApi.StartStateListener getStateListener(final Context context) {

        final BixbyApi.StartStateListener mStateListener = new BixbyApi.StartStateListener() {

            @Override
            public void onRuleCanceled(String ruleId) {
            }

            /**
             * This method will be invoked when Bixby sends an "execute" request.
             */
            @Override
            public void onStateReceived(State state) {

                String stateId = state.getStateId();
                // The parameter list is read only for the size logged below, so it must be
                // non-null.
                List<Parameter> parameters = state.getParameters();

                LogUtil.i(TAG, "########################");
                LogUtil.i(TAG, "ruleId :  " + state.getRuleId());
                LogUtil.i(TAG, "seqNum :  " + state.getSeqNum());
                LogUtil.i(TAG, "isLastState :  " + state.isLastState());
                LogUtil.i(TAG, "isLandingState :  " + state.isLandingState());
                LogUtil.i(TAG, "getAppName :  " + state.getAppName());
                LogUtil.i(TAG, "########################");
                LogUtil.i(TAG, "stateId :  " + stateId);
                LogUtil.i(TAG, "parameters :  " + parameters.size());

                // The manager is filled before any launch, so the screen opened below starts with
                // this state's rule id, sequence number and flags already recorded.
                IAContactManager.getInstance(context).setCurrentState(state);
                IAContactManager.getInstance(context).setCurrentStateId(stateId);
                IAContactManager.getInstance(context).setmCurrentRuleId(state.getRuleId());
                IAContactManager.getInstance(context).setmIsLastState(state.isLastState());
                IAContactManager.getInstance(context).setmIsLandingState(state.isLandingState());
                IAContactManager.getInstance(context).setmCurrentSeqNum(state.getSeqNum());


                if ("SRoamingGuideScreen".equals(stateId)) {
                    LogUtil.d(TAG, "execute SRoamingGuideScreen");
                    // start activity
                    Intent roamingIntent = new Intent(context, StartingActivity.class);
                    // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK drops
                    // any existing task so StartingActivity becomes its root.
                    roamingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(roamingIntent);
                    // Stores the same id again after the launch request; startActivity returns
                    // without waiting for the activity to be created.
                    IAContactManager.getInstance(context).setCurrentStateId(state.getStateId());
                } else if ("SRoamingStoreTab".equals(stateId)) {
                    LogUtil.d(TAG, "execute SRoamingStoreTab");
                    // The store tab launches the same activity with the same flags and no extras.
                    // The stored state id is therefore the only record of which state was
                    // requested.
                    Intent storeIntent = new Intent(context, StartingActivity.class);
                    storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(storeIntent);
                } else {
                    LogUtil.d(TAG, "No action!");
                }

            }
        };

        return mStateListener;
    }
}
