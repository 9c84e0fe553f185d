// Stand-in for the voice assistant (Bixby) SDK class BixbyApi, which the assistant's executor app
// serves on the device. It keeps the listeners the app sets and records the responses and NLG
// requests the app sends, so a host can deliver a state and read the answer. Support is off unless
// the system property "bixby.supported" is "true".
package com.samsung.android.sdk.bixby;

import android.content.Context;
import android.os.SystemProperties;

import com.samsung.android.sdk.bixby.data.NlgRequestInfo;
import com.samsung.android.sdk.bixby.data.ParamFilling;
import com.samsung.android.sdk.bixby.data.ScreenStateInfo;
import com.samsung.android.sdk.bixby.data.State;

import java.util.ArrayList;
import java.util.List;

public class BixbyApi {
    public enum ResponseResults { SUCCESS, FAILURE }

    public interface StartStateListener {
        void onStateReceived(State state);

        void onRuleCanceled(String ruleId);
    }

    public interface InterimStateListener {
        void onStateReceived(State state);

        void onRuleCanceled(String ruleId);

        ScreenStateInfo onScreenStatesRequested();

        boolean onParamFillingReceived(ParamFilling paramFilling);
    }

    private static BixbyApi sInstance;

    private StartStateListener mStartListener;
    private InterimStateListener mInterimListener;
    private State mRunningState;
    /** The latest state delivered: a prompt may still be asked for it once it was answered. */
    private State mLastDelivered;
    /** What the app sent back, in order; read by the host. */
    public final List<ResponseResults> responses = new ArrayList<ResponseResults>();
    public final List<NlgRequestInfo> nlgRequests = new ArrayList<NlgRequestInfo>();

    /** One executor per process: every call returns the same instance. */
    public static synchronized BixbyApi createInstance(Context context, String version) {
        if (sInstance == null) {
            sInstance = new BixbyApi();
        }
        return sInstance;
    }

    public static boolean isBixbySupported() {
        return "true".equals(SystemProperties.get("bixby.supported"));
    }

    public void setStartStateListener(StartStateListener listener) {
        mStartListener = listener;
    }

    public void setInterimStateListener(InterimStateListener listener) {
        mInterimListener = listener;
    }

    public void clearInterimStateListener() {
        mInterimListener = null;
    }

    public boolean isRuleRunning() {
        return mRunningState != null;
    }

    public void requestNlg(NlgRequestInfo info) {
        if (mLastDelivered == null) {
            throw new IllegalStateException("no state was delivered");
        }
        nlgRequests.add(info);
    }

    /** Ends the rule when the answered state was its last one. */
    public void sendResponse(ResponseResults result) {
        checkRunning();
        responses.add(result);
        if (mRunningState.isLastState()) {
            mRunningState = null;
        }
    }

    /**
     * Host side: runs a state of a rule. The first state of a rule (no rule running, or another
     * rule's) goes to the start listener when one is set, which brings up the app's entry screen;
     * then every state goes to the interim listener of the screen in front, when one is set.
     * Returns false, and ends the rule, when no listener takes it.
     */
    public boolean deliverState(State state) {
        boolean first = mRunningState == null || !mRunningState.getRuleId().equals(state.getRuleId());
        mRunningState = state;
        mLastDelivered = state;
        boolean taken = first && mStartListener != null;
        if (taken) {
            mStartListener.onStateReceived(state);
        }
        if (mInterimListener != null) {
            mInterimListener.onStateReceived(state);
            taken = true;
        }
        if (!taken) {
            mRunningState = null;
        }
        return taken;
    }

    private void checkRunning() {
        if (mRunningState == null) {
            throw new IllegalStateException("no rule is running");
        }
    }
}
