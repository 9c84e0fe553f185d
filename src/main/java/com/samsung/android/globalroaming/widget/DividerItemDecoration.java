package com.samsung.android.globalroaming.widget;

import android.content.Context;

/**
 * List divider for RecyclerViews; orientation 1 is vertical, 0 horizontal.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
