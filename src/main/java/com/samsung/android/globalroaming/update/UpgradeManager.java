package com.samsung.android.globalroaming.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.billingupdate.StubUtil;
import com.samsung.android.globalroaming.util.LogUtil;

/**
 * Checks whether a newer release of the app is offered, and offers it to the user.
 */
public class UpgradeManager {

    private static final String TAG = LogUtil.customTagPrefix + ":UpgradeManager";

    /**
     * Set by the last successful check (and by callers that read the answer themselves).
     */
    public static boolean bHasNewVersion = false;

    /**
     * Asks the server in the background, then sends the handler a message whose what is 0 (no
     * update), 1 (critical update), 2 (normal update) or -1 (the check failed), with obj = context.
     * byUser tells a check the user asked for; both kinds run the same way.
     */
    public static void updateCheck(final Context context, final Handler handler, boolean byUser) {
        LogUtil.d(TAG, "updateCheck, byUser " + byUser);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int what;
                try {
                    what = UpdateUtil.requestUpdateInfo(context).getInt("update");
                    bHasNewVersion = what == 1 || what == 2;
                } catch (Exception e) {
                    LogUtil.e(TAG, "updateCheck failed: " + e);
                    what = -1;
                }
                handler.sendMessage(handler.obtainMessage(what, context));
            }
        }).start();
    }

    public static boolean isNewVersionAvailable() {
        return bHasNewVersion;
    }

    /**
     * The app can't be used without the update: the dialog can't be dismissed, and Cancel closes
     * the activity.
     */
    public static void dialogCritialUpdate(Activity activity) {
        showUpdateDialog(activity, true);
    }

    public static void dialogNormalUpdate(Activity activity) {
        showUpdateDialog(activity, false);
    }

    private static void showUpdateDialog(final Activity activity, final boolean critical) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.a_new_version_is_available)
                .setCancelable(!critical)
                .setPositiveButton(R.string.dialog_text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        StubUtil.callGalaxyApps(activity);
                        if (critical) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (critical) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
