/*
 * Stands in for the account app (package com.osp.app.signin) that SamsungAccountHelper asks for
 * result. A plain sign-in: the phone's owner signs in at once, which puts the account on the
 * device (AccountManager, type com.osp.app.signin). SIGNIN and ACCESS_TOKEN answer RESULT_OK with a
 * new access_token and the account server's api_server_url; CONFIRM_PASSWORD answers RESULT_OK.
 * Without an account on the device ACCESS_TOKEN and CONFIRM_PASSWORD fail with RESULT_FIRST_USER,
 * error_code and error_message. The roaming-server stand-in accepts the token at sign-in.
 */
package stub;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class AccountActivity extends Activity {
    public static final String PACKAGE = "com.osp.app.signin";
    public static final String[] ACTIONS = {"com.msc.action.samsungaccount.SIGNIN",
            "com.msc.action.samsungaccount.ACCESS_TOKEN", "com.msc.action.samsungaccount.CONFIRM_PASSWORD"};
    public static final String OWNER = "traveller@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager accounts = AccountManager.get(this);
        String action = getIntent().getAction();
        if (ACTIONS[0].equals(action) && accounts.getAccountsByType(PACKAGE).length == 0) {
            accounts.addAccountExplicitly(new Account(OWNER, PACKAGE), null, null);
        }
        if (accounts.getAccountsByType(PACKAGE).length == 0) {
            setResult(RESULT_FIRST_USER, new Intent().putExtra("error_code", "NO_ACCOUNT")
                    .putExtra("error_message", "no account on this device"));
        } else if (ACTIONS[2].equals(action)) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("access_token", UUID.randomUUID().toString())
                    .putExtra("api_server_url", "account.localhost"));
        }
        finish();
    }
}
