/*
 * Builds, by reflection on each call to get, the mapping from an entity class to its table: the
 * name, the creation hook, the no-argument constructor, one id column and the other columns.
 * DbManagerImpl and Selector use it to name tables and columns in SQL, to read and write field
 * values, and to turn cursor rows back into objects. Table existence is checked through
 * sqlite_master, and table creation is serialized on the DbManager instance.
 */
package com.samsung.android.globalroaming.db.table;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;
import com.samsung.android.globalroaming.db.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of an entity class: the @Table name used as it is, and its @Column fields. The table
 * is created on the first write, and @Table.onCreated runs right after.
 */
public final class TableEntity<T> {
    private final DbManager db;
    private final String name;
    /**
     * SQL that runs once, right after this class creates the table; an empty string means none.
     */
    private final String onCreated;
    private final Constructor<T> constructor;
    private ColumnEntity id;
    private final List<ColumnEntity> columns = new ArrayList<ColumnEntity>();

    private TableEntity(DbManager db, Class<T> entityType) throws NoSuchMethodException {
        this.db = db;
        Table table = entityType.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(entityType.getName() + " has no @Table");
        }
        name = table.name();
        onCreated = table.onCreated();
        // An entity needs a no-argument constructor of any visibility. Without one,
        // NoSuchMethodException reaches get and becomes a DbException.
        constructor = entityType.getDeclaredConstructor();
        constructor.setAccessible(true);
        // Walks from the class up to, but not including, Object, so inherited @Column fields are
        // mapped too, with subclass fields listed first. If several fields are marked isId, the
        // last one met, which is the highest in the hierarchy, becomes the id.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                ColumnEntity entity = new ColumnEntity(column, field);
                if (column.isId()) {
                    id = entity;
                } else {
                    columns.add(entity);
                }
            }
        }
        if (id == null) {
            throw new IllegalArgumentException(entityType.getName() + " has no id column");
        }
    }

    public static <T> TableEntity<T> get(DbManager db, Class<T> entityType) throws DbException {
        try {
            return new TableEntity<T>(db, entityType);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /**
     * Double quotes make the name an SQL identifier, so words such as order or group can serve as
     * table or column names.
     */
    public static String quote(String name) {
        return "\"" + name + "\"";
    }

    public String getName() {
        return name;
    }

    public ColumnEntity getId() {
        return id;
    }

    /**
     * The columns other than the id.
     */
    public List<ColumnEntity> getColumns() {
        return columns;
    }

    /**
     * Matching is exact and case-sensitive, and the id is checked first; the result is null when
     * no column has the name.
     */
    public ColumnEntity findColumn(String columnName) {
        if (id.getName().equals(columnName)) {
            return id;
        }
        for (ColumnEntity column : columns) {
            if (column.getName().equals(columnName)) {
                return column;
            }
        }
        return null;
    }

    public boolean tableIsExist() throws DbException {
        Cursor cursor = null;
        try {
            // The table name is passed as a parameter, not spliced into the SQL.
            cursor = db.getDatabase().rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void createTableIfNotExist() throws DbException {
        // Locking on the shared DbManager keeps the check and the create together, so two callers
        // on the same manager cannot both create the table and run onCreated twice. Example: id
        // column id plus a String column a with property UNIQUE gives CREATE TABLE IF NOT EXISTS
        // "t" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "a" TEXT UNIQUE).
        synchronized (db) {
            if (tableIsExist()) {
                return;
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(name)).append(" (").append(id.getDefinition());
            for (ColumnEntity column : columns) {
                sql.append(", ").append(column.getDefinition());
            }
            sql.append(")");
            try {
                SQLiteDatabase database = db.getDatabase();
                database.execSQL(sql.toString());
                if (onCreated.length() > 0) {
                    database.execSQL(onCreated);
                }
            } catch (SQLException e) {
                throw new DbException(e);
            }
        }
    }

    /**
     * Builds an entity from the cursor's current row; columns the cursor lacks stay unset.
     */
    public T createEntity(Cursor cursor) throws DbException {
        try {
            T entity = constructor.newInstance();
            // The id column must be present in the cursor, or getColumnIndexOrThrow fails and a
            // DbException is thrown; the other columns are optional.
            id.setValueFromCursor(entity, cursor, cursor.getColumnIndexOrThrow(id.getName()));
            for (ColumnEntity column : columns) {
                int index = cursor.getColumnIndex(column.getName());
                if (index >= 0) {
                    column.setValueFromCursor(entity, cursor, index);
                }
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
