/*
 * A process-wide singleton that holds a list of NetworkStateListener objects and a listening flag.
 * notifyNetworkStateChanged passes stateChanged to listeners only between startListenNetworkState
 * and stopListenNetworkState. Stopping first sends onStopListen to every registered listener. Both
 * notify loops iterate over a copy, so a listener may register or unregister during its callback
 * without breaking the iteration. clear empties the list and drops the instance, so the next
 * getInstance builds a new one with the context given then.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateManager {
    private static NetworkStateManager sNetworkStateManager;
    private Context mContext;
    private List<NetworkStateListener> mListeners = new ArrayList<NetworkStateListener>();

    public static final String TAG = LogUtil.customTagPrefix + ":NetworkStateManager";
    
    private boolean mIfListening = false;
    
    public interface NetworkStateListener {
        public void stateChanged();
        public void onStopListen();
    }
    
    private NetworkStateManager(Context context) {
        mContext = context;
    }
    
    /**
     * A null context returns null and creates nothing. The first non-null context is kept;
     * contexts passed in later calls are ignored until clear resets the instance.
     */
    public static NetworkStateManager getInstance(Context context) {
        if(context == null) {
            return null;
        }
        if(sNetworkStateManager == null) {
            sNetworkStateManager = new NetworkStateManager(context);
        }
        return sNetworkStateManager;
    }
    
    /**
     * Duplicates and null are ignored, so each listener gets at most one callback per
     * notification.
     */
    public void registerListener(NetworkStateListener listener) {
        if(listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
    }
    
    public void unregisterListener(NetworkStateListener listener) {
        if(listener == null || (!mListeners.contains(listener))) {
            return;
        }
        mListeners.remove(listener);
    }
    
    public void notifyNetworkStateChanged() {
        if(mIfListening) {
            Log.v(TAG, "notifyNetworkStateChanged()");
            // The loop runs over a snapshot, so a listener added during this loop first hears the
            // next notification.
            List<NetworkStateListener> tempList = new ArrayList<NetworkStateListener>(mListeners);
            for(NetworkStateListener listener : tempList) {
                listener.stateChanged();
            }
        }
    }
    
    private void notifyNetworkStateListenStop() {
        List<NetworkStateListener> tempList = new ArrayList<NetworkStateListener>(mListeners);
        for(NetworkStateListener listener : tempList) {
            listener.onStopListen();
        }
    }
    
    public void startListenNetworkState() {
        Log.v(TAG, "startListenNetworkState()");
        mIfListening = true;
    }
    
    public void stopListenNetworkState() {
        Log.v(TAG, "stopListenNetworkState()");
        // onStopListen goes out before the flag is cleared, and it is sent even if listening was
        // never started.
        notifyNetworkStateListenStop();
        mIfListening = false;
    }

    public void clear() {
        if(mListeners != null) mListeners.clear();
        sNetworkStateManager = null;
    }
}
