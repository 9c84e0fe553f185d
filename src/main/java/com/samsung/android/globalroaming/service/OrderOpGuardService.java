/*
 * Guards a soft SIM that an order flow has enabled. A start intent stores the SIM slot and IMSI,
 * and a cancel intent stops the guard. When the app's task is removed, doGuard checks whether
 * MainActivity is still the base activity of any running task; if it is not, it disables that soft
 * SIM through the application's SoftsimAdapter. onTaskRemoved and onDestroy both call restartSelf,
 * which sends the start intent again while the start action is still recorded, so the guard
 * outlives its own destruction until it is cancelled or has acted.
 */
package com.samsung.android.globalroaming.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import java.util.List;

public class OrderOpGuardService extends Service {
    private static final String TAG = LogUtil.customTagPrefix + ":OrderOpGuardService";

    public static final String ACTION_START_GURAD_ENABLE_SOFTSIM  = "action_start_guard_enable_softsim";
    public static final String ACTION_CANCEL_GURAD_ENABLE_SOFTSIM = "action_cancel_guard_enable_softsim";
    public static final String EXTRA_SIMSLOT = "simslot";
    public static final String EXTRA_IMSI = "imsi";

    /**
     * Guard state taken from the start intent and read later by disableSoftSim and restartSelf;
     * mSimSlot is -1 when the intent has no slot extra.
     */
    private int mSimSlot;
    private String mIMSI;
    /**
     * Last guard action received. A null value means nothing to guard, and only the start action
     * keeps the guard alive across task removal and destroy.
     */
    private  String mAction;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returns true at the first running task whose base activity equals MainActivity's component,
     * built from an explicit intent. Returns false when the process list is null or no task
     * matches.
     */
    public static boolean isAppRunningNow(Context context) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            final Intent intent = new Intent(context, MainActivity.class);
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
                if (taskInfo.baseActivity.equals(intent.getComponent())) {
                    Log.v(TAG, "activity "+ intent.getComponent().getClassName() + " is running now");
                    isAppRunning = true;
                    return isAppRunning;
                }
            }
            Log.v(TAG, "activity "+ intent.getComponent().getClassName() + " is not running now");
        }
        return isAppRunning;
    }

    /**
     * Passes the stored slot and IMSI to the application's SoftsimAdapter, and does nothing if the
     * application holds no adapter.
     */
    private void disableSoftSim() {
        MainApplication mainApplication = (MainApplication) getApplication();
        SoftsimAdapter adapter = mainApplication.getSoftsimAdapter();
        if (adapter != null) {
            adapter.disableSoftsim(mSimSlot, mIMSI);
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand, intent = " + intent);
        if (intent != null) {
            String action = intent.getAction();
            // For cancel, the action is recorded before stopSelf so that the resulting onDestroy
            // sees it and skips the restart. A null intent or any other action calls
            // stopSelf(startId), which stops only if startId is the latest start, and leaves the
            // recorded action untouched.
            if (ACTION_START_GURAD_ENABLE_SOFTSIM.equals(action)) {
                mAction = ACTION_START_GURAD_ENABLE_SOFTSIM;
                //start guard
                mIMSI = intent.getStringExtra(EXTRA_IMSI);
                mSimSlot = intent.getIntExtra(EXTRA_SIMSLOT, -1);
            } else if (ACTION_CANCEL_GURAD_ENABLE_SOFTSIM.equals(action)) {
                mAction = ACTION_CANCEL_GURAD_ENABLE_SOFTSIM;
                //cancel guard
                stopSelf();
            } else {
                stopSelf(startId);
            }
        } else {
            stopSelf(startId);
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.v(TAG, "onTaskRemoved, rootIntent " + rootIntent);
        // doGuard must run before restartSelf: once it disables the soft SIM it clears mAction,
        // and restartSelf then does nothing. If the app is still running, mAction stays set and
        // the service restarts itself with the same slot and IMSI.
        doGuard();
        restartSelf();
        super.onTaskRemoved(rootIntent);
    }

    private void doGuard() {
        // Both cancel and no action mean there is nothing to guard; mAction is reset to null so
        // that restartSelf will not restart the service.
        if (ACTION_CANCEL_GURAD_ENABLE_SOFTSIM.equals(mAction)
                || mAction == null) {
            //nothing to guard, clear action.
            mAction = null;
            return;
        }

        if (ACTION_START_GURAD_ENABLE_SOFTSIM.equals(mAction)) {
            if (!isAppRunningNow(this.getApplicationContext())) {
                Log.v(TAG, "guard service found app is not running, maybe not called cancel guard, should disable the current softsim");
                disableSoftSim();
                mAction = null;
            }
        }
    }

    /**
     * Starts the service again only while the start action is recorded, and carries the stored
     * slot and IMSI in the new intent so that onStartCommand can restore them.
     */
    private void restartSelf() {
        //re-start service
        if (ACTION_START_GURAD_ENABLE_SOFTSIM.equals(mAction)) {
            Intent startIntent = new Intent(this, OrderOpGuardService.class);
            startIntent.setAction(ACTION_START_GURAD_ENABLE_SOFTSIM);
            startIntent.putExtra(EXTRA_SIMSLOT, mSimSlot);
            startIntent.putExtra(EXTRA_IMSI, mIMSI);
            startService(startIntent);

            Log.v(TAG, "restartSelf now");
        } else {
            Log.v(TAG, "no need restartSelf.");
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "service is destroyed now");
        // Restarting here keeps an uncancelled guard running after the system destroys the
        // service; after cancel or after the soft SIM is disabled, the call only logs.
        restartSelf();
        super.onDestroy();
    }
}
