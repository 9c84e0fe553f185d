// Stand-in for the Samsung widget class SemAbstractIndexer: maps the letters of an index bar to
// positions in a sorted list. Registered on the list's adapter, it recomputes the map when the
// data changes.
package com.samsung.android.widget;

import android.database.Cursor;
import android.database.DataSetObserver;

public abstract class SemAbstractIndexer extends DataSetObserver {
    private final Cursor mCursor;
    private final int mColumn;
    private final String mLetters;
    private int[] mPositions;

    /**
     * The letters are the characters of indexChars from entry cutOffIndex on, so {"A", "B"} and
     * {"AB"} give the same bar. column is the cursor column the rows are sorted by.
     */
    protected SemAbstractIndexer(Cursor cursor, int column, String[] indexChars, int cutOffIndex) {
        mCursor = cursor;
        mColumn = column;
        StringBuilder letters = new StringBuilder();
        for (int i = Math.max(cutOffIndex, 0); indexChars != null && i < indexChars.length; i++) {
            letters.append(indexChars[i]);
        }
        mLetters = letters.toString();
    }

    public String getLetters() {
        return mLetters;
    }

    /**
     * List position of the letter at index: the first row whose sort value starts with that
     * letter or a later one, or the last row when none does. Rows are read once per data change,
     * and the cursor is put back where it was.
     */
    public int getPosition(int index) {
        if (mPositions == null) {
            mPositions = new int[mLetters.length()];
            int count = mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
            int saved = count == 0 ? 0 : mCursor.getPosition();
            int row = 0;
            for (int i = 0; i < mLetters.length(); i++) {
                String letter = mLetters.substring(i, i + 1).toUpperCase();
                while (row < count && mCursor.moveToPosition(row) && key().compareTo(letter) < 0) {
                    row++;
                }
                mPositions[i] = Math.max(Math.min(row, count - 1), 0);
            }
            if (count > 0) {
                mCursor.moveToPosition(saved);
            }
        }
        return index < 0 || index >= mPositions.length ? 0 : mPositions[index];
    }

    private String key() {
        String value = mCursor.getString(mColumn);
        return value == null || value.isEmpty() ? "" : value.substring(0, 1).toUpperCase();
    }

    @Override
    public void onChanged() {
        mPositions = null;
    }

    @Override
    public void onInvalidated() {
        mPositions = null;
    }
}
