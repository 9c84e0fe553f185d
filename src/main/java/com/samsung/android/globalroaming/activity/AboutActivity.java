package com.samsung.android.globalroaming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.update.UpdateUtil;
import com.samsung.android.globalroaming.update.UpgradeManager;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.widget.CustomServiceDialog;

/**
 * About screen: app version, update check, terms / privacy / open source licence, customer
 * service. With the boolean extra "checkUpdate" the update check starts at once.
 */
public class AboutActivity extends BaseHomeUpActivity implements View.OnClickListener {

    private static final String LINK_TYPE = "LINK_TYPE";

    private TextView mUpdateStatus;

    /**
     * MainActivity's handler shows the critical or normal update dialog; the status line tells
     * whether a new version exists (what 1 or 2), none does (0), or the check failed.
     */
    private Handler mUpdateHandler = new MainActivity.UpdateHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 || msg.what == 2) {
                mUpdateStatus.setText(R.string.a_new_version_is_available);
            } else if (msg.what == 0) {
                mUpdateStatus.setText(R.string.about_latest_version);
            } else {
                mUpdateStatus.setText(R.string.network_connect_error_try_again);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.title_about_preference);

        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.about_version, UpdateUtil.getAppVersionName(this)));
        mUpdateStatus = (TextView) findViewById(R.id.about_update_status);
        if (UpgradeManager.isNewVersionAvailable()) {
            mUpdateStatus.setText(R.string.a_new_version_is_available);
        }
        findViewById(R.id.about_check_update).setOnClickListener(this);
        findViewById(R.id.about_terms).setOnClickListener(this);
        findViewById(R.id.about_privacy).setOnClickListener(this);
        findViewById(R.id.about_open_source).setOnClickListener(this);
        findViewById(R.id.about_customer_service).setOnClickListener(this);

        if (getIntent().getBooleanExtra("checkUpdate", false)) {
            updateCheck();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
        if (IAContactManager.getInstance(this).isSupportBixby()) {
            IAContactManager.getInstance(this).setIAActivityListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, getClass().getSimpleName());
        if (IAContactManager.getInstance(this).isSupportBixby()) {
            IAContactManager.getInstance(this).removeIAActivityListener();
        }
    }

    /**
     * Starts the check with the update server; its answer arrives at mUpdateHandler. Returns
     * whether a new version is already known.
     */
    public boolean updateCheck() {
        BaiDuBigDataSurvey.onEvent(this, BaiDuBigDataSurvey.CHECK_FOR_UPDATE);
        UpgradeManager.updateCheck(this, mUpdateHandler, true);
        return UpgradeManager.isNewVersionAvailable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_check_update:
                updateCheck();
                break;
            case R.id.about_terms:
                BaiDuBigDataSurvey.onEvent(this, BaiDuBigDataSurvey.TERMS_AND_CONDITIONS);
                startActivity(new Intent(this, TermsConditionActivity.class).putExtra(LINK_TYPE, 0));
                break;
            case R.id.about_privacy:
                BaiDuBigDataSurvey.onEvent(this, BaiDuBigDataSurvey.PRIVACY_POLICY);
                startActivity(new Intent(this, TermsConditionActivity.class).putExtra(LINK_TYPE, 1));
                break;
            case R.id.about_open_source:
                BaiDuBigDataSurvey.onEvent(this, BaiDuBigDataSurvey.OPEN_SOURCE_LICENSE);
                startActivity(new Intent(this, TermsConditionActivity.class).putExtra(LINK_TYPE, 2));
                break;
            case R.id.about_customer_service:
                new CustomServiceDialog.Builder(this).create().show();
                break;
        }
    }
}
