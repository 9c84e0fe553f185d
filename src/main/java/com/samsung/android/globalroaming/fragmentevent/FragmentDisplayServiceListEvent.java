/*
 * Fragment event whose target index is always 2, with no further fields.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentDisplayServiceListEvent extends FragmentBaseEvent {

    public FragmentDisplayServiceListEvent() {
        super(2);
    }
}
