package com.samsung.android.globalroaming.db;

import android.database.Cursor;
import android.database.SQLException;

import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.db.table.TableEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A query on one table. Each where() adds a condition; all conditions must hold. Values are sent
 * as parameters.
 */
public final class Selector<T> {
    private final DbManager db;
    private final TableEntity<T> table;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    Selector(DbManager db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    /**
     * op is an SQL operator such as "=", "<>", ">" or "in"; "=" and "<>" with a null value test
     * for NULL, and "in" takes a collection or an array.
     */
    public Selector<T> where(String columnName, String op, Object value) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(TableEntity.quote(columnName));
        if (value == null && "=".equals(op)) {
            where.append(" IS NULL");
        } else if (value == null && ("<>".equals(op) || "!=".equals(op))) {
            where.append(" IS NOT NULL");
        } else if ("in".equalsIgnoreCase(op) || "not in".equalsIgnoreCase(op)) {
            Iterable<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Iterable<?>) value;
            where.append(' ').append(op).append(" (");
            int n = 0;
            for (Object v : values) {
                where.append(n++ == 0 ? "?" : ",?");
                args.add(toArg(v));
            }
            where.append(')');
        } else {
            where.append(' ').append(op).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }

    /**
     * The matching rows, or null when the table does not exist.
     */
    public List<T> findAll() throws DbException {
        return find("");
    }

    T findFirst() throws DbException {
        List<T> list = find(" LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * The number of matching rows, 0 when the table does not exist.
     */
    public long count() throws DbException {
        if (!table.tableIsExist()) {
            return 0;
        }
        Cursor cursor = query("SELECT COUNT(*) FROM " + TableEntity.quote(table.getName()) + where);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<T> find(String limit) throws DbException {
        if (!table.tableIsExist()) {
            return null;
        }
        Cursor cursor = query("SELECT * FROM " + TableEntity.quote(table.getName()) + where + limit);
        try {
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                result.add(table.createEntity(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(String sql) throws DbException {
        try {
            return db.getDatabase().rawQuery(sql, args.toArray(new String[args.size()]));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }
}
