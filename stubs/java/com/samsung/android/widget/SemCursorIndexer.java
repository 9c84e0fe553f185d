// Stand-in for the Samsung widget class SemCursorIndexer: the index-bar letters mapped to the rows
// of a cursor sorted by one column (see SemAbstractIndexer).
package com.samsung.android.widget;

import android.database.Cursor;

public class SemCursorIndexer extends SemAbstractIndexer {
    public SemCursorIndexer(Cursor cursor, int sortedColumnIndex, String[] indexChars, int cutOffIndex) {
        super(cursor, sortedColumnIndex, indexChars, cutOffIndex);
    }
}
