/*
 * Colours the status bar for an activity, choosing between two styles based on the API level
 * reported by isSemDevice.
 */
package com.samsung.android.globalroaming.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.globalroaming.R;

public class PlatformUtils {
    /**
     * True from API 24 upward, i.e. when SDK_INT is above 23.
     */
    public static boolean isSemDevice() {
        return Build.VERSION.SDK_INT > 23;
    }

    public static void setStatusBar(Activity activity) {
        if (isSemDevice()) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.action_bar_background_color_n));
            // The light status bar flag needs API 23, which this branch always satisfies. It
            // switches the status bar icons to a dark tint over the light bar colour.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so the flag is set first.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
        }
    }
}
