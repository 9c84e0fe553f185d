// Stand-in for the voice assistant (Bixby) SDK class NlgRequestInfo: a request that the assistant
// speak a prompt for a state, with screen and result parameters. toString() gives the host a
// readable form, e.g. "SRoamingGuideScreen[screen GuidePages.IsRequired=yes]".
package com.samsung.android.sdk.bixby.data;

public class NlgRequestInfo {
    private final String mStateId;
    private final StringBuilder mParams = new StringBuilder();

    public NlgRequestInfo(String stateId) {
        mStateId = stateId;
    }

    public NlgRequestInfo addScreenParam(String name, String attribute, String value) {
        mParams.append("[screen ").append(name).append('.').append(attribute).append('=')
                .append(value).append(']');
        return this;
    }

    public NlgRequestInfo addResultParam(String name, String value) {
        mParams.append("[result ").append(name).append('=').append(value).append(']');
        return this;
    }

    @Override
    public String toString() {
        return mStateId + mParams;
    }
}
