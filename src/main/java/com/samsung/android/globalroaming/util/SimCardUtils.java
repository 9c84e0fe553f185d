package com.samsung.android.globalroaming.util;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.MccTable;
import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragment.SIMStateManager;
import com.samsung.android.globalroaming.libinterface.phone.IMultiSimManager;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sdl.system.SdlSystemProperties;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.sem.system.SeSystemProperties;

import java.util.Arrays;
import java.util.Locale;

/**
 * SIM slot and network facts. Slots are 0-based here.
 */
public class SimCardUtils {

    private static final String TAG = LogUtil.customTagPrefix + ":SimCardUtils";

    /**
     * Written by the soft SIM service: one comma-separated status per slot, e.g. "off,activated".
     */
    public static final String PROP_SOFTSIM_STATUS = "ril.softsim.status";

    /**
     * Names of the preferred network modes, indexed by mode number.
     */
    private static final String[] NETWORK_MODE_NAMES = {
            "3G/2G", "2G", "3G", "3G/2G", "3G/2G", "2G", "3G", "3G/2G", "4G/3G/2G", "4G/3G/2G",
            "4G/3G/2G", "4G", "4G/3G", "3G", "3G", "4G/3G", "3G/2G", "4G/3G/2G", "3G/2G", "4G/3G",
            "4G/3G/2G", "3G/2G", "4G/3G/2G"};

    private static IMultiSimManager multiSim(Context context) {
        return PlatformUtils.isSemDevice() ? SemMultiSimManager.getInstance(context)
                : SdlMultiSimManager.getInstance(context);
    }

    private static String getProp(String key, String def) {
        return PlatformUtils.isSemDevice() ? SeSystemProperties.get(key, def) : SdlSystemProperties.get(key, def);
    }

    /**
     * The country of the network the phone is on, upper case; null or empty when unknown.
     */
    public static String getNetworkISOCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return iso == null ? null : iso.toUpperCase(Locale.US);
    }

    /**
     * True when a slot waits for a PIN, a PUK or a network unlock.
     */
    public static boolean isSimLocked(Context context) {
        IMultiSimManager msm = multiSim(context);
        for (int slot = 0; slot < msm.getSimSlotCount(); slot++) {
            int state = msm.getSimState(slot);
            if (state == TelephonyManager.SIM_STATE_PIN_REQUIRED || state == TelephonyManager.SIM_STATE_PUK_REQUIRED
                    || state == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
                LogUtil.d(TAG, "isSimLocked, slot " + slot + " state " + state);
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the slot's subscription the default for mobile data.
     */
    public static void switchNetworkTo(Context context, int slot) {
        int subId = multiSim(context).getSubscriptionId(slot);
        LogUtil.d(TAG, "switchNetworkTo slot " + slot + ", subId " + subId);
        if (!SubscriptionManager.isValidSubscriptionId(subId)) {
            return;
        }
        try {
            SubscriptionManager.from(context).setDefaultDataSubId(subId);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "switchNetworkTo failed: " + e);
        }
    }

    public static boolean isSlotReady(Context context, int slot) {
        return multiSim(context).getSimState(slot) == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isSlotEmpty(Context context, int slot) {
        return multiSim(context).getSimState(slot) == TelephonyManager.SIM_STATE_ABSENT;
    }

    public static String getSoftSimStatusProp() {
        return getProp(PROP_SOFTSIM_STATUS, "");
    }

    public static void clearSoftSimStatusProp() {
        if (PlatformUtils.isSemDevice()) {
            SeSystemProperties.set(PROP_SOFTSIM_STATUS, SIMStateManager.SOFTSIM_STATUS_DEFAULT);
        } else {
            SdlSystemProperties.set(PROP_SOFTSIM_STATUS, SIMStateManager.SOFTSIM_STATUS_DEFAULT);
        }
    }

    private static String salesCode() {
        return getProp("ro.csc.sales_code", "");
    }

    public static boolean isChinaModel() {
        return Arrays.asList("CHN", "CHM", "CHU", "CTC").contains(salesCode());
    }

    public static boolean isHKTWModel() {
        return Arrays.asList("BRI", "TGY").contains(salesCode());
    }

    /**
     * MCC and MNC of the network the slot is registered on, or "".
     */
    public static String getGSMOperatorNumeric(Context context, int slot) {
        return multiSim(context).getTelephonyProperty("gsm.operator.numeric", slot, "");
    }

    /**
     * The ISO country of a mobile country code (lower case), or "" when unknown.
     */
    public static String countryCodeForMcc(int mcc) {
        return MccTable.countryCodeForMcc(mcc);
    }

    /**
     * 1 = 2G, 2 = 3G, 3 = 4G, 0 = unknown.
     */
    public static int getNetworkClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * The generation of a radio technology name such as "LTE" or "HSPA", as " 4G", " 3G" or
     * " 2G" to follow an operator name; "" when unknown.
     */
    public static String getRatString(String gsmNetworkType) {
        String type = gsmNetworkType.toUpperCase(Locale.US);
        if (type.contains("LTE")) {
            return " 4G";
        } else if (type.contains("HS") || type.contains("UMTS") || type.contains("SCDMA")
                || type.contains("EVDO") || type.contains("EHRPD")) {
            return " 3G";
        } else if (type.contains("GPRS") || type.contains("EDGE") || type.contains("GSM")
                || type.contains("CDMA") || type.contains("1XRTT")) {
            return " 2G";
        }
        return "";
    }

    /**
     * The generations a preferred network mode allows, e.g. 0 (GSM/WCDMA auto) is "3G/2G".
     */
    public static String NetworkModeSimpleName(Context context, int preferredNetworkType) {
        if (preferredNetworkType >= 0 && preferredNetworkType < NETWORK_MODE_NAMES.length) {
            return NETWORK_MODE_NAMES[preferredNetworkType];
        }
        return context.getString(R.string.unknown);
    }
}
