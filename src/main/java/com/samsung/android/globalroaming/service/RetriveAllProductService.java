/*
 * Finds the cheapest product for a target area and posts it as a recommendation notification.
 * onStartCommand reads the "extra_target_area" extra and calls loadDataByNetwork. That method runs
 * a RetrieveAllProductsHandler request whose listener filters the products to the area, stores the
 * lowest-priced one in targetProduct and stops the service. onDestroy then sends the
 * recommendation with the area and targetProduct, and targetProduct stays null if nothing was
 * picked. The service also stops itself early when the context is null, when there is no
 * connectivity, or when the request fails.
 */
package com.samsung.android.globalroaming.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragment.RetrieveAllProductsHandler;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ParseError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ServerError;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.globalroaming.util.NotifyUtils;
import com.samsung.android.globalroaming.util.ProductUtil;

import java.util.List;

public class RetriveAllProductService extends Service {
    private NotificationManager mNM;
    private RetrieveAllProductsHandler mRetrieveAllProductsHandler;
    // Unique Identification Number for the Notification.
    // We use it on Notification start, and to cancel it.
    private int NOTIFICATION = R.string.local_service_started;

    /**
     * Set only by the success listener; it is read in onDestroy for the recommendation.
     */
    Product targetProduct;

    @Override
    public void onCreate() {
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    private String targetArea;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d( "RetriveAllProductService start");
        targetArea = intent.getStringExtra("extra_target_area");
        loadDataByNetwork(this, targetArea);
        // Not sticky, so the system will not recreate the service after killing it while a request
        // is pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mNM.cancel(NOTIFICATION);
        LogUtil.d( "local service destroy");
        // The recommendation is sent on every destroy, including after a failure or a missing
        // connection, in which case it receives whatever targetProduct holds. The handler is
        // stopped afterwards so that a request still pending is dropped.
        NotifyUtils.sendNotiForRecommendationList(this, targetArea, targetProduct);
        if (mRetrieveAllProductsHandler != null) {
            mRetrieveAllProductsHandler.stopRetrieveAllProducts();
            mRetrieveAllProductsHandler = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Class for clients to access.
     */
    public class RetriveAllProductBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service instance through
         * the binder.
         */
        RetriveAllProductService getService() {
            return RetriveAllProductService.this;
        }
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new RetriveAllProductBinder();
    /**
     * Show a notification while this service is running.
     */
    @SuppressWarnings("deprecation")
    private void showNotification(int textid) {
        // Use the same text for the ticker and the expanded notification
        CharSequence text = getText(textid);
        // Posting with the shared NOTIFICATION id replaces any earlier notification from this
        // service instead of adding another.
        Notification notification;
        // Set the icon, scrolling text and timestamp
        notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.roaming_notify)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getText(R.string.local_service_label))
                .setContentText(text)
                .build();

        mNM.notify(NOTIFICATION, notification);
    }

    private void loadDataByNetwork(Context context, String targetArea) {
        LogUtil.d("loadDataByNetwork, retriveAllProducts start, targetArea is " + targetArea);
        if (context == null) {
            LogUtil.e("loadDataByNetwork context is null,return");
            stopSelf();
            return;
        }

        NetworkUtil networkUtil = new NetworkUtil(context);
        // if network is not connected, stop the service
        if (!networkUtil.checkConnectivity()) {
            LogUtil.w("loadDataByNetwork network is not connect ,return");
            stopSelf();
            return;
        }

        // Stopping any earlier handler before replacing it keeps at most one request running per
        // service instance when onStartCommand is called repeatedly.
        if (mRetrieveAllProductsHandler != null) {
            mRetrieveAllProductsHandler.stopRetrieveAllProducts();
        }

        mRetrieveAllProductsHandler = new RetrieveAllProductsHandler(context);
        LogUtil.d("loadDataByNetwork, retriveAllProducts start request , targetArea is " + targetArea);
        mRetrieveAllProductsHandler.startRetrieveAllProducts(new RetrieveAllProductsHandler.RetrieveAllProductsListener() {
            @Override
            public void onSuccess(List<Product> allProductList) {
                LogUtil.d("loadDataByNetwork onResponse:" + allProductList);
                List<Product> targetProductList = ProductUtil
                        .removeNonTargetProduct(allProductList, targetArea);
                if (targetProductList != null) {
                    LogUtil.d("loadDataByNetwork removeNonTargetProduct:" + targetProductList.toString());
                    int cheaperPriceIndex = ProductUtil
                            .findMinPriceIndex(targetProductList);
                    // The index is used only if it is at least 0 and below the list size. For
                    // example, index 2 in a list of three picks the third product, while -1 leaves
                    // targetProduct unchanged.
                    if (targetProductList != null && cheaperPriceIndex > -1 && targetProductList.size() > cheaperPriceIndex) {
                        targetProduct = targetProductList.get(cheaperPriceIndex);
                    }

                    // Stopping here triggers onDestroy, which sends the notification for the
                    // chosen product.
                    stopSelf();
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (error instanceof ServerError) {
                    LogUtil.e("Server Error occurred");
                } else if (error instanceof ParseError) {
                    LogUtil.e("Parse Error occurred");
                } else {
                    LogUtil.e("Network Error occurred");
                }
                // The message is logged only when both the error and its message are non-null,
                // because the listener can receive a null error.
                if (error != null && error.getMessage() != null) {
                    LogUtil.e("loadDataByNetwork networkerror " + error.getMessage());
                }

                stopSelf();
            }
        });
    }
}
