/*
 * Splash screen that opens MainActivity after a fixed delay. While shown, it asks
 * RetrieveOpenScreenHandler for open-screen advertisements when a network is available, and only
 * logs the outcome. onResume and onRestart each reschedule one delayed START_MAIN message on
 * StartHandler, and onStop, onDestroy and back cancel it, so MainActivity starts only if the
 * screen stays in the foreground for the whole wait. The handler passes the launching intent's
 * data URI on to MainActivity and then finishes.
 */
package com.samsung.android.globalroaming.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.fragment.RetrieveOpenScreenHandler;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.OpenScreenAdvertise;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.sdk.bixby.BixbyApi;

import java.util.List;

public class WelcomeActivity0 extends Activity {
    private static final String TAG = LogUtil.customTagPrefix + ":WelcomeActivity0";
    private static final int START_MAIN = 0;
    /**
     * Delay in milliseconds, so 3000 is three seconds.
     */
    private static final int START_WAIT_TIME = 3000;
    /**
     * Built during construction on the main thread, so its messages run on the main looper.
     */
    private Handler mStartHandler = new StartHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome0);
        loadData();
    }

    private void loadData() {
        NetworkUtil network = new NetworkUtil(this);
        // Without connectivity the request is skipped; the timer set in onResume still launches
        // MainActivity.
        if (!network.checkConnectivity()) {
            Log.v(TAG, "no network");
        } else {
            RetrieveOpenScreenHandler handler = new RetrieveOpenScreenHandler(this);
            // Results are only logged; nothing here stores or shows them.
            handler.startGetScreenAdvertise(new RetrieveOpenScreenHandler.OpenScreenAdvertiseListener() {

                @Override
                public void onSuccess(boolean useCache, List<OpenScreenAdvertise> openScreenAdvertises, String cacheVersion) {
                    Log.v(TAG, "WelcomeActivity0, onSuccess useCache = " + useCache + ", url = " + openScreenAdvertises);
                }

                @Override
                public void onFailure(Exception e) {
                    Log.v(TAG, "WelcomeActivity0, onFailure error = " + e.getMessage());
                }

            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume runs right after and reposts again; removing first keeps only one message
        // pending.
        mStartHandler.removeMessages(START_MAIN);
        mStartHandler.sendEmptyMessageDelayed(START_MAIN, START_WAIT_TIME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // keep a single pending start message
        mStartHandler.removeMessages(START_MAIN);
        mStartHandler.sendEmptyMessageDelayed(START_MAIN, START_WAIT_TIME);
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels the launch; coming back restarts the full three-second wait.
        mStartHandler.removeMessages(START_MAIN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStartHandler.removeMessages(START_MAIN);
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
        // Cancels the pending launch so MainActivity doesn't open after the user backs out.
        mStartHandler.removeMessages(START_MAIN);
		finish();
		// A FAILURE response goes out only when Bixby support is reported and the current state id
		// is exactly "SRoamingStoreTab".
		if (IAContactManager.getInstance(this).isSupportBixby()
				&& "SRoamingStoreTab".equals(IAContactManager.getInstance(this)
						.getCurrentStateId())) {
			IAContactManager.getInstance(this).sendResponse(
					BixbyApi.ResponseResults.FAILURE);
		}
	}

    private class StartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(WelcomeActivity0.this, MainActivity.class);
            // Forwards the launching intent's data URI, or null when there is none, so
            // MainActivity sees the same data.
            intent.setData(getIntent().getData());
            startActivity(intent);
            finish();
        }
    }
}
