package com.samsung.android.globalroaming.db.ex;

/**
 * Any failure of a database call: SQL errors, a missing table where one is needed, or an entity
 * class that cannot be mapped.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
