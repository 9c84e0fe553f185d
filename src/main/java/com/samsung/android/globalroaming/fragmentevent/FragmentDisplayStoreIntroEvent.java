/*
 * Fragment event whose target index is always 0, with no further fields.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentDisplayStoreIntroEvent extends FragmentBaseEvent {

    public FragmentDisplayStoreIntroEvent(){
        super(0);
    }
}
