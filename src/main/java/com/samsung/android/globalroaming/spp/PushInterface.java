/*
 * Binds to an external push client service and wraps its remote calls for this app. bindSPPService
 * resolves the push action to exactly one service, starts it and then binds to it. The anonymous
 * ServiceConnection stores the resulting proxy in the static mService and reports readiness to the
 * PushServiceListener. Every wrapper method checks mService first and logs instead of calling when
 * it is null, so callers must wait for ServiceIsReady(true). onPause unbinds the connection.
 */
package com.samsung.android.globalroaming.spp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sec.spp.push.IPushClientService;

import java.util.List;

public class PushInterface
{
    /**
     * Static, so the proxy is shared by every PushInterface instance, and whichever connection
     * last connects or disconnects decides what all instances see. A null value means not bound,
     * and each wrapper then logs and returns its default.
     */
    public static IPushClientService mService = null;
    private Context mContext = null;
    /**
     * Called from both connection callbacks without a null check, so it must be non-null before a
     * bind completes.
     */
    private PushServiceListener mListener;

    /**
     * Receives true when the binder converts to a proxy, and false when it converts to null or the
     * service disconnects.
     */
    public interface PushServiceListener
    {
        public void ServiceIsReady(boolean isReady);
    }

    private ServiceConnection mPushClientConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log(this, "[ServiceConnection]onServiceConnected");
            mService = IPushClientService.Stub.asInterface(service);

