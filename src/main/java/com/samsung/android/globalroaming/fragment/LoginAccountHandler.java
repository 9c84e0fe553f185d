/*
 * Runs a login sequence: it makes sure a push id (SppId) exists in the "Param" preferences file,
 * asks OrderUtil to log in the account, then sends a sign-in request and stores the returned user
 * id as the account GUID. startLoginAccount either goes straight to loginAccount, or registers for
 * push and waits up to 90 seconds for the SppId key to be written. loginAccount waits for one
 * account-state change before calling signin. stopLoginAccount sets mStopped, which every callback
 * checks before reaching mListener; it also cancels the timeout, the preference listener and any
 * queued sign-in request.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Account.signIn;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Account.signInParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.spp.SppPushHelper;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderUtil;

public class LoginAccountHandler {
    private static final String TAG = LogUtil.customTagPrefix + ":LoginAccountHandler";
    private Context mContext;
    private LoginAccountListener mListener;
    /**
     * Cleared by startLoginAccount and set by stopLoginAccount; each asynchronous callback returns
     * without notifying mListener while it is true.
     */
    private boolean mStopped;
    /**
     * Created anew on each start, on the calling thread; it carries only the SppId timeout, so
     * removeCallbacksAndMessages(null) cancels exactly that timeout.
     */
    private Handler mHandler;
    // Held here because SharedPreferences keeps its listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener mSppIdListener;
    /**
     * Preferences file and key that hold the SppId; getSppId and the change listener both read
     * this pair.
     */
    public final static String SPPID_PREFS_FILE = "Param";
    public final static String SPPID_KEY = "SppId";
    
    interface LoginAccountListener {
        void onSuccess();
        void onFailure(Exception e);
    }
    
    public LoginAccountHandler(Context context) {
        mContext = context;
    }
    
    /**
     * A null listener is ignored and nothing is reported. Every other path ends in exactly one
     * onSuccess or onFailure unless stopLoginAccount runs first. It must be called on a thread
     * with a Looper, because new Handler() binds to the current thread's looper.
     */
    public void startLoginAccount(LoginAccountListener listener) {
        if(listener == null) {
            return;
        }
        mHandler = new Handler();
        mStopped = false;
        mListener = listener;
        Log.v(TAG, "startLoginAccount");
        // Token and auth url are cleared before logging in, so signin later reads whatever auth
        // url is set after this point rather than one left over from earlier.
        ParameterGen.getParameterGen(mContext).setAccessToken(null);
        ParameterGen.getParameterGen(mContext).setAuthUrl(null);
        final OrderUtil orderUtil = OrderUtil.getInstance(mContext);
        boolean sppIdExist = orderUtil.ifSppIdExist();
        if(!sppIdExist) {
            // obtain sppid firstly
            final SppPushHelper sppPushHelper = orderUtil.getSppPushHelper();
            // Without a push helper or its service there is no way to get an id, so failure is
            // reported at once, synchronously, before anything is registered or posted.
            if(sppPushHelper == null || sppPushHelper.mPushService == null) {
                Log.d(TAG, "startLoginAccount, sppid not exist, but no way to get it");
                listener.onFailure(new Exception("no way to get sppid"));
                return;
            }
            // The service is resumed before registering; the id then arrives as a write to SppId
            // in the "Param" file, which the listener registered below watches for.
            sppPushHelper.mPushService.onResume();
            sppPushHelper.registerSpp();
            Log.d(TAG, "startLoginAccount, sppid not exist, start to get it");
            SharedPreferences sp = mContext.getSharedPreferences(SPPID_PREFS_FILE, Context.MODE_PRIVATE);
            sp.registerOnSharedPreferenceChangeListener(mSppIdListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                        String key) {
                    // Writes to other keys in the same file are ignored. An empty value keeps
                    // waiting; a non-empty one, while not stopped, unregisters this listener,
                    // cancels the timeout and moves on to loginAccount.
                    if (SPPID_KEY.equals(key)) {
                        Log.v(TAG, "sppid key changed");
                        String sppid = getSppId(mContext);
                        if(!TextUtils.isEmpty(sppid) && !isStopped()) {
                            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                            // Cancelling the pending timeout here stops it from reporting a
                            // failure after login has already begun.
                            mHandler.removeCallbacksAndMessages(null);
                            loginAccount();
                        }
                    }
                }
            });
            // If no usable SppId has arrived within 90000 ms (90 s), the listener is removed and a
            // timeout failure is reported, unless the handler was stopped.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.getSharedPreferences(SPPID_PREFS_FILE, Context.MODE_PRIVATE)
                            .unregisterOnSharedPreferenceChangeListener(mSppIdListener);
                    if(!isStopped()) {
                        Log.d(TAG, "startLoginAccount, sppid not exist, but timeout to get it");
                        mListener.onFailure(new Exception("time out to get sppid"));
                    }
                }
             }, 90000);
        }else {
            // sppid is already obtained, login account directly
            loginAccount();
        }
        
    }
    
    private boolean isStopped() {
        return mStopped;
    }
    
    /**
     * The observer is registered before doLoginAccount, so a state change raised during that call
     * is still seen. It removes itself on its first onChanged, so each call yields one outcome:
     * signin if ifLogInAccount is true, otherwise a failure.
     */
    private void loginAccount() {
        Log.d(TAG, "loginAccount now");
        final OrderUtil orderUtil = OrderUtil.getInstance(mContext);
        orderUtil.registerAccountStateObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                orderUtil.unregisterAccountStateObserver(this);
                if(orderUtil.ifLogInAccount()) {
                    if(!isStopped()) {
                        signin();
                    }
                }else{
                    if(!isStopped()) {
                        mListener.onFailure(new Exception("loginAccount, failed to login account"));
                    }
                }
            }
        });
        orderUtil.doLoginAccount();
    }
    
    /**
     * The request is built from the stored SppId and auth url. On a response the user id is saved
     * as the account GUID before onSuccess. It is tagged with this object's toString so that
     * stopLoginAccount can cancel it with the same tag.
     */
    private void signin() {
        final XXXRequestGenerator requestGenerator = GetPaymentStatusHandler.getXXXRequestGenerator(mContext);
        final ParameterGen parameterGen = ParameterGen.getParameterGen(mContext);
        final NetworkRequestManager networkRequestManager = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
        signInParameterGen par = new signInParameterGen(parameterGen.getSppId(), parameterGen.getAuthUrl());
        GsonRequestfor263<signIn> request = requestGenerator.makeSignInRequest(new Response.Listener<signIn>() {
            @Override
            public void onResponse(signIn response) {
                if(!isStopped()) {
                    parameterGen.setAccountGUID(response.getUserId());
                    mListener.onSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(NetworkError error) {
                Log.e(TAG, "signin error, " + error.getMessage());
                if(!isStopped()) {
                    mListener.onFailure(error);
                }
            }
        }, par);
        request.setTag(this.toString());
        networkRequestManager.getRequestQueue().add(request);
    }
    
    /**
     * This can be called before start: the handler and preference steps are skipped when their
     * fields are null, and the request queue is cancelled by tag in every case.
     */
    public void stopLoginAccount() {
        mStopped = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mSppIdListener != null) {
            mContext.getSharedPreferences(SPPID_PREFS_FILE, Context.MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(mSppIdListener);
            mSppIdListener = null;
        }
        final NetworkRequestManager networkRequestManager = GetPaymentStatusHandler.getNetworkRequestManager(mContext);
        networkRequestManager.getRequestQueue().cancelAll(this.toString());
        
    }
    
    /**
     * Returns null for a null context and also when the key has never been written.
     */
    public static String getSppId(Context context) {
        if(context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(LoginAccountHandler.SPPID_PREFS_FILE, Context.MODE_PRIVATE);
        return sp.getString(LoginAccountHandler.SPPID_KEY, null);
    }
}
