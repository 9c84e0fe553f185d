/*
 * Carries a single integer result code, passed to the constructor and read back unchanged through
 * getResultCode.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentMyOrderSetActivation {
    private int resultCode;

    public FragmentMyOrderSetActivation(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

}
