/*
 * Keeps the Application passed to init and builds the app's "roaming_db" database manager from it.
 * init must run before getDb, which reads app. Each getDb call builds a new config and passes it
 * to DbManagerImpl.getInstance.
 */
package com.samsung.android.globalroaming.db;

import android.app.Application;

/**
 * db based xutil
 */
public class XutilDBEnv {

    public static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static DbManager getDb() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("roaming_db")
                .setAllowTransaction(true)
                .setDbDir(app.getApplicationContext().getDir("database", 0))
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    // The version is fixed at 1 and this listener is empty.
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
        return DbManagerImpl.getInstance(daoConfig);
    }
}
