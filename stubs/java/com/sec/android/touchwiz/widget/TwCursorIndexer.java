// Stand-in for the TouchWiz widget class TwCursorIndexer (devices without the Sem framework): the
// index-bar letters mapped to the rows of a cursor sorted by one column.
package com.sec.android.touchwiz.widget;

import android.database.Cursor;

public class TwCursorIndexer extends TwAbstractIndexer {
    public TwCursorIndexer(Cursor cursor, int sortedColumnIndex, String[] alphabet, int alphabetIndex) {
        super(cursor, sortedColumnIndex, alphabet, alphabetIndex);
    }
}
