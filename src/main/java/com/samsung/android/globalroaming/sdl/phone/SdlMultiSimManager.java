/*
 * Implements IMultiSimManager by forwarding each call to the static methods of the platform
 * MultiSimManager, so callers depend on the interface rather than the vendor class. Each method
 * logs under the tag "libsdl" and returns the platform's answer unchanged. Each method queries the
 * platform twice, once for the log line and once for the return value. The logged and returned
 * values therefore come from separate queries and can differ if SIM state changes in between. One
 * shared instance is created lazily by getInstance, and the context passed in is not kept.
 */
package com.samsung.android.globalroaming.sdl.phone;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.libinterface.phone.IMultiSimManager;
import com.samsung.android.telephony.MultiSimManager;

public class SdlMultiSimManager implements IMultiSimManager {

    /**
     * Shared instance, null until the first getInstance call.
     */
    private static SdlMultiSimManager sdlMSM = null;

    /**
     * Slot indices are zero-based, so the first SIM slot is 0.
     */
    public static final int SIMSLOT1 = 0;
    /**
     * The second SIM slot is index 1.
     */
    public static final int SIMSLOT2 = 1;

    /* Default subscription type */
    public static final int TYPE_DEFAULT = 0;

    /* Data subscription type */
    public static final int TYPE_DATA = 3;

    /**
     * Package-private, so code outside this package obtains the object through getInstance. The
     * context argument is not used.
     */
    SdlMultiSimManager(Context context) {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. Contexts
     * passed on later calls have no effect.
     */
    public static SdlMultiSimManager getInstance(Context context) {
        if (sdlMSM == null) {
            sdlMSM = new SdlMultiSimManager(context);
        }
        return sdlMSM;
    }

    @Override
    public String getSubscriberId(int slotId) {
        Log.d("libsdl", "getSubscriberId = " + MultiSimManager.getSubscriberId(slotId));
        return MultiSimManager.getSubscriberId(slotId);
    }

    @Override
    public int getSimState(int slotId) {

        Log.d("libsdl", "getSimState = " + MultiSimManager.getSimState(slotId));
        return MultiSimManager.getSimState(slotId);
    }

    /**
     * defVal is passed straight through to the platform call together with the property name and
     * slot.
     */
    @Override
    public String getTelephonyProperty(String property, int slotId, String defVal) {

        Log.d("libsdl", "getTelephonyProperty = " + MultiSimManager.getTelephonyProperty(property, slotId, defVal));
        return MultiSimManager.getTelephonyProperty(property, slotId, defVal);
    }

    @Override
    public int getDefaultSubscriptionId(int type) {

        Log.d("libsdl", "getDefaultSubscriptionId = " + MultiSimManager.getDefaultSubscriptionId(type));
        return MultiSimManager.getDefaultSubscriptionId(type);
    }

    @Override
    public int getSimSlotCount() {

        Log.d("libsdl", "getSimSlotCount = " + MultiSimManager.getSimSlotCount());
        return MultiSimManager.getSimSlotCount();
    }

    @Override
    public int getActiveSubInfoCount() {

        Log.d("libsdl", "getActiveSubInfoCount = " + MultiSimManager.getActiveSubInfoCount());
        return MultiSimManager.getActiveSubInfoCount();
    }

    @Override
    public int getDataState(int slotId) {

        Log.d("libsdl", "getDataState = " + MultiSimManager.getDataState(slotId));
        return MultiSimManager.getDataState(slotId);
    }

    /**
     * The platform returns an array of subscription ids for the slot, and only element 0 is
     * returned. An empty array would throw ArrayIndexOutOfBoundsException already on the log line.
     */
    @Override
    public int getSubscriptionId(int slotId) {

        Log.d("libsdl", "getSubscriptionId = " + MultiSimManager.getSubscriptionId(slotId)[0]);
        return MultiSimManager.getSubscriptionId(slotId)[0];
    }

    /**
     * The caller's context is passed through because this class stores none.
     */
    @Override
    public boolean isEnabledSim(Context context, int simSlot) {

        Log.d("libsdl", "isEnabledSim = " + MultiSimManager.isEnabledSim(context, simSlot));
        return MultiSimManager.isEnabledSim(context, simSlot);
    }

    @Override
    public String getSimOperatorName(int slotId) {

        Log.d("libsdl", "getSimOperatorName = " + MultiSimManager.getSimOperatorName(slotId));
        return MultiSimManager.getSimOperatorName(slotId);
    }

    @Override
    public int getServiceState(int slotId) {

        Log.d("libsdl", "getServiceState = " + MultiSimManager.getServiceState(slotId));
        return MultiSimManager.getServiceState(slotId);
    }

    @Override
    public String getNetworkOperatorName(int slotId) {

        Log.d("libsdl", "getNetworkOperatorName = " + MultiSimManager.getNetworkOperatorName(slotId));
        return MultiSimManager.getNetworkOperatorName(slotId);
    }

    /**
     * Also relies on the caller's context, for the same reason as isEnabledSim.
     */
    @Override
    public int getEnabledSimCount(Context context) {

        Log.d("libsdl", "getEnabledSimCount = " + MultiSimManager.getEnabledSimCount(context));
        return MultiSimManager.getEnabledSimCount(context);
    }

    @Override
    public int getNetworkType(int slotId) {

        Log.d("libsdl", "getNetworkType = " + MultiSimManager.getNetworkType(slotId));
        return MultiSimManager.getNetworkType(slotId);
    }

    /**
     * The argument is a subscription id, not a slot index like most methods here take.
     */
    @Override
    public int getPhoneId(int subId) {

        Log.d("libsdl", "getPhoneId = " + MultiSimManager.getPhoneId(subId));
        return MultiSimManager.getPhoneId(subId);
    }



}
