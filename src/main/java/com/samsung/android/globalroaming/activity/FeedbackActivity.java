package com.samsung.android.globalroaming.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens the online feedback page through the settings fragment's callFeedBack() and closes; it
 * shows nothing itself.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsActivity.GRPreferenceFragment fragment = new SettingsActivity.GRPreferenceFragment();
        getFragmentManager().beginTransaction().add(fragment, SettingsActivity.GRPREFERENCE_TAG).commit();
        getFragmentManager().executePendingTransactions();
        fragment.callFeedBack();
        finish();
    }
}
