/*
 * Switches mobile data and data roaming through semSetDataEnabled and semSetDataRoamingEnabled,
 * which are looked up on TelephonyManager at run time by reflection. getInstance keeps one shared
 * instance built from the first context. Each setter does nothing when tm is null, and any
 * failure, including a platform without the method, is printed and swallowed, so callers get no
 * result or error back.
 */
package com.samsung.android.globalroaming.sem.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.android.globalroaming.libinterface.phone.ITelephonyManager;

public class SemTelephonyManager implements ITelephonyManager {

    /**
     * Same values as TelephonyManager.SIM_STATE_ABSENT and SIM_STATE_READY, so they compare
     * directly with platform states.
     */
    public static final int SIM_STATE_ABSENT = 1;
    public static final int SIM_STATE_READY = 5;

    private static SemTelephonyManager semTM = null;

    private TelephonyManager tm = null;

    SemTelephonyManager(Context ctx) {
        tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Creates a singleton instance.
     *
     * @param ctx
     * @return Instance Intance instance of sem object
     */
    public static SemTelephonyManager getInstance(Context ctx) {
        if (semTM == null) {
            semTM = new SemTelephonyManager(ctx);
        }
        return semTM;
    }

    /**
     * Data RoamingEnabled APIs.
     *
     * @param enable enable
     */
    public void setDataRoamingEnabled(boolean enable) {
        if (tm != null) {
            try {
                TelephonyManager.class.getMethod("semSetDataRoamingEnabled", boolean.class).invoke(tm, enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DataEnabled APIs.
     *
     * @param enable enable
     */
    public void setDataEnabled(boolean enable) {
        if (tm != null) {
            try {
                TelephonyManager.class.getMethod("semSetDataEnabled", boolean.class).invoke(tm, enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DataEnabled APIs.
     *
     * @param phoneId phoneId
     * @param enable enable
     */
    public void setDataEnabled(int phoneId, boolean enable) {
        // Looks up the two-argument overload; where only the one-argument form exists, the lookup
        // fails and nothing is invoked.
        if (tm != null) {
            try {
                TelephonyManager.class.getMethod("semSetDataEnabled", int.class, boolean.class)
                        .invoke(tm, phoneId, enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
