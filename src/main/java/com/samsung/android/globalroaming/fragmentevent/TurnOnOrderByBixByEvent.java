/*
 * Holds one order index, set once in the constructor and read back via getOrderIndex.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class TurnOnOrderByBixByEvent {
    private int orderIndex;

    public TurnOnOrderByBixByEvent(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getOrderIndex() {
        return orderIndex;
    }
}
