/*
 * Event with no fields or behavior; its class alone identifies it.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class SelectActivatedOrderByBixByEvent {

    public SelectActivatedOrderByBixByEvent() {
    }

}
