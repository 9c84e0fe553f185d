/*
 * Keeps a binding to the SoftsimService in another package and can promote itself to a foreground
 * service on request. onCreate binds with BIND_AUTO_CREATE, and the connection callbacks store the
 * returned interface and track isBound, which onDestroy checks before unbinding. Commands arrive
 * as intent actions through onStartCommand: ACTION_FOREGROUND posts a notification through
 * startForeground, and ACTION_BACKGROUND removes it with stopForeground. The service is sticky and
 * refuses client binding.
 */
package com.samsung.android.softsim.adapter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.softsim.ISoftsimService;

public class KeepLinkingService extends Service {
    private static final String TAG = KeepLinkingService.class.getSimpleName();

    public static final String ACTION_FOREGROUND = "com.samsung.android.softsim.FOREGROUND";
    public static final String ACTION_BACKGROUND = "com.samsung.android.softsim.BACKGROUND";

    private ISoftsimService mISoftsimService;
    private final IBinder mForegroundToken = new Binder();

    private boolean isBound;

    ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Log.d(TAG, "onServiceConnected: ");
            // asInterface wraps the raw binder; isBound becomes true only when the result is
            // non-null.
            mISoftsimService = ISoftsimService.Stub.asInterface(service);

            if ( null != mISoftsimService )
            {
                isBound = true;
                try
                {
                    // The death recipient only logs, leaving isBound and mISoftsimService
                    // unchanged.
                    mISoftsimService.asBinder().linkToDeath( new IBinder.DeathRecipient()
                    {
                        @Override
                        public void binderDied()
                        {
                            Log.d(TAG, "binderDied: linkToDeath");
                        }
                    }, 1 );
                }
                catch ( RemoteException e )
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected( ComponentName name )
        {
            Log.d(TAG, "onServiceDisconnected: ");
            // Only the flag is cleared; mISoftsimService still holds the old reference.
            isBound = false;
        }
    };

    public KeepLinkingService() {
    }

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // isBound is set only after onServiceConnected received a non-null interface, so unbinding
        // is skipped when that never happened.
        if (isBound) {
            unbindService(mConnection);
        }

        // Ends the whole hosting process after teardown, so anything else running in it stops too.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: ");
        // Returning null means no client can bind here; the service is driven only by start
        // commands.
        return null;
    }

    @SuppressLint("NewApi")
    private void keepServiceForegroud(){
        Log.d(TAG, "keepServiceForegroud: ");
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(getApplicationContext(), "com.samsung.android.client.DashboardActivity");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_message)
                .setContentTitle(getString(R.string.title))
                .setContentText(getString(R.string.content))
                .setContentIntent(pendingIntent)
                .build();
        // The flags are set on the built notification before startForeground; reusing id 10 on a
        // repeated ACTION_FOREGROUND replaces the notification instead of adding another.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.priority = Notification.PRIORITY_HIGH;
        startForeground(10, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        Intent intent = new Intent();
        // The target lives in another package, so both package and class are named explicitly;
        // BIND_AUTO_CREATE starts it if it is not running.
        intent.setClassName("com.samsung.android.softsim" ,"com.samsung.android.softsim.SoftsimService");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: isBound = " + isBound);
        // A sticky service restarted by the system receives a null intent, so no command is
        // handled in that case.
        if (intent != null) {
            handleCommand(intent);
        }
        return START_STICKY;
    }

    @SuppressLint("NewApi")
    void handleCommand(Intent intent) {
        // A null action makes the switch throw NullPointerException; actions other than the two
        // constants are ignored.
        switch (intent.getAction()) {
            case ACTION_FOREGROUND:
                Log.d(TAG, "handleCommand: ACTION_FOREGROUND" );
                keepServiceForegroud();
                break;
            case ACTION_BACKGROUND:
                Log.d(TAG, "handleCommand: ACTION_BACKGROUND" );
                // Passing true also removes the notification posted by keepServiceForegroud.
                stopForeground(true);
                break;
        }
    }
}
