package com.samsung.android.globalroaming.db.table;

import android.database.Cursor;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.converter.ColumnConverter;
import com.samsung.android.globalroaming.db.converter.ColumnConverterFactory;

import java.lang.reflect.Field;

/**
 * One @Column field of an entity class and the converter for its type.
 */
public final class ColumnEntity {
    private final String name;
    private final String property;
    private final boolean isId;
    private final Field field;
    @SuppressWarnings("rawtypes")
    private final ColumnConverter converter;

    ColumnEntity(Column column, Field field) {
        this.name = column.name();
        this.property = column.property();
        this.isId = column.isId();
        this.field = field;
        field.setAccessible(true);
        this.converter = ColumnConverterFactory.getColumnConverter(field.getType());
    }

    public String getName() {
        return name;
    }

    /**
     * Definition used in CREATE TABLE; the id column is numbered by the database.
     */
    String getDefinition() {
        String def = TableEntity.quote(name) + " " + (isId ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                : converter.getColumnDbType().name());
        return property.length() > 0 ? def + " " + property : def;
    }

    @SuppressWarnings("unchecked")
    public Object getColumnValue(Object entity) throws IllegalAccessException {
        return converter.fieldValue2DbValue(field.get(entity));
    }

    /**
     * A NULL column leaves a primitive field at its default.
     */
    void setValueFromCursor(Object entity, Cursor cursor, int index) throws IllegalAccessException {
        Object value = converter.getFieldValue(cursor, index);
        if (value != null || !field.getType().isPrimitive()) {
            field.set(entity, value);
        }
    }

    /**
     * Writes a new row id into the id field.
     */
    public void setId(Object entity, long rowId) throws IllegalAccessException {
        if (field.getType() == long.class || field.getType() == Long.class) {
            field.set(entity, rowId);
        } else {
            field.set(entity, (int) rowId);
        }
    }
}
