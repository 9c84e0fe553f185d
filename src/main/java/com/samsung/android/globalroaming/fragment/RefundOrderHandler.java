/*
 * Sends a refund request for the order id given at construction and reports the refundOrder
 * response, or an error, to a RefundOrderListener. On a token-class error it logs in again through
 * LoginAccountHandler and, if that succeeds, calls startRefundOrder again with the same listener,
 * which builds and sends a fresh request. Requests are tagged with this object's toString so
 * stopRefundOrder can cancel them. Stopping also sets mStopped, which each callback checks first,
 * and stops any login still running.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.refundOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.refundOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class RefundOrderHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":RefundOrderHandler";
    private Context mContext;
    private String mOrderId;
    /**
     * Cleared by startRefundOrder and set by stopRefundOrder; each callback returns early while it
     * is set, so nothing is reported after a stop.
     */
    private boolean mStopped;
    
    private RefundOrderListener mListener;
    
    /**
     * Replaced on each token error and kept here so stopRefundOrder can stop a login still in
     * progress.
     */
    private LoginAccountHandler mLoginAccountHandler;
    
    public RefundOrderHandler(Context context, String orderId) {
        mContext = context;
        mOrderId = orderId;
    }
    
    /**
     * A null listener is ignored. The flag is cleared here, so the handler can be started again
     * after a stop, and the re-login retry enters through this same method.
     */
    public void startRefundOrder(RefundOrderListener listener) {
        if(listener == null) {
            return;
        }
        mStopped = false;
        mListener = listener;
        try {
            final XXXRequestGenerator XXXRequestGenerator = GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            final NetworkRequestManager networkRequestManager = GetPaymentStatusHandler.getNetworkRequestManager(mContext);

            refundOrderParameterGen paramGen = new refundOrderParameterGen(mOrderId);
            GsonRequestfor263<refundOrder> request = XXXRequestGenerator.makeRefundOrderRequest(new Response.Listener<refundOrder>() {
                @Override
                public void onResponse(refundOrder response) {
                    if(isStopped()) return;
                    LogUtil.d(TAG, "refundOrder onResponse " + response.toString());
                    mListener.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(NetworkError error) {
                    if(isStopped()) return;
                    Log.v(TAG, "refundOrder error: " + error.getMessage());
                    // GetPaymentStatusHandler decides which messages count as token errors; only
                    // those lead to a re-login, and each further token error starts another login.
                    if (GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
                        Log.v(TAG, "token error, relogin account");
                        mLoginAccountHandler = new LoginAccountHandler(mContext);
                        mLoginAccountHandler.startLoginAccount(new LoginAccountHandler.LoginAccountListener() {
                            
                            @Override
                            public void onSuccess() {
                                if(isStopped()) return;
                                // Re-entering start sends a new request for the same order id and
                                // keeps the same listener.
                                startRefundOrder(mListener);
                            }
                            
                            @Override
                            public void onFailure(Exception e) {
                                if(isStopped()) return;
                                mListener.onFailure(e);
                            }
                        });
                    }else{
                        // Other errors are passed to the listener as the original NetworkError.
                        mListener.onFailure(error);
                    }
                }
            }, paramGen);
            request.setTag(this.toString());
            networkRequestManager.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "RefundOrder, exception = " + e.getMessage());
            mListener.onFailure(e);
        }
    }
    
    public interface RefundOrderListener {
        void onSuccess(refundOrder response);
        void onFailure(Exception e);
    }
    
    public String getOrderId() {
        return mOrderId;
    }
    
    private boolean isStopped() {
        return mStopped;
    }
    
    /**
     * The flag is set before the queue is cancelled, so a response already on its way is dropped;
     * any login started for a retry is then stopped.
     */
    public void stopRefundOrder() {
        Log.v(TAG, "stopRefundOrder");
        mStopped = true;
        final NetworkRequestManager networkRequestManager = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
        networkRequestManager.getRequestQueue().cancelAll(this.toString());
        
        if(mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }
    }
}
