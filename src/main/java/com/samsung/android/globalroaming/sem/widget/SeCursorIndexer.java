/*
 * Adapts a SemCursorIndexer to CursorIndexerInterface. create() builds the indexer from a cursor,
 * its sorted column, the index characters and a cut-off index, and getDataSetObserver() hands back
 * that same indexer object typed as a DataSetObserver.
 */
package com.samsung.android.globalroaming.sem.widget;

import android.database.Cursor;
import android.database.DataSetObserver;

import com.samsung.android.globalroaming.libinterface.widget.CursorIndexerInterface;
import com.samsung.android.widget.SemCursorIndexer;

public class SeCursorIndexer implements CursorIndexerInterface {

    private SemCursorIndexer instance = null;

    public SeCursorIndexer(SemCursorIndexer cursorIndexer) {
        instance = cursorIndexer;
    }

    public static final CursorIndexerInterface create(Cursor aCursor, int aSortedColumnIndex,
            String[] aIndexChars, int aCutOffIndex) {
        SemCursorIndexer cursorIndex = new SemCursorIndexer(aCursor, aSortedColumnIndex, aIndexChars,
                aCutOffIndex);
        return new SeCursorIndexer(cursorIndex);
    }

    @Override
    public DataSetObserver getDataSetObserver() {
        // The wrapped indexer itself is returned, and SeIndexScrollView.setIndexer casts it back
        // to an indexer type.
        return instance;
    }

}
