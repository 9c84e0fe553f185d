/*
 * Obtains an IMSI profile for one order through a chain of asynchronous steps and reports the
 * result to a GetImsiProfileListener. startGetImsiProfile reads the soft-SIM certificates on a
 * background HandlerThread. MainHandler then passes them to getImsiProfile on the starting thread.
 * getImsiProfile fetches a nonce through GetRandomHandler for the order's product, and
 * sendGetImsiProfileRequest queues a network request carrying the order id, both certificates and
 * the nonce. On a token-classified error it logs in through LoginAccountHandler and, if the login
 * succeeds, resends the same request. stopGetImsiProfile raises mStopped, cancels the tagged
 * request and stops the helper handlers; each callback checks the flag before acting.
 */
package com.samsung.android.globalroaming.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getImsiProfileNonce;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getImsiProfileNonceParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.softsim.adapter.SoftsimAdapter;
import com.samsung.android.softsim.common.domain.SoftsimCerts;
import com.samsung.android.softsim.utils.Utils;

public class GetImsiProfileHandler {

    /**
     * Volatile because it is written on the caller's thread and read on the worker thread in
     * GetCertHandler.
     */
    private volatile boolean mStopped;
    private static final String TAG = LogUtil.customTagPrefix + ":GetImsiProfileHandler";
    private Context mContext;
    private HandlerThread mGetCertHandlerThread;
    private LoginAccountHandler mLoginAccountHandler;
    private GetRandomHandler mGetRandomHandler;
    private GetCertHandler mGetCertHandler;
    private volatile MainHandler mMainHandler;
    private GetImsiProfileListener mListener;
    /**
     * Identifies the order whose product id drives the nonce fetch and which is sent in the IMSI
     * profile request.
     */
    private String mOrderId;

    private static final int MSG_GETCERT = 1000;
    private static final int MSG_CERTINFO = 1001;
    private static final String EXTRA_DRCert = "drcert";
    private static final String EXTRA_SCERT = "scert";

