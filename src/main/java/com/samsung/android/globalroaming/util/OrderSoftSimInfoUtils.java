/*
 * Keeps a local mapping from order id to softsim IMSI and 1-based SIM slot in SharedPreferences,
 * and drives enabling and disabling softsim profiles through a SoftsimAdapter. IMSIs and the set
 * of known order ids share one preferences file, slots live in a second, and the current active
 * IMSI and slot in a third. Lookups by IMSI scan the id set, so saves must also add the id.
 * Readiness checks compare stored IMSIs with the subscriber ids that SemMultiSimManager or
 * SdlMultiSimManager report per slot, chosen by PlatformUtils.isSemDevice(). The static enable and
 * disable actions send the adapter command, then wait on a SIMStateManager listener and a
 * main-looper timeout before calling the ActionListener.
 */
package com.samsung.android.globalroaming.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.annotation.LoopListenSIMState;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.fragment.SIMStateManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.service.ApnUtilsService;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * when order is activated on server, there are orderId, imsi and simslot three
 * info stored in local, this class provides the methods to store these three
 * info and get these info based on different condition
 */
public class OrderSoftSimInfoUtils {

    private static final String TAG = LogUtil.customTagPrefix
            + ":OrderSoftSimInfoUtils";

    /**
     * Holds one entry per order (order id to IMSI string) plus the ORDER_IDS_KEY string set
     * listing every order id saved here.
     */
    private static final String ORDER_IMSI_PREF_FILE = "order_imsi_pref";
    /**
     * Holds one int entry per order (order id to 1-based SIM slot); reads default to -1 when
     * absent.
     */
    private static final String ORDER_SIMSLOT_PREF_FILE = "order_simslot_pref";
    /**
     * Holds only CURRENT_IMSI and CURRENT_SIMSLOT, the fallback values used when the adapter
     * reports no active softsim.
     */
    private static final String ORDER_CURRENT_ACTIVE_SOFTSIM_INFO_PREF_FILE = "order_current_active_softsim_info_pref";
    private static final String ORDER_IDS_KEY = "order_ids";
    private static final String CURRENT_IMSI = "current_imsi";
    private static final String CURRENT_SIMSLOT = "current_simslot";

    /**
     * when try to disable or enable softsim, need to wait for the softsim model
     * to send cooresponding status change intent, this value determins the max
     * time to wait for the status change
     */
    private static final long SOFTSIM_ACTION_TIMEOUT_MILLIS = 120 * 1000;

    /**
     * Created by the first getInstance call with a non-null context and reused afterwards, so
     * later contexts passed in are ignored.
     */
    private static OrderSoftSimInfoUtils sInstance;

    /**
     * Last timeout runnable built by sGetSoftSIMActionTimeOutRunnable; kept so the next build can
     * ask its handler to drop the earlier one.
     */
    private static Runnable sSoftSIMActionTimeOutRunnable = null;
    private static Runnable sSoftSIMUnRegisterReceiverRunnable = null;

    private Context mContext;

    private OrderSoftSimInfoUtils(Context cntx) {
        mContext = cntx;
    }

