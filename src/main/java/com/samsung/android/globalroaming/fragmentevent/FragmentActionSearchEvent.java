/*
 * Holds a search string; the two subclasses shown add nothing beyond their type.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class FragmentActionSearchEvent {

    private String mSearch;

    public FragmentActionSearchEvent(String search) {
        mSearch = search;
    }

    public String getSearch() {
        return mSearch;
    }
}
