/*
 * Re-adds the APN for the active soft SIM slot after a connection reset broadcast. The current
 * IMSI and slot are read through OrderSoftSimInfoUtils from the application's SoftsimAdapter. The
 * APN is added only when an IMSI is present.
 */
package com.samsung.android.globalroaming.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.service.ApnUtilsService;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

public class ApnChangeReceiver  extends BroadcastReceiver {
    private static final String TAG = LogUtil.customTagPrefix + ":ApnChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logged before the action is checked, so the message appears for any intent delivered
        // here.
        LogUtil.v(TAG, "receive android.intent.action.CSC_CONNECTION_RESET_DONE");
        if(intent.getAction().equals("android.intent.action.CSC_CONNECTION_RESET_DONE")) {
            SoftsimAdapter softsimAdapter  = ((MainApplication) context.getApplicationContext()).getSoftsimAdapter();
            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(context);
            String imsi = orderSoftSimInfoUtils.getCurrentImsi(softsimAdapter);
            int simSlot = orderSoftSimInfoUtils.getCurrentSimslot(softsimAdapter);
            LogUtil.v(TAG, "getCurActiveOrderSoftSimInfo, imsi = " + imsi + ", simSlot = " + simSlot);
            // An empty or null IMSI means no soft SIM is active, so no APN is added.
            if(!TextUtils.isEmpty(imsi)) {
                LogUtil.v(TAG, "add apn :ApnUtilsService.addApn:" + simSlot);
                ApnUtilsService.addApn(context, simSlot);
            }
        }
    }


}
