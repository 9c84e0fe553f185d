/*
 * Carries no data at all; the class itself is the whole message.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class SelectInactivatedOrderByBixByEvent {


    public SelectInactivatedOrderByBixByEvent() {
    }

}
