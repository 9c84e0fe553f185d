/*
 * Event object with one order index, stored as passed and returned by getOrderIndex.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class RenewOrderByBixByEvent {
    private int orderIndex;

    public RenewOrderByBixByEvent(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getOrderIndex() {
        return orderIndex;
    }
}
