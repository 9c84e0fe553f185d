/*
 * Fetches a random value for one product id from the server and hands it to a listener, following
 * the same request, relogin-and-retry and stop pattern as GetPaymentStatusHandler. The request
 * generator, the request queue and the token error test all come from that class's static helpers.
 * startGetRandom queues one request tagged with this handler's toString(), and the callbacks
 * ignore results once stopGetRandom has set the stopped flag. A token error starts a login, and if
 * it succeeds startGetRandom runs again with the same listener.
 */
package com.samsung.android.globalroaming.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getRandom;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getRandomParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class GetRandomHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":GetRandomHandler";

    private Context mContext;
    private String mProductId;
    private GetRandomListener mListener;
    private boolean mStopped;
    private LoginAccountHandler mLoginAccountHandler;

    /**
     * Package-private, so only code in this package can name this type and so pass a listener to
     * startGetRandom.
     */
    interface GetRandomListener {
        void onSuccess(String randomNum);
        void onFailure(Exception e);
    }

    public GetRandomHandler(Context context, String productId) {
        mContext = context;
        mProductId = productId;
    }

    public void startGetRandom(final GetRandomListener listener) {
        // With a null listener the method returns without queuing anything.
        if (listener == null) return;

        // Reset so that results arrive again after an earlier stop, or when this method is called
        // back after a successful relogin.
        mStopped = false;
        mListener = listener;

        try {
            XXXRequestGenerator xxxRequestGenerator =
                    GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager requestManager =
                    GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            getRandomParameterGen randomParameterGen =
                    new getRandomParameterGen(mProductId);
            // The parameter object built from the product id is passed last, and the two callbacks
            // decide what the listener sees.
            GsonRequestfor263<getRandom> gsonRequest = xxxRequestGenerator.
                    makeGetRandomRequest(new Response.Listener<getRandom>() {
                        @Override
                        public void onResponse(getRandom response) {
                            Log.d(TAG, "onResponse" + response.toString());
                            if (!isStopped()) {
                                // Only the random field of the response is passed on.
                                listener.onSuccess(response.getRandom());
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Silences lint's warning about long log tags for the Log calls in this
                        // method.
                        @SuppressLint("LongLogTag")
                        @Override
                        public void onErrorResponse(NetworkError error) {
                            Log.e(TAG, "error happend! " + error.getMessage());
                            if (!isStopped()) {
                                // Only a message that parses to one of the token codes leads to
                                // relogin; any other message, including one that is not a number,
                                // is reported as the NetworkError itself.
                                if (GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
                                    Log.v(TAG, "token error, relogin account");
                                    mLoginAccountHandler = new LoginAccountHandler(mContext);
                                    mLoginAccountHandler.startLoginAccount(
                                            new LoginAccountHandler.LoginAccountListener() {
                                                @Override
                                                public void onSuccess() {
                                                    if (!isStopped()) {
                                                        // A full restart: a new parameter object and a new
                                                        // request are built and queued under the same tag.
                                                        startGetRandom(listener);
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
                    }, randomParameterGen);
            // stopGetRandom passes this tag to cancelAll, so the requests queued by this instance
            // can be withdrawn.
            gsonRequest.setTag(toString());
            requestManager.getRequestQueue().add(gsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "exception " + e.getMessage());
            listener.onFailure(e);
        }
    }

    private boolean isStopped() {
        return mStopped;
    }

    /**
     * The flag is set first so late callbacks are dropped, then tagged requests are cancelled and
     * any relogin in progress is stopped; the login handler reference is left in place.
     */
    public void stopGetRandom() {
        Log.v(TAG, "stopGetRandom");
        mStopped = true;
        GetPaymentStatusHandler.getNetworkRequestManager(mContext).getRequestQueue()
                .cancelAll(toString());
        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
        }
    }
}
