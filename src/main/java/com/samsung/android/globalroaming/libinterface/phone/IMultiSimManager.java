/*
 * Declares per-SIM telephony queries: counts of slots and subscriptions, operator names, network,
 * SIM, service and data states, and mappings between slot indexes, subscription ids and phone ids.
 * Parameter names mark which calls take a slot index rather than a subscription id.
 */
package com.samsung.android.globalroaming.libinterface.phone;

import android.content.Context;

public interface IMultiSimManager {
    int getSimSlotCount();

    int getActiveSubInfoCount();

    String getTelephonyProperty(String property, int index, String defaultVal);

    String getNetworkOperatorName(int subId);

    String getSimOperatorName(int subId);

    int getNetworkType(int subId);

    int getSubscriptionId(int slotIndex);

    int getDefaultSubscriptionId(int subId);

    int getPhoneId(int subId);

    int getEnabledSimCount(Context context);

    boolean isEnabledSim(Context context, int slotIndex);

    int getSimState(int subId);

    String getSubscriberId(int subId);

    int getServiceState(int subId);

    int getDataState(int slotIndex);
}
