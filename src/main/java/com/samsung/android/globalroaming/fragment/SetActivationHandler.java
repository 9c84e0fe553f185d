/*
 * Sends a set-activation network request built from an order id, receipt and signature, and
 * reports the parsed response or a failure to one listener. If GetPaymentStatusHandler classifies
 * the error as a token error, the handler logs in again through LoginAccountHandler and, once that
 * succeeds, restarts the whole request with the same listener. stopSetActivation sets a flag that
 * every later callback checks, cancels queued requests carrying this object's tag and stops any
 * login in progress. startSetActivation clears that flag, so the handler can be started again
 * after a stop.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Network.setActivation;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Network.initAndSetActivationParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class SetActivationHandler {
    private final static String TAG = LogUtil.customTagPrefix + ":SetActivationHandler";

    /**
     * These inputs are fixed at construction and reused unchanged by every resend after a
     * re-login.
     */
    private String mOrderId;
    private String mReceit;
    private String mSignature;
    private Context mContext;
    /**
     * Replaced on each start. A resend after re-login passes this same listener back in.
     */
    private SetActivationListener mListener;

    /**
     * Every response, error and login callback checks this before reaching the listener, so
     * results that arrive after stopSetActivation are dropped.
     */
    private boolean mStopped;

    /**
     * Kept only so stopSetActivation can stop a login that is in progress. A new one replaces it
     * on each token error.
     */
    private LoginAccountHandler mLoginAccountHandler;

    public SetActivationHandler(Context context, String orderId, String receit, String signature) {
        mContext = context;
        mOrderId = orderId;
        mReceit = receit;
        mSignature = signature;
    }

    /**
     * A null listener returns without sending anything. Each call resets the stopped flag and
     * queues a fresh request, and any exception while building or queueing it goes once to
     * onFailure.
     */
    public void startSetActivation(SetActivationListener listener) {
        if (listener == null) {
            return;
        }

        mStopped = false;

        mListener = listener;

        try {
            XXXRequestGenerator mXXXRequestGenerator = GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager mQueue = GetPaymentStatusHandler.getNetworkRequestManager(mContext);

            //set activation interface
            initAndSetActivationParameterGen mActivationParam = new initAndSetActivationParameterGen(
                    mOrderId,
                    mReceit,
                    mSignature);

            GsonRequestfor263<setActivation> request_263 = mXXXRequestGenerator.makeSetActivationRequest(
                    new Response.Listener<setActivation>() {

                        @Override
                        public void onResponse(setActivation response) {
                            if (!isStopped()) {
                                LogUtil.d(TAG, "setActivation, onResponse" + response.toString());
                                mListener.onSuccess(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(NetworkError error) {
                            if (!isStopped()) {
                                Log.v(TAG, "setActivation error: " + error.getMessage());
                                // Only token-classified errors lead to a re-login; any other error
                                // goes straight to onFailure. If the token error repeats after a
                                // login, another login and resend follow.
                                if (GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
                                    Log.v(TAG, "token error, relogin account");
                                    /**
                                     * login account and try to set activation again if the original error caused by
                                     * token expired.
                                     */
                                    mLoginAccountHandler = new LoginAccountHandler(mContext);
                                    mLoginAccountHandler.startLoginAccount(new LoginAccountHandler.LoginAccountListener() {
                                        @Override
                                        public void onSuccess() {
                                            if (!isStopped()) {
                                                // This restarts from scratch, which also resets
                                                // mStopped to false. The isStopped check just before
                                                // it keeps a stop made during login from being
                                                // undone.
                                                startSetActivation(mListener);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            if (!isStopped()) {
                                                mListener.onFailure(e);
                                            }
                                        }
                                    });

                                }
                                else {
                                    mListener.onFailure(error);
                                }
                            }
                        }
                    },
                    mActivationParam);

            // Every request from this instance, resends included, carries the same tag, so
            // stopSetActivation can cancel all of them by tag.
            request_263.setTag(this.toString());
            mQueue.getRequestQueue().add(request_263);

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "SetActivation, exception = " + e.getMessage());

            // The listener is non-null here because a null listener returned before the try.
            mListener.onFailure(e);
        }
    }

    public String getOrderId() {
        return mOrderId;
    }

    private boolean isStopped() {
        return mStopped;
    }

    /**
     * The flag is set first so callbacks already in flight are ignored. Then queued requests with
     * this tag are cancelled, and any login handler is stopped and released.
     */
    public void stopSetActivation() {
        Log.v(TAG, "stopSetActivation");
        mStopped = true;

        NetworkRequestManager mQueue = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
        mQueue.getRequestQueue().cancelAll(this.toString());
        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }
    }

    /**
     * Receives the outcome of a start: onSuccess with the parsed response, or onFailure with a
     * network error, a login failure or an exception raised while building the request.
     */
    interface SetActivationListener {
        void onSuccess(setActivation response);

        void onFailure(Exception e);
    }

}
