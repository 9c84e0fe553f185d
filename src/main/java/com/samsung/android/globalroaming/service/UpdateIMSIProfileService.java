/*
 * Refreshes the soft SIM IMSI profile for one order, named by the "order_id" extra of the start
 * intent. onStartCommand stores that id and posts a runnable, which loads orders from the local
 * database and passes the matching one to updateSoftSim. If the soft SIM adapter is not yet
 * connected, updateSoftSim waits for its connection callback; it then calls downloadImsiProfile.
 * That method checks the order against its stored soft SIM record, notes whether the order's IMSI
 * is the active one, and starts a GetImsiProfileHandler download. On success the profile is saved,
 * with the soft SIM disabled before and re-enabled after when the order was active, and most
 * outcomes end with stopSelf.
 */
package com.samsung.android.globalroaming.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.fragment.GetImsiProfileHandler;
import com.samsung.android.globalroaming.fragment.SIMStateManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.VirtualImsiUtils;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import java.util.List;

public class UpdateIMSIProfileService extends Service {

    private static final String TAG = LogUtil.customTagPrefix + ":updateIMSIProfileService";
    /**
     * The download currently in flight, or null; it is replaced only after the previous one is
     * stopped, so at most one download runs per service instance.
     */
    private GetImsiProfileHandler mGetImsiProfileHandler;
    /**
     * Overwritten by every start command that carries an intent, and read again later by the
     * runnable and by downloadImsiProfile, so a newer start changes which order those later steps
     * accept.
     */
    private String mTargetOrderId = null;
    /**
     * Set once per download, before it starts; onSuccess reads it to choose between a plain save
     * and the disable, save and re-enable sequence.
     */
    private boolean mIsOrderActived = false;
    /**
     * Created when the service instance is constructed, so posted runnables run on the thread that
     * built the service.
     */
    private Handler mHandler = new Handler();
    
