/*
 * Event object holding a SIM slot number.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class PayForActiveSimSlotSelect {
    /**
     * The sole constructor always replaces this -1 default.
     */
    private int simSlot = -1;

    public PayForActiveSimSlotSelect(int simSlot) {
        super();
        this.simSlot = simSlot;
    }

    public int getSimSlot() {
        return simSlot;
    }
}
