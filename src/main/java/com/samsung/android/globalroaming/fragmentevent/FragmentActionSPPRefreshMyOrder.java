/*
 * Event object holding one order id string, stored as given (null included) and returned by
 * getOrderId.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentActionSPPRefreshMyOrder {
    private String _orderId;

    public FragmentActionSPPRefreshMyOrder(String orderId) {
        super();
        _orderId = orderId;
    }

    public String getOrderId() {
        return _orderId;
    }
}