    private SIMStateManager.SIMStateListener mSimStateListener;
    /**
     * Kept so that onDestroy can unregister a connection listener that is still waiting when the
     * service is torn down.
     */
    private SoftsimAdapter.ServiceConnectionListener mConnectionListener;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
          // A null intent is not handled here, so no work is posted and the service is not stopped
          // by this call.
          if (intent != null) {
            mTargetOrderId = intent.getStringExtra("order_id");
            LogUtil.v(TAG, "Start auto update IMSI, the OrderId :  " + mTargetOrderId);

            if (mTargetOrderId == null || "".equals(mTargetOrderId)) {
                LogUtil.e(TAG, "null or empty OrderId, skip it ");
                stopSelf();
            } else {
                    // The order lookup and download run from the handler after a 10 ms delay
                    // instead of inside onStartCommand; onDestroy removes the runnable if it has
                    // not yet run.
                    mHandler.postDelayed(mRunnable, 10);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Searches the database orders in sequence for one whose id equals mTargetOrderId; the first
     * match is handed to updateSoftSim and the search stops.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isFind = false;
            List<Order> orders = doGetOrderByDatabase();
            if (orders != null) {
                for (Order item : orders) {
                    // Calling equals on mTargetOrderId keeps an order with a null id from
                    // throwing, because equals(null) is false; onStartCommand has already rejected
                    // a null or empty target before posting.
                    if (mTargetOrderId.equals(item.getOrderId())) {
                        updateSoftSim(item);
                        isFind = true;
                        break;
                    }
                }
                if(!isFind) {
                    LogUtil.e(TAG, "bad OrderId, not exist, skip it ");
                    stopSelf();
                }
            } else {
                // doGetOrderByDatabase returns null both for an empty table and for a database
                // error, so this branch covers both.
                LogUtil.e(TAG, " Order DB is empty ");
                stopSelf();
            }          
        }
    };
    

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // Pending runnables are removed first, so a delayed lookup cannot begin a new download
        // after teardown has started.
        mHandler.removeCallbacksAndMessages (null);
        SIMStateManager.getInstance(getApplicationContext()).unregisterListener(mSimStateListener);
        // Non-null only while updateSoftSim is waiting for the adapter's connection callback.
        if (mConnectionListener != null) {
            ((MainApplication) XutilDBEnv.app).getSoftsimAdapter()
                    .unregisterServiceConnectionListerner(mConnectionListener);
            mConnectionListener = null;
        }
        // Stops any download still running, so its listener cannot save a profile or call stopSelf
        // after destruction.
        stopDownloadImsiProfile();
        LogUtil.v(TAG, "updateIMSIProfileService onDestroy()");
        super.onDestroy();
    }

    /**
     * When the adapter is already connected the order goes straight to downloadImsiProfile.
     * Otherwise a one-shot listener is registered; when the connection arrives, the listener
     * unregisters itself and calls this method again, and the second call takes the connected
     * branch. A disconnect only removes the listener and does not retry.
     */
    private synchronized void updateSoftSim(Order order) {
        LogUtil.v(TAG, "++updateSoftSim ++");
        final SoftsimAdapter softsimAdapter = ((MainApplication) XutilDBEnv.app).getSoftsimAdapter();

        if (softsimAdapter.isServiceConnected()) {
            downloadImsiProfile(order);
        } else {
            LogUtil.v(TAG, "updateSoftSim, adapter is not ready, we need wait for a moment!");
            // The assignment also stores the listener in mConnectionListener, so onDestroy can
            // remove it if no connection ever arrives.
            softsimAdapter.registerServiceConnectionListerner(mConnectionListener = new SoftsimAdapter.ServiceConnectionListener() {

                @Override
                public void onServiceConnected() {
                    LogUtil.v(TAG, "updateSoftSim onServiceConnected");
                    softsimAdapter.unregisterServiceConnectionListerner(this);
                    updateSoftSim(order);
                }
                @Override
                public void onServiceDisconnected() {
                    softsimAdapter.unregisterServiceConnectionListerner(this);
                }
            });
        }
    }

    /**
     * Returns the stored record for the IMSI the adapter reports as current, or null when the
     * adapter is null, the IMSI is empty or no record matches. When the adapter reports a
     * different slot from the record, the record's slot is updated and saved before it is
     * returned. For example, a record saved with slot 1, read while the current slot is 2, is
     * saved again with slot 2.
     */
    public static OrderSoftSimInfoUtils.OrderSoftSimInfo getCurActiveOrderSoftSimInfo(Context context,
            SoftsimAdapter softSimAdapter) {
        OrderSoftSimInfoUtils.OrderSoftSimInfo targetOrderSoftSimInfo = null;
        if (softSimAdapter == null) {
            return null;
        }
        OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(context);
        String currentImsi = orderSoftSimInfoUtils.getCurrentImsi(softSimAdapter);
        int currentSlot = orderSoftSimInfoUtils.getCurrentSimslot(softSimAdapter);

        LogUtil.v(TAG, "getCurActiveOrderSoftSimInfo, imsi = " + currentImsi + ", simSlot = "
                + currentSlot);
        if (TextUtils.isEmpty(currentImsi)) {
            LogUtil.v(TAG, "getCurActiveOrderSoftSimInfo, imsi null ");
            return targetOrderSoftSimInfo;
        }
        targetOrderSoftSimInfo = orderSoftSimInfoUtils.getOrderSoftSimInfoByImsi(currentImsi);
        LogUtil.i(TAG, "getCurActiveOrderSoftSimInfo, info " + targetOrderSoftSimInfo);
        if (targetOrderSoftSimInfo == null) {
            return targetOrderSoftSimInfo;
        }
        if (currentSlot != targetOrderSoftSimInfo.mSimSlot) {
            targetOrderSoftSimInfo.mSimSlot = currentSlot;
            orderSoftSimInfoUtils.saveOrderSoftSimInfo(targetOrderSoftSimInfo);
        }
        return targetOrderSoftSimInfo;
    }

    /**
     * get all Orders from local Database, each with its product attached
     */

    public static List<Order> doGetOrderByDatabase() {
        LogUtil.d(TAG, "doGetOrderByDatabase start");
        List<Order> orders = null;
        DbManager dbManager = XutilDBEnv.getDb();
        try {
            orders = dbManager.selector(Order.class).findAll();
            // An empty result is turned into null, the same value returned on DbException, so
            // callers cannot tell an empty table from a failed query.
            if (null != orders && orders.size() != 0) {

                // Issues one extra query per order, matching the product's "id" column to the
                // order's product id; an order with no matching product row keeps whatever product
                // it was loaded with.
                for (int i = 0; i < orders.size(); i++) {
                    OrderProduct orderProduct = dbManager.findByColumn(OrderProduct.class, "id",
                            orders.get(i).getProductId());
                    if (orderProduct != null) {
                        orderProduct.String2CountryList();
                        orders.get(i).setProduct(orderProduct);
                    }
                }
            } else {
                orders = null;
            }
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
        return orders;
    }

    /**
     * Rechecks the order id against mTargetOrderId because this method can run later from a
     * connection callback: if a newer start command has changed the target in the meantime, the
     * older order fails this check and the service stops.
     */
    private synchronized void downloadImsiProfile(Order order) {
        LogUtil.d(TAG, "++downloadImsiProfile++");
        if (order == null || TextUtils.isEmpty(order.getOrderId()) || !order.getOrderId().equals(mTargetOrderId)) {
            LogUtil.e(TAG, "downloadImsiProfile,order is null or invalid OrderId");
            stopSelf();
            return;
        }
        final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils
                .getInstance(getBaseContext());
        final OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(order
                .getOrderId());
        if (info != null) {
            LogUtil.v(TAG, "downloadImsiProfile" + ",OrderId: " + info.mOrderId + " IMSI:" + info.mImsi
                    + " SLOT:" + info.mSimSlot);
        }
        // The order must also have a stored soft SIM record with the same order id; without it
        // there is no IMSI or slot to replace, and the service stops.
        if (info == null || info.mOrderId == null || TextUtils.isEmpty(info.mOrderId) || !info.mOrderId.equals(mTargetOrderId)) {
            LogUtil.e(TAG, "downloadImsiProfile, OrderId is not existing in local SP, no need handle it");
            stopSelf();
            return;
        }

        final SoftsimAdapter softsimAdapter = ((MainApplication) XutilDBEnv.app)
                .getSoftsimAdapter();
        String curImsi = softsimAdapter.getCurrentAcitiveIMSI();
        softsimAdapter.getCurrentAcitiveSlot();
        // The order counts as active only when the adapter's current IMSI equals the IMSI stored
        // for the order; a null current IMSI makes it inactive.
        if (curImsi != null && curImsi.equals(info.mImsi)) {
            mIsOrderActived = true;
        } else {
            mIsOrderActived = false;
        }
        LogUtil.d(TAG, " mIsOrderActived = " + mIsOrderActived);
        // Cancels any earlier download before the handler field is replaced, so an older download
        // cannot deliver a second result.
        stopDownloadImsiProfile();
        mGetImsiProfileHandler = new GetImsiProfileHandler(getApplicationContext(), info.mOrderId);
        mGetImsiProfileHandler
                .startGetImsiProfile(new GetImsiProfileHandler.GetImsiProfileListener() {
                    @Override
                    public void onSuccess(final String profileKey, final String profileResource) {
                        LogUtil.d(TAG, "GetImsiProfile sucess");
                        // For the active order, the soft SIM is disabled before the new profile is
                        // saved and enabled again afterwards.
                        if (mIsOrderActived) {
                            // The slot is 1-based, so the subscriber lookup below subtracts 1. For
                            // example, a virtual slot of 0 gives slot 1 and getSubscriberId(0). A
                            // slot outside 0 to 2 is only logged, and the disable still proceeds.
                            final int slot = getCurrentVirtualSlot();
                            if (slot < 0
                                    || slot > 2) {
                                LogUtil.e("disable SoftSim error! current slot is invalid " + slot);
                            }

                            String subid = null;
                            // The subscriber id comes from the SEM multi-SIM manager on SEM
                            // devices and from the SDL manager on all other devices.
                            if (PlatformUtils.isSemDevice()) {
                                subid = SemMultiSimManager.getInstance(getApplicationContext())
                                        .getSubscriberId(slot - 1);
                            } else {
                                subid = SdlMultiSimManager.getInstance(getApplicationContext())
                                        .getSubscriberId(slot - 1);
                            }
                            LogUtil.d(TAG, "start to disable SoftSim  imsi:" + info.mImsi
                                    + " slot:" + slot);
                            OrderSoftSimInfoUtils.sDoDisableSoftSIMAction(softsimAdapter, subid,
                                    slot, new OrderSoftSimInfoUtils.ActionListener() {

                                        @Override
                                        public void onActionDone() {
                                            LogUtil.d(TAG, " disable SoftSim is success ");
                                            LogUtil.d(TAG, "  start to save softsim  ");
                                            saveSoftSim(profileKey, profileResource, info);
                                            LogUtil.d(TAG,
                                                    " start to enable softsim=");
                                            // The record is read back by order id after
                                            // saveSoftSim because saving replaces the stored IMSI
                                            // with the value returned from the new resource. That
                                            // new IMSI is then enabled in the slot taken from the
                                            // record read before the download.
                                            String imsi_enable  = orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(order.getOrderId()).mImsi;
                                            OrderSoftSimInfoUtils.sDoEnableSoftSIMAction(
                                                    softsimAdapter, imsi_enable, info.mSimSlot,
                                                    new OrderSoftSimInfoUtils.ActionListener() {

                                                        @Override
                                                        public void onActionDone() {
                                                            LogUtil.d(TAG,
                                                                    "enable softsim sucess!!");
                                                            stopSelf();
                                                        }

                                                        @Override
                                                        public void onActionFailed(Exception e) {
                                                            LogUtil.e(TAG,
                                                                    "enable softsim fail!!, err:"
                                                                            + e
                                                                                    .getMessage());
                                                            stopSelf();
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onActionFailed(Exception e) {
                                            LogUtil.d(TAG, "disable SoftSim fail, err:"
                                                    + e.getMessage());
                                            // When disabling fails, the profile is still saved but
                                            // no re-enable is attempted, and the service stops.
                                            saveSoftSim(profileKey, profileResource, info);
                                            stopSelf();
                                        }
                                    });
                        } else {
                            LogUtil.d(TAG,
                                    "current order is not actived just Add key resource to TA");
                            // No active soft SIM has to be switched off, so the key and resource
                            // are saved directly.
                            saveSoftSim(profileKey, profileResource, info);
                            stopSelf();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed download leaves the stored record and any installed resource
                        // unchanged.
                        LogUtil.e(TAG, "DownloadImsiProfile failed ,err:" + e.getMessage());
                        stopSelf();
                    }
                });
    }

    /**
     * Removes the resource of the old IMSI through the adapter, then saves the encrypted symmetric
     * key, then saves the new IMSI resource. The string that save returns becomes the IMSI of a
     * new record, which keeps the old order id and slot. downloadImsiProfile depends on that
     * stored IMSI when it re-enables an active order.
     */
    private synchronized void saveSoftSim(String profileKey, String profileResource,
            OrderSoftSimInfoUtils.OrderSoftSimInfo info) {
        LogUtil.d(TAG, "+++saveSoftSim+++");
        OrderUtil orderUtil = OrderUtil.getInstance(getApplicationContext());
        MainApplication mainApplication = (MainApplication) getApplicationContext();
        SoftsimAdapter softsimAdapter = ((MainApplication) XutilDBEnv.app)
                .getSoftsimAdapter();
        OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils
                .getInstance(getApplicationContext());

        orderSoftSimInfoUtils.removeImsiResource(softsimAdapter, info.mImsi);
        orderUtil.saveAesEncryptedSymKey(mainApplication, profileKey);
        String imsicontent = orderUtil.saveImsiResToTA(mainApplication, profileResource);

        OrderSoftSimInfoUtils.OrderSoftSimInfo newSoftSimInfo = new OrderSoftSimInfoUtils.OrderSoftSimInfo(info.mOrderId, imsicontent,
                info.mSimSlot);
        orderSoftSimInfoUtils.saveOrderSoftSimInfo(newSoftSimInfo);
        // Everything from here to the end of the method writes log lines that report the stored
        // records and the adapter's current IMSI and slot after the save.
        LogUtil.d(TAG, "SP:getAllImsiResource :"
                + orderSoftSimInfoUtils.getAllImsiResource(softsimAdapter));
        LogUtil.d(
                TAG,
                "SP:getCurActiveOrderSoftSimInfo "
                        + orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdapter));
        LogUtil.d(TAG, "SP:getCurrentImsi "
                + orderSoftSimInfoUtils.getCurrentImsi(softsimAdapter));
        LogUtil.d(TAG, "SP:getCurrentSimslot "
                + orderSoftSimInfoUtils.getCurrentSimslot(softsimAdapter));
        LogUtil.d(
                TAG,
                "SP:getCurActiveOrderSoftSimInfo "
                        + orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdapter));
        LogUtil.d(TAG, "TA:getCurrentAcitiveIMSI " + softsimAdapter.getCurrentAcitiveIMSI());
        LogUtil.d(TAG, "TA:getCurrentAcitiveIMSI " + softsimAdapter.getCurrentAcitiveSlot());
        LogUtil.d(TAG, "--saveSoftSim--");
    }

    /**
     * Clears the field after stopping, so repeated calls from downloadImsiProfile and onDestroy
     * stop a given download only once.
     */
    private void stopDownloadImsiProfile() {
        if (mGetImsiProfileHandler != null) {
            mGetImsiProfileHandler.stopGetImsiProfile();
            mGetImsiProfileHandler = null;
        }
    }

    /**
     * Adds 1 to the zero-based virtual slot, so a result of 0 means the helper returned 0 and a
     * result of 2 means it returned 1.
     */
    private int getCurrentVirtualSlot() {
        return VirtualImsiUtils.getCurrentVirtualSlot(this) + 1;
    }

}
