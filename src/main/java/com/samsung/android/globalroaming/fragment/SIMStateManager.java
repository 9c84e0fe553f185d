/*
 * Keeps one shared instance that forwards SIM broadcasts to registered listeners. Once
 * startListenSIMState has registered its receiver, a soft-SIM status broadcast passes its status
 * extra to each listener's stateChanged, and a platform SIM state broadcast passes null.
 * stopListenSIMState unregisters the receiver, cancels any pending periodic run and calls
 * onStopListen on each listener. A separate loop list drives a Handler runnable that reposts
 * itself every five seconds while that list is non-empty. Both notify paths iterate over a copy,
 * so a listener may unregister itself inside a callback.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.samsung.android.globalroaming.annotation.LoopListenSIMState;
import com.samsung.android.globalroaming.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SIMStateManager {

    public final static String TAG = LogUtil.customTagPrefix + ":SIMStateManager";

    public final static String ACTION_SOFTSIM_STATE_CHANGED = "com.samsung.android.softsim.ServiceStatus";
    public final static String EXTRA_SOFTSIM_STATUS = "status";
    public final static String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    public final static String SOFTSIM_OFF = "off";
    public final static String SOFTSIM_ON = "on";
    public final static String SOFTSIM_STATUS_ACTIVATED = "activated";
    public final static String SOFTSIM_STATUS_ACTIVATING = "activating";
    public final static String SOFTSIM_STATUS_DEACTIVATING = "deactivating";
    public final static String SOFTSIM_STATUS_DEACTIVATED = "deactivated";
    public final static String SOFTSIM_STATUS_DEFAULT = "default,default";
    public final static boolean FEATURE_LISTEN_SOFTSIM_STATUS = true;

    /**
     * Delay between runs of the loop runnable. With 5000 ms and at least one loop listener, a run
     * happens roughly every five seconds until the loop list empties.
     */
    private static final long LOOP_TIME_MILLIS = 5000;

    /**
     * Created lazily by getInstance and dropped by clear. The Context passed on first creation is
     * the one kept for every later caller.
     */
    private static SIMStateManager sSIMStateManager;

    private Context mContext;
    private BroadcastReceiver mReceiver;

    /**
     * Receives stateChanged and onStopListen. registerListener keeps this list free of duplicates.
     */
    private List<SIMStateListener> mListeners = new ArrayList<SIMStateListener>();

    /**
     * True from a successful registerReceiver until the end of stopListenSIMState, so repeated
     * start calls do not register the receiver a second time.
     */
    private boolean mIfListening = false;

    /**
     * While this list is non-empty, the loop runnable keeps rescheduling itself.
     */
    private List<SIMStateListener> mLoopListeners = new ArrayList<SIMStateListener>();
    /**
     * Created without a Looper argument on first triggerLoopListening, so it binds to the Looper
     * of the thread that made that call.
     */
    private Handler mHandler;
    private Runnable mLoopListenRunnable;

    private SIMStateManager(Context context) {
        mContext = context;
    }

    /**
     * A null context returns null without creating anything. Otherwise the first non-null context
     * builds the instance, and later contexts are ignored.
     */
    public static SIMStateManager getInstance(Context context) {
        if (context == null) {
            return null;
        }

        if (sSIMStateManager == null) {
            sSIMStateManager = new SIMStateManager(context);
        }

        return sSIMStateManager;
    }

    /**
     * Adds a listener at most once. Null is ignored, as is any listener for which
     * isOnlyLoopListener reports true.
     */
    public void registerListener(SIMStateListener listener) {
        if (listener == null) {
            return;
        }
        if (mListeners.contains(listener)) {
            return;
        }
        if (isOnlyLoopListener(listener)) {
            return;
        }

        mListeners.add(listener);
    }

    private boolean isOnlyLoopListener(SIMStateListener listener) {
        boolean ifOnlyLoopListener = false;
        return ifOnlyLoopListener;
    }

    /**
     * Removes the listener from both lists. When that removal empties the loop list, the pending
     * loop run is cancelled, so nothing more is queued.
     */
    public void unregisterListener(SIMStateListener listener) {
        if (listener == null) {
            return;
        }
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }

        if (mLoopListeners.contains(listener)) {
            mLoopListeners.remove(listener);
            if (mLoopListeners.size() == 0) {
                cancelLoopListening();
            }
        }
    }

    private void notifySIMStateChanged(String smartSwitchStatus) {
        // Iterating over a copy keeps a listener that registers or unregisters during stateChanged
        // from causing a ConcurrentModificationException on mListeners.
        List<SIMStateListener> lTemp = new ArrayList<SIMStateListener>(mListeners);
        for (SIMStateListener listener : lTemp) {
            listener.stateChanged(smartSwitchStatus);
        }
    }

    private void notifySIMStateListenStop() {
        List<SIMStateListener> lTemp = new ArrayList<SIMStateListener>(mListeners);
        for (SIMStateListener listener : lTemp) {
            listener.onStopListen();
        }
    }

    public void startListenSIMState() {
        // The receiver is built once and reused across start and stop cycles; only registration
        // depends on mIfListening.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    Log.v(TAG, "listen sim state, got action [" + action + "]");
                    if (ACTION_SOFTSIM_STATE_CHANGED.equals(action)) {
                        // The extra stored under "status" is forwarded as is and is null if the
                        // broadcast lacks it.
                        String status = intent.getStringExtra(EXTRA_SOFTSIM_STATUS);
                        Log.v(TAG, "SOFT sim state changed, status = " + status);
                        notifySIMStateChanged(status);
                    }
                    else if (ACTION_SIM_STATE_CHANGED.equals(action)) {
                        // A platform SIM change carries no status string here, so listeners see
                        // null and can tell the two sources apart by that.
                        notifySIMStateChanged(null);
                    }

                }
            };
        }

        try {
            if (!mIfListening) {
                IntentFilter filter = new IntentFilter(ACTION_SOFTSIM_STATE_CHANGED);
                filter.addAction(ACTION_SIM_STATE_CHANGED);
                // Registration comes before setting the flag. If registerReceiver throws,
                // mIfListening stays false and a later call tries again.
                mContext.registerReceiver(mReceiver, filter);

                mIfListening = true;
                Log.v(TAG, "startListenSIMState, register mReceiver = " + mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The steps run in order: unregister, cancel the loop, notify. If unregisterReceiver throws,
     * for example because nothing was registered, the catch skips the cancel and notify steps.
     */
    public void stopListenSIMState() {
        try {
            Log.v(TAG, "stopListenSIMState(), unregister mReceiver = " + mReceiver);
            mContext.unregisterReceiver(mReceiver);
            cancelLoopListening();
            notifySIMStateListenStop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This sits outside the try, so the flag is cleared even when unregistering failed.
        mIfListening = false;
    }

    private void triggerLoopListening() {
        // The handler and its self-reposting runnable are made once. Removing callbacks before
        // posting leaves at most one pending run, so a second call restarts the five-second wait
        // rather than adding a second cycle.
        if (mHandler == null) {
            mHandler = new Handler();
            mLoopListenRunnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable stops rescheduling as soon as the loop list is empty, which
                    // ends the cycle even without cancelLoopListening.
                    if (isInLoopListening()) {
                        Log.v(TAG, "loop time is on, notify sim state listeners");
                        notifyLoopListenersStateChanged();
                        mHandler.postDelayed(mLoopListenRunnable, LOOP_TIME_MILLIS);
                    }
                }
            };
        }

        mHandler.removeCallbacks(mLoopListenRunnable);
        mHandler.postDelayed(mLoopListenRunnable, LOOP_TIME_MILLIS);
    }

    private boolean isInLoopListening() {
        return mLoopListeners.size() > 0;
    }

    private void cancelLoopListening() {
        Log.v(TAG, "cancelLoopListening");
        // Does nothing if no loop run was ever scheduled, because the handler is only created by
        // triggerLoopListening.
        if (mHandler != null) {
            mHandler.removeCallbacks(mLoopListenRunnable);
        }
    }

    private void notifyLoopListenersStateChanged() {
        List<SIMStateListener> lTemp = new ArrayList<SIMStateListener>(mLoopListeners);
        for (SIMStateListener listener : lTemp) {
        }
    }

    @SuppressWarnings("unused")
    private void checkAndTriggerLoopListener(SIMStateListener listener) {
        if (listener == null) {
            return;
        }
        Class cSimStateListener = listener.getClass();
        try {
            Method mStateChanged = cSimStateListener.getMethod("stateChanged");

            LoopListenSIMState annotation = mStateChanged.getAnnotation(LoopListenSIMState.class);
            if (annotation != null && annotation.loopListen()) {
                mLoopListeners.add(listener);
                triggerLoopListening();
            }

        } catch (Exception e) {
            e.printStackTrace();

            Log.v(TAG, "checkAndTriggerLoopListener, failed to trigger loop listeners");
        }
    }

    /**
     * Empties the normal listener list and drops the shared instance, so the next getInstance
     * builds a fresh one. It does not unregister the receiver, so stopListenSIMState has to come
     * first if listening was started.
     */
    public void clear() {
        if (mListeners != null) {
            mListeners.clear();
        }

        sSIMStateManager = null;
    }

    /**
     * stateChanged gets the soft-SIM status string, or null for a platform SIM change.
     * onStopListen is sent on each stopListenSIMState call whose unregister step does not throw.
     */
    public interface SIMStateListener {

        void stateChanged(String smartSwitchStatus);

        void onStopListen();
    }

}
