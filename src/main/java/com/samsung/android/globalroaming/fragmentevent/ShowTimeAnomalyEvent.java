/*
 * Event object holding an integer request type, fixed at construction and read via getRequestType.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class ShowTimeAnomalyEvent {

    private int requestType;

    public ShowTimeAnomalyEvent(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return requestType;
    }


}
