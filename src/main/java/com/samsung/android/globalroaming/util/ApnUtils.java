package com.samsung.android.globalroaming.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.libinterface.phone.IMultiSimManager;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

/**
 * The soft SIM's APN in the telephony carriers table: added for a slot (0-based), made the
 * preferred APN, and deleted again. The row id added for each slot is kept so it can be deleted.
 */
public class ApnUtils {

    private static final String TAG = LogUtil.customTagPrefix + ":ApnUtils";
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private static final String PREFS_NAME = "apn_pref";
    private static final String KEY_APN_ID = "apn_id_slot_";

    private static ApnUtils sInstance;

    private final Context mContext;
    private int mSubId = -1;

    public ApnUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ApnUtils getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new ApnUtils(context);
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Adds the soft SIM's current APN for the slot's operator. Returns the new row id, or -1 when
     * the soft SIM service, its APN or the operator is not known yet or the provider refuses the row.
     */
    public int addApn(int slot) {
        SoftsimAdapter adapter = mContext instanceof MainApplication
                ? ((MainApplication) mContext).getSoftsimAdapter() : null;
        String apn = adapter == null || !adapter.isServiceConnected() ? null : adapter.getCurrentApn();
        IMultiSimManager msm = PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(mContext)
                : SdlMultiSimManager.getInstance(mContext);
        int subId = msm.getSubscriptionId(slot);
        TelephonyManager tm = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
                .createForSubscriptionId(subId);
        String numeric = tm.getSimOperator();
        LogUtil.d(TAG, "addApn slot " + slot + ", apn " + apn + ", numeric " + numeric);
        if (TextUtils.isEmpty(apn) || numeric == null || numeric.length() < 5) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(Telephony.Carriers.NAME, apn);
        values.put(Telephony.Carriers.APN, apn);
        values.put(Telephony.Carriers.NUMERIC, numeric);
        values.put(Telephony.Carriers.MCC, numeric.substring(0, 3));
        values.put(Telephony.Carriers.MNC, numeric.substring(3));
        values.put(Telephony.Carriers.TYPE, "default,supl");
        values.put(Telephony.Carriers.SUBSCRIPTION_ID, subId);
        try {
            Uri uri = mContext.getContentResolver().insert(Telephony.Carriers.CONTENT_URI, values);
            if (uri == null) {
                return -1;
            }
            int id = (int) ContentUris.parseId(uri);
            prefs().edit().putInt(KEY_APN_ID + slot, id).apply();
            mSubId = subId;
            return id;
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "addApn failed: " + e);
            return -1;
        }
    }

    /**
     * Makes the row the preferred APN of the subscription last added to.
     */
    public void setDefaultApn(int id) {
        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        Uri uri = mSubId == -1 ? PREFERRED_APN_URI : Uri.withAppendedPath(PREFERRED_APN_URI, "subId/" + mSubId);
        try {
            mContext.getContentResolver().update(uri, values, null, null);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "setDefaultApn failed: " + e);
        }
    }

    /**
     * Deletes the APN row added for the slot, if any.
     */
    public void deleteApn(int slot) {
        int id = prefs().getInt(KEY_APN_ID + slot, -1);
        LogUtil.d(TAG, "deleteApn slot " + slot + ", id " + id);
        if (id == -1) {
            return;
        }
        try {
            mContext.getContentResolver().delete(ContentUris.withAppendedId(Telephony.Carriers.CONTENT_URI, id), null, null);
            prefs().edit().remove(KEY_APN_ID + slot).apply();
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "deleteApn failed: " + e);
        }
    }
}
