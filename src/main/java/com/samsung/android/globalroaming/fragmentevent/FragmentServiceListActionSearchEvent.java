/*
 * Search event subtype that adds nothing, so only its class sets it apart.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentServiceListActionSearchEvent extends FragmentActionSearchEvent {

    public FragmentServiceListActionSearchEvent(String search) {
        super(search);
    }
}
