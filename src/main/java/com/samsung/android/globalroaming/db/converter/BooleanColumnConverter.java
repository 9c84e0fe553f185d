/*
 * Maps a Boolean field to an INTEGER column, storing true as 1, false as 0 and null as SQL NULL.
 */
package com.samsung.android.globalroaming.db.converter;

import android.database.Cursor;

import com.samsung.android.globalroaming.db.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {
    public BooleanColumnConverter() {
    }

    @Override
    public Boolean getFieldValue(final Cursor cursor, final int index) {
        // Only exactly 1 reads back as true; any other non-null integer, such as 2, reads as
        // false.
        return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
    }

    @Override
    public Object fieldValue2DbValue(final Boolean fieldValue) {
        return fieldValue == null ? null : (fieldValue ? 1 : 0);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
