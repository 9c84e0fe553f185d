/*
 * Requests the account's order list over the network and reports either the parsed getOrderList or
 * an error to a GetOrderListListener. startGetOrderList builds the request through
 * GetPaymentStatusHandler's shared generator and request queue, tags it with this object's
 * toString(), and enqueues it. On a token-classified error it logs in through LoginAccountHandler
 * and, if the login succeeds, calls startGetOrderList again with the same listener.
 * stopGetOrderList raises mStopped, cancels the tagged request and stops any login in progress;
 * each callback checks the flag first.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getOrderList;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderListOnlyParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class GetOrderListHandler {
    private boolean mStopped;
    private static final String TAG = LogUtil.customTagPrefix + ":GetOrderListHandler";
    private Context mContext;
    private LoginAccountHandler mLoginAccountHandler;
    private GetOrderListListener mListener;

    public GetOrderListHandler(Context context) {
        mContext = context;
    }

    /**
     * A null listener makes this a no-op. Each call resets mStopped, so a handler that was stopped
     * can be started again.
     */
    public void startGetOrderList(GetOrderListListener listener) {

        if (listener == null) {
            return;
        }

        mStopped = false;

        mListener = listener;

        try {
            XXXRequestGenerator mXXXRequestGenerator = GetPaymentStatusHandler
                    .getXXXRequestGenerator(mContext);
            NetworkRequestManager mNetworkRequestManager = GetPaymentStatusHandler
                    .getNetworkRequestManager(mContext);
            getOrderListOnlyParameterGen mOrderParam = new getOrderListOnlyParameterGen(null, null);
            GsonRequestfor263<getOrderList> gsonRequestgetOrderList = mXXXRequestGenerator
                    .makeGetOrderListRequest(new Response.Listener<getOrderList>() {
                        @Override
                        public void onResponse(
                                getOrderList mResource) {
                            // Checked before logging so that a response arriving after a stop
                            // produces no output and no callback.
                            if (isStopped()) {
                                return;
                            }
                            LogUtil.d(TAG, "getOrderList onResponse "
                                    + mResource.toString());
                            mListener.onSuccess(mResource);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(
                                NetworkError error) {
                            if (isStopped()) {
                                return;
                            }

                            Log.v(TAG, "getOrderList error: " + error.getMessage());

                            // GetPaymentStatusHandler decides from the error message text whether
                            // the failure is token-related.
                            if (GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
                                Log.v(TAG, "token error, relogin account");

                                // Stored in the field so that stopGetOrderList can stop the login
                                // in progress.
                                mLoginAccountHandler = new LoginAccountHandler(mContext);
                                mLoginAccountHandler.startLoginAccount(new LoginAccountHandler.LoginAccountListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (isStopped()) {
                                            return;
                                        }

                                        // Rebuilds and re-queues the whole request with the same
                                        // listener. Each later token error starts another login,
                                        // so nothing limits the number of retries.
                                        startGetOrderList(mListener);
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
                    }, mOrderParam);
            // The tag lets stopGetOrderList cancel this request through cancelAll.
            gsonRequestgetOrderList.setTag(this.toString());
            mNetworkRequestManager.getRequestQueue().add(gsonRequestgetOrderList);

        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "GetOrderList, exception = " + e.getMessage());
            // Failures while building or queuing the request are reported synchronously through
            // the listener's onFailure.
            mListener.onFailure(e);
        }
    }

    private boolean isStopped() {
        return mStopped;
    }

    public void stopGetOrderList() {
        Log.v(TAG, "stopGetOrderList");
        mStopped = true;
        // Setting mStopped before cancelling means any callback that still arrives returns early.
        GetPaymentStatusHandler.getNetworkRequestManager(mContext).getRequestQueue().cancelAll(this.toString());

        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }
    }

    public interface GetOrderListListener {
        void onSuccess(getOrderList orderList);
        void onFailure(Exception error);
    }
}
