/*
 * Sends one renew-order request built from the order id, quantity, receipt and signature given at
 * construction, and reports the parsed result or the failure to a RenewOrderListener. The request
 * is tagged with this object's toString, so stopRenewOrder can cancel it in the shared request
 * queue, and mStopped silences callbacks that still arrive after a stop. When the error message is
 * classified as a token error, the account is logged in again through LoginAccountHandler; if that
 * login succeeds, startRenewOrder runs again with the same listener and unchanged parameters.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.renewOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.renewOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class RenewOrderHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":RenewOrderHandler";
    /**
     * Cleared by each startRenewOrder and set by stopRenewOrder; every callback checks it, so no
     * listener call is made after a stop.
     */
    private boolean mStopped;
    private Context mContext;
    private String mOrderId;
    private String mQuantity;
    private String mReceit;
    private String mSignature;
    private RenewOrderListener mListener;
    /**
     * Exists only while a re-login started by a token error is running, so stopRenewOrder can stop
     * it; each new token error replaces it.
     */
    private LoginAccountHandler mLoginAccountHandler;

    public RenewOrderHandler(Context context, String orderId, String quantity, String receit,
                             String signature) {
        mContext = context;
        mOrderId = orderId;
        mQuantity = quantity;
        mReceit = receit;
        mSignature = signature;
    }

    /**
     * A null listener makes this a no-op. Calling it again clears mStopped, so it also restarts a
     * handler that was stopped.
     */
    public void startRenewOrder(final RenewOrderListener listener) {
        if (null == listener) {
            return;
        }
        mStopped = false;
        // Kept in a field because the re-login callback restarts with startRenewOrder(mListener).
        mListener = listener;
        try {
            XXXRequestGenerator requestGenerator =
                    GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager networkRequestManager =
                    GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            renewOrderParameterGen parameter =
                    new renewOrderParameterGen(mOrderId, mQuantity, mReceit, mSignature);
            GsonRequestfor263<renewOrder> mRenewOrderRequest =
                    requestGenerator.makeRenewOrderRequest(new Response.Listener<renewOrder>() {

                        @Override
                        public void onResponse(renewOrder response) {
                            // Responses already in flight when cancelAll runs can still arrive;
                            // this check drops them.
                            if (!isStopped()) {
                                LogUtil.d(TAG, "renewOrder onResponse " + response.toString());
                                mListener.onSuccess(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(NetworkError error) {
                            if (!isStopped()) {
                                Log.v(TAG, "renewOrder error: " + error.getMessage());
                                // Only token-classified errors lead to re-login; any other error
                                // goes straight to onFailure.
                                if (GetPaymentStatusHandler
                                        .isTokenClassifiedError(error.getMessage())) {
                                    Log.v(TAG, "token error, relogin account");
                                    mLoginAccountHandler = new LoginAccountHandler(mContext);
                                    mLoginAccountHandler
                                            .startLoginAccount(new LoginAccountHandler.LoginAccountListener() {

                                                @Override
                                                public void onSuccess() {
                                                    if (!isStopped()) {
                                                        // Repeats the request with the same order data;
                                                        // another token error would start another re-login.
                                                        startRenewOrder(mListener);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Exception failure) {
                                                    if (!isStopped()) {
                                                        // The login failure is reported in place of the
                                                        // original network error.
                                                        mListener.onFailure(failure);
                                                    }
                                                }
                                            });
                                } else {
                                    mListener.onFailure(error);
                                }
                            }
                        }
                    }, parameter);
            // stopRenewOrder passes the same toString value to cancelAll, so only this handler's
            // requests are removed.
            mRenewOrderRequest.setTag(this.toString());

            networkRequestManager.getRequestQueue().add(mRenewOrderRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "RenewOrder, exception = " + e.getMessage());
            mListener.onFailure(e);
        }
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getQuantity() {
        return mQuantity;
    }

    interface RenewOrderListener {
        void onSuccess(renewOrder values);

        void onFailure(Exception exception);
    }

    private boolean isStopped() {
        return mStopped;
    }

    /**
     * cancelAll removes queued requests that carry this handler's tag, and mStopped silences
     * responses already on their way. Any running re-login is stopped and released.
     */
    public void stopRenewOrder() {
        Log.v(TAG, "stopRenewOrder");
        mStopped = true;
        GetPaymentStatusHandler.getNetworkRequestManager(mContext).getRequestQueue()
                .cancelAll(this.toString());
        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }
    }
}
