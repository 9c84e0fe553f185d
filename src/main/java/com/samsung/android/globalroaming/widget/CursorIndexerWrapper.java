/*
 * Wraps a cursor indexer chosen by platform when the wrapper is created, SeCursorIndexer on Sem
 * devices and SdlCursorIndexer otherwise. Only the indexer's data-set observer is exposed, so
 * callers need not know which implementation is in use.
 */
package com.samsung.android.globalroaming.widget;

import android.database.Cursor;
import android.database.DataSetObserver;

import com.samsung.android.globalroaming.libinterface.widget.CursorIndexerInterface;
import com.samsung.android.globalroaming.sdl.widget.SdlCursorIndexer;
import com.samsung.android.globalroaming.sem.widget.SeCursorIndexer;
import com.samsung.android.globalroaming.util.PlatformUtils;

public class CursorIndexerWrapper {
    private CursorIndexerInterface instance = null;

    /**
     * Private, so instances come only from create.
     */
    private CursorIndexerWrapper(CursorIndexerInterface cursorIndexerInterface) {
        instance = cursorIndexerInterface;
    }

    /**
     * All arguments are passed unchanged to the chosen implementation's create.
     */
    public static CursorIndexerWrapper create(Cursor cursor, int sortedColumnIndex, String[] alphabetArray, int alphabetRes) {
        if (PlatformUtils.isSemDevice()) {
            return new CursorIndexerWrapper(SeCursorIndexer.create(cursor, sortedColumnIndex, alphabetArray, alphabetRes));
        } else {
            return new CursorIndexerWrapper(SdlCursorIndexer.create(cursor, sortedColumnIndex, alphabetArray, alphabetRes));
        }
    }

    /**
     * Returns null when no indexer is held instead of throwing.
     */
    public DataSetObserver getDataSetObserver() {
        if (instance != null) {
            return instance.getDataSetObserver();
        }
        return null;
    }
}
