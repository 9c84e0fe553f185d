/*
 * Wraps the platform TelephonyManager behind ITelephonyManager as a lazily created single
 * instance. Data-roaming changes are forwarded to the system telephony service.
 */
package com.samsung.android.globalroaming.sdl.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.android.globalroaming.libinterface.phone.ITelephonyManager;

public class SdlTelephonyManager implements ITelephonyManager {

    /**
     * Re-exports the platform SIM state constants so callers need not import TelephonyManager
     * directly.
     */
    public static final int SIM_STATE_READY = TelephonyManager.SIM_STATE_READY;
    public static final int SIM_STATE_ABSENT = TelephonyManager.SIM_STATE_ABSENT;

    private static SdlTelephonyManager mTelephonyManager = null;

    /**
     * Stays null if the system service lookup returned null, which setDataRoamingEnabled checks
     * before use.
     */
    private TelephonyManager tm = null;

    /**
     * The service is looked up once, from the context of the first getInstance call.
     */
    SdlTelephonyManager(Context context) {
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static SdlTelephonyManager getInstance(Context context) {
        if (mTelephonyManager == null) {
            mTelephonyManager = new SdlTelephonyManager(context);
        }
        return mTelephonyManager;
    }

    @Override
    public void setDataRoamingEnabled(boolean enable) {
        // Does nothing when no telephony service was obtained.
        if (tm != null) {
            tm.setDataRoamingEnabled(enable);
        }
    }

    @Override
    public void setDataEnabled(boolean enable) {
    }

    @Override
    public void setDataEnabled(int subId, boolean enabled) {
    }

}
