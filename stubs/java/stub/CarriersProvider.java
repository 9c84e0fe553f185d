/*
 * Stands in for the phone's APN table, the telephony provider (authority "telephony") that
 * util.ApnUtils writes: insert into carriers adds a row and answers its uri, an update of
 * carriers/preferapn[/subId/N] with "apn_id" makes that row the preferred APN, a delete of
 * carriers/<id> removes the row, and a query lists the rows (_id and the columns inserted), or
 * the preferred row for carriers/preferapn.
 */
package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CarriersProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long next = 1;
    private Long preferred;

    @Override
    public boolean onCreate() {
        return true;
    }

    private static boolean preferApn(Uri uri) {
        return uri.getPathSegments().contains("preferapn");
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> columns = new ArrayList<>();
        columns.add("_id");
        for (ContentValues v : rows.values()) {
            for (String key : v.keySet()) {
                if (!columns.contains(key)) {
                    columns.add(key);
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            if (preferApn(uri) && !row.getKey().equals(preferred)) {
                continue;
            }
            Object[] values = new Object[columns.size()];
            values[0] = row.getKey();
            for (int i = 1; i < values.length; i++) {
                values[i] = row.getValue().get(columns.get(i));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = next++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        Long id = values.getAsLong("apn_id");
        if (!preferApn(uri) || id == null || !rows.containsKey(id)) {
            return 0;
        }
        preferred = id;
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        long id = ContentUris.parseId(uri);
        if (rows.remove(id) == null) {
            return 0;
        }
        if (Long.valueOf(id).equals(preferred)) {
            preferred = null;
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
