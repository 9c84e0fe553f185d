/*
 * Event object holding one order index, fixed at construction and read through getOrderIndex.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class ActiveOrderByBixByEvent {
    private int orderIndex;

    public ActiveOrderByBixByEvent(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getOrderIndex() {
        return orderIndex;
    }
}