            if (mService != null) {
                Log(this, "[ServiceConnection]ServiceConnection-mService is not null");
                mListener.ServiceIsReady(true);
            } else {
                Log(this, "[ServiceConnection]ServiceConnection-mService is null");
                mListener.ServiceIsReady(false);
            }

        }

        public void onServiceDisconnected(ComponentName name) {
            Log(this, "[ServiceConnection]onServiceDisconnected");
            // After this, every wrapper falls into its mService is null branch until
            // onServiceConnected runs again.
            mService = null;

            mListener.ServiceIsReady(false);
        }
    };

    /**
     * Construction does not bind, so onResume or bindSPPService must be called before any remote
     * call can succeed.
     */
    public PushInterface(Context context, PushServiceListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Runs onPause when the object is collected, so a binding still held is released. onPause
     * attempts the unbind whether or not mService is set.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
            Log(this, "finalize() failed - " + e.toString());
        }

        onPause();
    }

    public void onResume() {
        Log(this, "onResume");

        bindSPPService();
    }

    /**
     * Binding is asynchronous: bResult only says whether the request was accepted, and mService is
     * set later in onServiceConnected. When zero or several services match the action, nothing is
     * started or bound beyond the error log.
     */
    public void bindSPPService() {
        Log(this, "bindSPPService");

        Intent myIntent = new Intent();
        myIntent.setAction("com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION");
        Intent explicitIntent = getExplicitIntent(mContext, myIntent);
        if (explicitIntent == null) {
            Log(this, "error:explicitIntent is null.");
        } else {
            // startService returns null when no service could be started, and binding is then
            // skipped.
            ComponentName cn = mContext.startService(new Intent(explicitIntent));
            if (cn != null) {
                // The explicit intent is resolved a second time rather than reusing
                // explicitIntent. BIND_AUTO_CREATE creates the service if it is not already
                // running.
                boolean bResult = mContext.bindService(new Intent(getExplicitIntent(mContext, myIntent)),
                    mPushClientConnection, Context.BIND_AUTO_CREATE);
                Log(this, "bindService(mPushClientConnection) requested. bResult=" + bResult);
            }
        }
    }

    public void onPause() {
        Log(this, "onPause");
        // Unbinding is attempted whether or not mService is set, since a binding can exist before
        // onServiceConnected or after onServiceDisconnected. unbindService on a connection that is
        // not bound throws IllegalArgumentException, which is caught here.
        if (mContext != null && mPushClientConnection != null) {
            Log(this, "unbindService(mPushClientConnection) requested.");
            try {
                mContext.unbindService(mPushClientConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends appId together with this context's package name. Only the request is made here and no
     * result is returned, and a RemoteException is logged and swallowed.
     */
    public void registration(String appId, String appData) {
        Log(this, "registration()");

        if (mService != null) {
            try {
                String pkg = mContext.getPackageName();
                mService.registration(appId, pkg);
                Log(this, "mService.registration(" + appId + ") requested");
            } catch (RemoteException e) {
                e.printStackTrace();
                Log(this, "mService.registration() failed - " + e.toString());
            }
        } else {
            Log(this, "mService is null");
        }

    }

    public void deregistration(String appId) {
        Log(this, "deregistration()");

        if (mService != null) {
            try {
                mService.deregistration(appId);
                Log(this, "mService.deregistration(" + appId + ") requested");
            } catch (RemoteException e) {
                e.printStackTrace();
                Log(this, "mService.deregistration() failed - " + e.toString());
            }
        } else {
            Log(this, "mService is null");
        }

    }

    /**
     * Returns the service's id for appId, or null when unbound or when the remote call throws. A
     * null result therefore does not tell these cases apart from a null answer by the service.
     */
    public String getRegId(String appId) {
        Log(this, "getRegId()");
        if (mService != null) {
            try {
                String regId = null;
                regId = mService.getRegId(appId);
                Log(this, "mService.getRegId(" + appId + ") requested. regid : " + regId);
                return regId;

            } catch (RemoteException e) {
                e.printStackTrace();
                Log(this, "mService.getRegId() failed - " + e.toString());
            }
        } else {
            Log(this, "mService is null");
        }
        return null;
    }

    /**
     * False covers three cases: not bound, remote failure, or the service reporting push
     * unavailable.
     */
    public boolean isPushAvailable() {
        Log(this, "isPushAvailable()");
        if (mService != null) {
            try {
                boolean bPushAvailable = mService.isPushAvailable();
                Log(this, "mService.isPushAvailable() requested. bPushAvailable : " + bPushAvailable);
                return bPushAvailable;

            } catch (RemoteException e) {
                e.printStackTrace();
                Log(this, "mService.isPushAvailable() failed - " + e.toString());
            }
        } else {
            Log(this, "mService is null");
        }
        return false;
    }

    /**
     * Returns null when unbound, when the remote call throws, or when the service returns null. An
     * empty array from the service is passed back as is.
     */
    public String[] getRegisteredAppIDs() {
        String[] mAppLists = null;

        Log(this, "getRegisteredAppIDs()");
        if (mService != null) {
            try {
                mAppLists = mService.getRegisteredAppIDs();
                if (mAppLists == null) {
                    Log(this, "Registered Application is empty - mAppLists is null ");
                    mAppLists = null;
                } else if (mAppLists.length > 0) {
                    for (String mApp : mAppLists) {
                        Log(this, "Registered Application ID : " + mApp);
                    }
                } else {
                    Log(this, "Registered Application is empty - mAppLists.length=" + mAppLists.length);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log(this, "getRegisteredAppIDs() failed - " + e.toString());
            }
        } else {
            Log(this, "mService is null");
        }

        return mAppLists;
    }

    /**
     * Logs at debug level under the SPPApp tag, prefixed with the simple class name of cls.
     */
    private void Log(Object cls, String msg) {
        Log.d("SPPApp", "[" + cls.getClass().getSimpleName() + "] " + msg);
    }

    /**
     * Returns a copy of implicitIntent with its component set to the single matching service, or
     * null. Example: if two installed packages both export the push action, the list size is 2 and
     * null comes back, so bindSPPService only logs an error.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        // Retrieve all services that can match the given intent
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Make sure only one match was found
        Intent explicitIntent = null;

        if (resolveInfo != null && resolveInfo.size() == 1) {
            // Now is time to create an explicit intent
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            // Create the explicit intent, using the resolved component
            explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
        }
        return explicitIntent;
    }

}
