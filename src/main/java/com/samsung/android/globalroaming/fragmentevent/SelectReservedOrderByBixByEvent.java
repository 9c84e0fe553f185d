/*
 * Has no state or methods beyond the constructor; it is identified by its type only.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class SelectReservedOrderByBixByEvent {

    public SelectReservedOrderByBixByEvent() {
    }

}
