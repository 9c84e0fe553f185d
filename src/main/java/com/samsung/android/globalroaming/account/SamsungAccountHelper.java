package com.samsung.android.globalroaming.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Asks the account app (package com.osp.app.signin) for sign-in and password confirmation, for
 * result on the activity the helper was made with. The request codes are the ones the activities
 * handle: 7 sign-in or account creation from settings (MainActivity signs in to the server at
 * once), 8 access token for the account on the device and 9 sign-in when there is none (both for
 * the login flow, whose observers sign in), 10 password confirmation. A RESULT_OK of 7/8/9 carries
 * the extras access_token and api_server_url; a failed one error_code and error_message.
 */
public class SamsungAccountHelper {
    private static final String TAG = "SAHelper";
    public static final String ACCOUNT_PACKAGE = "com.osp.app.signin";
    public static final String ACTION_SIGN_IN = "com.msc.action.samsungaccount.SIGNIN";
    public static final String ACTION_ACCESS_TOKEN = "com.msc.action.samsungaccount.ACCESS_TOKEN";
    public static final String ACTION_CONFIRM_PASSWORD = "com.msc.action.samsungaccount.CONFIRM_PASSWORD";
    public static final int REQUEST_SIGN_IN_FROM_SETTINGS = 7;
    public static final int REQUEST_ACCESS_TOKEN = 8;
    public static final int REQUEST_SIGN_IN = 9;
    public static final int REQUEST_CONFIRM_PASSWORD = 10;

    /**
     * Told when a sign-in cannot even be asked for, so that the login is ended as failed.
     */
    public interface RegisterCancelListener {
        void onCancel();
    }

    private final Context mContext;

    public SamsungAccountHelper(Context context) {
        mContext = context;
    }

    /**
     * The name of the account the account app keeps on the device, or null without one.
     */
    public String getSamsungAccountName(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_PACKAGE);
        return accounts.length > 0 ? accounts[0].name : null;
    }

    /**
     * Starts the login: a new access token for the device's account, or a sign-in without one.
     */
    public void SamsungAccountHelper() {
        if (getSamsungAccountName(mContext) != null) {
            request(ACTION_ACCESS_TOKEN, REQUEST_ACCESS_TOKEN);
        } else {
            request(ACTION_SIGN_IN, REQUEST_SIGN_IN);
        }
    }

    public void signInOrCreateSA_popup() {
        request(ACTION_SIGN_IN, REQUEST_SIGN_IN_FROM_SETTINGS);
    }

    public void confirmSA_popup() {
        request(ACTION_CONFIRM_PASSWORD, REQUEST_CONFIRM_PASSWORD);
    }

    public void onResultOk(int requestCode, Intent data) {
        Log.d(TAG, "request " + requestCode + " OK, account " + getSamsungAccountName(mContext));
    }

    public void onResultFailed(int requestCode, Intent data) {
        if (data != null) {
            Log.d(TAG, "request " + requestCode + " failed: " + data.getStringExtra("error_code")
                    + " " + data.getStringExtra("error_message"));
        }
    }

    /**
     * Without an activity to get the result, or without the account app, a sign-in is reported
     * cancelled to the activity when it listens, and a password confirmation is not asked.
     */
    private void request(String action, int requestCode) {
        Intent intent = new Intent(action).setPackage(ACCOUNT_PACKAGE);
        if (mContext instanceof Activity
                && mContext.getPackageManager().resolveActivity(intent, 0) != null) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } else {
            Log.d(TAG, "account app cannot be asked: " + action);
            if (requestCode != REQUEST_CONFIRM_PASSWORD && mContext instanceof RegisterCancelListener) {
                ((RegisterCancelListener) mContext).onCancel();
            }
        }
    }
}
