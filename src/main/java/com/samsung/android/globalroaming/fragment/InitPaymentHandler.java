/*
 * Starts payment for one order by sending an init-payment request and passing the whole response
 * object to a listener. The request carries the order id through the same parameter class used for
 * the order list, remain and cancel requests. The flow matches the other handlers here: one tagged
 * request on the queue, a stopped flag checked in every callback, and on a token error code a
 * relogin through LoginAccountHandler followed by a fresh startInitPayment with the stored
 * listener. stopInitPayment cancels by tag, then stops and drops any relogin.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.initPayment;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderList_getRemain_cancelOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class InitPaymentHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":InitPaymentHandler";

    private Context mContext;
    private InitPaymentListener mListener;
    /**
     * Cleared at each start and set by stopInitPayment; while it is set, the callbacks deliver
     * nothing.
     */
    private boolean mStopped;
    private String mOrderId;
    /**
     * Created on each token error and cleared by stopInitPayment.
     */
    private LoginAccountHandler mLoginAccountHandler;

    public interface InitPaymentListener {
        public void onSuccess(initPayment initPayment);
        public void onFailure(Exception e);
    }

    public InitPaymentHandler(Context context, String orderId) {
        mContext = context;
        mOrderId = orderId;
    }

    public void startInitPayment(final InitPaymentListener listener) {
        // A null listener makes the call do nothing.
        if (listener == null) return;

        mStopped = false;
        // Assigned before the try because the catch block and every callback report through this
        // field.
        mListener = listener;
        try {
            XXXRequestGenerator xxxRequestGenerator =
                    GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager requestManager =
                    GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            getOrderList_getRemain_cancelOrderParameterGen orderParameterGen =
                    new getOrderList_getRemain_cancelOrderParameterGen(mOrderId);
            GsonRequestfor263<initPayment> gsonRequest = xxxRequestGenerator.makeInitPaymentRequest(
                    new Response.Listener<initPayment>() {
                        @Override
                        public void onResponse(initPayment response) {
                            if (!isStopped()) {
                                LogUtil.d(TAG, "initPayment onResponse " + response.toString());
                                // Unlike the other handlers, this one passes on the full response
                                // object rather than a single field.
                                mListener.onSuccess(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(NetworkError error) {
                            if (!isStopped()) {
                                Log.v(TAG, "renewOrder error: " + error.getMessage());
                                // A numeric token code such as "1006" leads to relogin; any other
                                // message, or one that is not a number, is reported as the
                                // NetworkError.
                                if (GetPaymentStatusHandler
                                        .isTokenClassifiedError(error.getMessage())) {
                                    Log.v(TAG, "token error, relogin account");
                                    mLoginAccountHandler = new LoginAccountHandler(mContext);
                                    mLoginAccountHandler.startLoginAccount(
                                            new LoginAccountHandler.LoginAccountListener() {
                                                @Override
                                                public void onSuccess() {
                                                    if (!isStopped()) {
                                                        // When login succeeds the request is rebuilt and
                                                        // queued again, and a further token error would
                                                        // start yet another relogin.
                                                        startInitPayment(mListener);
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
            // stopInitPayment hands this tag to cancelAll.
            gsonRequest.setTag(toString());
            requestManager.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "RenewOrder, exception = " + e.getMessage());
            mListener.onFailure(e);
        }
    }

    /**
     * Returns the order id given at construction; nothing in this class changes it.
     */
    public String getOrderId() {
        return mOrderId;
    }

    private boolean isStopped() {
        return mStopped;
    }

    /**
     * The flag is set first so late callbacks are ignored, then tagged requests are cancelled. The
     * login handler is stopped and dropped, so a later stop does not touch it again.
     */
    public void stopInitPayment() {
        Log.v(TAG, "stopInitPayment");
        mStopped = true;
        GetPaymentStatusHandler.getNetworkRequestManager(mContext).getRequestQueue()
                .cancelAll(toString());
        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }
    }
}
