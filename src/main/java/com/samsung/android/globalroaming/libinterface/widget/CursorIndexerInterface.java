/*
 * Declares an indexer that exposes a DataSetObserver and reports index selections through a nested
 * listener.
 */
package com.samsung.android.globalroaming.libinterface.widget;

import android.database.DataSetObserver;

public interface CursorIndexerInterface {
    public interface OnIndexSelectedListener {
        public void onIndexSelected(int selected_index);
    }

    DataSetObserver getDataSetObserver();
}
