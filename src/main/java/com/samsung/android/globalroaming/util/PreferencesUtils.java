package com.samsung.android.globalroaming.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.samsung.android.globalroaming.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Values are stored under the keys as given. Plain values live in one file, which "reset roaming
 * data" (clear) empties; the persist values (terms accepted, start page shown, pay protection) live
 * in a second file that clear leaves alone.
 */
public class PreferencesUtils {

    private static final String PREFS_NAME = "global_roaming_prefs";
    private static final String PERSIST_PREFS_NAME = "global_roaming_persist_prefs";
    private static final String KEY_UNSYNC_ORDER_IDS = "key_unsync_order_ids";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences persistPrefs(Context context) {
        return context.getSharedPreferences(PERSIST_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getPersistBoolean(Context context, String key, boolean defValue) {
        return persistPrefs(context).getBoolean(key, defValue);
    }

    public static void putPersistBoolean(Context context, String key, boolean value) {
        persistPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The listener hears the plain values' file, the one putBoolean and putString write.
     */
    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Reset roaming data: drops every plain value and keeps the persist values.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }

    /**
     * Adds an order id whose payment finished but that the server list may not show as paid yet.
     */
    public static synchronized void saveUnSyncOrderId(Context context, String orderId) {
        List<String> ids = getUnSycOrderList(context);
        ids.add(orderId);
        updateUnSyncOrderList(context, ids);
    }

    /**
     * A new list the caller may change; empty when none are stored.
     */
    public static List<String> getUnSycOrderList(Context context) {
        String joined = getString(context, KEY_UNSYNC_ORDER_IDS);
        List<String> ids = new ArrayList<String>();
        if (!TextUtils.isEmpty(joined)) {
            ids.addAll(Arrays.asList(joined.split(",")));
        }
        return ids;
    }

    public static void updateUnSyncOrderList(Context context, List<String> orderIds) {
        putString(context, KEY_UNSYNC_ORDER_IDS, TextUtils.join(",", orderIds));
    }

    public static void setTwSummaryColorToColorPrimaryDark(Context context, Preference preference) {
        if (preference == null || TextUtils.isEmpty(preference.getSummary())) {
            return;
        }
        SpannableString summary = new SpannableString(preference.getSummary().toString());
        summary.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimaryDark)),
                0, summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        preference.setSummary(summary);
    }
}
