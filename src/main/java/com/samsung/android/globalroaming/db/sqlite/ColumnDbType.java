package com.samsung.android.globalroaming.db.sqlite;

/**
 * Column types in the database schema.
 */
public enum ColumnDbType {
    INTEGER, REAL, TEXT
}
