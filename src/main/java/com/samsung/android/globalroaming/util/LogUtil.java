package com.samsung.android.globalroaming.util;

import android.util.Log;

/**
 * Logging through android.util.Log. The one-argument forms log under customTagPrefix.
 * Debug, verbose and info lines are written only while CommonUtilsEnv.debug is on.
 */
public class LogUtil {

    public static final String customTagPrefix = "GlobalRoaming";

    /**
     * When on, toasts append the error code or extra message to their text.
     */
    public static boolean TOAST_EXTRA_MSG = false;

    public static void d(String msg) {
        d(customTagPrefix, msg);
    }

    public static void d(String tag, String msg) {
        if (CommonUtilsEnv.debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        e(customTagPrefix, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        i(customTagPrefix, msg);
    }

    public static void i(String tag, String msg) {
        if (CommonUtilsEnv.debug) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (CommonUtilsEnv.debug) {
            Log.v(tag, msg);
        }
    }

    public static void w(String msg) {
        Log.w(customTagPrefix, msg);
    }
}
