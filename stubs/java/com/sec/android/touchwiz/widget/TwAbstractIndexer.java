// Stand-in for the TouchWiz widget class TwAbstractIndexer (devices without the Sem framework):
// the same letter-to-position index as SemAbstractIndexer.
package com.sec.android.touchwiz.widget;

import android.database.Cursor;

import com.samsung.android.widget.SemAbstractIndexer;

public abstract class TwAbstractIndexer extends SemAbstractIndexer {
    protected TwAbstractIndexer(Cursor cursor, int column, String[] alphabet, int alphabetIndex) {
        super(cursor, column, alphabet, alphabetIndex);
    }
}
