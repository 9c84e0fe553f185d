/*
 * Fetches the advertisement list for the device model and keeps only entries with status "RLS" and
 * position "SLD", which it stores in the local Advertise table sorted by display order. The
 * request sends the advertise version held in the shared ParameterGen. That version is cleared
 * first when the table is empty. It is replaced by each response's version, and it is cleared
 * again when saving or the request fails, so the next call does not send a version whose data was
 * never stored. The result goes to a RetrieveAllAdvertiseListener. stopRetrieveAllAdvertise
 * cancels the tagged request and silences its callbacks, and getBannerDataFromDB and
 * getTopBannerCount read the stored rows.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.Advertise;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.retrieveAllAdvertise;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support.SupportParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RetrieveAllAdvertiseHandler {
    private Context mContext;
    private RetrieveAllAdvertiseListener mListener;
    /**
     * Cleared by each start and set by stopRetrieveAllAdvertise; the success and error callbacks
     * do nothing while it is true.
     */
    private boolean mStopped;
    private static final String TAG = LogUtil.customTagPrefix + ":RAllAdvertiseHandler";

    public RetrieveAllAdvertiseHandler(Context context) {
        mContext = context;
    }

    public void startRetrieveAllAdvertise(final RetrieveAllAdvertiseListener listener) {
        if (listener == null) {
            return;
        }

        mListener = listener;
        mStopped = false;
        try {
            final ParameterGen parameterGen =
                    ParameterGen.getParameterGen(mContext);
            // With no stored banners, the saved version is cleared before it is read, so the
            // request goes out with an empty version and not with one describing rows the table no
            // longer holds.
            if (0 == getTopBannerCount()) {
                parameterGen.setAdvertiseVersion("");
            }

            XXXRequestGenerator requestGenerator =
                    GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager networkRequestManager =
                    GetPaymentStatusHandler.getNetworkRequestManager(mContext);

            // start version.
            String mVersion = parameterGen.getAdvertiseVersion();

            // The device model string and the current advertise version are the only request
            // parameters.
            SupportParameterGen parameter =
                    new SupportParameterGen(Build.MODEL, mVersion);
            GsonRequestfor263<retrieveAllAdvertise> mRetrieveAllAdvertiseRequest =
                    requestGenerator.makeRetrieveAllAdvertiseRequest(
                            new Response.Listener<retrieveAllAdvertise>() {

                                @Override
                                public void onResponse(retrieveAllAdvertise response) {
                                    // This logs before the stop check, so it also appears for
                                    // responses that arrive after stopRetrieveAllAdvertise.
                                    Log.d(TAG, "onResponse " + response.toString());
                                    if (!isStopped()) {
                                        List<Advertise> listBanner = new ArrayList<Advertise>();
                                        List<Advertise> listss = response.getAdvertiseList();

                                        // A null or empty list skips filtering, saving and the
                                        // version update, yet onSuccess(true) below is still
                                        // called.
                                        if (listss != null && listss.size() != 0) {
                                            for (final Advertise ad : listss) {
                                                // Both status and position must match exactly. If no
                                                // entry matches, listBanner stays empty and
                                                // saveBannerDataToDB removes the stored banners.
                                                if ("RLS".equals(ad.getStatus())
                                                        && "SLD".equals(ad.getPosition())) {
                                                    listBanner.add(ad);
                                                }
                                            }
                                            // The version is saved before the data; if saving
                                            // throws, the catch below clears it again.
                                            parameterGen
                                                    .setAdvertiseVersion(response.getVersion());

                                            // saveBannerDataToDB wraps database errors in
                                            // RuntimeException. Catching it here clears the
                                            // version, reports onFailure and returns before
                                            // onSuccess.
                                            try {
                                                saveBannerDataToDB(listBanner);
                                            } catch (RuntimeException e) {
                                                Log.e(TAG, "saveBannerDataToDB, error = " + e.getMessage());
                                                parameterGen.setAdvertiseVersion("");
                                                listener.onFailure(e);
                                                return;
                                            }
                                        }
                                        // The flag is always true, whether the stored banners
                                        // changed or not.
                                        listener.onSuccess(true);
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(NetworkError error) {
                                    Log.v(TAG, "error " + error.getMessage());
                                    if (!isStopped()) {
                                        // Clearing the version on a network error makes the next
                                        // request go out with an empty version.
                                        parameterGen.setAdvertiseVersion("");
                                        listener.onFailure(error);

                                    }
                                }
                            }, parameter, mContext);
            // The same toString value is passed to cancelAll by stopRetrieveAllAdvertise, so only
            // this handler's request is cancelled.
            mRetrieveAllAdvertiseRequest.setTag(this.toString());

            networkRequestManager.getRequestQueue().add(mRetrieveAllAdvertiseRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "startRetrieveAllAdvertise, error = " + e.getMessage());
            // Covers failures while building or queueing the request; they are reported on the
            // calling thread.
            listener.onFailure(e);
        }
    }

    /**
     * Package-private, so only code in this package can implement it.
     */
    interface RetrieveAllAdvertiseListener {
        void onSuccess(boolean newAdded);

        void onFailure(Exception exception);
    }

    private boolean isStopped() {
        return mStopped;
    }

    public void stopRetrieveAllAdvertise() {
        Log.v(TAG, "stopRetrieveAllAdvertise");
        mStopped = true;
        GetPaymentStatusHandler.getNetworkRequestManager(mContext).getRequestQueue()
                .cancelAll(this.toString());
    }

    /**
     * Counts every stored Advertise row. A DbException returns 0, and startRetrieveAllAdvertise
     * then clears the saved version.
     */
    public long getTopBannerCount() {

        long ret = 0;
        DbManager db = XutilDBEnv.getDb();
        try {
            ret = db.selector(Advertise.class).count();
        } catch (DbException e) {
            e.printStackTrace();
            return ret;
        }
        LogUtil.d(TAG, "getTopBannerCount is : " + ret);
        return ret;

    }

    /**
     * Returns every stored Advertise row unsorted by this method; a DbException leaves the result
     * null.
     */
    public List<Advertise> getBannerDataFromDB() {

        DbManager db = XutilDBEnv.getDb();
        List<Advertise> list = null;
        try {
            list = db.selector(Advertise.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sorts the list in place by ascending getOrder, then replaces the stored rows with it. An
     * empty list removes the stored rows; a null list leaves the database as it is.
     */
    private void saveBannerDataToDB(List<Advertise> list) {
        Advertise advertise = null;

        DbManager db = XutilDBEnv.getDb();

        if ((list != null) && (list.size() > 0)) {
            int t = 0;
            // bubble sort by display order
            for (int i = 0; i < (list.size() - 1); i++) {
                for (int j = 0; j < (list.size() - 1 - i); j++) {
                    // Adjacent entries swap only when the left order is strictly greater, so ties
                    // keep their order from the response. Example: orders 3, 1, 2 become 1, 3, 2
                    // and then 1, 2, 3 in the first pass; the second pass swaps nothing.
                    t = Integer.valueOf(list.get(j).getOrder());
                    if (t > Integer.valueOf(list.get(j + 1).getOrder())) {
                        advertise = list.get(j + 1);
                        list.set(j + 1, list.get(j));
                        list.set(j, advertise);
                    }
                }
            }

            try {
                // The DbException is rethrown as a RuntimeException so the catch in onResponse can
                // clear the version and report the failure.
                db.saveBindingIdDeleteOldandCreateNew(list);
            } catch (DbException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } else if (list != null) {
            try {
                db.deleteAll(Advertise.class);
            } catch (DbException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

    }

}
