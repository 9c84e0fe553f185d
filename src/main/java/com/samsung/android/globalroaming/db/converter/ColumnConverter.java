package com.samsung.android.globalroaming.db.converter;

import android.database.Cursor;

import com.samsung.android.globalroaming.db.sqlite.ColumnDbType;

/**
 * Column's class converter interface.
 *
 */
public interface ColumnConverter<T> {
    /**
     * Get the value of the field from the cursor at the specified column index.
     */
    T getFieldValue(Cursor cursor, int index);

    /**
     * Get the value to the database from the field.
     */
    Object fieldValue2DbValue(T fieldValue);

    /**
     * Get column type in the database schema.
     */
    ColumnDbType getColumnDbType();
}
