/*
 * Asks the server for open-screen advertisements for the device model, sending the
 * screen-advertise version from the shared ParameterGen and saving each response's version. If the
 * returned list has at least one entry with status "RLS" and position "SCN", the whole list goes
 * to OpenScreenAdvertiseListener, is written to the database and has its images requested through
 * an ImageLoader. Otherwise the stored OpenScreenAdvertise rows are deleted. mPreviousVersion
 * holds the version sent with the request, so the saved version can be put back when a database
 * write or delete fails. BitmapCache is the in-memory cache given to each ImageLoader.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;
import android.widget.ImageView;

import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.OpenScreenAdvertise;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.RetrieveScreenAdvertise;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support.SupportParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ImageLoader;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Network;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.RequestQueue;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

import java.util.List;

public class RetrieveOpenScreenHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":RetrieveOpenScreenHandler";
    private Context mContext;
    private boolean mStopped;
    /**
     * Set at each start to the version being sent; the database error paths write it back into
     * ParameterGen.
     */
    private String mPreviousVersion;

    public RetrieveOpenScreenHandler(Context mContext) {
        this.mContext = mContext;
    }

    public void startGetScreenAdvertise(final OpenScreenAdvertiseListener advertiseListener) {
        if (null == advertiseListener) {
            return;
        }
        final ParameterGen parameterGen =
                ParameterGen.getParameterGen(mContext);
        // Sent as stored, even when no OpenScreenAdvertise rows exist locally.
        String mVersion = parameterGen.getScreenAdvertiseVersion();
        mPreviousVersion = mVersion;


        try {
            XXXRequestGenerator requestGenerator =
                    GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager networkRequestManager =
                    GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            // The device model string and the stored screen version are the only request
            // parameters.
            SupportParameterGen parameter =
                    new SupportParameterGen(Build.MODEL, mVersion);

            final GsonRequestfor263<RetrieveScreenAdvertise> mRetrieveScreenAdvertiseRequest =
                    requestGenerator.makeRetrieveScreenAdvertiseRequest(
                            new Response.Listener<RetrieveScreenAdvertise>() {
                                @Override
                                public void onResponse(RetrieveScreenAdvertise response) {
                                    // This logs before the stop check, so it appears for every
                                    // response delivered.
                                    LogUtil.d(TAG, "onResponse " + response.toString());
                                    if (!isStopped()) {
                                        // The new version is saved before the list is checked. An
                                        // empty or null list then returns with no callback and no
                                        // database change, leaving the new version saved.
                                        parameterGen
                                                .setScreenAdvertiseVersion(response.getVersion());
                                        List<OpenScreenAdvertise> lists =
                                                response.getAdvertiseList();

                                        if ((lists == null) || (lists.size() <= 0)) {
                                            return;
                                        }
                                        // One "RLS"/"SCN" entry is enough to deliver, save and
                                        // load images for the whole unfiltered list. If no entry
                                        // matches, there is no callback at all, and the stored
                                        // ads are removed.
                                        for (final OpenScreenAdvertise ad : lists) {
                                            if ("RLS".equals(ad.getStatus())
                                                    && "SCN".equals(ad.getPosition())) {

                                                // newAdded is always false here. The listener gets
                                                // the list before it is saved, so it receives the
                                                // list even if the save fails afterwards.
                                                advertiseListener.onSuccess(false, lists,
                                                        response.getVersion());
                                                // Saving comes before image loading; a save failure
                                                // only restores the version, and the images are
                                                // still requested.
                                                saveDataToDB(lists);
                                                loadImage(lists, mContext);
                                                return;
                                            }
                                        }
                                        // If the delete fails, the saved version reverts to
                                        // mPreviousVersion, so the next request sends the old
                                        // version again.
                                        try {
                                            XutilDBEnv.getDb().deleteAll(OpenScreenAdvertise.class);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                            parameterGen.setScreenAdvertiseVersion(mPreviousVersion);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(NetworkError error) {
                                    if (!isStopped()) {
                                        // A network error leaves the saved version at its value
                                        // from before the request.
                                        advertiseListener.onFailure(error);
                                    }
                                }
                            }, parameter, mContext);
            // The tag is this object's toString, the value the other handlers pass to cancelAll.
            mRetrieveScreenAdvertiseRequest.setTag(this.toString());
            networkRequestManager.getRequestQueue().add(mRetrieveScreenAdvertiseRequest);

        } catch (Exception e) {
            // Failures while building or queueing the request reach the listener on the calling
            // thread.
            e.printStackTrace();
            LogUtil.d(TAG, "startRetrieveAllAdvertise, error = " + e.getMessage());
            advertiseListener.onFailure(e);
        }
    }

    public interface OpenScreenAdvertiseListener {
        void onSuccess(boolean newAdded, List<OpenScreenAdvertise> list, String localVersion);

        void onFailure(Exception exception);
    }

    /**
     * Each ad gets its own BitmapCache, request queue and ImageLoader, so no cache or queue is
     * shared between images, and neither results nor errors are passed back to a caller.
     */
    private void loadImage(List<OpenScreenAdvertise> lists, Context mContext) {

        for (OpenScreenAdvertise ad : lists) {
            String imageurl = ad.getImageurl();

            BitmapCache imageCache = new BitmapCache();
            RequestQueue queue = Network.newRequestQueue(mContext);
            ImageLoader imageLoader = new ImageLoader(queue, imageCache);
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    response.getBitmap();
                }

                @Override
                public void onErrorResponse(NetworkError error) {

                }
            };

            imageLoader.get(imageurl, listener, 0, 0, ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * A null list writes nothing. A DbException puts back the version saved before this response,
     * like the delete path in onResponse.
     */
    private void saveDataToDB(List<OpenScreenAdvertise> lists) {
        if (lists != null) {
            DbManager db = XutilDBEnv.getDb();
            try {
                db.saveBindingIdDeleteOldandCreateNew(lists);
            } catch (DbException e) {
                e.printStackTrace();
                ParameterGen.getParameterGen(mContext).setScreenAdvertiseVersion(mPreviousVersion);
            }
        }
    }

    private boolean isStopped() {
        return mStopped;
    }

    /**
     * Entries are weighed by sizeOf as row bytes times height, the size of the bitmap's pixel data
     * in bytes. LruCache evicts the least recently used entries once the total goes above maxSize.
     */
    public class BitmapCache implements ImageLoader.ImageCache {

        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            int maxSize = 100;
            mCache = new LruCache<String, Bitmap>(maxSize) {

                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };

        }

        @Override
        public Bitmap getBitmap(String url) {
            // Returns null for a URL that is not cached.
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }

    }
}
