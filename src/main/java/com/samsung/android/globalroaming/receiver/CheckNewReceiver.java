/*
 * Starts CheckNewService when the SROAMING_CHECK_NEW broadcast arrives. NetWorkStateChangeReceiver
 * starts the same service on boot completion.
 */
package com.samsung.android.globalroaming.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.globalroaming.service.CheckNewService;
import com.samsung.android.globalroaming.util.LogUtil;

public class CheckNewReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtil.customTagPrefix + ":CheckNewReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action is ignored without logging.
        if (intent.getAction().equals("SROAMING_CHECK_NEW")) {
            Log.d(TAG, "handleOnNewVersionAndAnnounce intent is"
                    + intent.getAction());
            context.startService(new Intent(context, CheckNewService.class));
        }
    }

}
