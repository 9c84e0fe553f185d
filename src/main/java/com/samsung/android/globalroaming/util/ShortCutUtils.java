package com.samsung.android.globalroaming.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.StartingActivity;

/**
 * The launcher shortcut to the app. The launcher can't be asked whether the shortcut exists, so
 * the app remembers what it last asked for.
 */
public class ShortCutUtils {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private static final String PREFS_NAME = "shortcut_pref";
    private static final String KEY_HAS_SHORTCUT = "has_shortcut";

    /**
     * The launcher activity, set when it starts.
     */
    public static Context mainContext;

    private static void request(Context context, String action, boolean has) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.setClass(context, StartingActivity.class);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent intent = new Intent(action);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_HAS_SHORTCUT, has).apply();
    }

    public static void addShortcut(Context context) {
        request(context, ACTION_INSTALL_SHORTCUT, true);
    }

    public static void delShortcut(Context context) {
        request(context, ACTION_UNINSTALL_SHORTCUT, false);
    }

    public static boolean hasShortcut(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_HAS_SHORTCUT, false);
    }

    /**
     * Easy mode is the launcher's simple layout ("easy_mode_switch" is 0 while it is on).
     */
    public static boolean judgeIfEasyMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "easy_mode_switch", 1) == 0;
    }
}
