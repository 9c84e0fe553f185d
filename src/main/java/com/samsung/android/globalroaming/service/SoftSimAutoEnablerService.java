/*
 * On each start, this service decides whether the soft SIM recorded for an order may be turned
 * back on. A short delayed task on the service's handler loads all orders and their products from
 * the local database and posts a reserved-order reminder outside CN. It then checks that the
 * active soft SIM's order is paid, within its end time and still valid for the current network
 * country. If a check fails, the service stops, or a system-alert dialog offers to disable the
 * soft SIM. After enabling, it switches data to that slot at once or waits up to 40 seconds for
 * the SIM state to turn "on", then adds a default APN with retries and stops. The handler, the
 * listener and the give-up task are the shared state that onDestroy tears down.
 */
package com.samsung.android.globalroaming.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.annotation.LoopListenSIMState;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.fragment.SIMStateManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.util.ApnUtils;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.SimCardUtils;
import com.samsung.android.globalroaming.util.SyncSettingUtil;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Its lifetime is bounded by the stopSelf calls in the enabling flow. onBind returns null, so it
 * works only as a started service.
 */
public class SoftSimAutoEnablerService extends Service {

    private static final String TAG = LogUtil.customTagPrefix + ":" + SoftSimAutoEnablerService.class.getSimpleName();

    /**
     * Created with the service, so it posts to the thread that constructed it. The start task, the
     * 40-second give-up task and the APN retries all run there, and onDestroy clears them together
     * with removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler();
    /**
     * Set only while waiting for the enabled soft SIM to report "on"; onDestroy unregisters
     * whatever it holds.
     */
    private SIMStateManager.SIMStateListener mSimStateListener;
    /**
     * Posted 40 s after enabling when the SIM is not yet ready; the listener removes it once the
     * state becomes "on".
     */
    private Runnable mGiveUpRunnable;

