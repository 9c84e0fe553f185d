// Stand-in for the older Samsung framework class MultiSimManager (per-slot telephony queries on
// devices without the Sem framework). Answers from the standard SubscriptionManager and
// TelephonyManager of the running application; a slot without an active subscription reads as
// empty.
package com.samsung.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.os.SystemProperties;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class MultiSimManager {
    /** The caller's data subscription type (SdlMultiSimManager.TYPE_DATA). */
    private static final int TYPE_DATA = 3;

    private static SubscriptionManager subs() {
        return SubscriptionManager.from(ActivityThread.currentApplication());
    }

    private static TelephonyManager tm(int slot) {
        SubscriptionInfo info = subs().getActiveSubscriptionInfoForSimSlotIndex(slot);
        return info == null ? null : ActivityThread.currentApplication()
                .getSystemService(TelephonyManager.class).createForSubscriptionId(info.getSubscriptionId());
    }

    public static String getSubscriberId(int slot) {
        TelephonyManager t = tm(slot);
        return t == null ? null : t.getSubscriberId();
    }

    public static int getSimState(int slot) {
        TelephonyManager t = tm(slot);
        return t == null ? TelephonyManager.SIM_STATE_ABSENT : t.getSimState();
    }

    /** One comma-separated value per slot, e.g. "46001,46002". */
    public static String getTelephonyProperty(String name, int slot, String def) {
        String[] values = SystemProperties.get(name).split(",");
        return slot >= 0 && slot < values.length && !values[slot].isEmpty() ? values[slot] : def;
    }

    public static int getDefaultSubscriptionId(int type) {
        return type == TYPE_DATA ? SubscriptionManager.getDefaultDataSubscriptionId()
                : SubscriptionManager.getDefaultSubscriptionId();
    }

    public static int getSimSlotCount() {
        return ActivityThread.currentApplication().getSystemService(TelephonyManager.class).getPhoneCount();
    }

    public static int getActiveSubInfoCount() {
        return subs().getActiveSubscriptionInfoCount();
    }

    public static int getDataState(int slot) {
        TelephonyManager t = tm(slot);
        return t == null ? TelephonyManager.DATA_DISCONNECTED : t.getDataState();
    }

    public static int[] getSubscriptionId(int slot) {
        SubscriptionInfo info = subs().getActiveSubscriptionInfoForSimSlotIndex(slot);
        return new int[] {info == null ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : info.getSubscriptionId()};
    }

    public static boolean isEnabledSim(Context context, int slot) {
        return tm(slot) != null;
    }

    public static String getSimOperatorName(int slot) {
        TelephonyManager t = tm(slot);
        return t == null ? null : t.getSimOperatorName();
    }

    public static int getServiceState(int slot) {
        TelephonyManager t = tm(slot);
        ServiceState state = t == null ? null : t.getServiceState();
        return state == null ? ServiceState.STATE_OUT_OF_SERVICE : state.getState();
    }

    public static String getNetworkOperatorName(int slot) {
        TelephonyManager t = tm(slot);
        return t == null ? null : t.getNetworkOperatorName();
    }

    public static int getEnabledSimCount(Context context) {
        return getActiveSubInfoCount();
    }

    public static int getNetworkType(int slot) {
        TelephonyManager t = tm(slot);
        return t == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : t.getNetworkType();
    }

    public static int getPhoneId(int subId) {
        return SubscriptionManager.getSlotIndex(subId);
    }
}
