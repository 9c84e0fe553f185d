/*
 * Event object holding one integer result code, set at construction and returned by getResultCode.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentMyOrderHandlePayForActivate {
    private int resultCode;

    public FragmentMyOrderHandlePayForActivate(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

}
