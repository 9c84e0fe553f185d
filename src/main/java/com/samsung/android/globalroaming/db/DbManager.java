package com.samsung.android.globalroaming.db;

import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.globalroaming.db.ex.DbException;

import java.io.File;
import java.util.List;

/**
 * Stores and loads entity classes that carry @Table and @Column.
 */
public interface DbManager {

    SQLiteDatabase getDatabase();

    /**
     * Rows of the entity's table; the result's findAll gives null while the table does not exist.
     */
    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    <T> List<T> findAll(Class<T> entityType) throws DbException;

    /**
     * The first row whose column equals value (a null value matches NULL), or null.
     */
    <T> T findByColumn(Class<T> entityType, String columnName, Object value) throws DbException;

    /**
     * Inserts the entity and writes the new row id into its id field.
     */
    boolean saveBindingId(Object entity) throws DbException;

    /**
     * Replaces all rows of the elements' table with the list, in one transaction. A null or
     * empty list changes nothing.
     */
    void saveBindingIdDeleteOldandCreateNew(List<?> entities) throws DbException;

    /**
     * Writes the named columns (all when none are named) of the row with the entity's id.
     */
    void update(Object entity, String... updateColumnNames) throws DbException;

    void delete(Object entity) throws DbException;

    /**
     * Removes every row of the entity's table; a table that does not exist is left alone.
     */
    void deleteAll(Class<?> entityType) throws DbException;

    interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    class DaoConfig {
        private File dbDir;
        private String dbName;
        private int dbVersion = 1;
        private boolean allowTransaction = true;
        private DbUpgradeListener dbUpgradeListener;

        public File getDbDir() {
            return dbDir;
        }

        public DaoConfig setDbDir(File dbDir) {
            this.dbDir = dbDir;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public boolean isAllowTransaction() {
            return allowTransaction;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }
    }
}
