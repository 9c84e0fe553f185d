/*
 * Answers per-SIM-slot questions through the platform SubscriptionManager and TelephonyManager.
 * Most queries scan the active subscription list for the entry whose slot index equals phoneId,
 * then read that subscription, usually through a TelephonyManager scoped to its id. A null list or
 * an empty slot yields a per-method fallback value. getProperty splits comma-separated multi-SIM
 * system properties by slot, and getEnabledSimCount combines it with the per-slot settings read by
 * isEnabledSim. getInstance keeps one shared instance, built from the first context passed.
 */
package com.samsung.android.globalroaming.sem.phone;

import android.content.Context;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.globalroaming.libinterface.phone.IMultiSimManager;

import java.util.List;

public class SemMultiSimManager implements IMultiSimManager {

    /**
     * Slot indices as used for phoneId throughout; they are also the positions of the two keys in
     * slot.
     */
    public static final int SIMSLOT1 = 0;
    public static final int SIMSLOT2 = 1;
    public static final int TYPE_DATA = 0;
    public static final int TYPE_DEFAULT = TYPE_DATA + 1;

    /**
     * Once set it is never replaced, so contexts passed to later getInstance calls are ignored.
     */
    private static SemMultiSimManager semTM = null;

    /**
     * Settings key names indexed by phoneId; isEnabledSim resolves each through settingKey before
     * reading it.
     */
    private static String[] slot = {
        "SEM_PHONE1_ON",
        "SEM_PHONE2_ON"
    };

