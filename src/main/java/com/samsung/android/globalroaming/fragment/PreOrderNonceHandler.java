/*
 * Pre-orders a product through a chain of steps: fetch certificate info, then a nonce for the
 * product, then send the pre-order nonce request. If that response carries no IMSI resource, it
 * fetches the IMSI profile for the returned order id. Each step runs in its own helper handler,
 * kept in a field so stopPreOrderNonce can stop whichever one is active. The mStopped flag makes
 * each callback do nothing once stopped. A token-class error on the pre-order request triggers a
 * fresh LoginAccountHandler login and, if that succeeds, resends the same request. Server codes
 * 4003 and 4002 are turned into typed exceptions.
 */
package com.samsung.android.globalroaming.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.preOrderNonce;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.preOrderNonceParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.util.LogUtil;

public class PreOrderNonceHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":PreOrderNonceHandler";
    private Context mContext;
    private PreOrderNonceListener mListener;
    /**
     * Cleared by startPreOrderNonce and set by stopPreOrderNonce; every step's callback checks it
     * first, so nothing reaches mListener after a stop.
     */
    private boolean mStopped;
    private String mProductId;
    /**
     * The product id goes to both GetRandomHandler and the pre-order request; the quantity is used
     * only in the request.
     */
    private int mQuantity;
    
    /**
     * Each helper field is replaced when its step starts again and is stopped and cleared by
     * stopPreOrderNonce.
     */
    private GetCertInfoHandler mGetCertInfoHandler;
    private GetRandomHandler mGetRandomHandler;
    private LoginAccountHandler mLoginAccountHandler;
    private GetImsiProfileHandler mGetImsiProfileHandler;
    
    interface PreOrderNonceListener {
        void onSuccess(String orderId, String key, String profile);
        void onFailure(Exception e);
    }
    
    public PreOrderNonceHandler(Context context, String productId, int quantity) {
        mContext = context;              
        mProductId = productId;
        mQuantity = quantity;
    }
    
    /**
     * A null listener is ignored. Any earlier certificate lookup is stopped before a new handler
     * takes its place in the field.
     */
    public void startPreOrderNonce(PreOrderNonceListener listener) {
        if(listener == null) {
            return;
        }
        mListener = listener;
        mStopped = false;
        
        if(mGetCertInfoHandler != null) {
            mGetCertInfoHandler.stopGetCertInfo();
        }
        mGetCertInfoHandler = new GetCertInfoHandler(mContext);
        mGetCertInfoHandler.startGetCertInfoHandler(new GetCertInfoHandler.GetCertInfoListener() {
            @Override
            public void onSuccess(String DRCert, String SCert) {
                Log.v(TAG, "getcertinfo, DRCert == null? " + TextUtils.isEmpty(DRCert) +
                        ", SCert == null?" + TextUtils.isEmpty(SCert));
                if(isStopped()) return;
                // Both certificates must be non-empty to go on; if either is empty the chain ends
                // with a "null certinfo" failure.
                if(!TextUtils.isEmpty(DRCert) && (!TextUtils.isEmpty(SCert))) {
                    startGetRandom(DRCert, SCert);
                }else {
                    Log.v(TAG, "failed to get certinfo");
                    listener.onFailure(new Exception("null certinfo"));
                }
            }
            
            @Override
            public void onFailure(Exception e) {
                Log.v(TAG, "getcertinfo onfailure, error = " + e.getMessage());
                if(isStopped()) return;
                mListener.onFailure(e);
            }
        });
    }
    
    private void startGetRandom(final String DRCert, final String SCert) {
        if(mGetRandomHandler != null) {
            mGetRandomHandler.stopGetRandom();
        }
        mGetRandomHandler = new GetRandomHandler(mContext, mProductId);
        mGetRandomHandler.startGetRandom(new GetRandomHandler.GetRandomListener() {
            @Override
            public void onSuccess(String nonce) {
                Log.v(TAG, "nonce = " + nonce);
                if(isStopped()) return;
                // An empty nonce ends the chain with a failure instead of sending a request that
                // lacks one.
                if(TextUtils.isEmpty(nonce)) {
                    mListener.onFailure(new Exception("null nonce"));
                }else{
                    doPreorderNonce(DRCert, SCert, nonce);
                }
            }
            
            @Override
            public void onFailure(Exception e) {
                Log.v(TAG, "getnonce failure = " + e.getMessage());
                if(isStopped()) return;
                mListener.onFailure(e);
            }
        });
    }
    
    /**
     * Reached only when the pre-order response has no IMSI resource. Both profileKey and
     * profileResource must be non-empty; on success the order id from the pre-order response is
     * reported together with them.
     */
    private void goGetImsiProfile(final String orderId) {
        if(mGetImsiProfileHandler != null) {
            mGetImsiProfileHandler.stopGetImsiProfile();
        }
        mGetImsiProfileHandler = new GetImsiProfileHandler(mContext, orderId);
        mGetImsiProfileHandler.startGetImsiProfile(new GetImsiProfileHandler.GetImsiProfileListener() {
            @Override
            public void onSuccess(String profileKey, String profileResource) {
                Log.v(TAG, "getimsiprofile, onSuccess profileKey == null? " + TextUtils.isEmpty(profileKey)
                        + ", profileResource == null? " + TextUtils.isEmpty(profileResource));
                if(isStopped()) return;
                if(TextUtils.isEmpty(profileKey) || TextUtils.isEmpty(profileResource)) {
                    mListener.onFailure(new Exception("failed to get imsiprofile"));
                }else{
                    mListener.onSuccess(orderId, profileKey, profileResource);
                }
            }
            
            @Override
            public void onFailure(Exception e) {
                Log.v(TAG, "getimsiprofile, onfailure, error = " + e.getMessage());
                if(isStopped()) return;
                mListener.onFailure(e);
            }
        });
    }
    
    /**
     * The same arguments are reused when this runs again after a re-login, so the retry carries
     * the original certificates and nonce. Exceptions thrown while building or queueing the
     * request are reported through onFailure instead of propagating.
     */
    private void doPreorderNonce(final String DRCert, final String SCert, final String nonce) {
        try {
            final XXXRequestGenerator XXXRequestGenerator = GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
            //make Per Order nonce request
            final NetworkRequestManager networkRequestManager = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
            preOrderNonceParameterGen preOrderNonceparameterGen = new preOrderNonceParameterGen(mProductId, DRCert, SCert, nonce, mQuantity);
            GsonRequestfor263<preOrderNonce> perOrderNonceRequest = XXXRequestGenerator.makePerOrderNonceRequest(new Response.Listener<preOrderNonce>() {

                @Override
                public void onResponse(preOrderNonce response) {
                    if(isStopped()) return;
                    Log.d(TAG, "preOrderNonce succeed, resultMessage:" + response.getResultMessage());
                    String profile = response.getImsiResource();
                    // Example: if imsiResource is empty, the order id is passed to
                    // goGetImsiProfile for a second lookup; otherwise the response's own order id,
                    // key and resource complete the chain at once.
                    if(TextUtils.isEmpty(profile)) {
                        goGetImsiProfile(response.getOrderId());
                    }else{
                        mListener.onSuccess(response.getOrderId(), response.getKey(), response.getImsiResource());
                    }
                }
            }, new Response.ErrorListener() {
                @SuppressLint("LongLogTag")
                @Override
                public void onErrorResponse(NetworkError error) {
                    if(isStopped()) return;
                    Log.v(TAG, "preOrderNonce error: " + error.getMessage());
                    // The new login handler is kept in a field so that stopPreOrderNonce can stop
                    // it; a successful login sends the pre-order request again.
                    if (GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
                        Log.v(TAG, "token error, relogin account");
                        mLoginAccountHandler = new LoginAccountHandler(mContext);
                        mLoginAccountHandler.startLoginAccount(new LoginAccountHandler.LoginAccountListener() {
                            
                            @Override
                            public void onSuccess() {
                                if(isStopped()) return;
                                doPreorderNonce(DRCert, SCert, nonce);
                            }
                            
                            @Override
                            public void onFailure(Exception e) {
                                if(isStopped()) return;
                                mListener.onFailure(e);
                            }
                        });
                    } else {
                        // The error message is read as a code: "4003" gives ERR_EXCEED_LIMITED_DAY
                        // and "4002" gives ERR_EXCEED_LIMITED_PRODUCT. A null or any other message
                        // passes the NetworkError on unchanged; for example "4002" fails the null
                        // and "4003" tests and matches the next one.
                        String errorCode = error.getMessage();
                        if(errorCode == null) {
                            mListener.onFailure(error);
                        }else if(errorCode.equals("4003")) {
                            mListener.onFailure(new ERR_EXCEED_LIMITED_DAY());
                        }else if(errorCode.equals("4002")) {
                            mListener.onFailure(new ERR_EXCEED_LIMITED_PRODUCT());
                        }else{
                            mListener.onFailure(error);
                        }
                        
                    }
                }
            }, preOrderNonceparameterGen);
            perOrderNonceRequest.setTag(this.toString());
            networkRequestManager.getRequestQueue().add(perOrderNonceRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "doPreorderNonce, error = " + e.getMessage());
            mListener.onFailure(e);
        }
    }
    
    private boolean isStopped() {
        return mStopped;
    }
    
    /**
     * Carries no message; a listener tells these two failures apart only by their exception type.
     */
    static class ERR_EXCEED_LIMITED_DAY extends Exception {
        
    }
    
    static class ERR_EXCEED_LIMITED_PRODUCT extends Exception {
        
    }
    
    /**
     * The flag is set first so that callbacks arriving during teardown are dropped. Queued
     * requests with this object's tag are cancelled, then each helper is stopped and its field
     * cleared. A later startPreOrderNonce clears the flag and runs the chain again from the start.
     */
    public void stopPreOrderNonce() {
        Log.v(TAG, "stopPreOrderNonce");
        mStopped = true;
        
        final NetworkRequestManager networkRequestManager = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
        networkRequestManager.getRequestQueue().cancelAll(this.toString());
        
        if(mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }
        
        if(mGetRandomHandler != null) {
            mGetRandomHandler.stopGetRandom();
            mGetRandomHandler = null;
        }
        
        if(mGetImsiProfileHandler != null) {
            mGetImsiProfileHandler.stopGetImsiProfile();
            mGetImsiProfileHandler = null;
        }
        
        if(mGetCertInfoHandler != null) {
            mGetCertInfoHandler.stopGetCertInfo();
            mGetCertInfoHandler = null;
        }
    }
    
}
