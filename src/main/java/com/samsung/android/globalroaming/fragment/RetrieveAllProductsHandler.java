/*
 * Loads the product catalogue for the device model. The product version in the shared ParameterGen
 * decides whether the server's list or the copy already in the local database is used. The request
 * sends the stored version only when products exist locally; otherwise the version is cleared and
 * null is sent. If a response's version equals the saved one, the database rows are delivered; if
 * not, the response's list is. Either way the saved version is updated, both prices on each
 * product go through ProductUtil.removeTrailingZero, and the list goes to
 * RetrieveAllProductsListener. The products are not written to the database here, and
 * stopRetrieveAllProducts cancels the tagged request and silences callbacks.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.RetriveAllProducts;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product.retrieveAllParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.ProductUtil;

import java.util.ArrayList;
import java.util.List;

public class RetrieveAllProductsHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":RAllProductsHandler";
    private Context mContext;
    /**
     * Cleared by each start and set by stopRetrieveAllProducts; both response callbacks do nothing
     * while it is true.
     */
    private boolean mStopped;
    private RetrieveAllProductsListener mListener;

    public RetrieveAllProductsHandler(Context context){
        mContext = context;
    }

    /**
     * Static, so other code can call it without a handler. Any exception, not only DbException,
     * yields false, and startRetrieveAllProducts treats that like an empty table.
     */
    public static boolean isProductsStoredInDatabase() {
        boolean ifStored = false;
        DbManager db = XutilDBEnv.getDb();
        try {
            long productCount = db.selector(Product.class).count();
            if (0 != productCount) {
                ifStored = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "isProductsStoredInDatabase, exception happened!");
        }
        return ifStored;
    }

    public void startRetrieveAllProducts(final RetrieveAllProductsListener listener) {
        if (null == listener) {
            return;
        }
        // Clearing the flag lets a stopped handler be started again.
        mStopped = false;
        mListener = listener;
        try {
            final ParameterGen parameterGen =
                    ParameterGen.getParameterGen(mContext);
            XXXRequestGenerator requestGenerator =
                    GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            NetworkRequestManager networkRequestManager =
                    GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            String productVersion = null;
            // The saved version is sent only when rows exist, so the server is never told the
            // client holds a version whose data is missing. With an empty table the saved version
            // is cleared and null is sent.
            if (isProductsStoredInDatabase()) {
                productVersion = parameterGen.getProductVersion();
                Log.v(TAG, "productVersion = " + productVersion);
            } else {
                parameterGen.setProductVersion(null);
            }
            retrieveAllParameterGen parameter =
                    new retrieveAllParameterGen(Build.MODEL, null, null, productVersion);
            GsonRequestfor263<RetriveAllProducts> mRetrieveAllProductsRequest =
                    requestGenerator.makeRetrieveAllProductsRequest(
                            new Response.Listener<RetriveAllProducts>() {

                                @Override
                                public void onResponse(RetriveAllProducts response) {
                                    // Responses that arrive after a stop are dropped before any
                                    // version or list work.
                                    if (!isStopped()) {
                                        Log.d(TAG, "succeed to get product list: version="
                                                + response.getVersion());
                                        Log.d(TAG, "resultMessage:"
                                                + response.getResultMessage());
                                        Log.d(TAG,
                                                "product count: " + response.getProductCount());
                                        // Read again here instead of reusing productVersion; after
                                        // an empty-table start this is the value just cleared.
                                        String curVersion = parameterGen.getProductVersion();
                                        String newVersion = response.getVersion();
                                        // Null and empty versions both become "empty", so they
                                        // compare equal. Example: saved version null and response
                                        // version "" both map to "empty", so the database list is
                                        // used, and that list is null when the table has no rows.
                                        if (TextUtils.isEmpty(curVersion)) {
                                            curVersion = "empty";
                                        }
                                        if (TextUtils.isEmpty(newVersion)) {
                                            newVersion = "empty";
                                        }
                                        // The database is read on every response, even when the
                                        // response's list is used instead.
                                        List<Product> cacheProductList = loadDataByDatabase();
                                        List<Product> result_products = null;
                                        if (curVersion.equals(newVersion)) {
                                            //load data by database
                                            result_products = cacheProductList;
                                        } else {
                                            //load data by this response
                                            List<Product> products = response.getProductList();
                                            // The copy is a new list that holds the same Product
                                            // objects, so the price changes below also affect the
                                            // response's own entries.
                                            result_products =
                                                    new ArrayList<Product>(products);
                                        }
                                        // Saves the raw response version, which may be null or
                                        // empty, not the "empty" placeholder used for comparison.
                                        parameterGen.setProductVersion(response.getVersion());
                                        if (result_products != null) {
                                            Log.v(TAG, "total result product list size: "
                                                    + result_products.size());

                                            // Both prices pass through
                                            // ProductUtil.removeTrailingZero whichever source the
                                            // list came from.
                                            for (Product product : result_products) {
                                                product.setPrice(ProductUtil.removeTrailingZero(product.getPrice()));
                                                product.setOriginPrice(ProductUtil.removeTrailingZero(product.getOriginPrice()));
                                            }
                                        }
                                        // This can be null when the versions match and the
                                        // database holds no products.
                                        listener.onSuccess(result_products);
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(NetworkError error) {
                                    if (!isStopped()) {
                                        Log.e(TAG, "network error " + error.getMessage());
                                        listener.onFailure(error);
                                    }
                                }
                            }, parameter);
            // stopRetrieveAllProducts passes the same toString value to cancelAll.
            mRetrieveAllProductsRequest.setTag(this.toString());

            networkRequestManager.getRequestQueue().add(mRetrieveAllProductsRequest);
        } catch (Exception e) {
            // Failures while building or queueing the request reach the listener on the calling
            // thread.
            e.printStackTrace();
            Log.e(TAG, "startRetrieveAllProducts, error = " + e.getMessage());
            listener.onFailure(e);
        }
    }

    public interface RetrieveAllProductsListener{
        void onSuccess(List<Product> productList);
        void onFailure(Exception exception);
    }

    private boolean isStopped() {
        return mStopped;
    }

    public void stopRetrieveAllProducts() {
        Log.v(TAG, "stopRetrieveAllProducts");
        mStopped = true;
        GetPaymentStatusHandler.getNetworkRequestManager(mContext).getRequestQueue()
                .cancelAll(this.toString());
    }

    /**
     * Returns null for an empty table. Otherwise each row's five String2... methods run before the
     * list is returned, and a DbException from the query leaves the result null.
     */
    private List<Product> loadDataByDatabase() {
        Log.d(TAG, "loadDataByDatabase start");
        DbManager db = XutilDBEnv.getDb();
        List<Product> list = null;
        try {
            list = db.selector(Product.class).findAll();
            if (list == null || list.size() == 0) {
                return null;
            }
            for (int i = 0; i < list.size(); i++) {
                Product p = list.get(i);
                p.String2CountryList();
                p.String2NetworkModeList();
                p.String2DescriptionLang();
                p.String2NameLang();
                p.String2ModelList();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
}
