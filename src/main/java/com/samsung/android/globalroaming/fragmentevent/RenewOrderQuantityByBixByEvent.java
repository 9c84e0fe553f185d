/*
 * Event object holding a count of days, stored as given with no range check.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class RenewOrderQuantityByBixByEvent {

    private int days;

    public RenewOrderQuantityByBixByEvent(int days) {
        this.days = days;
    }

    public int getDays() {
        return days;
    }
}
