/*
 * Background service that adds or deletes an APN for a SIM slot, as chosen by the action and slot
 * extra of each start intent. addApn and deleteApn send those intents, and onStartCommand
 * dispatches them. An add is posted to a main-thread Handler three seconds ahead and is retried up
 * to five more times while ApnUtils returns -1. A per-slot pending count and a per-slot handler
 * token let a delete cancel queued adds, and the service stops itself once no slot has an add
 * pending.
 */
package com.samsung.android.globalroaming.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.samsung.android.globalroaming.util.ApnUtils;
import com.samsung.android.globalroaming.util.LogUtil;

public class ApnUtilsService extends Service {
    private static final String TAG = LogUtil.customTagPrefix
            + ":ApnUtilsService";
    public static final String ACTION_ADD_APN = "action_add_apn";
    public static final String ACTION_DELETE_APN = "action_delete_apn";
    public static final String EXTRA_SIMSLOT = "simslot";
    private static final int MAX_RETRY_TIMES = 5;
    private static final int RETRY_TIME_INTERVAL_MILLIES = 3 * 1000;
    private String mAction;

    private int mSimSlot;

    private Handler mHandler;

    /**
     * Number of add chains in flight per slot: raised when a command starts an add, lowered by
     * finishAdd and cleared by a delete. The service stops when this map is empty.
     */
    private final SparseIntArray mPendingAdds = new SparseIntArray();

    /**
     * One token object per slot, used as the Handler token so removeCallbacksAndMessages can drop
     * only that slot's queued adds.
     */
    private final SparseArray<Object> mAddTokens = new SparseArray<>();

    /**
     * stopSelf(mLastStartId) stops the service only if no newer start command has arrived since
     * this id was recorded.
     */
    private int mLastStartId;

    public static void deleteApn(Context context,int simSlot) {
        Intent intent = new Intent(context, ApnUtilsService.class);
        intent.setAction(ACTION_DELETE_APN);
        intent.putExtra(ApnUtilsService.EXTRA_SIMSLOT, simSlot);
        context.startService(intent);
        LogUtil.v(TAG, "deleteApn simSlot = " + simSlot);
    }

    public static void addApn(Context context,int simSlot) {
        Intent intent = new Intent(context, ApnUtilsService.class);
        intent.setAction(ACTION_ADD_APN);
        intent.putExtra(ApnUtilsService.EXTRA_SIMSLOT, simSlot);
        context.startService(intent);
        LogUtil.v(TAG, "addApn simSlot = " + simSlot);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand, intent = " + intent);
        mLastStartId = startId;
        if (intent != null) {

            String action = intent.getAction();
            // A later command overwrites mSimSlot, so pending add runnables keep the slot they
            // were posted with.
            mSimSlot = intent.getIntExtra(EXTRA_SIMSLOT, -1);
            if (mSimSlot == -1) {
                Log.e(TAG,"bad extras simSlot = " + mSimSlot);
                stopSelf(startId);
                // START_STICKY lets the system recreate the service after it is killed; it then
                // calls onStartCommand with a null intent, which the final else branch stops.
                return START_STICKY;
            }
            if (ACTION_ADD_APN.equals(action)) {
                mAction = ACTION_ADD_APN;
                addAPN(0);
            } else if (ACTION_DELETE_APN.equals(action)) {
                mAction = ACTION_DELETE_APN;
                deleteAPN();
            } else {
                stopSelf(startId);
            }
        } else {
            stopSelf(startId);
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels every queued add runnable, whatever its slot token.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        LogUtil.v(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.v(TAG, "onTaskRemoved, rootIntent " + rootIntent);
        // Replays only the last command, using mAction with the current mSimSlot; if no add or
        // delete was handled, mAction is null and the restarted command just stops itself.
        restartSelf(mAction);
        super.onTaskRemoved(rootIntent);
    }

    private void addAPN(final int curReTryTimes) {
        // Each add command adds one to its slot's count; for example, two add intents for slot 1
        // leave the count at 2, and both chains must finish before the service can stop.
        mPendingAdds.put(mSimSlot, mPendingAdds.get(mSimSlot) + 1);
        addAPN(curReTryTimes, mSimSlot);
    }

    private void addAPN(final int curReTryTimes, final int simSlot) {
        // The slot token lets stopAddAPN cancel just this slot, and every attempt, the first
        // included, waits RETRY_TIME_INTERVAL_MILLIES (3 s) of uptime.
        mHandler.postAtTime(
            new Runnable() {
                @Override
                public void run() {
                    Context context = ApnUtilsService.this.getApplicationContext();
                    if (context == null){
                        LogUtil.d(TAG, "bad context, the service maybe destroyed, we should restart it again.");
                        // The restart re-sends ACTION_ADD_APN with mSimSlot, the latest command's
                        // slot, which need not be this runnable's simSlot.
                        restartSelf(ACTION_ADD_APN);
                        return;
                    }
                    ApnUtils apnUtils = new ApnUtils(context);
                    // Passed as simSlot - 1; a return of -1 counts as a failed add.
                    int id = apnUtils.addApn(simSlot - 1);
                    if (id == -1) {
                        // Attempts run with counts 0 through 5, six in all, before the chain gives
                        // up.
                        if (curReTryTimes < MAX_RETRY_TIMES) {
                            addAPN(curReTryTimes + 1, simSlot);
                        } else {
                            LogUtil.v(TAG, "failed to add apn, times up");
                            // The service stops only once no add for any slot is pending.
                            finishAdd(simSlot);
                        }
                    } else {
                        LogUtil.v(TAG, "now start to add apn");
                        apnUtils.setDefaultApn(id);
                        finishAdd(simSlot);
                    }
                }
            }, addToken(simSlot), SystemClock.uptimeMillis() + RETRY_TIME_INTERVAL_MILLIES
        );
    }

    private void deleteAPN() {
        ApnUtils apnUtils = new ApnUtils(this.getApplicationContext());
        if (apnUtils != null) {
            LogUtil.d(TAG, "now delete apn!");
            apnUtils.deleteApn(mSimSlot - 1);
        }
        // Queued add runnables for this slot are dropped after the delete so that a pending retry
        // cannot re-create the APN. Both run on the main thread, so they cannot interleave.
        stopAddAPN();
        if (mPendingAdds.size() == 0) {
            // If adds for other slots are still pending, the service keeps running until they
            // finish.
            stopSelf(mLastStartId);
        }
    }

    private void stopAddAPN() {
        // stop add apn, because maybe we will delete it.
        mHandler.removeCallbacksAndMessages(addToken(mSimSlot));
        mPendingAdds.delete(mSimSlot);
    }

    private void finishAdd(int simSlot) {
        // Counts down one chain; at zero the slot entry is removed, so size() counts only slots
        // that still have work.
        int pending = mPendingAdds.get(simSlot) - 1;
        if (pending > 0) {
            mPendingAdds.put(simSlot, pending);
        } else {
            mPendingAdds.delete(simSlot);
        }
        if (mPendingAdds.size() == 0) {
            stopSelf(mLastStartId);
        }
    }

    /**
     * Tokens are created on first use and kept for the service's lifetime, so posts and removals
     * for one slot always match the same object.
     */
    private Object addToken(int simSlot) {
        Object token = mAddTokens.get(simSlot);
        if (token == null) {
            token = new Object();
            mAddTokens.put(simSlot, token);
        }
        return token;
    }

    private void restartSelf(String action) {
        Intent intent = new Intent(this, ApnUtilsService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_SIMSLOT, mSimSlot);
        startService(intent);
        Log.v(TAG, "restartSelf now");
    }
}