    /**
     * Reads the public static field called name on Settings.System and returns its String value,
     * so the platform's own constant is used where one exists. If the field is missing, unreadable
     * or not a String, the name itself becomes the key; for example, settingKey("SEM_PHONE1_ON")
     * gives back "SEM_PHONE1_ON" on a platform without that field.
     */
    private static String settingKey(String name) {
        try {
            return (String) Settings.System.class.getField(name).get(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return name;
        }
    }

    /**
     * Set once by the constructor: teleManager answers device-wide queries and creates
     * per-subscription managers, and subManager supplies the active subscription list.
     */
    private TelephonyManager teleManager = null;
    private SubscriptionManager subManager = null;

    SemMultiSimManager(Context ctx) {
        teleManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        subManager = SubscriptionManager.from(ctx);
    }

    /**
     * Creates a singleton instance.
     *
     * @param ctx ctx
     * @return Instance Intance instance of sem object
     */
    public static SemMultiSimManager getInstance(Context ctx) {
        if (semTM == null) {
            semTM = new SemMultiSimManager(ctx);
        }
        return semTM;
    }

    /**
     * IMSI API.
     *
     * @param phoneId phoneId
     * @return String String result
     */
    public String getSubscriberId(int phoneId) {
        // Stays "" when the list is null or no active subscription sits in slot phoneId.
        String ret = "";
        List<SubscriptionInfo> subList = subManager.getActiveSubscriptionInfoList();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo.getSimSlotIndex() == phoneId) {
                    // Scoped to this subscription, so the query reads this slot's SIM rather than
                    // the default one.
                    TelephonyManager telephonyManager = teleManager.createForSubscriptionId(subInfo.getSubscriptionId());
                    ret = telephonyManager.getSubscriberId();
                    Log.d("libse", "getSubscriberId = " + ret);
                    return ret;
                }
            }
        }
        Log.d("libse", "getSubscriberId return null");
        return ret;
    }

    /**
     * SIM STATE API.
     *
     * @param phoneId phoneId
     * @return int SIM state
     */
    public int getSimState(int phoneId) {
        // Any slot without an active subscription, for whatever reason, reports SIM_STATE_ABSENT.
        int ret = TelephonyManager.SIM_STATE_ABSENT;
        List<SubscriptionInfo> subList = subManager.getActiveSubscriptionInfoList();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo.getSimSlotIndex() == phoneId) {
                    TelephonyManager telephonyManager = teleManager
                            .createForSubscriptionId(subInfo.getSubscriptionId());
                    Log.d("libse", "getSimState = " + telephonyManager.getSimState());
                    return telephonyManager.getSimState();
                }
            }
        }
        Log.d("libse", "getSimState return SIM_STATE_ABSENT");
        return ret;
    }

    /**
     * Telephony property API.
     *
     * @param propertyName propertyName
     * @param phoneId phoneId
     * @param defaultVal default value
     * @return String Property vlaue
     */
    public String getTelephonyProperty(String propertyName, int phoneId, String defaultVal) {
        // Returns "" rather than defaultVal when slot phoneId has no active subscription;
        // defaultVal applies only once the slot is active and the property has no usable entry.
        // slotId equals phoneId here.
        String ret = "";
        List<SubscriptionInfo> subList = subManager.getActiveSubscriptionInfoList();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo.getSimSlotIndex() == phoneId) {
                    int slotId = subInfo.getSimSlotIndex();
                    ret = getProperty(slotId, propertyName, defaultVal);
                    Log.d("libse", "getTelephonyProperty = " + ret);
                    return ret;
                }
            }
            Log.d("libse", "getTelephonyProperty return null ");
            return ret;
        }
        Log.d("libse", "getTelephonyProperty return null");
        return ret;
    }

    /**
     * Telephony property API.
     *
     * @param phoneId phoneId
     * @param propertyName propertyName
     * @param defaultVal default value
     * @return String
     */
    public String getProperty(int phoneId, String propertyName, String defaultVal) {
        String ret = "";
        String prop = SemSystemProperties.get(propertyName);
        if (prop != null && prop.length() > 0) {
            // Multi-SIM properties hold one comma-separated value per phone
            String[] values = prop.split(",");
            // Example: a property of "A,B" gives "A" for phoneId 0 and "B" for 1, while 2 or -1
            // leaves ret empty; split drops trailing empty pieces, so "A," has length 1 and
            // phoneId 1 stays empty too.
            if (phoneId >= 0 && phoneId < values.length && values[phoneId] != null) {
                ret = values[phoneId];
            }
        }
        Log.d("libse", "getTelephonyProperty = " + (ret == null ? defaultVal : ret));
        // Any empty result, including an empty middle entry such as phoneId 1 in "A,,B", is
        // replaced by defaultVal.
        return !"".equals(ret) ? ret : defaultVal;
    }

    /**
     * Default subScriptionId APIs.
     *
     * @param type type data/ SMS
     * @return int Subscription ID
     */
    public int getDefaultSubscriptionId(int type) {
        // Only TYPE_DATA reads getDefaultDataSubscriptionId. Every other value, TYPE_DEFAULT included,
        // returns the default SMS subscription.
        if (type == TYPE_DATA) {
            Log.d("libse", "getDefaultSubscriptionId = " + SubscriptionManager.getDefaultDataSubscriptionId());
            return SubscriptionManager.getDefaultDataSubscriptionId();
        } else {
            Log.d("libse", "getDefaultSmsSubscriptionId = " + SubscriptionManager.getDefaultSmsSubscriptionId());
            return SubscriptionManager.getDefaultSmsSubscriptionId();
        }
    }

    /**
     * getSimSlotCount APIs.
     *
     * @return int PhoneCount
     */
    public int getSimSlotCount() {
        // The number of phone slots the device supports, however many SIMs are active;
        // getActiveSubInfoCount gives the active count.
        Log.d("libse", "getSimSlotCount = " + teleManager.getPhoneCount());
        int phoneCount = teleManager.getPhoneCount();
        return phoneCount;
    }

    /**
     * getActiveSubInfoCount APIs.
     *
     * @return int Count of subscription
     */
    public int getActiveSubInfoCount() {
        int count = -1;
        Log.d("libse", "getActiveSubInfoCount = " + subManager.getActiveSubscriptionInfoCount());
        count = subManager.getActiveSubscriptionInfoCount();
        return count;
    }

    /**
     * Data Stae APIs.
     *
     * @param phoneId phoneId
     * @return int Data State
     */
    public int getDataState(int phoneId) {
        // -1 is returned when the list is null or slot phoneId has no active subscription.
        int ret = -1;
        List<SubscriptionInfo> subList = subManager.getActiveSubscriptionInfoList();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo.getSimSlotIndex() == phoneId) {
                    TelephonyManager telephonyManager = teleManager
                            .createForSubscriptionId(subInfo.getSubscriptionId());
                    Log.d("libse", "getDataState = " + telephonyManager.getDataState());
                    return telephonyManager.getDataState();
                }
            }
        }
        Log.d("libse", "getDataState return -1");
        return ret;
    }

    /**
     * SubscriptionId APIs.
     *
     * @param phoneId phoneId
     * @return int Subscription ID
     */
    public int getSubscriptionId(int phoneId) {
        // 0 is returned when the list is null or no active subscription sits in slot phoneId.
        int ret = 0;
        List<SubscriptionInfo> subInfo = subManager.getActiveSubscriptionInfoList();
        if (subInfo != null) {
            for (SubscriptionInfo subinfo : subInfo) {
                if (subinfo.getSimSlotIndex() == phoneId) {
                    Log.d("libse", "getSubscriptionId = " + subinfo.getSubscriptionId());
                    return subinfo.getSubscriptionId();
                }
            }
        }
        Log.d("libse", "getSubscriptionId return 0");
        return ret;
    }

    /**
     * SIM ENABLE API.
     *
     * @param ctx Context
     * @param phoneId phoneId
     * @return boolean true: enables false: disables
     */
    public boolean isEnabledSim(Context ctx, int phoneId) {
        boolean ret = true;

        // Reads a setting, not subscription data, so it answers even for slots with no active
        // subscription. phoneId indexes slot, so only 0 and 1 are valid; anything else throws
        // ArrayIndexOutOfBoundsException. A missing setting defaults to 1 and counts as enabled,
        // and any value other than 1 gives false.
        int value = Settings.System.getInt(ctx.getContentResolver(),
                settingKey(slot[phoneId]), 1);
        if (value == 1) {
            ret = true;
        } else {
            ret = false;
        }
        if (ret) {
            Log.d("libse", "isEnabledSim = true");
        } else {
            Log.d("libse", "isEnabledSim = false");
        }
        return ret;
    }

    /**
     * Operator Name API.
     *
     * @param phoneId phoneId
     * @return String Operator Name
     */
    public String getSimOperatorName(int phoneId) {
        // "" is the result for a slot without an active subscription.
        String ret = "";
        List<SubscriptionInfo> subList = subManager.getActiveSubscriptionInfoList();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo.getSimSlotIndex() == phoneId) {
                    TelephonyManager telephonyManager = teleManager
                            .createForSubscriptionId(subInfo.getSubscriptionId());
                    ret = telephonyManager.getSimOperatorName();
                    Log.d("libse", "getSimOperatorName = " + ret);
                    return ret;
                }
            }
        }
        Log.d("libse", "getSimOperatorName return null");
        return ret;
    }

    /**
     * Service API.
     *
     * @param phoneId phoneId
     * @return int Service state
     */
    public int getServiceState(int phoneId) {
        // STATE_OUT_OF_SERVICE, 1 in ServiceState, is returned for a null list, an empty slot or a
        // failed reflective call.
        int ret = ServiceState.STATE_OUT_OF_SERVICE;
        List<SubscriptionInfo> subList = subManager.getActiveSubscriptionInfoList();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo.getSimSlotIndex() == phoneId) {
                    // semGetServiceState is called on the shared manager with the subscription id
                    // rather than on a scoped manager. It exists only on Sem frameworks, so it is
                    // looked up at run time; without it the slot gets the fallback below.
                    try {
                        int state = (Integer) TelephonyManager.class.getMethod("semGetServiceState", int.class)
                                .invoke(teleManager, subInfo.getSubscriptionId());
                        Log.d("libse", "getServiceState = " + state);
                        return state;
                    } catch (ReflectiveOperationException e) {
                        break;
                    }
                }
            }
        }
        Log.d("libse", "getServiceState return 1");
        return ret;
    }

    /**
     * Network Operator API.
     *
     * @param phoneId
     * @return String Network Operator
     */
    public String getNetworkOperatorName(int phoneId) {
        // Same lookup as getSimOperatorName, but reads the registered network's operator name
        // instead of the SIM's.
        String ret = "";
        List<SubscriptionInfo> subList = subManager.getActiveSubscriptionInfoList();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo.getSimSlotIndex() == phoneId) {
                    TelephonyManager telephonyManager = teleManager
                            .createForSubscriptionId(subInfo.getSubscriptionId());
                    ret = telephonyManager.getNetworkOperatorName();
                    Log.d("libse", "getNetworkOperatorName = " + ret);
                    return ret;
                }
            }
        }
        Log.d("libse", "getNetworkOperatorName return null");
        return ret;
    }

    /**
     * Get Enabled Sim Count API.
     *
     * @return int Count of sim enabled
     */
    public int getEnabledSimCount(Context context) {
        int retSimCount = 0;
        List<SubscriptionInfo> activeSubList = null;
        activeSubList = subManager.getActiveSubscriptionInfoList();
        // A null active list means zero enabled SIMs, whatever the settings say.
        if (activeSubList == null) {
            Log.d("libse", "getEnabledSimCount return 0");
            return retSimCount;
        }

        for (SubscriptionInfo subscriptionInfo : activeSubList) {
            // getProperty falls back to "0" for a missing property or entry, so such slots are
            // never counted. Example: two active subscriptions, ril.ICC_TYPE of "1,0" and both
            // settings at 1 give a count of 1.
            String iccType = getProperty(subscriptionInfo.getSimSlotIndex(), "ril.ICC_TYPE", "0");
            if (!"0".equals(iccType) && isEnabledSim(context, subscriptionInfo.getSimSlotIndex())) {
                retSimCount++;
            }
        }
        Log.d("libse", "getEnabledSimCount = " + retSimCount);
        return retSimCount;
    }

    /**
     * Network Type API.
     *
     * @param phoneId phoneId
     * @return network Type
     */
    public int getNetworkType(int phoneId) {
        // 0 is the fallback, the same value as TelephonyManager.NETWORK_TYPE_UNKNOWN.
        int ret = 0;
        List<SubscriptionInfo> subList = subManager.getActiveSubscriptionInfoList();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo.getSimSlotIndex() == phoneId) {
                    TelephonyManager telephonyManager = teleManager
                            .createForSubscriptionId(subInfo.getSubscriptionId());
                    Log.d("libse", "getNetworkType = " + telephonyManager.getNetworkType());
                    return telephonyManager.getNetworkType();
                }
            }
        }
        Log.d("libse", "getNetworkType return 0");
        return ret;
    }

    /**
     * getPhoneId API.
     *
     * @param subId subId
     * @return int Phone Id
     */
    public int getPhoneId(int subId) {
        // Reverse lookup from subscription id to slot index; INVALID_SUBSCRIPTION_ID (-1) serves
        // as the "no slot" result.
        int ret = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        List<SubscriptionInfo> subList = subManager.getActiveSubscriptionInfoList();
        if (subList != null) {
            for (SubscriptionInfo subInfo : subList) {
                if (subInfo.getSubscriptionId() == subId) {
                    Log.d("libse", "getPhoneId = " + subInfo.getSimSlotIndex());
                    return subInfo.getSimSlotIndex();
                }
            }
        }
        Log.d("libse", "getPhoneId return -1");
        return ret;
    }

}
