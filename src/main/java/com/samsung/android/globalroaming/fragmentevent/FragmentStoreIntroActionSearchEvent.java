/*
 * Search event subtype with no extra state, told apart from the others only by its class.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentStoreIntroActionSearchEvent extends FragmentActionSearchEvent {

    public FragmentStoreIntroActionSearchEvent(String search) {
        super(search);
    }

}
