package com.samsung.android.globalroaming.sdl.widget;

import android.database.Cursor;
import android.database.DataSetObserver;

import com.samsung.android.globalroaming.libinterface.widget.CursorIndexerInterface;
import com.sec.android.touchwiz.widget.TwCursorIndexer;

/**
 * Wrapper for the TouchWiz cursor indexer.
 *
 */

public class SdlCursorIndexer implements CursorIndexerInterface {

    /**
     * Set once in the constructor; every instance from create() wraps a newly built indexer.
     */
    private TwCursorIndexer instance = null;

    public SdlCursorIndexer(TwCursorIndexer cursorIndexer) {
        instance = cursorIndexer;
    }

    /**
     * Instance create API.
     *
     * @return wrapper around a new TwCursorIndexer
     */

    public static final CursorIndexerInterface create(Cursor cursor, int sortedColumnIndex,
            String[] alphabet, int alphabetLangIndex) {
        TwCursorIndexer instance = new TwCursorIndexer(cursor, sortedColumnIndex, alphabet, alphabetLangIndex);
        return new SdlCursorIndexer(instance);
    }


    /**
     * Returns the wrapped indexer as a data set observer.
     *
     * @return the wrapped TwCursorIndexer
     */

    public DataSetObserver getDataSetObserver() {
        // SdlIndexScrollView.setIndexer casts its argument to TwAbstractIndexer, so this is the
        // value meant to be passed there.
        return instance;
    }

}
