/*
 * Requests the remaining balance for an order and returns the order together with the server
 * response to a listener. The order id comes from the Order passed in, and a response counts as
 * success only when that order has a product; otherwise the listener gets an Exception. Token
 * errors lead to relogin and a fresh startGetRemain only when the handler was built with
 * bHandleTokenError set to true; with the two-argument constructor every network error goes
 * straight to onFailure. As in the other handlers, the request is tagged with toString() so
 * stopGetRemain can cancel it, and a stopped flag silences callbacks.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getRemain;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderList_getRemain_cancelOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class GetRemainHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":GetRemainHandler";

    private Context mContext;
    private Order mOrder;
    private GetRemainListener mListener;
    private boolean mStopped;
    private LoginAccountHandler mLoginAccountHandler;
    /**
     * False when the two-argument constructor is used; it controls whether the error callback may
     * start a relogin.
     */
    private boolean mbHandleTokenError;

    interface GetRemainListener {
        void onSuccess(Order order, getRemain response);
        void onFailure(Exception e);
    }

    public GetRemainHandler(Context context, Order order) {
        // Delegates with token error handling turned off.
        this(context, order, false);
    }

    public GetRemainHandler(Context context, Order order, boolean bHandleTokenError) {
        mContext = context;
        mOrder = order;
        mbHandleTokenError = bHandleTokenError;
    }

    public void startGetRemain(final GetRemainListener listener) {
        // With a null listener nothing is queued.
        if (listener == null) return;

        mStopped = false;
        // Set before the try so the catch block below can report through it; every callback here
        // uses this field rather than the parameter.
        mListener = listener;

        try {
            XXXRequestGenerator xxxRequestGenerator =
                    GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager requestManager = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            // A null order throws at this point, and the catch block then reports the exception
            // through onFailure.
            getOrderList_getRemain_cancelOrderParameterGen orderParameterGen =
                    new getOrderList_getRemain_cancelOrderParameterGen(mOrder.getOrderId());
            GsonRequestfor263<getRemain> gsonRequest = xxxRequestGenerator.makeGetRemainRequest(
                    new Response.Listener<getRemain>() {
                        @Override
                        public void onResponse(getRemain response) {
                            if (!isStopped()) {
                                // The product is read from the stored order, not from the
                                // response: a reply for an order without a product is reported as
                                // a failure with the message "product null", and the response is
                                // dropped.
                                OrderProduct orderProduct = mOrder.getProduct();
                                if (orderProduct == null) {
                                    mListener.onFailure(new Exception("product null"));
                                    LogUtil.v(TAG, "getRemain failed, product = null");
                                } else {
                                    LogUtil.d(TAG, "getRemain, onResponse" + response.toString());
                                    // Returns the same Order instance that was given to the
                                    // constructor, paired with the response.
                                    mListener.onSuccess(mOrder, response);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(NetworkError error) {
                            if (!isStopped()) {
                                Log.v(TAG, "getRemain error: " + error.getMessage());
                                // Both conditions must hold: a message of "1001" with the flag
                                // false skips relogin and reports the NetworkError.
                                if (isHandleTokenError() && GetPaymentStatusHandler
                                        .isTokenClassifiedError(error.getMessage())) {
                                    Log.v(TAG, "token error, relogin account");
                                    mLoginAccountHandler = new LoginAccountHandler(mContext);
                                    mLoginAccountHandler.startLoginAccount(
                                            new LoginAccountHandler.LoginAccountListener() {
                                                @Override
                                                public void onSuccess() {
                                                    if (!isStopped()) {
                                                        // Restarts with the stored listener, which builds
                                                        // and queues a new request.
                                                        startGetRemain(mListener);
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
                    }, orderParameterGen);
            // stopGetRemain passes this same tag to cancelAll.
            gsonRequest.setTag(toString());
            requestManager.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "getRemain, exception = " + e.getMessage());
            mListener.onFailure(e);
        }
    }

    private boolean isStopped() {
        return mStopped;
    }

    private boolean isHandleTokenError() {
        return mbHandleTokenError;
    }

    public void stopGetRemain() {
        Log.v(TAG, "stopGetRemain");
        // The flag is set first so callbacks that arrive after this point are ignored. The login
        // handler reference is cleared after it is stopped, so a second stop does not stop the
        // same login again.
        mStopped = true;
        GetPaymentStatusHandler.getNetworkRequestManager(mContext).getRequestQueue()
                .cancelAll(toString());
        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }
    }
}
