/*
 * Declares two broadcast action names for soft SIM readiness and removal, along with two sync
 * hooks with empty bodies. It also sends the user to the system date and time settings, either
 * directly or after a confirmation dialog. The dialog has a single positive button, which reports
 * a settings event, opens the settings screen and then dismisses itself. Both navigation methods
 * log an error and do nothing when given a null context.
 */
package com.samsung.android.globalroaming.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.samsung.android.globalroaming.R;

public class SyncSettingUtil {
    public static final String ACTION_SETTING_SYNC_SOFTSIM_READY = "com.samsung.android.globalroaming.softsim.ready";
    public static final String ACTION_SETTING_SYNC_SOFTSIM_REMOVE = "com.samsung.android.globalroaming.softsim.removed";

    public static final void doSyncOnSoftSimReady(Context context,int slotId){

    }

    public static final void doSyncOnSoftSimRemoved(Context context,int slotId){

    }

    /**
     * ACTION_DATE_SETTINGS opens the system date and time screen. No intent flags are added, so
     * the context should be one that can start activities.
     */
    public static void goTimeSetting(Context context) {
        if (context == null) {
            LogUtil.e("goTimeSetting fail,context is null");

        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_DATE_SETTINGS);
            context.startActivity(intent);
        }
    }

    /**
     * AlertDialog needs a context that can host a window, normally an Activity. The dialog has
     * only a positive button, so leaving it without going to settings means cancelling.
     */
    public static void showTimeSettingDialog(final Context context) {
        LogUtil.d("showTimeSettingDialog context is " + context);
        if (context == null) {
            LogUtil.e("showTimeSettingDialog context is null");
        } else {
            String message = context.getString(R.string.message_setting_time_dialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.title_setting_time_dialog));
            builder.setMessage(message);
            builder.setPositiveButton(context.getString(R.string.positive_content_setting_time_dialog),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The SETTINGS event is reported before navigating, so it is recorded
                            // even if the settings screen cannot be opened.
                            BaiDuBigDataSurvey.onEvent(context, BaiDuBigDataSurvey.SETTINGS);
                            goTimeSetting(context);
                            dialog.dismiss();
                        }
                    });
            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }
}