    class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isStopped()) {
                return;
            }

            switch (msg.what) {
                case MSG_CERTINFO:
                    String DRCert = msg.getData().getString(EXTRA_DRCert);
                    String SCert = msg.getData().getString(EXTRA_SCERT);

                    // This handler does not check for empty certificates here; getImsiProfile
                    // turns empty or null certificates into a failure.
                    getImsiProfile(DRCert, SCert);
                    break;
            }
        }
    }

    class GetCertHandler extends Handler {
        public GetCertHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (isStopped()) {
                return;
            }

            switch (msg.what) {
                case MSG_GETCERT:
                    String DRCert;
                    String SCert;

                    SoftsimAdapter softsimAdapter = ((MainApplication) XutilDBEnv.app).getSoftsimAdapter();
                    SoftsimCerts SC = softsimAdapter.acquireSoftsimCertificates();
                    // Null certificates reach getImsiProfile as nulls, which reports "empty cert
                    // info" to the listener.
                    if (SC == null) {
                        Log.v(TAG, "failed to get SC");
                        sendResult(null, null);
                    } else {
                        byte[] deviceRootCert = SC.getDeviceRootCert();
                        Log.d(TAG, "deviceRootCert: " + Utils.bytesToHex(deviceRootCert, 31));
                        DRCert = Base64.encodeToString(deviceRootCert, Base64.NO_WRAP);
                        Log.d(TAG, "DRCertOrigin: " + DRCert);

                        byte[] serviceCert = SC.getServiceCert();
                        Log.d(TAG, "serviceCert : " + Utils.bytesToHex(serviceCert, 31));
                        SCert = Base64.encodeToString(serviceCert, Base64.NO_WRAP);
                        Log.d(TAG, "SCertOrigin: " + SCert);
                        sendResult(DRCert, SCert);
                    }
                    break;
            }
        }

        private void sendResult(String DRCert, String SCert) {
            Message msg = Message.obtain();
            msg.what = MSG_CERTINFO;
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_DRCert, DRCert);
            bundle.putString(EXTRA_SCERT, SCert);
            msg.setData(bundle);
            // the main handler is cleared once the request has been stopped
            MainHandler mainHandler = mMainHandler;
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        }
    }

    public GetImsiProfileHandler(Context context, String orderId) {
        mContext = context;
        mOrderId = orderId;
    }

    /**
     * A null listener makes this a no-op. The caller's thread must have a Looper, because
     * MainHandler binds to it and later drives the nonce and network steps.
     */
    public void startGetImsiProfile(GetImsiProfileListener listener) {
        if (listener == null) {
            return;
        }

        mListener = listener;

        mStopped = false;

        // A new thread is created on each call; stopGetImsiProfile quits it with quitSafely.
        mGetCertHandlerThread = new HandlerThread("GetCertHandlerThread");
        mGetCertHandlerThread.start();
        mGetCertHandler = new GetCertHandler(mGetCertHandlerThread.getLooper());
        mMainHandler = new MainHandler();
        Message getCertMsg = Message.obtain();
        getCertMsg.what = MSG_GETCERT;
        mGetCertHandler.sendMessage(getCertMsg);
    }

    private boolean isStopped() {
        return mStopped;
    }

    public void stopGetImsiProfile() {
        Log.v(TAG, "stopGetImsiProfile");

        mStopped = true;

        // Uses the same tag that sendGetImsiProfileRequest sets on its request, so the pending
        // IMSI profile request is cancelled.
        GetPaymentStatusHandler.getNetworkRequestManager(mContext).getRequestQueue().cancelAll(this.toString());

        // This exists only if a token error started a re-login. Stopping it keeps its callback
        // from retrying the request.
        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }

        if (mGetRandomHandler != null) {
            mGetRandomHandler.stopGetRandom();
            mGetRandomHandler = null;
        }

        mGetCertHandler = null;
        mMainHandler = null;

        if (mGetCertHandlerThread != null) {
            mGetCertHandlerThread.quitSafely();
            mGetCertHandlerThread = null;
        }
    }

    private void getImsiProfile(String DRCert, String SCert) {
        // Covers the case where the certificate read failed and sent nulls, as well as empty
        // Base64 strings.
        if (TextUtils.isEmpty(DRCert) || TextUtils.isEmpty(SCert)) {
            Log.v(TAG, "emty cert info");
            mListener.onFailure(new Exception("empty cert info"));
            return;
        }

        // Stops any earlier nonce fetch before the field is replaced, so only the newest fetch can
        // continue the chain.
        if (mGetRandomHandler != null) {
            mGetRandomHandler.stopGetRandom();
        }

        Order order = OrderUtil.getInstance(mContext).getOrder(mOrderId);
        mGetRandomHandler = new GetRandomHandler(mContext, order.getProductId());

        mGetRandomHandler.startGetRandom(new GetRandomHandler.GetRandomListener() {
            @Override
            public void onSuccess(String nonce) {
                Log.v(TAG, "getrandom success, nonce = " + nonce);

                // The nonce may arrive after a stop; in that case the network request is never
                // sent.
                if (isStopped()) {
                    return;
                }
                sendGetImsiProfileRequest(DRCert, SCert, nonce);
            }

            @Override
            public void onFailure(Exception error) {
                Log.v(TAG, "getrandom failed, error = " + error.getMessage());

                if (isStopped()) {
                    return;
                }
                mListener.onFailure(error);
            }
        });
    }

    /**
     * The final parameters are captured by the anonymous listeners, so a retry after re-login
     * reuses the same certificates and nonce.
     */
    private void sendGetImsiProfileRequest(final String DRCert, final String SCert, final String nonce) {
        try {
            XXXRequestGenerator mXXXRequestGenerator = GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager mNetworkRequestManager = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            getImsiProfileNonceParameterGen iMSIResourceParam_ = new getImsiProfileNonceParameterGen(mOrderId, DRCert, SCert, nonce);
            GsonRequestfor263<getImsiProfileNonce> gsonRequestgetImsiProfileNonce = mXXXRequestGenerator.makeGetImsiProfileNonceRequest(
                    new Response.Listener<getImsiProfileNonce>() {
                        @Override
                        public void onResponse(getImsiProfileNonce iMSIResourceResponse_) {
                            Log.d(TAG, "getImsiProfileNonce onResponse, imsiResource received= " + !TextUtils.isEmpty(iMSIResourceResponse_.getmIMSIResource()));
                            if (isStopped()) {
                                return;
                            }
                            // The listener receives the response key as its first argument and the
                            // IMSI resource as its second.
                            mListener.onSuccess(iMSIResourceResponse_.getKey(), iMSIResourceResponse_.getmIMSIResource());
                        }
                    }, new Response.ErrorListener() {
                        @SuppressLint("LongLogTag")
                        @Override
                        public void onErrorResponse(NetworkError error) {
                            Log.e(TAG, "getImsiProfileNonce, error = " + error.getMessage());

                            if (isStopped()) {
                                return;
                            }

                            // GetPaymentStatusHandler decides from the error message text whether
                            // the failure is token-related.
                            if (GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
                                Log.v(TAG, "token error, relogin account");

                                // Stored in the field so that stopGetImsiProfile can stop the
                                // login in progress.
                                mLoginAccountHandler = new LoginAccountHandler(mContext);
                                mLoginAccountHandler.startLoginAccount(new LoginAccountHandler.LoginAccountListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (isStopped()) {
                                            return;
                                        }

                                        // Resends with the same nonce rather than fetching a new
                                        // one. Each later token error starts another login, so
                                        // nothing limits the number of retries.
                                        sendGetImsiProfileRequest(DRCert, SCert, nonce);
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        if (isStopped()) {
                                            return;
                                        }

                                        mListener.onFailure(e);
                                    }
                                });
                            } else {
                                mListener.onFailure(error);
                            }

                        }
                    }, iMSIResourceParam_);
            // The tag lets stopGetImsiProfile cancel this request through cancelAll.
            gsonRequestgetImsiProfileNonce.setTag(this.toString());
            mNetworkRequestManager.getRequestQueue().add(gsonRequestgetImsiProfileNonce);

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "sendGetImsiProfileRequest " + e.getMessage());
            mListener.onFailure(e);
        }
    }

    public interface GetImsiProfileListener {
        void onSuccess(String imsiProfileNonce, String mIMSIResource);
        void onFailure(Exception error);
    }
}
