// Stand-in for the voice assistant (Bixby) SDK class State: one step of a rule that the assistant
// asks the app to carry out. The host builds it and hands it to BixbyApi.deliverState.
package com.samsung.android.sdk.bixby.data;

import java.util.List;

public class State {
    private final String mRuleId;
    private final int mSeqNum;
    private final String mAppName;
    private final String mStateId;
    private final boolean mLastState;
    private final boolean mLandingState;
    private final List<Parameter> mParameters;

    public State(String ruleId, int seqNum, String appName, String stateId, boolean lastState,
            boolean landingState, List<Parameter> parameters) {
        mRuleId = ruleId;
        mSeqNum = seqNum;
        mAppName = appName;
        mStateId = stateId;
        mLastState = lastState;
        mLandingState = landingState;
        mParameters = parameters;
    }

    public String getRuleId() {
        return mRuleId;
    }

    public int getSeqNum() {
        return mSeqNum;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getStateId() {
        return mStateId;
    }

    public boolean isLastState() {
        return mLastState;
    }

    public boolean isLandingState() {
        return mLandingState;
    }

    public List<Parameter> getParameters() {
        return mParameters;
    }
}
