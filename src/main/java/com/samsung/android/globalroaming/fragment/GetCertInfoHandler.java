/*
 * Reads the soft-SIM device root certificate and service certificate on a background
 * HandlerThread, Base64-encodes them, and hands them to a listener on the thread that started the
 * request. startGetCertInfoHandler posts one MSG_GETCERT to GetCertHandler. GetCertHandler fetches
 * the certificates through the application's SoftsimAdapter and posts MSG_CERTINFO to MainHandler,
 * with both strings in a Bundle. MainHandler reports failure if either string is empty, and
 * success otherwise. stopGetCertInfo raises the volatile mStopped flag and drops the handlers, so
 * later results are discarded by the isStopped checks.
 */
package com.samsung.android.globalroaming.fragment;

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
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.softsim.adapter.SoftsimAdapter;
import com.samsung.android.softsim.common.domain.SoftsimCerts;
import com.samsung.android.softsim.utils.Utils;

public class GetCertInfoHandler {
    /**
     * Volatile because the caller's thread writes it in start and stop, while the worker thread
     * reads it in GetCertHandler.
     */
    private volatile boolean mStopped;
    private static final String TAG = LogUtil.customTagPrefix + ":GetCertInfoHandler";
    private Context mContext;
    private HandlerThread mGetCertHandlerThread;
    private GetCertHandler mGetCertHandler;
    /**
     * Volatile because the worker thread reads it in sendResult while stopGetCertInfo may set it
     * to null on another thread.
     */
    private volatile MainHandler mMainHandler;
    private GetCertInfoListener mListener;

    private static final int MSG_GETCERT = 1000;
    private static final int MSG_CERTINFO = 1001;
    private static final String EXTRA_DRCert = "drcert";
    private static final String EXTRA_SCERT = "scert";

    /**
     * Built with the default constructor, so it runs on the looper of whichever thread called
     * startGetCertInfoHandler, and listener callbacks arrive there.
     */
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

                    // A failed certificate read sends two nulls, and an empty Base64 result is
                    // also caught here. For example, if SC is null, both strings are null and the
                    // listener gets onFailure("null CertInfo").
                    if (TextUtils.isEmpty(DRCert) || TextUtils.isEmpty(SCert)) {
                        mListener.onFailure(new Exception("null CertInfo"));
                        return;
                    }

                    mListener.onSuccess(DRCert, SCert);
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

                    // Runs on the worker thread, so the certificate call does not block the
                    // caller's looper.
                    SoftsimAdapter softsimAdapter = ((MainApplication) XutilDBEnv.app).getSoftsimAdapter();
                    SoftsimCerts SC = softsimAdapter.acquireSoftsimCertificates();
                    // Null certificates still produce a MSG_CERTINFO message, so the listener
                    // always gets an onFailure callback rather than no answer.
                    if (SC == null) {
                        Log.v(TAG, "failed to get SC");
                        sendResult(null, null);
                    } else {
                        byte[] deviceRootCert = SC.getDeviceRootCert();
                        Log.d(TAG, "deviceRootCert: " + Utils.bytesToHex(deviceRootCert, 31));
                        // NO_WRAP keeps the encoded certificate on a single line with no line
                        // breaks.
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
            // Copying the volatile field means the null check and the send use the same reference,
            // even if stopGetCertInfo clears the field in between. After a stop, the result is
            // dropped silently.
            MainHandler mainHandler = mMainHandler;
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        }
    }

    public GetCertInfoHandler(Context context) {
        mContext = context;
    }

    /**
     * A null listener makes this a no-op. The caller's thread must have a Looper, because
     * MainHandler binds to it.
     */
    public void startGetCertInfoHandler(GetCertInfoListener listener) {

        if (listener == null) {
            return;
        }

        mStopped = false;

        mListener = listener;

        // Each start quits any earlier thread, then creates a new thread and new handlers and
        // overwrites the fields that held any earlier ones.
        if (mGetCertHandlerThread != null) {
            mGetCertHandlerThread.quitSafely();
        }
        mGetCertHandlerThread = new HandlerThread("GetCertInfoHandlerThread");
        mGetCertHandlerThread.start();
        mGetCertHandler = new GetCertHandler(mGetCertHandlerThread.getLooper());
        mMainHandler = new MainHandler();

        Message getCertMsg = Message.obtain();
        getCertMsg.what = MSG_GETCERT;
        mGetCertHandler.sendMessage(getCertMsg);
    }

    public void stopGetCertInfo() {
        Log.v(TAG, "stopGetCertInfo");

        mStopped = true;
        // Cancels any queued network requests tagged with this object's toString().
        GetPaymentStatusHandler.getNetworkRequestManager(mContext).getRequestQueue().cancelAll(this.toString());
        // Messages already queued may still be handled, but isStopped() makes them return before
        // touching the listener.
        mGetCertHandler = null;
        mMainHandler = null;
        if (mGetCertHandlerThread != null) {
            // quitSafely lets messages that are already due finish before the looper ends. A
            // certificate read in progress still completes, but its result is dropped.
            mGetCertHandlerThread.quitSafely();
            mGetCertHandlerThread = null;
        }
    }

    private boolean isStopped() {
        return mStopped;
    }

    interface GetCertInfoListener {
        void onSuccess(String DRCert, String SCert);
        void onFailure(Exception error);
    }
}
