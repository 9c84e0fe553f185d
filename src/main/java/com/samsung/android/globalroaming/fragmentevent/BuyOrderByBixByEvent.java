/*
 * Carries a single order index, given to the constructor and returned unchanged by getOrderIndex.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class BuyOrderByBixByEvent {
    private int orderIndex;

    public BuyOrderByBixByEvent(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getOrderIndex() {
        return orderIndex;
    }
}
