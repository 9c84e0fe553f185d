// Stand-in for the voice assistant (Bixby) SDK class Parameter: one filled slot of a State.
package com.samsung.android.sdk.bixby.data;

public class Parameter {
    private final String mSlotName;
    private final String mSlotValue;

    public Parameter(String slotName, String slotValue) {
        mSlotName = slotName;
        mSlotValue = slotValue;
    }

    public String getSlotName() {
        return mSlotName;
    }

    public String getSlotValue() {
        return mSlotValue;
    }
}
