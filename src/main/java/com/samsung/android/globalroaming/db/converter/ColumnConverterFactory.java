/*
 * Chooses, from a field's Java type, how a column value is stored and read back. boolean and
 * Boolean get BooleanColumnConverter. int, long, float, double and String get a Plain converter
 * that passes the value through on writes and reads it with the matching Cursor getter. A
 * primitive and its boxed type share one converter, and every call builds a new one.
 */
package com.samsung.android.globalroaming.db.converter;

import android.database.Cursor;

import com.samsung.android.globalroaming.db.sqlite.ColumnDbType;

/**
 * Picks the converter for a field type. Only the types the entities use are supported.
 */
public final class ColumnConverterFactory {

    private ColumnConverterFactory() {
    }

    public static ColumnConverter<?> getColumnConverter(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return new BooleanColumnConverter();
        } else if (type == int.class || type == Integer.class) {
            return new Plain(ColumnDbType.INTEGER) {
                @Override
                public Object getFieldValue(Cursor cursor, int index) {
                    // Returning null for SQL NULL keeps a boxed field null; ColumnEntity then
                    // leaves primitive fields alone.
                    return cursor.isNull(index) ? null : cursor.getInt(index);
                }
            };
        } else if (type == long.class || type == Long.class) {
            return new Plain(ColumnDbType.INTEGER) {
                @Override
                public Object getFieldValue(Cursor cursor, int index) {
                    return cursor.isNull(index) ? null : cursor.getLong(index);
                }
            };
        } else if (type == float.class || type == Float.class) {
            // float and double both map to REAL; only the Cursor getter differs.
            return new Plain(ColumnDbType.REAL) {
                @Override
                public Object getFieldValue(Cursor cursor, int index) {
                    return cursor.isNull(index) ? null : cursor.getFloat(index);
                }
            };
        } else if (type == double.class || type == Double.class) {
            return new Plain(ColumnDbType.REAL) {
                @Override
                public Object getFieldValue(Cursor cursor, int index) {
                    return cursor.isNull(index) ? null : cursor.getDouble(index);
                }
            };
        } else if (type == String.class) {
            return new Plain(ColumnDbType.TEXT) {
                @Override
                public Object getFieldValue(Cursor cursor, int index) {
                    return cursor.isNull(index) ? null : cursor.getString(index);
                }
            };
        }
        // Reached for any unlisted type, such as byte[]. TableEntity.get wraps this exception in a
        // DbException while it maps the entity.
        throw new IllegalArgumentException("no column converter for " + type);
    }

    /**
     * A type the database stores as it is.
     */
    private abstract static class Plain implements ColumnConverter<Object> {
        private final ColumnDbType dbType;

        Plain(ColumnDbType dbType) {
            this.dbType = dbType;
        }

        @Override
        public Object fieldValue2DbValue(Object fieldValue) {
            // Values go to the database unchanged; for example, an Integer 5 is bound as 5.
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return dbType;
        }
    }
}
