/*
 * Fragment event whose target index is always 3; it carries no other data.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentDisplayMyOrderEvent extends FragmentBaseEvent {
    public FragmentDisplayMyOrderEvent(){
        super(3);
    }
}
