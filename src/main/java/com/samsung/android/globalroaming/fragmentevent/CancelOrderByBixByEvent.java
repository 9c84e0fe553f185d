/*
 * Event object with one integer order index, stored as passed and exposed through its getter.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class CancelOrderByBixByEvent {
    private int orderIndex;

    public CancelOrderByBixByEvent(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getOrderIndex() {
        return orderIndex;
    }
}