    /**
     * Returns null for a null context; otherwise returns the shared instance, creating it on the
     * first call.
     */
    public static OrderSoftSimInfoUtils getInstance(Context cntx) {
        if (cntx == null) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new OrderSoftSimInfoUtils(cntx);
        }
        return sInstance;
    }

    /**
     * Each writer opens the named private preferences file and commits with apply(), so the write
     * is asynchronous to disk but visible to later reads in this process at once.
     */
    private void putString(String prefFileName, String key, String value) {
        SharedPreferences settings = mContext.getSharedPreferences(
                prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String getString(String prefFileName, String key,
            String defaultValue) {
        SharedPreferences settings = mContext.getSharedPreferences(
                prefFileName, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    private void removeKey(String prefFileName, String key) {
        SharedPreferences settings = mContext.getSharedPreferences(
                prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.apply();
    }

    private void putInt(String prefFileName, String key, int value) {
        SharedPreferences settings = mContext.getSharedPreferences(
                prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private int getInt(String prefFileName, String key, int defaultValue) {
        SharedPreferences settings = mContext.getSharedPreferences(
                prefFileName, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    private void putStringSet(String prefFileName, String key,
            Set<String> sets) {
        SharedPreferences settings = mContext.getSharedPreferences(
                prefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(key, sets);
        // Logs the whole order id set whenever that set is written, to trace how it changes.
        if (!TextUtils.isEmpty(key) && key.equals(ORDER_IDS_KEY)) {
            LogUtil.v(TAG, "save Order_Ids_key, " + sets);
        }
        editor.apply();
    }

    /**
     * Returns null when the key has never been written, which callers treat as an empty set.
     */
    private Set<String> getStringSet(String prefFileName, String key) {
        SharedPreferences settings = mContext.getSharedPreferences(
                prefFileName, Context.MODE_PRIVATE);
        Set<String> sets = settings.getStringSet(key, null);
        if (!TextUtils.isEmpty(key) && key.equals(ORDER_IDS_KEY)) {
            LogUtil.v(TAG, "get Order_Ids_key, " + sets);
        }
        if (sets != null) {
            // SharedPreferences forbids modifying the set it returns, so a copy is handed back;
            // callers such as removeOrderSoftSimInfo then remove from it directly.
            sets = new HashSet<String>(sets);
        }
        return sets;
    }

    /**
     * save the mapping of orderId, imsi and sim slot
     *
     * @params: the orderSoftSimInfo which wants to store
     * @return: whether stored successfully
     */
    public boolean saveOrderSoftSimInfo(OrderSoftSimInfo orderSoftSimInfo) {
        // An order id is required because it is the key in both preference files; a null IMSI or a
        // slot of -1 are stored as given.
        if (orderSoftSimInfo == null
                || TextUtils.isEmpty(orderSoftSimInfo.mOrderId)) {
            return false;
        }
        putString(ORDER_IMSI_PREF_FILE, orderSoftSimInfo.mOrderId,
                orderSoftSimInfo.mImsi);
        putInt(ORDER_SIMSLOT_PREF_FILE, orderSoftSimInfo.mOrderId,
                orderSoftSimInfo.mSimSlot);
        // Adding the id to the set is what makes this entry reachable from
        // getOrderSoftSimInfoByImsi, which only walks listed ids.
        saveOrderId(orderSoftSimInfo.mOrderId);
        return true;
    }

    private void saveOrderId(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            Set<String> orderIds = getStringSet(ORDER_IMSI_PREF_FILE,
                    ORDER_IDS_KEY);
            if (orderIds == null) {
                orderIds = new HashSet<String>();
            }
            // Writes a fresh set rather than the one read; re-adding an existing id leaves the set
            // unchanged, so duplicates cannot occur.
            Set<String> newOrderIds = new HashSet<String>(orderIds);
            newOrderIds.add(orderId);
            putStringSet(ORDER_IMSI_PREF_FILE, ORDER_IDS_KEY, newOrderIds);
        }
    }

    private Set<String> getOrderIds() {
        return getStringSet(ORDER_IMSI_PREF_FILE, ORDER_IDS_KEY);
    }

    /**
     * get orderSoftSimInfo based on order id
     *
     * @param orderId
     * @return: the result orderSoftSimInfo, null if orderId is empty
     */
    public OrderSoftSimInfo getOrderSoftSimInfoByOrderId(
            String orderId) {
        // For any non-empty id an object is always returned, even if nothing was stored: then the
        // IMSI is null and the slot is -1.
        if (!TextUtils.isEmpty(orderId)) {
            String imsi = getString(ORDER_IMSI_PREF_FILE, orderId, null);
            int simSlot = getInt(ORDER_SIMSLOT_PREF_FILE, orderId, -1);

            // Re-registers the id in the id set whenever an IMSI is stored for it, so an entry
            // that exists without its id in the set becomes findable by IMSI again.
            if (!TextUtils.isEmpty(imsi)) {
                saveOrderId(orderId);
            }

            return new OrderSoftSimInfo(orderId, imsi, simSlot);
        }
        return null;
    }

    /**
     * get orderSoftSimInfo based on imsi
     *
     * @param imsi
     * @return: the result orderSoftSimInfo, null if not found
     */
    public OrderSoftSimInfo getOrderSoftSimInfoByImsi(String imsi) {
        if (!TextUtils.isEmpty(imsi)) {
            // Linear scan: for each known order id, reads its IMSI and stops at the first one
            // equal to the requested IMSI. HashSet order is unspecified, so if two orders share an
            // IMSI either may be returned.
            Set<String> orderIds = getOrderIds();
            LogUtil.i(TAG, "getOrderSoftSimInfoByImsi start");
            if (orderIds != null) {
                Iterator<String> itb = orderIds.iterator();
                String tmpOrderId = null;
                String tmpImsi = null;
                while (itb.hasNext()) {
                    tmpOrderId = itb.next();
                    tmpImsi = getString(ORDER_IMSI_PREF_FILE, tmpOrderId, null);
                    // Ids whose IMSI entry is missing or empty are skipped rather than failing the
                    // search.
                    if (TextUtils.isEmpty(tmpImsi) || !tmpImsi.equals(imsi)) {
                        continue;
                    }
                    int simSlot = getInt(ORDER_SIMSLOT_PREF_FILE, tmpOrderId,
                            -1);
                    return new OrderSoftSimInfo(tmpOrderId, imsi, simSlot);
                }
                LogUtil.e(TAG, "cannot find ordersoftsiminfo for this imsi = "
                        + imsi);
            }
        }
        // Reached for an empty IMSI, for no saved ids, or when no stored IMSI matches.
        return null;
    }

    /**
     * remove the mapping by info
     *
     * @param orderSoftSimInfo
     * @return whether removed
     */
    public boolean removeOrderSoftSimInfo(
            OrderSoftSimInfo orderSoftSimInfo) {
        if (orderSoftSimInfo == null
                || TextUtils.isEmpty(orderSoftSimInfo.mOrderId)) {
            return false;
        }

        // Removes the IMSI and slot entries and drops the id from the set; returns true even if
        // nothing was stored for this id.
        removeKey(ORDER_IMSI_PREF_FILE, orderSoftSimInfo.mOrderId);
        removeKey(ORDER_SIMSLOT_PREF_FILE, orderSoftSimInfo.mOrderId);
        Set<String> orderIds = getStringSet(ORDER_IMSI_PREF_FILE, ORDER_IDS_KEY);
        if (orderIds != null) {
            orderIds.remove(orderSoftSimInfo.mOrderId);
        } else {
            // With no set stored yet, an empty set is written so the key exists afterwards.
            orderIds = new HashSet<String>();
        }
        Set<String> newOrderIds = new HashSet<String>(orderIds);
        putStringSet(ORDER_IMSI_PREF_FILE, ORDER_IDS_KEY, newOrderIds);
        return true;
    }

    /**
     * remove the locally stored resources of the orders which are neither
     * activated nor ordered
     *
     * @param softsimAdapter
     *            the softsim adapter, used to remove the invalid resources
     * @param orders
     *            the user order detail list to get the valid resources
     */
    public void removeInvalidUsimResource(SoftsimAdapter softsimAdapter,
            List<Order> orders) {
        // Orders whose status is "ACT" or "ORD" are kept; every other order has its adapter IMSI
        // resource removed (when an IMSI is stored and an adapter is given) and its local entries
        // and id deleted.
        for (Order order : orders) {
            String status = order.getStatus();
            // when order status is activated or pending for activate and for
            // inactive, still need these resources
            if ("ACT".equals(status) || "ORD".equals(status)) {
                continue;
            }
            String orderId = order.getOrderId();
            if (softsimAdapter != null) {
                String imsi = getString(ORDER_IMSI_PREF_FILE, orderId, null);
                if (imsi != null) {
                    // The result of the adapter removal is recorded by OrderUtil.SaveImsiOpLog as
                    // "IMSI    result"; local entries are deleted whatever the result.
                    boolean removeResult = softsimAdapter.removeImsiResource(imsi);
                    OrderUtil.getInstance(mContext).SaveImsiOpLog(
                            "IMSI_OP_REMOVE",
                            imsi + "    "
                                    + removeResult);
                }
            }
            // Local entries are cleared even without an adapter, so the resource for that IMSI
            // then stays in the adapter with no local mapping pointing to it.
            removeKey(ORDER_IMSI_PREF_FILE, orderId);
            removeKey(ORDER_SIMSLOT_PREF_FILE, orderId);
            Set<String> orderIds = getStringSet(ORDER_IMSI_PREF_FILE,
                    ORDER_IDS_KEY);
            // The id set is only rewritten when one exists; unlike removeOrderSoftSimInfo, no
            // empty set is created here.
            if (orderIds != null) {
                orderIds.remove(orderId);
                Set<String> newOrderIds = new HashSet<String>(orderIds);
                putStringSet(ORDER_IMSI_PREF_FILE, ORDER_IDS_KEY, newOrderIds);
            }
        }
    }

    /**
     * Passes the IMSI straight to the adapter without touching the local mappings and ignores the
     * adapter's result.
     */
    public void removeImsiResource(SoftsimAdapter softsimAdapter, String imsi) {
        if (softsimAdapter != null) {
            softsimAdapter.removeImsiResource(imsi);
        }
    }

    /**
     * get all resource imsis
     *
     * @param softsimAdapter
     * @return the imsis, null if there are no resources
     */
    public List<String> getAllImsiResource(SoftsimAdapter softsimAdapter) {
        if (softsimAdapter != null) {
            String imsiResStr = softsimAdapter.retrieveAllImsiRes();
            if (!TextUtils.isEmpty(imsiResStr)) {
                // Multiline pattern capturing the digits in each imsi='...' occurrence, with
                // optional spaces around '='. For example "imsi = '123'" and "imsi='456'" yield
                // the list [123, 456].
                Pattern p = Pattern.compile("(?m)imsi\\s*=\\s*'(\\d+)'");
                Matcher m = p.matcher(imsiResStr);
                List<String> imsis = new ArrayList<String>();
                while (m.find()) {
                    imsis.add(m.group(1));
                }
                // A non-empty adapter string with no match yields an empty list, not null; null
                // comes only from a null adapter or an empty string.
                return imsis;
            }
        }
        return null;
    }

    /**
     * get the order which uses current simslot to access network and softsim
     * profile is activated
     *
     * @param softsimAdapter
     * @return the orderSoftSimInfo of current acitve order; null if cannot find
     *         one, particularly null if no softsim profile is avtived
     */
    public OrderSoftSimInfo getCurActiveOrderSoftSimInfo(
            SoftsimAdapter softSimAdapter
            ) {
        if (softSimAdapter == null) {
            return null;
        }
        // The adapter reports the active slot as 1-based, hence the minus one when querying the
        // multi-SIM manager below.
        String curActiveImsi = softSimAdapter.getCurrentAcitiveIMSI();
        int curActiveSimSlot = softSimAdapter.getCurrentAcitiveSlot();

        if (TextUtils.isEmpty(curActiveImsi)) {
            LogUtil.v(TAG,
                    "getCurActiveOrderSoftSimInfo, imsi null ");
            return null;
        }

        // Cross-checks the adapter against telephony: e.g. an active slot of 2 reads
        // getSubscriberId(1), and the result is returned only if that subscriber id equals the
        // adapter's IMSI.
        String realimsi = null;
        if (PlatformUtils.isSemDevice()) {
            realimsi = SemMultiSimManager.getInstance(mContext)
                    .getSubscriberId(curActiveSimSlot - 1);
        } else {
            realimsi = SdlMultiSimManager.getInstance(mContext)
                    .getSubscriberId(curActiveSimSlot - 1);
        }

        if (TextUtils.isEmpty(realimsi)) {
            LogUtil.e(
                    TAG,
                    "getCurActiveOrderSoftSimInfo, realimsi null, so cannot compare with("
                            + curActiveImsi + ", " + curActiveSimSlot);
            return null;
        }

        if (!curActiveImsi.equals(realimsi)) {
            LogUtil.e(TAG, "getCurActiveOrderSoftSimInfo, imsi("
                    + curActiveImsi + ") != realimsi(" + realimsi
                    + "), return null");
            return null;
        }

        // The IMSI must also be mapped to a locally saved order; an active softsim with no saved
        // order yields null.
        OrderSoftSimInfo softSimInfo = getOrderSoftSimInfoByImsi(curActiveImsi);
        if (softSimInfo == null) {
            LogUtil.e(TAG,
                    "getCurActiveOrderSoftSimInfo, info = null");
            return null;
        }

        // When the adapter reports a different slot from the stored one, the stored slot is
        // corrected and saved so later slot lookups match the device.
        if (curActiveSimSlot != softSimInfo.mSimSlot) {
            softSimInfo.mSimSlot = curActiveSimSlot;
            saveOrderSoftSimInfo(softSimInfo);
        }

        return softSimInfo;
    }

    /**
     * whether softsim card at the given slot is ready
     *
     * @param simSlot
     *            , begin from 1
     * @return true if ready, false otherwise
     */
    public boolean softSimCardIsReady(int simSlot) {
        if (mContext == null) {
            LogUtil.v(TAG, "softSimCardIsReady, mContext = null, return false");
            return false;
        }
        boolean isOK = false;
        // The property holds one comma-separated status per slot; e.g. "off,activated" with
        // simSlot 2 reads index 1 and returns true, while simSlot 3 is out of range and returns
        // false.
        String softSimStatus = SimCardUtils.getSoftSimStatusProp();
        LogUtil.v(TAG, "softSimCardIsReady, softSimStatus = " + softSimStatus);

        if (TextUtils.isEmpty(softSimStatus)) {
            LogUtil.v(TAG, "softSimCardIsReady, return false");
            return false;
        }

        String[] softSimStatusArr = softSimStatus.split(",");

      if (softSimStatusArr != null) {
        if (1 <= simSlot && simSlot <= softSimStatusArr.length) {
          // Both "activating" and "activated" count as ready; any other text, including an empty
          // field, does not.
          if (softSimStatusArr[simSlot - 1].equals("activating")
              || softSimStatusArr[simSlot - 1].equals("activated")) {
                LogUtil.v(TAG, "softSimCardIsReady, return true");
                isOK = true;
            } else {
                LogUtil.v(TAG, "softSimCardIsReady, return false");
            }
        } else {
            LogUtil.v(TAG, "softSimCardIsReady, return false");
        }
      }
        return isOK;
    }

    /**
     * check whether the orderRelated softsim is ready
     *
     * @param orderId
     * @return true if the sim holding the order imsi is ready
     */
    public boolean softSimCardIsReady(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }

        // getOrderSoftSimInfoByOrderId returns an object for any non-empty id, so an order never
        // saved reaches the loop with a null IMSI and ends with false.
        OrderSoftSimInfo orderSoftSimInfo = getOrderSoftSimInfoByOrderId(orderId);
        if (orderSoftSimInfo == null) {
            LogUtil.e(TAG, "softSimCardIsReady, sp is null for order "
                    + orderId);
            return false;
        }

        int simSlotCount = 0;

        if (PlatformUtils.isSemDevice()) {
            simSlotCount = SemMultiSimManager.getInstance(mContext)
                    .getSimSlotCount();
        } else {
            simSlotCount = SdlMultiSimManager.getInstance(mContext)
                    .getSimSlotCount();
        }

        String imsi = "";
        String orderImsi = orderSoftSimInfo.mImsi;
        int simSlot = -1;
        int simState = 0;

        // Scans 0-based slots up to the reported slot count for a subscriber id equal to the
        // order's IMSI, and reads the SIM state only for the first matching slot.
        for (int slot = 0; slot < simSlotCount; slot++) {

            if (PlatformUtils.isSemDevice()) {
                imsi = SemMultiSimManager.getInstance(mContext)
                        .getSubscriberId(slot);
            } else {
                imsi = SdlMultiSimManager.getInstance(mContext)
                        .getSubscriberId(slot);
            }

            LogUtil.v(TAG, "softSimCardIsReady: slot" + slot
                    + " imsi = " + imsi
                    + ", orderImsi=" + orderImsi);

            if (!TextUtils.isEmpty(imsi) && !TextUtils.isEmpty(orderImsi)
                    && imsi.equals(orderImsi)) {
                LogUtil.v(TAG, "softSimCardIsReady: orderImsi=" + orderImsi
                        + " is in use!");
                if (PlatformUtils.isSemDevice()) {
                    simState = SemMultiSimManager.getInstance(mContext)
                            .getSimState(slot);
                } else {
                    simState = SdlMultiSimManager.getInstance(mContext)
                            .getSimState(slot);
                }
                simSlot = slot;
                break;
            }
        }
        // simState stays 0 when no slot matches, which is not TelephonyManager.SIM_STATE_READY, so
        // the result is false.
        boolean isSimReady = false;

        if (simState == TelephonyManager.SIM_STATE_READY) {
            isSimReady = true;
        }

        if (isSimReady) {
            LogUtil.v(TAG, "softSimCardIsReady: it's ready imsi = " + imsi
                    + ", simSlot =" + simSlot);
        }

        return isSimReady;
    }

    /**
     * whether the softsim related to the orderId is deactived
     *
     * @param orderId
     * @return true if deactived, false otherwise
     */
    public boolean softSimCardIsDeactived(String orderId) {
        // Empty ids, unknown orders and failures to get the adapter all count as deactivated; the
        // only false result is when the current active order carries this order's IMSI.
        if (TextUtils.isEmpty(orderId)) {
            return true;
        }
        OrderSoftSimInfo orderSoftSimInfo = getOrderSoftSimInfoByOrderId(orderId);
        if (orderSoftSimInfo == null) {
            LogUtil.e(TAG, "softSimCardIsDeactived, sp is null for order "
                    + orderId);
            return true;
        }

        if (PlatformUtils.isSemDevice()) {
            SemMultiSimManager.getInstance(mContext).getSimSlotCount();
        } else {
            SdlMultiSimManager.getInstance(mContext).getSimSlotCount();
        }

        String targetImsi = orderSoftSimInfo.mImsi;
        LogUtil.v(TAG, "softSimCardIsDeactived, try to find imsi "
                + targetImsi);

        // get current activated softsim order
        SoftsimAdapter softsimAdapter;
        try {
            // XutilDBEnv.app is cast to MainApplication to reach its shared adapter; any exception
            // there, such as a failed cast, is treated as deactivated.
            MainApplication app = (MainApplication) XutilDBEnv.app;
            softsimAdapter = app.getSoftsimAdapter();
        } catch (Exception ex) {
            LogUtil.v(TAG,
                    "softSimCardIsDeactived exception, return true");
            ex.printStackTrace();
            return true;
        }

        if (softsimAdapter != null) {
            // getCurActiveOrderSoftSimInfo returns non-null only when the adapter and telephony
            // agree on the active IMSI and it maps to a saved order.
            OrderSoftSimInfo orderSimInfo = getCurActiveOrderSoftSimInfo(
                    softsimAdapter);
            if (orderSimInfo != null
                    && !TextUtils.isEmpty(orderSimInfo.mImsi)
                    && orderSimInfo.mImsi.equals(targetImsi)) {
                // if the order simslot is same as the curactive simslot,
                // cannot deactive it
                LogUtil.v(TAG, "softSimCardIsDeactived,  Order " + orderId
                        + " still use simSlot");
                return false;
            }
        }
        LogUtil.v(TAG, "softSimCardIsDeactived: can't find any simslot info for order "
                + orderId + ", so return true");
        return true;
    }

    /**
     * whether the softsim is disabled, i.e. the given slot no longer holds
     * the original imsi
     *
     * @param originalImsi
     *            the imsi of the softsim
     * @param originalSimSlot
     *            the sim slot of the softsim, begin from 1
     * @return true if disabled, false otherwise or on bad params
     */
    public boolean softSIMIsDisabled(String originalImsi, int originalSimSlot) {
        // Bad input returns false, so callers cannot read false as "still enabled"; otherwise true
        // means the 1-based slot now reports no subscriber id or a different one.
        if (TextUtils.isEmpty(originalImsi) || originalSimSlot == -1) {
            return false;
        }

        String imsi = "";

        if (PlatformUtils.isSemDevice()) {
            imsi = SemMultiSimManager.getInstance(mContext).getSubscriberId(
                    originalSimSlot - 1);
        } else {
            imsi = SdlMultiSimManager.getInstance(mContext).getSubscriberId(
                    originalSimSlot - 1);
        }

        LogUtil.v(TAG, "softSIMIsDisabled: slot" + originalSimSlot
                + " imsi = " + imsi
                + ", originalImsi=" + originalImsi);
        if (TextUtils.isEmpty(imsi) || TextUtils.isEmpty(originalImsi)
                || !imsi.equals(originalImsi)) {
            return true;
        }

        return false;
    }

    /**
     * Mirror of softSIMIsDisabled: true only when the 1-based slot reports exactly the given IMSI;
     * bad input also returns false, so both checks can be false together.
     */
    public boolean softSIMIsEnabled(String originalImsi, int originalSimSlot) {
        if (TextUtils.isEmpty(originalImsi) || originalSimSlot == -1) {
            return false;
        }

        String imsi = "";

        if (PlatformUtils.isSemDevice()) {
            imsi = SemMultiSimManager.getInstance(mContext).getSubscriberId(
                    originalSimSlot - 1);
        } else {
            imsi = SdlMultiSimManager.getInstance(mContext).getSubscriberId(
                    originalSimSlot - 1);
        }

        LogUtil.v(TAG, "softSIMIsDisabled: slot" + originalSimSlot
                + " imsi = " + imsi
                + ", originalImsi=" + originalImsi);
        if (!TextUtils.isEmpty(imsi) && !TextUtils.isEmpty(originalImsi)
                && imsi.equals(originalImsi)) {
            return true;
        }

        return false;
    }

    /**
     * send the disable softsim command and wait for the softsim status to
     * turn off
     *
     * @param softsimAdapter
     *            the softsim adapter, used to disable the softsim
     */
    public static void sDoDisableSoftSIMAction(SoftsimAdapter softsimAdapter,
            String imsi, int simSlot, final ActionListener listener) {
        LogUtil.v(TAG, "sDoDisableSoftSIMAction start : imsi is " + imsi
                + " simslot is " + simSlot);
        final Context cntx = XutilDBEnv.app;
        if (cntx == null) {
            LogUtil.e("sDoDisableSoftSIMAction bad params context is null");
            return;
        }

        if (TextUtils.isEmpty(imsi)) {
            LogUtil.e("sDoDisableSoftSIMAction bad params imsi is " + imsi);
            return;
        }

        // Slots are 1-based here; the sync call below converts to the 0-based index with simSlot -
        // 1.
        if (simSlot <= 0) {
            LogUtil.e("sDoDisableSoftSIMAction bad params  sim slot is "
                    + simSlot);
            return;
        }

        if (listener == null) {
            LogUtil.e("sDoDisableSoftSIMAction bad params listener is "
                    + listener);
            return;
        }

        // A null adapter is replaced by the application's shared adapter obtained through
        // MainApplication.
        if (softsimAdapter == null) {
            LogUtil.w("softsim Adapter is null, create new one");
            MainApplication app = (MainApplication) XutilDBEnv.app;
            softsimAdapter = app.getSoftsimAdapter();
        }
        
        // Bound to the main looper, so the timeout runnable runs on the main thread.
        final Handler handler = new Handler(cntx.getMainLooper());

        // The keyguard is disabled before the command and re-enabled by disableKeyguard's own
        // thread 15 seconds later.
        disableKeyguard(cntx);
        boolean result = softsimAdapter.disableSoftsim(simSlot,
                imsi);
        // A false return from the adapter is reported to the listener at once; nothing is
        // registered and no timeout is posted.
        if (!result) {
            LogUtil.v(TAG,
                    "sDoDisableSoftSIMAction, disableSoftsim returns false");
            listener.onActionFailed(new Exception("disableSoftsim returns false"));
            return;
        }

        OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils
                .getInstance(cntx);
        // The stored current IMSI and slot are cleared before the "off" status arrives, so
        // getCurrentImsi and getCurrentSimslot fall back to the adapter alone.
        orderSoftSimInfoUtils.clearCurrentSoftSimInfo();
        SyncSettingUtil.doSyncOnSoftSimRemoved(cntx, simSlot - 1);

        ApnUtilsService.deleteApn(cntx, simSlot);

        // One-element array so the listener, built before the runnable exists, can later read and
        // cancel the runnable assigned into it.
        final Runnable[] timeOutRunnable = new Runnable[1];

        final SIMStateManager simStateManager = SIMStateManager
                .getInstance(cntx);
        final SIMStateManager.SIMStateListener simStateListener = new SIMStateManager.SIMStateListener() {

            @Override
            public void onStopListen() {
                // When SIMStateManager stops listening, the listener removes itself; the posted
                // timeout is left to run.
                simStateManager.unregisterListener(this);
                LogUtil.v(TAG,
                        "sDoDisableSoftSIMAction, onStopListen()");
            }

            @LoopListenSIMState(loopListen = false)
            @Override
            public void stateChanged(String softSimStatus) {
                LogUtil.v(TAG,
                        "sDoDisableSoftSIMAction, softsim status is "
                                + softSimStatus);

                // Only the "off" status completes the action; other statuses are logged and the
                // listener keeps waiting.
                if ("off".equals(softSimStatus)) {
                    LogUtil.v(TAG,
                            "sDoDisableSoftSIMAction, softsim status is off now");
                    LogUtil.v(TAG,
                            "sDoDisableSoftSIMAction, aciondone");
                    // This removes the timeout posted by this action.
                    handler.removeCallbacks(
                            timeOutRunnable[0]);
                    simStateManager.unregisterListener(this);
                    listener.onActionDone();
                }
            }
        };

        // Registered only after the adapter call has returned and the cleanup above has run.
        simStateManager.registerListener(simStateListener);

        timeOutRunnable[0] = sGetSoftSIMActionTimeOutRunnable(cntx, handler,
                        simStateListener, listener);
        // Half the action timeout, i.e. 60000 ms, for disabling.
        handler.postDelayed(timeOutRunnable[0],
                SOFTSIM_ACTION_TIMEOUT_MILLIS / 2);
    }

    /**
     * set the network mode, send the enable softsim command and wait for the
     * softsim status to turn on, then switch the network to the softsim slot
     *
     * @param adapter
     *            the softsim adapter, used to enable the softsim
     */
    public static void sDoEnableSoftSIMAction(final SoftsimAdapter adapter,
            String imsi, final int simSlot,
            final ActionListener listener) {
        LogUtil.v(TAG, "sDoEnableSoftSIMAction start");
        LogUtil.v(TAG, "sDoEnableSoftSIMAction start : imsi is " + imsi
                + " simslot is " + simSlot);
        final Context cntx =  XutilDBEnv.app;
        // Obtained before the context check; getInstance returns null for a null context, and the
        // check just below returns first in that case.
        final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils
                .getInstance(cntx);
        if (cntx == null) {
            LogUtil.e("sDoEnableSoftSIMAction bad params context1 is null");
            return;
        }

        if (TextUtils.isEmpty(imsi)) {
            LogUtil.e("sDoEnableSoftSIMAction bad params imsi is " + imsi);
            return;
        }

        if (simSlot <= 0) {
            LogUtil.e("sDoEnableSoftSIMAction bad params  sim slot is "
                    + simSlot);
            return;
        }

        if (listener == null) {
            LogUtil.e("sDoEnableSoftSIMAction bad params listener is "
                    + listener);
            return;
        }
        SoftsimAdapter softsimAdapter = adapter;
        if (softsimAdapter == null) {
            LogUtil.w("softsim Adapter is null, create new one");
            MainApplication app = (MainApplication) XutilDBEnv.app;
            softsimAdapter = app.getSoftsimAdapter();
        }
        disableKeyguard(cntx);

        LogUtil.d(TAG, "3g/4g set network mode to softsim...");
        String countryName = OrderUtil.getInstance(cntx).getNetworkISOCode();
        LogUtil.d(TAG, "3g/4g country:" + countryName);

        String mode = "";
        // If the IMSI maps to a saved order, the mode is looked up by that order's product id and
        // country; otherwise by country alone.
        OrderSoftSimInfo ordersoftsiminfo = orderSoftSimInfoUtils
                .getOrderSoftSimInfoByImsi(imsi);
        if (ordersoftsiminfo != null) {
            LogUtil.d(TAG, "3g/4g orderId:" + ordersoftsiminfo.mOrderId);

            Order order = OrderUtil.getInstance(cntx).getOrder(
                    ordersoftsiminfo.mOrderId);

            LogUtil.d(TAG, "3g/4g order:" + order);
            String productId = OrderUtil.getInstance(cntx).getProductId(
                    ordersoftsiminfo.mOrderId);
            LogUtil.d(TAG, "3g/4g productId:" + productId);
            mode = ProductUtil.getModeByCountry(productId, countryName);
            LogUtil.d(TAG, "3g/4g mode:" + mode);
        } else {
            mode = ProductUtil.getModeByCountry(countryName);
            LogUtil.d(TAG, "3g/4g mode:" + mode);
        }

        LogUtil.d(TAG, "3g/4g mode:" + mode);
        // An empty or null mode skips setting the network mode; the enable command is sent either
        // way.
        if (mode != null && !mode.equalsIgnoreCase("")) {

            PackageManager packageManager = cntx.getPackageManager();
            String versionName = "";
            try {
                // A failed package lookup leaves versionName empty, which is then passed to
                // isVersionAtLeast for the 3.4.0 comparison.
                PackageInfo packInfo = packageManager.getPackageInfo(
                        "com.samsung.android.softsim", 0);
                versionName = packInfo.versionName;
                LogUtil.d(TAG, "3g/4g versionName:" + versionName);
            } catch (Exception e) {
                LogUtil.d(TAG, "3g/4g get softsim version error:");
            }

            // set the network mode only for softsim versions 3.4.0 or later
            if (SoftsimAdapter.isVersionAtLeast(versionName, "3.4.0")) {
                LogUtil.d(TAG, "3g/4g set network mode to softsim:"
                        + countryName + "," + mode);
                MainApplication app = (MainApplication) XutilDBEnv.app;
                // The network mode is set through the application's shared adapter, which may
                // differ from the adapter passed in.
                app.getSoftsimAdapter().setNetworkMode(mode);
            }
        }

        boolean result = softsimAdapter.enableSoftsim(simSlot,
                imsi);
        // A false return is reported at once, before the current IMSI and slot are saved and
        // before any listener or timeout is set up.
        if (!result) {
            LogUtil
                    .v(TAG,
                            "sDoEnableSoftSIMAction, enableSoftsim returns false");
            listener.onActionFailed(new Exception("enableSoftsim returns false"));
            return;
        }
        // The current slot and IMSI are saved as soon as the command is accepted, before the "on"
        // status arrives.
        orderSoftSimInfoUtils.saveCurrentSimslot(simSlot);
        orderSoftSimInfoUtils.saveCurrentImsi(imsi);
        final Handler handler = new Handler(cntx.getMainLooper());
        final Runnable[] timeOutRunnable = new Runnable[1];
        final SIMStateManager simStateManager = SIMStateManager
                .getInstance(cntx);
        final SIMStateManager.SIMStateListener simStateListener = new SIMStateManager.SIMStateListener() {

            @Override
            public void onStopListen() {
                simStateManager.unregisterListener(this);
                LogUtil.v(TAG,
                        "sDoEnableSoftSIMAction, onStopListen()");
            }

            @LoopListenSIMState(loopListen = false)
            @Override
            public void stateChanged(String softSimStatus) {
                LogUtil.v(TAG,
                        "sDoEnableSoftSIMAction, softsim status changed, it is "
                                + softSimStatus);
                // Only "on" completes the action: the timeout is cancelled and the listener
                // removed first, so no time-out failure follows a success reported here.
                if ("on".equals(softSimStatus)) {
                    LogUtil.v(TAG,
                            "sDoEnableSoftSIMAction, softsim status is on now");
                    LogUtil.v(TAG,
                            "sDoEnableSoftSIMAction, aciondone");
                    handler.removeCallbacks(
                            timeOutRunnable[0]);
                    simStateManager.unregisterListener(this);
                    SyncSettingUtil.doSyncOnSoftSimReady(cntx,
                            simSlot - 1);

                    // switch to related SIM slot in softsim
                    SimCardUtils.switchNetworkTo(cntx, simSlot - 1);

                    ApnUtilsService.addApn(cntx, simSlot);
                    listener.onActionDone();
                }
            }
        };

        simStateManager.registerListener(simStateListener);

        // fail the action if the softsim status does not turn on in time
        timeOutRunnable[0] = sGetSoftSIMActionTimeOutRunnable(cntx, handler,
                        simStateListener, listener);
        // The full action timeout, 120000 ms, for enabling.
        handler.postDelayed(timeOutRunnable[0],
                SOFTSIM_ACTION_TIMEOUT_MILLIS);

    }

    /**
     * when enable/disable action time out
     *
     * @return the runnable which stops listening and reports the time out
     */
    private static Runnable sGetSoftSIMActionTimeOutRunnable(final Context cntx,
            final Handler handler,
            final SIMStateManager.SIMStateListener simStateListener,
            final ActionListener listener) {
        // Asks the handler passed in to drop any pending copy of the previously built runnable
        // before the static field is replaced.
        if (sSoftSIMActionTimeOutRunnable != null) {
            handler.removeCallbacks(sSoftSIMActionTimeOutRunnable);
        }
        sSoftSIMActionTimeOutRunnable = new Runnable() {

            @Override
            public void run() {
                // On timeout the state listener is unregistered so a late status change cannot
                // also call onActionDone, and the listener is told the action failed.
                SIMStateManager simStateManager = SIMStateManager
                        .getInstance(cntx);
                if (simStateManager != null) {
                    simStateManager.unregisterListener(simStateListener);
                }
                LogUtil.v(TAG,
                        "sGetSoftSIMActionTimeOutRunnable, time out now");
                listener.onActionFailed(new Exception("Time out"));
            }
        };

        return sSoftSIMActionTimeOutRunnable;
    }

    /**
     * Callback for the enable and disable actions: onActionDone follows the target status,
     * onActionFailed follows a refused adapter command or a timeout.
     */
    public interface ActionListener {

        /**
         * action done
         */
        public void onActionDone();

        /**
         * action failed
         *
         * @param ex
         *            the cause
         */
        public void onActionFailed(Exception ex);
    }

    /**
     * Mutable record of one order's mapping; mSimSlot is 1-based, with -1 meaning unknown.
     */
    public static class OrderSoftSimInfo {

        public String mImsi;
        public int mSimSlot;
        public String mOrderId;

        public OrderSoftSimInfo(String orderId, String imsi, int simSlot) {
            mOrderId = orderId;
            mImsi = imsi;
            mSimSlot = simSlot;
        }

        /**
         * Uses -1 for the slot when only order id and IMSI are known.
         */
        public OrderSoftSimInfo(String orderId, String imsi) {
            this(orderId, imsi, -1);
        }

        @Override
        public String toString() {
            return "订单 " + mOrderId + ": IMSI-> " + mImsi + ", simslot-> "
                    + mSimSlot;
        }
    }

    /*
     * ----------------------action related------------
     */
    /**
     * get current imsi
     *
     * @return the current imsi from the adapter, or the stored one
     */
    public String getCurrentImsi(SoftsimAdapter softsimAdapter) {
        // Prefers the adapter's active IMSI and falls back to the value saved by
        // sDoEnableSoftSIMAction when the adapter is null or reports none.
        String currentImsi = null;
        if (softsimAdapter != null) {
            currentImsi = softsimAdapter.getCurrentAcitiveIMSI();
        }
        if (TextUtils.isEmpty(currentImsi)) {
            currentImsi = getString(ORDER_CURRENT_ACTIVE_SOFTSIM_INFO_PREF_FILE,
                    CURRENT_IMSI, null);
            LogUtil.v(TAG, "get current imsi from sp, currentImsi "
                    + currentImsi);
        }
        return currentImsi;
    }

    /**
     * save current imsi
     *
     * @param imsi
     */
    public void saveCurrentImsi(String imsi) {
        putString(ORDER_CURRENT_ACTIVE_SOFTSIM_INFO_PREF_FILE, CURRENT_IMSI,
                imsi);
    }

    /**
     * clear current imsi and simslot
     */
    public void clearCurrentSoftSimInfo() {
        // Called by sDoDisableSoftSIMAction after a successful disable command, so both fallbacks
        // read as absent afterwards.
        removeKey(ORDER_CURRENT_ACTIVE_SOFTSIM_INFO_PREF_FILE, CURRENT_IMSI);
        removeKey(ORDER_CURRENT_ACTIVE_SOFTSIM_INFO_PREF_FILE, CURRENT_SIMSLOT);
    }

    /**
     * get simslot
     *
     * @return the current simslot from the adapter, or the stored one
     */
    public int getCurrentSimslot(SoftsimAdapter softsimAdapter) {
        // Prefers the adapter's active slot; only -1 triggers the fallback to the saved slot,
        // which itself defaults to -1.
        int simslot = -1;
        if (softsimAdapter != null) {
            simslot = softsimAdapter.getCurrentAcitiveSlot();
        }
        if (simslot == -1) {
            simslot = getInt(ORDER_CURRENT_ACTIVE_SOFTSIM_INFO_PREF_FILE,
                    CURRENT_SIMSLOT, -1);
        }
        return simslot;
    }

    /**
     * save current simslot
     *
     * @param simslot
     */
    public void saveCurrentSimslot(int simslot) {
        putInt(ORDER_CURRENT_ACTIVE_SOFTSIM_INFO_PREF_FILE, CURRENT_SIMSLOT,
                simslot);
    }

    /**
     * disable the keyguard and re-enable it after 15 seconds
     */
    public static void disableKeyguard(Context cntx) {
        LogUtil.d(TAG, "OrderSoftSimInfoUtils, disableKeyguard in, context is "
                + cntx);

        if (cntx != null) {
            // Uses the legacy KeyguardLock API through the application context; the lock name is
            // fixed, so each call creates its own lock with that name.
            KeyguardManager km1 = ((KeyguardManager) cntx
                    .getApplicationContext().getSystemService(
                            Context.KEYGUARD_SERVICE));

            final KeyguardManager.KeyguardLock mKeyguardLock = km1
                    .newKeyguardLock("sroamingdisablekg");
            if (mKeyguardLock == null) {
                LogUtil.e(TAG,
                        "disableKeyguard, mKeyguardLock is null, exit");
                new Exception("").printStackTrace();
            } else {
                LogUtil.d(TAG, "start disable thread");
                mKeyguardLock.disableKeyguard();

                // A background thread sleeps 15000 ms and re-enables in finally, so the keyguard
                // is restored even if the sleep is interrupted.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.d(TAG,
                                    "start sleep for 15 secs");
                            sleep(15000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            LogUtil.d(TAG,
                                    "re-enable keyguard in thread");
                            mKeyguardLock.reenableKeyguard();
                        }
                    }
                }.start();
            }
        }
    }
    
}
