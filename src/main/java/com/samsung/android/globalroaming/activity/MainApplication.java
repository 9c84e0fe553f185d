/*
 * Sets up the whole process once, when the application is created. It builds the one
 * SoftsimAdapter that activities read through getSoftsimAdapter, and initialises the database and
 * common-utility environments with this context, with debug mode on. It registers the application
 * as IAContactManager's start-state listener only when that manager reports Bixby support.
 */
package com.samsung.android.globalroaming.activity;

import android.app.Application;

import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.util.CommonUtilsEnv;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

public class MainApplication extends Application {

    private SoftsimAdapter mSoftsimAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSoftsimAdapter = new SoftsimAdapter(this);
        XutilDBEnv.init(this);
        CommonUtilsEnv.init(this);
        CommonUtilsEnv.setDebug(true);
        registerIAStartListener();
    }


    private void registerIAStartListener() {
        LogUtil.d("IASRoaming-", "registerIAStartListener");
        // When Bixby support is not reported, no start-state listener is set, so such devices get
        // no start-state callbacks.
        if (IAContactManager.getInstance(this).isSupportBixby()) {
            IAContactManager.getInstance(this).setIAStartStateListener(this);
        }
    }

    public SoftsimAdapter getSoftsimAdapter() {
        return mSoftsimAdapter;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
