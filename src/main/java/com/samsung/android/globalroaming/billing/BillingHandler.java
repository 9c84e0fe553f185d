/*
 * Handles billing messages on its Looper's thread, reading the RESPONSE_CODE and RESPONSE_MESSAGE
 * entries from each message's data bundle.
 */
package com.samsung.android.globalroaming.billing;

import android.os.Handler;
import android.os.Message;

public class BillingHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {

        if (msg.getData() != null) {
            msg.getData().getInt("RESPONSE_CODE");
            msg.getData().getString("RESPONSE_MESSAGE");
        }
        switch (msg.what) {
            default:
                break;
        }

    }
}
