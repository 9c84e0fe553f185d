/*
 * Base for events aimed at a fragment by integer index. Subclasses fix the index through the
 * package-private constructor.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentBaseEvent {

    protected int targetFragmentIndex;

    FragmentBaseEvent(int fragmentIndex) {
        this.targetFragmentIndex = fragmentIndex;
    }

    public int getTargetFragmentIndex() {
        return targetFragmentIndex;
    }

}
