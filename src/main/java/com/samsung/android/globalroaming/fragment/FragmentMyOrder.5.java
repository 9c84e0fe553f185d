package com.samsung.android.globalroaming.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.service.ApnUtilsService;
import com.samsung.android.globalroaming.service.OrderOpGuardService;
import com.samsung.android.globalroaming.util.BigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils.OrderSoftSimInfo;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.SimCardUtils;
import com.samsung.android.globalroaming.util.SyncSettingUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.softsim.adapter.SoftsimAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMyOrder extends Fragment {
    private static final String TAG = LogUtil.customTagPrefix + ":FragmentMyOrder";

    private Handler mHanlder;

    private List<GetImsiProfileHandler> mGetImsiProfileHandlerList;

    private String mTargetAction;

    private Runnable mSoftSIMActionTimeOutRunnable = null;

    /**
     * Only one timeout is tracked: any earlier runnable is unposted before it is replaced. The
     * runnable is returned, not posted, so the caller must post it to mHanlder. On timeout it
     * unregisters the SIM state listener first, so that listener gets no more callbacks, and then
     * reports failure.
     */
    private Runnable getSoftSIMActionTimeOutRunnable(final SIMStateManager.SIMStateListener simStateListener,
                                                     final ActionListener listener){
        if(mSoftSIMActionTimeOutRunnable != null) {
            mHanlder.removeCallbacks(mSoftSIMActionTimeOutRunnable);
        }
        mSoftSIMActionTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                SIMStateManager simMgr = SIMStateManager.getInstance(getContext());
                if(simMgr != null) {
                    simMgr.unregisterListener(simStateListener);
                }
                LogUtil.v(TAG, "getSoftSIMActionTimeOutRunnable, time out now");
                listener.onActionFailed(new Exception("Time out"));
            }
        };

        return mSoftSIMActionTimeOutRunnable;
    }

    public SpannableString highLightSizeBasedString(String strTotal, String sub) {
        SpannableString strRet = new SpannableString(strTotal);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(getResources().getColor(R.color.time_or_size_highlight));
        // Only the first occurrence of sub is colored. If sub is absent, the text comes back
        // unstyled. sub must not be null. For example, "Remaining 500MB" with sub "500MB" gets a
        // span over 10 to 15.
        int seek = strTotal.indexOf(sub);
        if (seek != -1) {
            int len = sub.length();
            strRet.setSpan(spanColor, seek, seek+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            LogUtil.d(TAG, "highLightSizeBasedString, invalid size string : " + sub);
        }

        return strRet;
    }

    public SpannableString highLightTimeBasedString(String strTotal, String hour, String min) {
        SpannableString strRet = new SpannableString(strTotal);
        int seek = strTotal.indexOf(hour);
        if (seek != -1) {
            int len = hour.length();
            strRet.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_or_size_highlight)), seek, seek+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search for min starts one character after hour's start, so equal values still
            // land on separate places. For example, in "2 h 2 min" with hour "2" and min "2", hour
            // is at 0 and min is at 4. min is never colored when hour is not found.
            seek = strTotal.indexOf(min, seek+1);
            if (seek != -1) {
                len = min.length();
                strRet.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_or_size_highlight)), seek, seek + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                LogUtil.d(TAG, "get format time string, min is invalid :" + min);
            }
        } else {
            LogUtil.d(TAG, "get format time string, hour is invalid:" + hour);
        }

        return strRet;
    }

    private void sendBigDataPayment(OrderUtil orderUtil, String orderId, boolean bSuccess) {
        if(orderUtil == null){
            return;
        }
        if(orderId == null){
            return;
        }
        // The promotion flag comes from the local product row with the same id. It stays false
        // when there is no such row.
        boolean bPromotion = false;
        DbManager db = XutilDBEnv.getDb();
        Order order = orderUtil.getOrder(orderId);
        if (order == null) {
            LogUtil.e(TAG, "order is null.");
            return;
        }
        String productName;
        String productPrice;
        try {
            OrderProduct product = order.getProduct();
            productName = product.getName();
            productPrice = product.getPrice();
            Product dbProduct = db.findByColumn(Product.class, "id", product.getId());
            if(null != dbProduct){
                bPromotion = dbProduct.isPromotion();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // On success, each field is logged separately and skipped when null. On failure the name
        // is logged even when it is null.
        if (bSuccess) {
            if (productName != null) {
                BigDataSurvey.insertLog(getContext(), BigDataSurvey.PAY_SUCCESS, productName, BigDataSurvey.INVALID_VALUE);
            }
            if (productPrice != null) {
                BigDataSurvey.insertLog(getContext(), BigDataSurvey.SALE_STATISTICS, productPrice, BigDataSurvey.INVALID_VALUE);
            }
            if (bPromotion && productName != null) {
                BigDataSurvey.insertLog(getContext(), BigDataSurvey.PROMOTION_PURCHASE, productName, BigDataSurvey.INVALID_VALUE);
            }
        } else {
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.PAY_FAIL, productName, BigDataSurvey.INVALID_VALUE);
        }
    }

    private void sendBigDataNetworkInformation(){
        try {
            SoftsimAdapter softsimAdaper = ((MainApplication) XutilDBEnv.app).getSoftsimAdapter();
            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());

            String countryName = OrderUtil.getInstance(getContext()).getNetworkISOCode();
            String orderId = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdaper).mOrderId;
            String productId = OrderUtil.getInstance(getActivity()).getProductId(orderId);
            String mode = ProductUtil.getModeByCountry(productId, countryName);
            String apn = softsimAdaper.getCurrentApn();
            // The logged value has the form orderId:apn:mode. Any failure, such as no active
            // order, is swallowed and nothing is logged.
            String info = orderId + ":" + apn + ":" + mode;
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.NETWORK_INFORMATION, info, BigDataSurvey.INVALID_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendBigDataRegisterNetwork(boolean bSuccess, String errorCode){
        String targetArea = SimCardUtils.getNetworkISOCode(getActivity());
        // The area is the network ISO code, with ":" and the error code appended when one is
        // given. For example, "US" with "503" becomes "US:503".
        if(errorCode != null){
            targetArea += ":" + errorCode;
        }

        if(bSuccess){
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.REGISTRY_NETWORK_SUCCESS, targetArea, BigDataSurvey.INVALID_VALUE);
        }else {
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.REGISTRY_NETWORK_FAIL, targetArea, BigDataSurvey.INVALID_VALUE);
        }
    }

    interface ActionListener{
        void onActionDone();

        void onActionFailed(Exception e);
    }

    public static void startGuardEnabledSoftSIM(Context context, String imsi, int simSlot){
        LogUtil.v(TAG, "startGuardEnabledSoftSIM start");
        if(context == null){
            return;
        }

        Intent intent = new Intent(context, OrderOpGuardService.class);
        // The action string and the "imsi" and "simslot" extra keys must match what
        // OrderOpGuardService reads. A null context makes this a no-op.
        intent.setAction("action_start_guard_enable_softsim");
        LogUtil.v(TAG, "startGuardEnabledSoftSIM, imsi " + imsi + " simSlot " + simSlot);
        intent.putExtra("imsi", imsi);
        intent.putExtra("simslot", simSlot);
        context.startService(intent);
    }

    public static void stopGuardEnabledSoftSIM(Context context){
        LogUtil.v(TAG, "stopGuardEnabledSoftSIM start");
        if(context == null){
            return;
        }

        Intent intent = new Intent(context, OrderOpGuardService.class);
        // This sends the cancel action to the same service that the start call uses.
        intent.setAction("action_cancel_guard_enable_softsim");
        context.startService(intent);
    }

    private void sendBixByResponse(BixbyApi.ResponseResults result){
        IAContactManager IAManager = IAContactManager.getInstance(getActivity());
        if (IAManager != null) {
            // The response is sent only when Bixby is supported and a rule is running. Otherwise
            // it is dropped.
            if(IAManager.isSupportBixby() && IAManager.isRuleRunning()){
                IAManager.sendResponse(result);
            }
        }
    }

    private void notifyServiceEnabled() {
        try {
            LogUtil.d(TAG, "notifyServiceEnabled");
            NotificationManager mNotificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder nBuilder =
                    new Notification.Builder(getContext()).setContentTitle(getContext().getString(R.string.package_enabled))
                            .setContentText(getContext().getString(R.string.package_enabled))
                            .setStyle(new Notification.BigTextStyle().bigText(getContext().getString(R.string.package_enabled)))
                            .setSmallIcon(R.drawable.roaming_notify);

            Intent packageEnabledIntent = new Intent(getContext(), MainActivity.class);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            getContext(), 0,
                            packageEnabledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            nBuilder.setContentIntent(resultPendingIntent);
            nBuilder.setAutoCancel(true);
            // The fixed id 1000 means each call replaces the previous notification. Request code 0
            // with FLAG_UPDATE_CURRENT reuses one PendingIntent, and auto-cancel removes the
            // notification on tap. Any failure, including a null context, is only logged.
            mNotificationManager.notify(1000, nBuilder.build());
        } catch (Exception e) {
            Log.e(TAG, "failed to sendNotification, " + e.getMessage());
        }
    }

    /**
     * Any change reloads the whole order list.
     */
    class OrderSignInStateObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            loadData();
        }
    }

    class OrderDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            loadData();
        }

        @Override
        public void onInvalidated() {
            loadData();
        }
    }

    private class OrderListAdapter extends BaseAdapter {

        /**
         * Type values must stay within 0 to ITEM_TYPE_COUNT - 1, as BaseAdapter requires for view
         * types.
         */
        private final static int ITEM_TYPE_ACT = 0; // activated order
        private final static int ITEM_TYPE_ORD = 1;
        private final static int ITEM_TYPE_READYTOACT = 2; // paid order ready to activate
        private final static int ITEM_TYPE_COUNT = 3;

        View mAlertView;

        private List<GetRemainHandler> mGetRemainHandlerList;

        private RenewDlg renewDlg;

        Order tempOrder;

        int tempPosition;

        private int renewQuantity = 1;

        private List<Order> mActivatedOrders; // all activated orders

        private List<Order> mReadyToActivOrders; // all has paid orders

        private List<Order> mReservedOrders;

        private List<Order> mAllOrders;

        public OrderListAdapter(List<Order> orders) {
            if (orders == null) {
                mActivatedOrders = new ArrayList<Order>();

                mReadyToActivOrders = new ArrayList<Order>();

                mReservedOrders = new ArrayList<Order>();

                mAllOrders = new ArrayList<Order>();
            } else {
                // The incoming list is copied, so later adds or removes on the caller's list do
                // not reach this adapter.
                mAllOrders = new ArrayList<Order>(orders);

                mActivatedOrders = OrderUtil.getAllActivatedOrder(mAllOrders);

                mReadyToActivOrders = OrderUtil.getALLReadToActivateOrder(mAllOrders);

                mReservedOrders = OrderUtil.getAllReservedOrder(mAllOrders);

                // Null results are replaced with empty lists, so later size() and for-each calls
                // need no null checks.
                if(null == mActivatedOrders){
                    LogUtil.d(TAG, "critical error happens, mActivatedOrders is null in OrderListAdapter constructor, else branch");
                    mActivatedOrders = new ArrayList<Order>();
                }

                if(null == mReadyToActivOrders){
                    LogUtil.d(TAG, "critical error happens, mHasPayOrders is null in OrderListAdapter constructor, else branch");
                    mReadyToActivOrders = new ArrayList<Order>();
                }

                if(null == mReservedOrders){
                    LogUtil.d(TAG, "critical error happens, mReservedOrders is null in OrderListAdapter constructor, else branch");
                    mReservedOrders = new ArrayList<Order>();
                }

                // This runs after the reserved and ready lists are built and null-checked, because
                // rebuildData moves orders between them.
                List<String> hasPayCompleteOrders = PreferencesUtils.getUnSycOrderList(getActivity());
                if(hasPayCompleteOrders != null && hasPayCompleteOrders.size() > 0){
                    LogUtil.d(TAG, "Find order which has paid completed." + hasPayCompleteOrders.size());
                    rebuildData(hasPayCompleteOrders);
                }
            }

            // -1 marks a remain value or total time not loaded yet. Both arrays are indexed like
            // mActivatedOrders, so they are sized only after that list is final.
            mRemainSizeOrTimeArray = new int[mActivatedOrders.size()];
            mTotalTimeArray = new int[mActivatedOrders.size()];
            for (int i = 0; i < mRemainSizeOrTimeArray.length; i++) {
                mRemainSizeOrTimeArray[i] = -1;
                mTotalTimeArray[i] = -1;
            }
            if (mActivatedOrders.size() > 0) {
                loadRemain(0);
            }

            OrderUtil.getInstance(getContext()).removeAllInUseNoti();
            OrderUtil.getInstance(getContext()).removeAllInUseWarningNoti();

            // The IMSI lookup comes last because it reads the final activated, ready and reserved
            // lists.
            mOrderImsiMap = new HashMap<String, String>();
            getAllImsi(mOrderImsiMap);
            if (mActivatedOrders != null && mReservedOrders != null) {
                LogUtil.v(TAG, "activated orders size = " + mActivatedOrders.size() + ", reserved order size = " + mReservedOrders.size());
            }
        }

        // Moves reserved orders that were paid but not yet synced to the ready list,
        // and drops the stored ids that match no reserved order.
        private void rebuildData(List<String> hasPayCompleteOrders){
            List<String> removePayCompleteOrders = new ArrayList<String>();
            for(String orderId : hasPayCompleteOrders){
                // Null ids are skipped and never queued for removal, so they stay in the stored
                // list.
                if(orderId == null){
                    continue;
                }
                LogUtil.d(TAG, "[hasPayComplete] orderId:" + orderId);
                boolean foundInReservedList = false;
                // The break right after remove() is required. Going on with the for-each after
                // changing mReservedOrders would throw ConcurrentModificationException.
                for (Order reserveOrder : mReservedOrders) {
                    if(orderId.equalsIgnoreCase(reserveOrder.getOrderId())){
                        LogUtil.d(TAG, "[RebuildData] orderId:" + orderId
                                + " has been paid but not sync from server.");
                        mReservedOrders.remove(reserveOrder);
                        mReadyToActivOrders.add(reserveOrder);
                        foundInReservedList = true;
                        break;
                    }
                }

                if(foundInReservedList == false){
                    removePayCompleteOrders.add(orderId);
                }
            }

            // Ids are removed only after the loop because the list cannot change while it is
            // iterated. An unmatched id listed twice is queued twice, so both copies go. A matched
            // duplicate finds no reserved order the second time, so it is dropped too.
            for(String removeId : removePayCompleteOrders){
                hasPayCompleteOrders.remove(removeId);
            }

            // hasPayCompleteOrders is the caller's list, changed in place and then saved back.
            PreferencesUtils.updateUnSyncOrderList(getActivity(), hasPayCompleteOrders);
        }

        private int[] mRemainSizeOrTimeArray; // remain size or time of each activated order, -1 until loaded

        private int[] mTotalTimeArray;

        private Map<String, String> mOrderImsiMap; // IMSI of each order, keyed by order id

        private void getAllImsi(Map<String, String> orderImsiMap) {
            if (orderImsiMap != null) {
                final List<String> orderIdArrayNoImsi = new ArrayList<String>();
                OrderSoftSimInfoUtils infoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
                for (Order order : mActivatedOrders) {
                    // Orders with no stored soft SIM info are skipped. Only orders whose info has
                    // an empty IMSI are fetched.
                    OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByOrderId(order.getOrderId());
                    if (info != null) {
                        String imsi = info.mImsi;
                        if (TextUtils.isEmpty(imsi)) {
                            orderIdArrayNoImsi.add(order.getOrderId());
                        } else {
                            orderImsiMap.put(order.getOrderId(), imsi);
                        }
                    }
                }

                for (Order order : mReadyToActivOrders) {
                    OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByOrderId(order.getOrderId());
                    if (info != null) {
                        String imsi = info.mImsi;
                        if (TextUtils.isEmpty(imsi)) {
                            orderIdArrayNoImsi.add(order.getOrderId());
                        } else {
                            orderImsiMap.put(order.getOrderId(), imsi);
                        }
                    }
                }

                for (Order order : mReservedOrders) {
                    OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByOrderId(order.getOrderId());
                    if (info != null) {
                        String imsi = info.mImsi;
                        if (TextUtils.isEmpty(imsi)) {
                            orderIdArrayNoImsi.add(order.getOrderId());
                        } else {
                            orderImsiMap.put(order.getOrderId(), imsi);
                        }
                    }
                }

                // orderIdArrayNoImsi is the shared countdown. Each callback removes its id,
                // success or failure, and the last one to return dismisses the dialog and checks
                // for an invalid soft SIM. That check runs only after every fetched IMSI has been
                // stored, because it looks orders up by IMSI.
                if (orderIdArrayNoImsi.size() > 0) {
                    LogUtil.v(TAG, "there'are " + orderIdArrayNoImsi.size()  +" orders need get imsi");
                    showInProgressDialog();
                    stopGetImsiProfile();
                    mGetImsiProfileHandlerList = new ArrayList<GetImsiProfileHandler>();
                    for (final String orderIdWithNullImsi : orderIdArrayNoImsi) {
                        GetImsiProfileHandler getImsiProfileHandler = new GetImsiProfileHandler(getActivity(), orderIdWithNullImsi);
                        mGetImsiProfileHandlerList.add(getImsiProfileHandler);
                        getImsiProfileHandler.startGetImsiProfile(new GetImsiProfileHandler.GetImsiProfileListener() {
                            @Override
                            public void onSuccess(String profileKey, String encryptedImsi) {
                                LogUtil.v(TAG, "succeed to get imsi for order " + orderIdWithNullImsi);

                                orderIdArrayNoImsi.remove(orderIdWithNullImsi);

                                OrderUtil orderUtil = OrderUtil.getInstance(getContext());

                                MainApplication mainApp = (MainApplication) getActivity().getApplication();

                                orderUtil.saveAesEncryptedSymKey(mainApp,profileKey);
                                String imsicontent = orderUtil.saveImsiResToTA(mainApp, encryptedImsi);

                                // The map keeps the IMSI as received, while the stored info keeps
                                // the value returned by saveImsiResToTA.
                                orderImsiMap.put(orderIdWithNullImsi, encryptedImsi);

                                OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByOrderId(orderIdWithNullImsi);
                                if (info == null) {
                                    info = new OrderSoftSimInfo(orderIdWithNullImsi, imsicontent);
                                } else {
                                    info.mImsi = imsicontent;
                                }
                                infoUtils.saveOrderSoftSimInfo(info);
                                if (orderIdArrayNoImsi.size() == 0) {
                                    dismissInProgressDialog();
                                    disableInvalidSoftSIM();
                                }
                            }

                            @Override
                            public void onFailure(Exception cause) {
                                LogUtil.v(TAG, "failed to get imsi for order " + orderIdWithNullImsi);
                                orderIdArrayNoImsi.remove(orderIdWithNullImsi);
                                if (orderIdArrayNoImsi.size() == 0) {
                                    dismissInProgressDialog();
                                    disableInvalidSoftSIM();
                                }
                            }
                        });
                    }
                } else {
                    // With nothing to fetch, the in-progress dialog is dismissed here only for the
                    // renew action.
                    if ("action_renew".equals(mTargetAction)) {
                        dismissInProgressDialog();
                    }
                    disableInvalidSoftSIM();
                }
            }
        }

        public void disableInvalidSoftSIM(){
            OrderSoftSimInfoUtils infoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
            SoftsimAdapter softsimAdaper = ((MainApplication)XutilDBEnv.app).getSoftsimAdapter();
            String imsi = softsimAdaper.getCurrentAcitiveIMSI();
            int simSlot = softsimAdaper.getCurrentAcitiveSlot();
            // An active soft SIM whose IMSI matches no stored order info counts as invalid. An
            // empty IMSI means none is active, and nothing is done.
            OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByImsi(imsi);
            if(info != null){
                LogUtil.v(TAG, "disableInvalidSoftSIM, no invalid softsim in use!");
            }else{
                if(!TextUtils.isEmpty(imsi)){
                    LogUtil.v(TAG, "disableInvalidSoftSIM, should disable invalid " + imsi);
                    OrderSoftSimInfoUtils.disableKeyguard(getContext());

                    softsimAdaper.disableSoftsim(simSlot, imsi);
                    infoUtils.clearCurrentSoftSimInfo();
                    // SyncSettingUtil gets simSlot - 1, so slot 2 becomes 1. The adapter and
                    // ApnUtilsService get the slot unchanged.
                    SyncSettingUtil.doSyncOnSoftSimRemoved(getActivity(), simSlot - 1);
                    ApnUtilsService.deleteApn(getActivity(), simSlot);
                }
            }
        }

    }

}
