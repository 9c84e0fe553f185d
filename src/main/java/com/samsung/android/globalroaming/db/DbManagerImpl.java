/*
 * Maps annotated entity objects onto the tables of one SQLite database and runs their reads,
 * inserts, updates and deletes. getInstance opens or reuses the database for a file path, and the
 * constructor applies the configured schema version. Each data method looks up the entity's
 * TableEntity for the table name, the id column and the other columns. Reads go through Selector.
 * Writes build parameterized SQL here, and inserts copy the database's new row id back into the
 * entity. The replace-all save wraps its delete and inserts in a transaction when the config
 * allows it.
 */
package com.samsung.android.globalroaming.db;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.db.table.ColumnEntity;
import com.samsung.android.globalroaming.db.table.TableEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DbManager over one SQLite file. One instance per database file, shared by all threads.
 */
public final class DbManagerImpl implements DbManager {

    /**
     * Keyed by the database file's absolute path, and touched only inside the synchronized
     * getInstance.
     */
    private static final HashMap<String, DbManagerImpl> INSTANCES = new HashMap<String, DbManagerImpl>();

    private final SQLiteDatabase database;
    private final boolean allowTransaction;

    private DbManagerImpl(DaoConfig config, File file) {
        allowTransaction = config.isAllowTransaction();
        // Creates any missing parent folders first, so the file can be created in a folder that
        // does not exist yet.
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        int oldVersion = database.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            // A fresh file reports version 0, so the upgrade listener runs only for an existing
            // database. It runs before setVersion, so it still sees the old number, for example 1
            // going to 2.
            if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                config.getDbUpgradeListener().onUpgrade(this, oldVersion, newVersion);
            }
            database.setVersion(newVersion);
        }
    }

    public static synchronized DbManager getInstance(DaoConfig config) {
        File file = new File(config.getDbDir(), config.getDbName());
        String key = file.getAbsolutePath();
        DbManagerImpl db = INSTANCES.get(key);
        // A cached instance whose database has been closed is replaced, so this method returns
        // only open handles.
        if (db == null || !db.database.isOpen()) {
            db = new DbManagerImpl(config, file);
            INSTANCES.put(key, db);
        }
        return db;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<T>(this, TableEntity.get(this, entityType));
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    @Override
    public <T> T findByColumn(Class<T> entityType, String columnName, Object value) throws DbException {
        // A null value becomes IS NULL through Selector.where. The result is null when the table
        // is missing or when no row matches.
        return selector(entityType).where(columnName, "=", value).findFirst();
    }

    @Override
    public boolean saveBindingId(Object entity) throws DbException {
        TableEntity<?> table = TableEntity.get(this, entity.getClass());
        table.createTableIfNotExist();
        // insert writes the new row id into the entity's id field. Failures throw, so this method
        // only ever returns true.
        insert(table, entity);
        return true;
    }

    @Override
    public void saveBindingIdDeleteOldandCreateNew(List<?> entities) throws DbException {
        // An empty or null list returns before the table is touched, so the existing rows stay.
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // The table comes from the first element's class, and every element is inserted with that
        // table's columns.
        TableEntity<?> table = TableEntity.get(this, entities.get(0).getClass());
        // With transactions allowed, a failed insert skips setTransactionSuccessful, so
        // endTransaction rolls back the delete as well. Without them, each statement commits on
        // its own, and a failure leaves the rows written so far.
        beginTransaction();
        try {
            table.createTableIfNotExist();
            database.execSQL("DELETE FROM " + TableEntity.quote(table.getName()));
            for (Object entity : entities) {
                insert(table, entity);
            }
            setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    @Override
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableEntity<?> table = TableEntity.get(this, entity.getClass());
        List<ColumnEntity> columns = new ArrayList<ColumnEntity>();
        // No names means every non-id column, because getColumns leaves the id out. A given name
        // may also be the id column, which findColumn checks first.
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            columns.addAll(table.getColumns());
        } else {
            for (String name : updateColumnNames) {
                ColumnEntity column = table.findColumn(name);
                if (column == null) {
                    throw new DbException("no column " + name + " in " + table.getName());
                }
                columns.add(column);
            }
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(TableEntity.quote(table.getName())).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        try {
            for (ColumnEntity column : columns) {
                // args is empty only before the first column, so it also serves as the comma flag.
                // Example: names a and b on table t with id column id give UPDATE "t" SET "a" = ?,
                // "b" = ? WHERE "id" = ? with the arguments a, b, id.
                sql.append(args.isEmpty() ? "" : ", ").append(TableEntity.quote(column.getName())).append(" = ?");
                args.add(column.getColumnValue(entity));
            }
            sql.append(" WHERE ").append(TableEntity.quote(table.getId().getName())).append(" = ?");
            args.add(table.getId().getColumnValue(entity));
            // There is no existence check, so a missing table surfaces as a DbException.
            database.execSQL(sql.toString(), args.toArray());
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void delete(Object entity) throws DbException {
        TableEntity<?> table = TableEntity.get(this, entity.getClass());
        // Deleting from a table that was never created does nothing; deleteAll behaves the same
        // way.
        if (!table.tableIsExist()) {
            return;
        }
        try {
            database.execSQL("DELETE FROM " + TableEntity.quote(table.getName()) + " WHERE "
                    + TableEntity.quote(table.getId().getName()) + " = ?",
                    new Object[]{table.getId().getColumnValue(entity)});
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void deleteAll(Class<?> entityType) throws DbException {
        TableEntity<?> table = TableEntity.get(this, entityType);
        if (!table.tableIsExist()) {
            return;
        }
        try {
            database.execSQL("DELETE FROM " + TableEntity.quote(table.getName()));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void insert(TableEntity<?> table, Object entity) throws DbException {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        // The id column is left out of the INSERT, so the database assigns it through INTEGER
        // PRIMARY KEY AUTOINCREMENT. Example: columns a and b give INSERT INTO "t" ("a", "b")
        // VALUES (?, ?).
        for (ColumnEntity column : table.getColumns()) {
            names.append(names.length() == 0 ? "" : ", ").append(TableEntity.quote(column.getName()));
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement("INSERT INTO " + TableEntity.quote(table.getName())
                    + " (" + names + ") VALUES (" + marks + ")");
            // Bind indexes start at 1 and follow getColumns order, which matches the names list
            // built above.
            int index = 1;
            for (ColumnEntity column : table.getColumns()) {
                DatabaseUtils.bindObjectToProgram(statement, index++, column.getColumnValue(entity));
            }
            long rowId = statement.executeInsert();
            // executeInsert returns -1 when no row was inserted. Otherwise the row id is written
            // back through setId.
            if (rowId == -1) {
                throw new DbException("insert into " + table.getName() + " failed");
            }
            table.getId().setId(entity, rowId);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * The three transaction helpers do nothing when the config turns transactions off, so callers
     * can call them without checking.
     */
    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }
}
