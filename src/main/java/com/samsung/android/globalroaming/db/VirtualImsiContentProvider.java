/*
 * Read-only content provider that serves rows of the VirtualImsi table. Only query does real work:
 * it checks the URI against the single registered path, gets the database from XutilDBEnv and
 * queries the table only when it exists. The insert, update and delete methods change nothing.
 * insert returns null and the other two return zero.
 */
package com.samsung.android.globalroaming.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.db.table.TableEntity;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.widget.VirtualImsi;

public class VirtualImsiContentProvider extends ContentProvider {

    public static String AUTHORITY = "com.samsung.android.globalroaming.softsim.provider";
    /**
     * AUTHORITY is assigned above this line, so it is set when this expression runs.
     * SOFTSIM_TABLE_NAME is a compile-time constant, so it can be used here before its
     * declaration.
     */
    public static final Uri SOFTSIM_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + VirtualImsiContentProvider.SOFTSIM_TABLE_NAME);

    public static final String SOFTSIM_TABLE_NAME = "VirtualImsi";

    SQLiteDatabase mDB;
    private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int SOFTSIM_VALID_DB = 1;

    static {
        uriMatcher.addURI(AUTHORITY, SOFTSIM_TABLE_NAME, SOFTSIM_VALID_DB);
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // A URI that is null or does not match gives a null cursor, not an exception.
        if (!checkUri(uri)) {
            LogUtil.e("query : checkUri fail");
            return null;
        }

        Cursor cursor = null;
        DbManager db = XutilDBEnv.getDb();
        SQLiteDatabase database = db.getDatabase();
        // With no open database the method falls through and returns null.
        if (database != null) {
            try {
                TableEntity<?> table = TableEntity.get(db, VirtualImsi.class);
                // Querying only when the table exists means a table that was never created gives
                // null, not an SQL error.
                if (table.tableIsExist()) {
                    // The caller's projection, selection and sort order are passed straight
                    // through, with no grouping or having clause.
                    cursor = database.query(SOFTSIM_TABLE_NAME, projection, selection,
                            selectionArgs, null, null, sortOrder);
                }
            } catch (DbException e) {
                // A DbException is printed and swallowed, so the caller sees a null cursor.
                e.printStackTrace();
            }
        }
        LogUtil.d("query cursor is " + cursor);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    // check uri
    public boolean checkUri(Uri uri) {
        // A null uri skips the matcher and is rejected.
        if (uri != null) {
            switch (uriMatcher.match(uri)) {
                case SOFTSIM_VALID_DB:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

}
