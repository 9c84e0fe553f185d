/*
 * Asks the server whether one product is available, by queueing a check request built from the
 * product id, and reports the answer through a CheckAvailableListener. startCheckAvailable first
 * asks OrderUtil whether the network is ready and fails at once if it is not. Otherwise the
 * request is tagged with this object's string form, so stopCheckAvailable can cancel it from the
 * shared queue. A stopped flag, set by stopCheckAvailable and cleared at each start, makes both
 * callbacks ignore results that arrive later. An error whose message is "1005" also posts a
 * ShowTimeAnomalyEvent and shows a long toast before the failure is reported.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragmentevent.ShowTimeAnomalyEvent;
import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.CheckAvailable;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product.CheckAvailableParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderUtil;

import de.greenrobot.event.EventBus;

public class CheckAvailableHandler {

    private static final String TAG = LogUtil.customTagPrefix + ":" + CheckAvailableHandler.class.getSimpleName();

    private Context mContext;
    private String mProductId;
    private boolean mStopped;
    private CheckAvailableListener mListener;

    public CheckAvailableHandler(Context context, String productId) {
        mContext = context;
        mProductId = productId;
    }

    public void startCheckAvailable(CheckAvailableListener listener) {
        // A null listener makes the call a no-op.
        if (listener == null) {
            return;
        }
        mStopped = false;
        mListener = listener;
        OrderUtil orderUtil =  OrderUtil.getInstance(mContext);
        // The network check comes before any request is built, so with no network the listener
        // gets a plain Exception with message "no network" and nothing is queued.
        if(!orderUtil.networkIsReady()){
            listener.onFailure(new Exception("no network"));
            return;
        }
        try {
            XXXRequestGenerator xxx = GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager mrm = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            CheckAvailableParameterGen parameter = new CheckAvailableParameterGen(mProductId);
            GsonRequestfor263<CheckAvailable> request = xxx.
                    makeCheckAvailableRequest(new Response.Listener<CheckAvailable>() {
                                                  @Override
                                                  public void onResponse(CheckAvailable response) {
                                                      // Logged even when stopped; only delivery to the
                                                      // listener depends on the flag.
                                                      Log.d(TAG, ":CheckAvailable onResponse");
                                                      if (!isStopped()) {
                                                          // Uses the listener passed to this call, captured by
                                                          // the anonymous class, not the mListener field.
                                                          listener.onSuccess(response);
                                                      }
                                                  }
                                              },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(NetworkError error) {
                                    Log.v(TAG, "error " + error.getMessage());
                                    if (!isStopped()) {
                                        // The isEmpty check keeps equalsIgnoreCase from running on
                                        // a null message; the comparison is on text, so "1005"
                                        // must be the whole message.
                                        if(!TextUtils.isEmpty(error.getMessage()) && error.getMessage().equalsIgnoreCase("1005")) {
                                            //anomaly
                                            EventBus.getDefault().post(new ShowTimeAnomalyEvent(0));
                                            Toast.makeText(mContext, mContext.getString(R.string.invalid_time_to_request), Toast.LENGTH_LONG).show();
                                        }
                                        // Reached for every error while not stopped, the 1005 case
                                        // included, so the event and toast come in addition to
                                        // onFailure.
                                        listener.onFailure(error);
                                    }
                                }
                            },
                            parameter);
            // stopCheckAvailable cancels by this same tag.
            request.setTag(this.toString());
            mrm.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "exception " + e.getMessage());
            // Exceptions while building or queueing the request are reported synchronously, before
            // the method returns.
            listener.onFailure(e);
        }
    }

    private boolean isStopped() {
        return mStopped;
    }

    public void stopCheckAvailable() {
        Log.v(TAG, "stopCheckAvailable");
        mStopped = true;
        NetworkRequestManager mrm = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
        // Removes every queued request carrying this handler's tag; requests tagged by other
        // handler objects stay queued.
        mrm.getRequestQueue().cancelAll(this.toString());
    }

    interface CheckAvailableListener {
        void onSuccess(CheckAvailable response);

        void onFailure(Exception e);
    }
}
