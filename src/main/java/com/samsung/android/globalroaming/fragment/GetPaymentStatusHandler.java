/*
 * Asks the server for the payment status of one order and hands the status string, or an error, to
 * a listener the caller supplies. startGetPaymentStatus builds a request from the order id, tags
 * it with this handler's toString() and adds it to the request queue. The response and error
 * callbacks run later and check the stopped flag before they report. When the error message parses
 * to a token error code, the handler logs the account in again through LoginAccountHandler and, if
 * that succeeds, restarts the whole request with the same listener. stopGetPaymentStatus sets the
 * flag, cancels this handler's queued requests by tag and stops any login in progress, and the
 * other handlers in this package reuse the static helpers.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getPaymentStatus;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderList_getRemain_cancelOrderParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class GetPaymentStatusHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":PaymentStatusHandler";

    private Context mContext;
    private String mOrderId;
    private PaymentStatusListener mListener;
    /**
     * Set by stopGetPaymentStatus and cleared at each start; every callback checks it, so nothing
     * reaches the listener after a stop until a new start clears it.
     */
    private boolean mStopped;
    /**
     * Created again on each token error and kept so that stopGetPaymentStatus can halt the relogin
     * that error started.
     */
    private LoginAccountHandler mLoginAccountHandler;

    /**
     * Named values for the status string given to onSuccess; this class passes that string through
     * without checking it.
     */
    public static final String PAYMENT_STATE_SUCCESS = "SUC";
    public static final String PAYMENT_STATE_FAIL = "FAI";

    public interface PaymentStatusListener {
        public void onSuccess(String orderStatus);
        public void onFailure(Exception e);
    }

    public GetPaymentStatusHandler(Context context, String orderId) {
        mContext = context;
        mOrderId = orderId;
    }

    public void startGetPaymentStatus(final PaymentStatusListener listener) {
        // A null listener makes the call a no-op: nothing is queued and the stopped flag is left
        // unchanged.
        if (listener == null) return;

        // Clearing the flag here lets results arrive again, both on a restart after relogin and on
        // a fresh start after a stop.
        mStopped = false;
        mListener = listener;

        try {
            getOrderList_getRemain_cancelOrderParameterGen orderListParamGen =
                    new getOrderList_getRemain_cancelOrderParameterGen(mOrderId);
            GsonRequestfor263<getPaymentStatus> gsonRequestfor263 =
                    getXXXRequestGenerator(mContext).makeGetPaymentStatusRequest(
                            new Response.Listener<getPaymentStatus>() {
                                @Override
                                public void onResponse(getPaymentStatus response) {
                                    Log.d(TAG, "onResponse" + response.toString());
                                    if (!isStopped()) {
                                        // Only the status field of the response is delivered,
                                        // exactly as the server sent it.
                                        listener.onSuccess(response.getStatus());
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(NetworkError error) {
                            Log.e(TAG, "error happend! " + error.getMessage());
                            if (!isStopped()) {
                                // The error message is treated as a numeric server code: "1004"
                                // leads to relogin, while "1002" or a message that is not a number
                                // goes straight to onFailure.
                                if (isTokenClassifiedError(error.getMessage())) {
                                    Log.v(TAG, "token error, relogin account");
                                    mLoginAccountHandler = new LoginAccountHandler(mContext);
                                    mLoginAccountHandler.startLoginAccount(new LoginAccountHandler.LoginAccountListener() {
                                        @Override
                                        public void onSuccess() {
                                            if (!isStopped()) {
                                                // Restarts from scratch with the same listener, so a
                                                // new request is built and queued, and a further
                                                // token error would start yet another relogin.
                                                startGetPaymentStatus(listener);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            if (!isStopped()) {
                                                listener.onFailure(e);
                                            }
                                        }
                                    });
                                } else {
                                    listener.onFailure(error);
                                }
                            }
                        }
                    }, orderListParamGen);
            // Tagging with this instance's toString() lets stopGetPaymentStatus withdraw the
            // requests this handler queued, by passing the same tag to cancelAll.
            gsonRequestfor263.setTag(toString());
            getNetworkRequestManager(mContext).getRequestQueue().add(gsonRequestfor263);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "startGetPaymentStatus, exception happened");
            listener.onFailure(e);
        }
    }

    private boolean isStopped() {
        return mStopped;
    }

    /**
     * The order matters: the flag is set first so any callback that still arrives is ignored, then
     * tagged requests are cancelled and any relogin is stopped.
     */
    public void stopGetPaymentStatus() {
        mStopped = true;
        getNetworkRequestManager(mContext).getRequestQueue().cancelAll(toString());
        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
        }
    }

    /**
     * Both static helpers fetch per-context objects; the other handlers in this package call them
     * instead of repeating the lookup.
     */
    public static NetworkRequestManager getNetworkRequestManager(Context context) {
        return NetworkRequestManager.getNetworkManager(context);
    }

    public static XXXRequestGenerator getXXXRequestGenerator(Context context) {
        ParameterGen parameterGen = ParameterGen.getParameterGen(context);
        XXXRequestGenerator xxxRequestGenerator =
                XXXRequestGenerator.getRequestGenerator(parameterGen);
        return xxxRequestGenerator;
    }

    /**
     * Decides whether a server error code means the login token must be renewed. The string must
     * parse as a decimal int; a null or non-numeric string makes parseInt throw, which is caught
     * and logged and yields false. Only the six listed codes return true, so "1101" gives true and
     * "1002" gives false.
     */
    public static boolean isTokenClassifiedError(String errorCode) {
        Log.v(TAG, "isTokenClassifiedError, errorCode = " + errorCode);

        boolean bRet = false;
        try {
            int iErrorCode = Integer.parseInt(errorCode);
            Log.v(TAG, "isTokenClassifiedError, errCode = " + iErrorCode);

            switch (iErrorCode) {
                case 1001:
                case 1003:
                case 1004:
                case 1006:
                case 1100:
                case 1101:
                    bRet = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.v(TAG, "isTokenClassifiedError, bad errorCode = " + errorCode);
        }

        return bRet;
    }
}
