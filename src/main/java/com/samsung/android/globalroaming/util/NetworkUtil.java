package com.samsung.android.globalroaming.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Connectivity checks, and a time-limited wait for a network broadcast.
 */
public class NetworkUtil {

    public interface onActionChangeListener {
        void onNetworkStatusChanged();

        void onNetworkConnected();

        void onNetworkListenFinished();
    }

    private final Context mContext;

    public NetworkUtil(Context context) {
        mContext = context;
    }

    /**
     * True when the active network is connected.
     */
    public boolean checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Listens for the action for at most timeoutMillis. Each broadcast reports onNetworkConnected
     * (and the wait ends) when connected, else onNetworkStatusChanged. A wait that times out
     * reports onNetworkListenFinished.
     */
    public void listenNetworkBroadcastForTime(final Context context, String action,
                                              final onActionChangeListener listener, long timeoutMillis) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (checkConnectivity()) {
                    handler.removeCallbacksAndMessages(null);
                    context.unregisterReceiver(this);
                    listener.onNetworkConnected();
                } else {
                    listener.onNetworkStatusChanged();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(action));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.unregisterReceiver(receiver);
                listener.onNetworkListenFinished();
            }
        }, timeoutMillis);
    }
}
