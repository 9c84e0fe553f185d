/*
 * Keeps one process-wide link to the BixbyApi assistant and the conversation state it drives.
 * getInstance creates the singleton from the first Context it sees, and getExecutorMediator lazily
 * creates the BixbyApi object that the other calls go through. setIAActivityListener asks
 * IAActivityFactory for a handler for the shown activity and registers that handler's interim
 * state listener; removeIAActivityListener clears it, and sendResponse forwards results to the
 * handler. The rule, state and parameter fields are plain holders that callers fill and read, and
 * requestNLG and executorResponse catch IllegalStateException from the API and only log it.
 */
package com.samsung.android.globalroaming.executor;

import android.app.Activity;
import android.content.Context;

import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.NlgRequestInfo;
import com.samsung.android.sdk.bixby.data.Parameter;
import com.samsung.android.sdk.bixby.data.State;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public class IAContactManager {
    private static boolean isSupportBixby = false;

    private static IAContactManager sIAContactManager;
    private Context mContext;
    private BixbyApi mBixbyApi;
    private IAActivityInterface mIAActivityInterface;
    /**
     * The activity is held weakly so the singleton does not keep it alive. It persists across
     * calls, so a null argument to setIAActivityListener reuses the last activity.
     */
    private Reference<Activity> mActivity;

    /**
     * These rule progress fields are only read and written through their own getters and setters
     * within this class.
     */
    private String mCurrentRuleId;
    private int mCurrentSeqNum;
    private State mCurrentState;
    private String mCurrentStateId;
    private boolean mIsLandingState;
    private boolean mIsLastState;

    public void setmCurrentRuleId(String mCurrentRuleId) {
        this.mCurrentRuleId = mCurrentRuleId;
    }

    public void setmCurrentSeqNum(int mCurrentSeqNum) {
        this.mCurrentSeqNum = mCurrentSeqNum;
    }

    public void setmCurrentState(State mCurrentState) {
        this.mCurrentState = mCurrentState;
    }

    public void setmCurrentStateId(String mCurrentStateId) {
        this.mCurrentStateId = mCurrentStateId;
    }

    public void setmIsLandingState(boolean mIsLandingState) {
        this.mIsLandingState = mIsLandingState;
    }

    public void setmIsLastState(boolean mIsLastState) {
        this.mIsLastState = mIsLastState;
    }

    public String getmCurrentRuleId() {
        return mCurrentRuleId;
    }

    public int getmCurrentSeqNum() {
        return mCurrentSeqNum;
    }

    public State getmCurrentState() {
        return mCurrentState;
    }

    public String getmCurrentStateId() {
        return mCurrentStateId;
    }

    public boolean ismIsLandingState() {
        return mIsLandingState;
    }

    public boolean ismIsLastState() {
        return mIsLastState;
    }

    private List<Parameter> mParameter;

    /**
     * This writes the same field as setmCurrentStateId, and likewise setCurrentState and
     * setmCurrentState both write mCurrentState.
     */
    public void setCurrentStateId(String currentStateId) {
        this.mCurrentStateId = currentStateId;
    }

    public String getCurrentStateId() {
        return mCurrentStateId;
    }

    public void setCurrentState(State currentState) {
        this.mCurrentState = currentState;
    }

    public State getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentParameter(List<Parameter> parameter) {
        this.mParameter = parameter;
    }

    public List<Parameter> getCurrentParameter() {
        return mParameter;
    }

    private IAContactManager(final Context context) {
        this.mContext = context;
    }

    /**
     * The Context from the first call is stored and later ones are ignored, so passing an activity
     * here keeps that activity for the life of the process.
     */
    public static IAContactManager getInstance(final Context context) {
        if (sIAContactManager == null) {
            synchronized (IAContactManager.class) {
                if (sIAContactManager == null) {
                    sIAContactManager = new IAContactManager(context);
                }
            }
        }
        return sIAContactManager;
    }

    public BixbyApi getExecutorMediator() {
        if (mBixbyApi == null) {
            // Created on first use with the stored context and the version string 0.1; every later
            // caller gets the same object.
            mBixbyApi = BixbyApi.createInstance(mContext, "0.1");
        }
        return mBixbyApi;
    }

    public void setIAActivityListener(final Activity activity) {
        if (!isSupportBixby()) {
            return;
        }

        // With a null activity the previous weak reference stays, so the factory picks a handler
        // for the last activity; if that reference has been cleared, the factory returns null and
        // no listener is set.
        if (activity != null) {
            mActivity = new WeakReference<Activity>(activity);
        }
        mIAActivityInterface = IAActivityFactory.create(mActivity);
        if (mIAActivityInterface != null) {
            LogUtil.d(IAConstants.TAG, "setIAActivityListener");
            getExecutorMediator().setInterimStateListener(
                    mIAActivityInterface.getActvityStateListener(activity)
            );
        }
    }

    /**
     * Registers a start state listener built from the given context, independent of any activity
     * handler.
     */
    public void setIAStartStateListener(final Context context) {
        if (!isSupportBixby()) {
            return;
        }
        getExecutorMediator().setStartStateListener(
                new IAStartStateListener().getStateListener(context)
        );
    }

    public void removeIAActivityListener() {
        if (!isSupportBixby()) {
            return;
        }
        LogUtil.d("removeIAActivityListener");
        if (mIAActivityInterface != null) {
        }
        // The API-side listener is cleared before the handler is dropped, so later sendResponse
        // calls do nothing until setIAActivityListener runs again.
        getExecutorMediator().clearInterimStateListener();
        mIAActivityInterface = null;
    }

    /**
     * Asks the API for an NLG response for a state with no parameters; the overloads below add one
     * screen parameter and then one result parameter.
     */
    public void requestNLG(final String stateId) {
        try {
            getExecutorMediator().requestNlg(new NlgRequestInfo(stateId));
        } catch (IllegalStateException e) {
            LogUtil.d(IAConstants.TAG, "requestNLG IllegalStateException stateId : " + stateId);
        }
    }

    public void requestNLG(final String stateId, final String paramName,
            final String paramAttribute, final String paramAttributeValue) {
        try {
            getExecutorMediator().requestNlg(new NlgRequestInfo(stateId)
                    .addScreenParam(paramName, paramAttribute, paramAttributeValue));
        } catch (IllegalStateException e) {
            LogUtil.d(IAConstants.TAG, "requestNLG IllegalStateException stateId : " + stateId);
        }
    }

    /**
     * The int result value is converted to its decimal string, so 3 is sent as "3"; otherwise this
     * matches the String overload below.
     */
    public void requestNLG(final String stateId, final String paramName, final String paramAttribute,
            final String paramAttributeValue, final String resultParam, final int resultParamValue) {
        try {
            getExecutorMediator().requestNlg(new NlgRequestInfo(stateId)
                    .addScreenParam(paramName, paramAttribute, paramAttributeValue).addResultParam(
                            resultParam, String.valueOf(resultParamValue)));
        } catch (IllegalStateException e) {
            LogUtil.d(IAConstants.TAG, "requestNLG IllegalStateException stateId : " + stateId);
        }
    }

    public void requestNLG(final String stateId, final String paramName, final String paramAttribute,
            final String paramAttributeValue, final String resultParam, final String resultParamValue) {
        try {
            getExecutorMediator().requestNlg(new NlgRequestInfo(stateId)
                    .addScreenParam(paramName, paramAttribute, paramAttributeValue).addResultParam(
                            resultParam, resultParamValue));
        } catch (IllegalStateException e) {
            LogUtil.d(IAConstants.TAG, "requestNLG IllegalStateException stateId : " + stateId);
        }
    }

    /**
     * These logging hooks have empty bodies, so calling them has no effect.
     */
    public void logEnterState(final Context context, final String stateId) {
    }

    public void logEnterStates(final Context context, final Set<String> stateIdList) {
    }

    public void logExitState(final Context context, final String stateId) {
    }

    public void logExitStates(final Context context, final Set<String> stateIdList) {
    }

    public void logOutputParam(final Context context, final String paramname, final String value) {
    }

    /**
     * This goes to the handler registered for the current activity, not to the API;
     * executorResponse is the call that reaches BixbyApi.
     */
    public void sendResponse(final BixbyApi.ResponseResults results) {
        if (mIAActivityInterface != null) {
            mIAActivityInterface.sendResponse(results);
        }
    }

    public void executorResponse(BixbyApi.ResponseResults results) {
        try {
            LogUtil.d(IAConstants.TAG, "executorResponse: " + results);
            getExecutorMediator().sendResponse(results);
        } catch (IllegalStateException e) {
            LogUtil.d(IAConstants.TAG,
                    "executorResponse IllegalStateException State id :" + getCurrentStateId());
        }
    }

    /**
     * The API object is created first, then the static isBixbySupported call gives the answer.
     */
    public boolean isSupportBixby() {
        // Through BixbyApi, the Executor app availability is verified.
        getExecutorMediator();
        return BixbyApi.isBixbySupported();
    }

    /**
     * This goes straight to the API, with no support check and no exception handling, unlike
     * requestNLG.
     */
    public boolean isRuleRunning() {
        return getExecutorMediator().isRuleRunning();
    }
}
