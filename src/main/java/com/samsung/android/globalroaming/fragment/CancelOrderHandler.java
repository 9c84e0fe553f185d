/*
 * Cancels one order on the server by queueing a cancel-order request built from the order id, and
 * reports the outcome through a CancelOrderListener. startCancelOrder gets the shared request
 * generator and request manager from GetPaymentStatusHandler, tags the request with this object's
 * string form and adds it to the queue. stopCancelOrder cancels by that same tag and sets a
 * stopped flag that every callback checks, so late results are dropped. When the error message
 * counts as a token error, a LoginAccountHandler logs the account in again and, on success, the
 * whole start sequence runs again with the same listener.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.cancelOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderList_getRemain_cancelOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class CancelOrderHandler {

    private static final String TAG = LogUtil.customTagPrefix + ":" + CancelOrderHandler.class.getSimpleName();

    private Context mContext;
    private String mOrderId;
    /**
     * Set by stopCancelOrder and cleared at each start; the callbacks, including those of the
     * relogin, do nothing while it is true.
     */
    private boolean mStopped;
    /**
     * Callbacks read this field when they fire, not the listener passed to the call that queued
     * them, so a later start with another listener also receives results of requests still pending
     * from an earlier start.
     */
    private CancelOrderListener mListener;
    /**
     * Kept only so stopCancelOrder can stop a relogin in progress; it stays null until a token
     * error occurs.
     */
    private LoginAccountHandler mLoginAccountHandler;

    public CancelOrderHandler(Context context, String orderId) {
        mContext = context;
        mOrderId = orderId;
    }

    public void startCancelOrder(CancelOrderListener listener) {
        // A null listener makes the call a no-op: nothing is queued and no callback is made.
        if (listener == null) {
            return;
        }
        // Reset so a handler that was stopped earlier can be started again.
        mStopped = false;
        mListener = listener;
        try {
            XXXRequestGenerator xxx = GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager mrm = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            getOrderList_getRemain_cancelOrderParameterGen parameter = new getOrderList_getRemain_cancelOrderParameterGen(mOrderId);
            GsonRequestfor263<cancelOrder> request = xxx.makeCancelOrderRequest(
                    new Response.Listener<cancelOrder>() {
                        @Override
                        public void onResponse(cancelOrder response) {
                            if (!isStopped()) {
                                LogUtil.d(TAG, "cancelOrder onResponse " + response.toString());
                                mListener.onSuccess(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(NetworkError error) {
                            if (!isStopped()) {
                                Log.v(TAG, "cancelOrder error: " + error.getMessage());
                                // Token errors lead to a relogin instead of an immediate failure;
                                // any other error goes straight to onFailure.
                                if (GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
                                    Log.v(TAG, "token error, relogin account");
                                    mLoginAccountHandler = new LoginAccountHandler(mContext);
                                    mLoginAccountHandler.startLoginAccount(new LoginAccountHandler.LoginAccountListener() {
                                        @Override
                                        public void onSuccess() {
                                            if (!isStopped()) {
                                                // Retries the cancel from the start after relogin,
                                                // building a fresh request with the same order id.
                                                startCancelOrder(mListener);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            if (!isStopped()) {
                                                mListener.onFailure(e);
                                            }
                                        }
                                    });
                                } else {
                                    mListener.onFailure(error);
                                }
                            }
                        }
                    },
                    parameter);
            // stopCancelOrder passes this same tag to cancelAll, so both must use this object's
            // toString.
            request.setTag(this.toString());
            mrm.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "CancelOrder, exception = " + e.getMessage());
            // Failures while building or queueing the request are reported synchronously, before
            // startCancelOrder returns.
            mListener.onFailure(e);
        }
    }

    public String getOrderId() {
        return mOrderId;
    }

    private boolean isStopped() {
        return mStopped;
    }

    public void stopCancelOrder() {
        Log.v(TAG, "stopCancelOrder");
        // Set before cancelling, so a callback delivered after this point is ignored.
        mStopped = true;
        NetworkRequestManager mrm = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
        mrm.getRequestQueue().cancelAll(this.toString());
        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }
    }

    interface CancelOrderListener {
        void onSuccess(cancelOrder response);

        void onFailure(Exception e);
    }
}
