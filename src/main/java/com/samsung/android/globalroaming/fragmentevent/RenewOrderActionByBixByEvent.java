/*
 * Event with no fields; only its type carries any information.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class RenewOrderActionByBixByEvent {



    public RenewOrderActionByBixByEvent() {
    }

}