    /**
     * Static, so the check in disableHomelandOrNonTargetAreaOrder sees a dialog shown by any
     * earlier call, including one made by a previous service instance.
     */
    private static AlertDialog mDialog = null;

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Pending tasks are cancelled before the listener is unregistered, so a queued give-up task or
     * APN retry cannot run after teardown. Boot handling is then marked as done in OrderUtil,
     * whatever path led here.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        SIMStateManager.getInstance(getApplicationContext()).unregisterListener(mSimStateListener);
        OrderUtil.getInstance(getApplicationContext()).setHandledBootCompleted(true);
        LogUtil.v(TAG, "SoftSimAutoEnablerService onDestroy()");
        super.onDestroy();
    }

    /**
     * Each start posts the work 10 ms later instead of running it inside onStartCommand; the
     * return value comes from the default Service implementation.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.postDelayed(mRunnable, 10);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts the reserved-order notice only when orders exist, but calls enableSoftSim even with
     * null, so that method can stop the service when no orders were loaded.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            List<Order> orders = doGetOrderByDatabase();

            if (orders != null) {
                sendReservedOrderNotification(orders);
            }

            enableSoftSim(orders);
        }
    };

    /**
     * Returning null means clients cannot bind; the service runs only through start requests.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true only when currentISO and the value stored under keyType are both non-empty and
     * differ ignoring case, and only then overwrites the stored value. Example: stored "JP" and
     * current "CN" gives true and stores "CN"; a second call with "CN" then gives false. A null,
     * empty or matching current value, or an empty stored value, gives false and stores nothing.
     */
    public static boolean judgeIfNationChanged(Context context, String currentISO, String keyType) {
        boolean bNationChanged = false;

        if (currentISO != null) {
            String savedISO = PreferencesUtils.getString(context, keyType);

            LogUtil.v(TAG, "judgeIfNationChanged : currentISO is " + currentISO + " savedISO is " + savedISO);

            if (!TextUtils.isEmpty(currentISO) && !TextUtils.isEmpty(savedISO) &&
                    !currentISO.equalsIgnoreCase(savedISO)) {
                bNationChanged = true;
                PreferencesUtils.putString(context, keyType, currentISO);
            }
        }
        return bNationChanged;
    }

    /**
     * True only when the network country equals homeLandArea ignoring case and also differs from
     * the country last saved under "key_current_iso_welcome", so arriving home is reported once
     * per change. Because && short-circuits, the saved value is updated only when the current area
     * already matches the homeland. homeLandArea must be non-null.
     */
    private static boolean isReturnBackToHomeLand(Context context, String homeLandArea) {

        boolean bHomeLand = false;
        String currentArea = SimCardUtils.getNetworkISOCode(context);

        LogUtil.v(TAG, "isReturnBackToHomeLand : curArea is " + currentArea);

        if (homeLandArea.equalsIgnoreCase(currentArea) &&
                judgeIfNationChanged(context, currentArea, "key_current_iso_welcome")) {
            bHomeLand = true;
        }
        return bHomeLand;
    }

    /**
     * Posts a notification with the fixed id 1000, so a repeat replaces the earlier one; tapping
     * it opens MainActivity and clears it. Any failure while building or posting is logged and
     * swallowed.
     */
    private static void notifyDisableHomeland(Context context) {
        try {
            LogUtil.d(TAG, "notifyDisableHomeland");
            NotificationManager notificationMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder mBuilder = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.disable_service_reminder_dialog_title,
                            context.getString(R.string.app_name)))
                    .setContentText(context.getString(R.string.back_to_homeland_close_sroaming,
                            context.getString(R.string.app_name)))
                    .setStyle(new Notification.BigTextStyle().bigText(
                            context.getString(R.string.back_to_homeland_close_sroaming,
                                    context.getString(R.string.app_name))))
                    .setSmallIcon(R.drawable.roaming_notify);
            Intent targetIntent = new Intent(context, MainActivity.class);

            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            notificationMgr.notify(1000, mBuilder.build());
        } catch (Exception e) {
            LogUtil.e(TAG, "failed to notifyDisableHomeland, " + e.getMessage());
        }
    }

    /**
     * Returns true when a disable dialog is shown or already showing for the current soft SIM.
     * Returns false when there is no active soft SIM, its order is not in listOrder, or the order
     * still covers the current country. The dialog appears in two cases: the device has just
     * returned to homeLandArea, or the network country is not in the order product's country list.
     * In both cases the soft SIM is disabled only if the user taps OK. Requires XutilDBEnv.app to
     * be the MainApplication.
     */
    public static boolean disableHomelandOrNonTargetAreaOrder(final Context context,
                                                              List<Order> listOrder, String homeLandArea) {
        boolean bRet = false;

        MainApplication application = (MainApplication) XutilDBEnv.app;
        final SoftsimAdapter softsimAdapter = application.getSoftsimAdapter();
        final OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo =
                getCurActiveOrderSoftSimInfo(context, softsimAdapter);

        // No stored order info for the live IMSI means there is nothing to check.
        if (curActInfo == null) {
            return bRet;
        }

        // Checked first. Because isReturnBackToHomeLand updates the saved country, a later call in
        // the same country falls through to the country-list check instead.
        if (isReturnBackToHomeLand(context, homeLandArea)) {
            LogUtil.v(TAG, "the user has returned back to homeland, need disable the current softsim");

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.disable_service_reminder_dialog_title,
                    context.getString(R.string.app_name)));
            builder.setMessage(context.getString(R.string.disable_service_reminder_dialog_content,
                    context.getString(R.string.app_name)));
            // OK disables the soft SIM at the recorded slot and IMSI, clears the stored current
            // info and removes the in-use notices. Any exception is printed, and the dialog still
            // closes.
            builder.setPositiveButton(context.getString(R.string.dialog_text_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        softsimAdapter.disableSoftsim(curActInfo.mSimSlot, curActInfo.mImsi);
                        OrderSoftSimInfoUtils softSimInfoUtils =
                                OrderSoftSimInfoUtils.getInstance(context);
                        softSimInfoUtils.clearCurrentSoftSimInfo();
                        OrderUtil.getInstance(context).removeAllInUseNoti();
                        OrderUtil.getInstance(context).removeAllInUseWarningNoti();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            // Not cancelable, so OK is the only way to close the dialog.
            builder.setCancelable(false);
            // mDialog is static. While it is showing, later calls reuse it and never show a
            // second dialog on top; otherwise a new one is built with the current order info.
            // TYPE_SYSTEM_ALERT lets it appear from a service context with
            // no activity.
            if (mDialog == null || !mDialog.isShowing()) {
                mDialog = builder.create();
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            if (!mDialog.isShowing()) {
                mDialog.show();
            }

            // Unlike the country-mismatch branch, this branch also posts a notification.
            notifyDisableHomeland(context);

            bRet = true;
        } else {
            // Finds the order whose id matches the active soft SIM. An empty id or a null list
            // leaves curOrder null, and the method returns false.
            String validOrderId = curActInfo.mOrderId;
            Order curOrder = null;

            if (!TextUtils.isEmpty(validOrderId) && listOrder != null) {
                for (Order order : listOrder) {
                    if (order.getOrderId().equals(validOrderId)) {
                        curOrder = order;
                        break;
                    }
                }
            }

            if (curOrder == null) {
                return bRet;
            }

            boolean bValidCountry = false;
            final String curArea = SimCardUtils.getNetworkISOCode(context);
            OrderProduct product = curOrder.getProduct();
            // Copies the product's country list. A missing product or list leaves countryList
            // null, so bValidCountry stays false and the dialog is shown.
            List<String> countryList = (product == null || product.getCountryList() == null) ? null
                    : new ArrayList<String>(product.getCountryList());

            if (countryList != null) {

                // An empty network country counts as valid, so the soft SIM is kept when the
                // country cannot be read. Example: curArea "jp" with list ["JP","KR"] matches
                // ignoring case and is kept; curArea "US" matches nothing and shows the dialog.
                if (!TextUtils.isEmpty(curArea)) {
                    for (String country : countryList) {
                        if (!TextUtils.isEmpty(curArea) && curArea.equalsIgnoreCase(country)) {
                            bValidCountry = true;
                            break;
                        }
                    }
                } else {
                    bValidCountry = true;
                }
            }

            if (!bValidCountry) {
                LogUtil.v(TAG, "now user travel to another country " + curArea);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.disable_service_reminder_dialog_title,
                        context.getString(R.string.app_name)));
                builder.setMessage(context.getString(R.string.disable_service_reminder_dialog_content,
                        context.getString(R.string.app_name)));
                // Same OK handling as the homeland dialog.
                builder.setPositiveButton(context.getString(R.string.dialog_text_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            softsimAdapter.disableSoftsim(curActInfo.mSimSlot, curActInfo.mImsi);
                            OrderSoftSimInfoUtils softSimInfoUtils =
                                    OrderSoftSimInfoUtils.getInstance(context);
                            softSimInfoUtils.clearCurrentSoftSimInfo();
                            OrderUtil.getInstance(context).removeAllInUseNoti();
                            OrderUtil.getInstance(context).removeAllInUseWarningNoti();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                if (mDialog == null || !mDialog.isShowing()) {
                    mDialog = builder.create();
                    mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }

                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * Stops the service on a locked SIM, a missing adapter, no active soft SIM info or an empty
     * order id. With orders loaded, the matching order must be paid, not past its end time, and
     * must pass disableHomelandOrNonTargetAreaOrder with homeland "CN"; a null order list also
     * stops the service. The soft SIM is then enabled only when its IMSI is known, its slot is not
     * -1 and it is not already ready.
     */
    private void enableSoftSim(List<Order> listOrder) {
        MainApplication application = (MainApplication) getApplication();

        if (SimCardUtils.isSimLocked(getApplicationContext())) {
            LogUtil.d(TAG, "Sim card is locked");
            stopSelf();
            return;
        }

        SoftsimAdapter softsimAdapter = application.getSoftsimAdapter();
        if (softsimAdapter == null) {
            stopSelf();
            return;
        }

        OrderSoftSimInfoUtils softSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getApplicationContext());
        OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo =
                getCurActiveOrderSoftSimInfo(getApplicationContext(), softsimAdapter);

        if (curActInfo == null) {
            stopSelf();
            return;
        }

        LogUtil.d(TAG, "enableSoftSim enter");

        String orderId = curActInfo.mOrderId;

        if (TextUtils.isEmpty(orderId)) {
            stopSelf();
            return;
        }

        if (listOrder != null) {
            for (Order order : listOrder) {
                if (order.getOrderId().equals(orderId)) {
                    if (TextUtils.isEmpty(order.getPaymentTime())) {
                        LogUtil.v(TAG, "order " + orderId + " is not paid yet, so cann't enable it at boot time");
                        stopSelf();
                        return;
                    } else if (OrderUtil.isOrderOverEndTime(order)) {
                        LogUtil.v(TAG, "order " + orderId + " is overdue the endtime, so cann't enable it at boot time");
                        stopSelf();
                        return;
                    }
                    // A true result means a disable dialog is up, so enabling is abandoned and the
                    // choice is left to the user.
                    boolean bRet = disableHomelandOrNonTargetAreaOrder(getApplicationContext(), listOrder, "CN");

                    if (bRet) {
                        LogUtil.v(TAG, "disableHomelandOrNonTargetAreaOrder, so cann't enable it at boot time");
                        stopSelf();
                        return;
                    }
                    break;
                }

            }
        } else {
            LogUtil.v(TAG, "order database doesn't exist, we can't risk to enable it at boot time");
            stopSelf();
            return;
        }

        final String imsi = curActInfo.mImsi;
        final int simSlot = curActInfo.mSimSlot;
        // Read before enabling. When the card is already ready, nothing is re-enabled and the
        // service just stops.
        final boolean isSoftSimIsAlreadyReady = softSimInfoUtils.softSimCardIsReady(orderId);

        LogUtil.d(TAG, "order " + orderId + " need enabled at boot time, simSlot = " + simSlot + ", imsi = " + imsi + ",isSoftSimIsAlreadyReady = "+isSoftSimIsAlreadyReady);
        if (!TextUtils.isEmpty(imsi)&& simSlot != -1 && !isSoftSimIsAlreadyReady) {
            try {
                boolean bRet;
                //setnetmode for softsim
                for(int i=0;i<listOrder.size();i++){
                    if(orderId.equalsIgnoreCase(listOrder.get(i).getOrderId())){
                        LogUtil.d(TAG, "3g/4g set network mode to softsim...");
                        //get country name
                        String coid = OrderUtil.getInstance(getApplicationContext()).getNetworkISOCode();
                        LogUtil.d(TAG, "3g/4g country:" + coid);
                        LogUtil.d(TAG, "3g/4g orderId:" + orderId);
                        Order order = listOrder.get(i);
                        LogUtil.d(TAG, "3g/4g order:" + order);
                        //get product id
                        String productId = order.getProductId();
                        LogUtil.d(TAG, "3g/4g productId:" + productId);
                        //match the pid and coid
                        String mode = ProductUtil.getModeByCountry(productId, coid);
                        LogUtil.d(TAG, "3g/4g mode:" + mode);
                        if(mode != null && !mode.equalsIgnoreCase("")){
                            //set 3g/4g only for the version later than 3.4.0
                            PackageManager packageManager = getApplicationContext().getPackageManager();
                            String versionName="";
                            try {
                                PackageInfo packInfo=packageManager.getPackageInfo("com.samsung.android.softsim",0);
                                versionName=packInfo.versionName;
                                LogUtil.d(TAG, "3g/4g versionName:" + versionName);
                            }catch(Exception e){
                                LogUtil.d(TAG, "3g/4g get softsim version error:");
                            }
                            // Versions are compared part by part as numbers and must be "3.4.0" or
                            // later. If the package lookup fails, versionName stays empty and the
                            // mode is not set.
                            if(SoftsimAdapter.isVersionAtLeast(versionName, "3.4.0")){
                                LogUtil.d(TAG, "3g/4g set network mode to softsim:" + coid + "," + mode);
                                ((MainApplication) getApplication()).getSoftsimAdapter().setNetworkMode(mode);
                            }
                        }
                        break;
                    }
                }

                // A false return stops the service without cleanup, since no listener or timer
                // exists yet at this point.
                bRet = softsimAdapter.enableSoftsim(simSlot, imsi);

                if (!bRet) {
                    LogUtil.v(TAG, "failed to call enableSoftsim");
                    stopSelf();
                    return;
                }

                // Checked again after enabling. If the card is ready now, data switches straight
                // away; otherwise a one-shot listener waits for "on".
                if (softSimInfoUtils.softSimCardIsReady(orderId)) {
                    switchDefaultNetwork(simSlot);
                } else {
                    final int simid = simSlot;
                    final SIMStateManager simStateManager =
                            SIMStateManager.getInstance(getApplicationContext());
                    // When the state is "on", the listener unregisters itself and cancels the
                    // give-up task before switching, so the 40 s timer cannot disable a SIM that
                    // came up. Other states are only logged.
                    mSimStateListener = new SIMStateManager.SIMStateListener() {

                        @Override
                        @LoopListenSIMState(loopListen = false)
                        public void stateChanged(String state) {
                            LogUtil.v(TAG, "enableSoftSim, softsim status changed, it is " + state);

                            if ("on".equals(state)) {
                                LogUtil.v(TAG, "enableSoftSim, softsim status is on now");

                                simStateManager.unregisterListener(this);
                                mHandler.removeCallbacks(mGiveUpRunnable);
                                switchDefaultNetwork(simid);
                            }
                        }

                        // When listening ends, the listener removes itself and the service stops.
                        @Override
                        public void onStopListen() {
                            simStateManager.unregisterListener(this);
                            stopSelf();
                        }
                    };

                    simStateManager.registerListener(mSimStateListener);
                    simStateManager.startListenSIMState();

                    // give up and disable the softsim if it is not ready in time
                    mGiveUpRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SIMStateManager.getInstance(getApplicationContext())
                                        .unregisterListener(mSimStateListener);
                                SoftsimAdapter softsimAdapter = ((MainApplication) getApplication()).getSoftsimAdapter();
                                softsimAdapter.disableSoftsim(simSlot, imsi);
                                OrderSoftSimInfoUtils softSimInfoUtils =
                                        OrderSoftSimInfoUtils.getInstance(getApplication());
                                softSimInfoUtils.clearCurrentSoftSimInfo();
                                OrderUtil.getInstance(getApplicationContext())
                                        .removeAllInUseNoti();
                                OrderUtil.getInstance(getApplicationContext())
                                        .removeAllInUseWarningNoti();
                            } catch (Exception e) {

                            } finally {
                                stopSelf();
                            }
                        }
                    };
                    // 40 000 ms. If the SIM turns on first, the listener removes this task.
                    // Otherwise the task unregisters the listener, disables the soft SIM, clears
                    // the stored info and notices, ignores any error, and stops the service in
                    // finally.
                    mHandler.postDelayed(mGiveUpRunnable, 40 * 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Reads the live IMSI and slot from the adapter, looks up the stored order info by that IMSI
     * and returns it. Returns null for a null adapter, an empty IMSI or no stored info. When the
     * stored slot differs from the live one, the record is corrected and saved before returning.
     * Example: stored slot 1 and live slot 2 returns info with slot 2, which is also saved back.
     */
    public static OrderSoftSimInfoUtils.OrderSoftSimInfo getCurActiveOrderSoftSimInfo(Context context,
                                                                                      SoftsimAdapter softsimAdapter) {
        if (softsimAdapter == null) {
            return null;
        }

        OrderSoftSimInfoUtils softSimInfoUtils = OrderSoftSimInfoUtils.getInstance(context);
        String imsi = softSimInfoUtils.getCurrentImsi(softsimAdapter);
        int liveSimSlot = softSimInfoUtils.getCurrentSimslot(softsimAdapter);

        LogUtil.v(TAG, "getCurActiveOrderSoftSimInfo, imsi = " + imsi + ", simSlot = " + liveSimSlot);

        if (TextUtils.isEmpty(imsi)) {
            LogUtil.v(TAG, "getCurActiveOrderSoftSimInfo, imsi null ");
            return null;
        }

        OrderSoftSimInfoUtils.OrderSoftSimInfo info = softSimInfoUtils.getOrderSoftSimInfoByImsi(imsi);
        LogUtil.i(TAG, "getCurActiveOrderSoftSimInfo, info " + info);

        if (info != null) {
            if (liveSimSlot != info.mSimSlot) {
                info.mSimSlot = liveSimSlot;
                softSimInfoUtils.saveOrderSoftSimInfo(info);
            }
            return info;
        }

        return null;
    }

    /**
     * Passes simSlot minus one to the sync, network-switch and APN steps, so slot 1 becomes index
     * 0. The APN step starts 3 s later and ends the service.
     */
    private void switchDefaultNetwork(int simSlot) {
        LogUtil.v(TAG, "switch to DefaultNetwork");
        SyncSettingUtil.doSyncOnSoftSimReady(getApplicationContext(), simSlot - 1);
        SimCardUtils.switchNetworkTo(getApplicationContext(), simSlot - 1);
        addDefaultApn(simSlot, 0);
    }

    /**
     * addApn returning -1 counts as a failure; any other value is the id passed to setDefaultApn.
     */
    private void addDefaultApn(final int simSlot, final int times) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ApnUtils apnUtils = ApnUtils.getInstance(getApplicationContext());
                if (apnUtils == null) {
                    LogUtil.v(TAG, "apnUtils null, getContext()=" + getApplicationContext());
                    stopSelf();
                } else {
                    int insertId = apnUtils.addApn(simSlot - 1);

                    if (insertId == -1) {
                        // At most four attempts (times 0 to 3), one every 3 s, so the last runs
                        // about 12 s after the switch. A null ApnUtils ends the chain without
                        // retrying and stops the service.
                        if (times < 3) {
                            addDefaultApn(simSlot, times + 1);
                        } else {
                            LogUtil.v(TAG, "failed to add default apn, times up");
                            stopSelf();
                        }
                    } else {
                        // A successful insert sets the default APN and stops the service, which
                        // also cancels any pending callback.
                        apnUtils.setDefaultApn(insertId);
                        stopSelf();
                    }
                }
            }
        }, 3000);
    }

    /**
     * Skips the reminder when the network country is CN ignoring case, or when no valid account is
     * signed in. Otherwise OrderUtil decides which orders get a notice.
     */
    private void sendReservedOrderNotification(List<Order> listOrder) {
        String curArea = SimCardUtils.getNetworkISOCode(getApplicationContext());

        if ("CN".equalsIgnoreCase(curArea)) {
            LogUtil.d("sendReservedOrderNotification : this is China, no need send the notification");
        } else {
            OrderUtil orderUtil = OrderUtil.getInstance(getApplicationContext());

            if (!orderUtil.isAccountValid()) {
                LogUtil.i(TAG, "sendReservedOrderNotification, not login account yet!");
            } else {
                orderUtil.sendNotiForReservedOrders(listOrder);
            }
        }
    }

    /**
     * Loads every stored order and attaches its product, found by matching the product table's
     * "id" column to the order's product id. The product's stored country string is converted into
     * its list before it is attached. Orders with no matching product are left without one being
     * set. Returns null both for an empty table and for a DbException, so callers cannot tell the
     * two apart.
     */
    public static List<Order> doGetOrderByDatabase() {
        LogUtil.d(TAG, "doGetOrderByDatabase start");
        DbManager db = XutilDBEnv.getDb();
        List<Order> orders;

        try {
            orders = db.selector(Order.class)
                    .findAll();

            if (orders != null && orders.size() != 0) {
                for (int i = 0; i < orders.size(); i++) {
                    Order order = orders.get(i);
                    OrderProduct product = db.findByColumn(OrderProduct.class,"id",
                            order.getProductId());
                    if (product != null) {
                        product.String2CountryList();
                        order.setProduct(product);
                    }
                }
            } else {
                orders = null;
            }
        } catch (DbException e) {

            e.printStackTrace();
            orders = null;
        }

        return orders;
    }
}
