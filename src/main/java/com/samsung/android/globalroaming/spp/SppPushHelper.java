package com.samsung.android.globalroaming.spp;

import android.content.Context;

/**
 * Registers this app with the push client. The registration result comes back as the broadcast
 * "com.sec.spp.RegistrationChangedAction" with extra appId equal to SPP_APP_ID, which MainActivity
 * receives; messages for the app arrive at PushMsgReceiver.
 */
public class SppPushHelper {

    public static final String SPP_APP_ID = "YOUR_SPP_APP_ID";

    public PushInterface mPushService;

    public SppPushHelper(Context context, PushInterface.PushServiceListener listener) {
        mPushService = new PushInterface(context, listener);
    }

    /**
     * Does nothing until the push client service is bound (see PushInterface.onResume).
     */
    public void registerSpp() {
        mPushService.registration(SPP_APP_ID, null);
    }

    public boolean isPushAvailable() {
        return mPushService.isPushAvailable();
    }
}
