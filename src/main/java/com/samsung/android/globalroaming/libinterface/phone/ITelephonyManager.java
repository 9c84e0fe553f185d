/*
 * Declares switches for mobile data, globally or per subscription id, and for data roaming.
 */
package com.samsung.android.globalroaming.libinterface.phone;

public interface ITelephonyManager {
    void setDataEnabled(boolean enable);

    void setDataEnabled(int subId, boolean enable);

    void setDataRoamingEnabled(boolean enable);
}
