/*
 * Advertisement splash screen. onCreate reads stored adverts from the local database and sends the
 * user to WelcomeActivity0 when there are none, or to MainActivity when the app is already
 * running. Otherwise it shows one randomly chosen advert image and starts a network refresh.
 * TimerHandler then opens MainActivity after that advert's display time. Skip ends the wait early,
 * and tapping the image opens the advert's target, which may be a web page, the order screen or
 * another app. Paths to MainActivity forward the launching intent's data, except the order-screen
 * path.
 */
package com.samsung.android.globalroaming.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.fragment.RetrieveOpenScreenHandler;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.OpenScreenAdvertise;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ImageLoader;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Network;
import com.samsung.android.globalroaming.roamingnetwork.network.base.RequestQueue;
import com.samsung.android.globalroaming.service.OrderOpGuardService;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.sdk.bixby.BixbyApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OpenScreenActivity extends Activity implements View.OnClickListener {
    private static final String TAG = LogUtil.customTagPrefix + ":" + OpenScreenActivity.class.getSimpleName();
    @Bind(R.id.iv_ad_image)
    ImageView mAdvertiseImage;

    @Bind(R.id.tv_ad_skip)
    Button mBtnSkip;


    /**
     * Cache limit in bytes, because sizeOf counts bitmap bytes: 10 * 1024 * 1024 = 10,485,760.
     */
    private static final int MAX_SIZE = 10 * 1024 * 1024;
    private static final int MAX_WIDTH = 0;
    private static final int MAX_HEIGHT = 0;
    private static final int DEFAULT_IMAGE_ID = 0;
    private static final int ERROR_IMAGE_ID = 0;
    /**
     * Marks the external activity started from showAdvertiseDetail. When it returns,
     * onActivityResult moves on to MainActivity.
     */
    private static final int REQUEST_CODE = 100;
    private Map<String, String> mBaiDuMap = new HashMap<String, String>();
    private String mImageUrl;
    private String mName;
    private String mNewContentUrl;
    /**
     * Display time in seconds, taken from the chosen advert. startTimer multiplies it by 1000 to
     * get milliseconds.
     */
    private int mDisplayTime;
    public TimerHandler mTimerHandler = new TimerHandler();
    private List<OpenScreenAdvertise> mScreenADList;

    /**
     * Countdown to MainActivity. Any delivered message starts MainActivity with the launching
     * intent's data and finishes this screen, because the message code is not checked. The handler
     * is created with the activity, so it runs on the main thread.
     */
    public class TimerHandler extends Handler {
        private static final int START_WAIT_TIME = 1 * 1000;
        private static final int START_MAIN = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Intent intentMain = new Intent(OpenScreenActivity.this, MainActivity.class);
            intentMain.setData(getIntent().getData());
            startActivity(intentMain);
            finish();
        }

        public void startTimer() {
            // Removes any pending message first, so restarting the timer resets the countdown and
            // leaves exactly one message queued.
            if (hasMessages(START_MAIN)) {
                removeMessages(START_MAIN);
            }

            // Example: a display time of 3 posts the message 3 * 1000 = 3000 ms from now.
            sendEmptyMessageDelayed(START_MAIN, mDisplayTime * START_WAIT_TIME);
        }

        public void stopTimer() {
            if (hasMessages(START_MAIN)) {
                removeMessages(START_MAIN);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_screen);
        ButterKnife.bind(this);
        // On a DbException mScreenADList stays null, which the check below treats the same as
        // having no adverts.
        loadDataByDataBase();

        // no advertisement stored locally, go to WelcomeActivity0
        if (mScreenADList == null || mScreenADList.isEmpty()) {
            Intent intent2 = new Intent(this,WelcomeActivity0.class);
            intent2.setData(getIntent().getData());
            startActivity(intent2);
            finish();
        } else { // main task already been running, goto the main task.
            if (OrderOpGuardService.isAppRunningNow(this)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setData(getIntent().getData());
                startActivity(intent);
                finish();
            } else { // else just show Open-Screen and get Network Data.
                // Reached only with a non-empty list. notifyUpdateUI needs this, because
                // Random.nextInt throws for a size of 0.
                initView();
                initEvent();
            }
        }
    }

    private void initView() {
        notifyUpdateUI(true, mScreenADList);
        // The listener below only logs. The advert shown on this screen always comes from the
        // stored list.
        loadDataByNetwork();
    }

    private void initEvent() {
        mBtnSkip.setOnClickListener(this);
        mAdvertiseImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ad_skip: {
                // Stopping the timer first keeps a pending message from starting MainActivity a
                // second time.
                mTimerHandler.stopTimer();
                Intent intentMain = new Intent(this, MainActivity.class);
                intentMain.setData(getIntent().getData());
                startActivity(intentMain);
                finish();
                break;
            }
            case R.id.iv_ad_image: {
                // Cleared so that only the tapped advert's name is sent with the event.
                mBaiDuMap.clear();
                mBaiDuMap.put("adpicturename",mName);
                BaiDuBigDataSurvey.onEvent(this,BaiDuBigDataSurvey.ADVERTISEMENT, mBaiDuMap);
                showAdvertiseDetail();
                break;
            }
        }
    }

    private void showAdvertiseDetail() {
        if (!TextUtils.isEmpty(mNewContentUrl)) {
            LogUtil.d("openScreesUrl" , mNewContentUrl);
            if (mNewContentUrl.startsWith("http") || mNewContentUrl.startsWith("https")) {
                if (new NetworkUtil(this).checkConnectivity()) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("webviewactivity_extra_url",
                            mNewContentUrl);
                    intent.putExtra("webviewactivity_extra_title", "");
                    intent.putExtra("Open_Screen",true);

                    mTimerHandler.stopTimer();
                    startActivity(intent);
                    finish();
                }
            } else {
                if (mNewContentUrl.equals("sroaming://myorder")) {
                    Intent intent3 = new Intent(this, MainActivity.class);
                    intent3.setAction("com.samsung.android.globalroaming.action.display.reserved.order");
                    mTimerHandler.stopTimer();
                    startActivity(intent3);
                    finish();
                } else {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mNewContentUrl));
                    PackageManager manager = getPackageManager();
                    List<ResolveInfo> infos = manager.queryIntentActivities(mIntent, 0);
                    if (!infos.isEmpty()) {
                        mTimerHandler.stopTimer();
                        startActivityForResult(mIntent, REQUEST_CODE);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setData(getIntent().getData());
            startActivity(intent);
            finish();
        }
    }

    private void loadDataByDataBase() {
        Log.d(TAG, "loadDataByDatabase=openScreenAdvertise");
        DbManager db = XutilDBEnv.getDb();
        try {
            mScreenADList = db.selector(OpenScreenAdvertise.class)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void notifyUpdateUI(final boolean useCache, final List<OpenScreenAdvertise>
            advertiseList) {
        Random rand = new Random();
        // Picks a random advert. With 3 adverts the index is 0, 1 or 2, and the same index
        // supplies the display time, image, name and target.
        int ranIndex = rand.nextInt(advertiseList.size());
        mDisplayTime = advertiseList.get(ranIndex).getDisplayTime();
        mImageUrl = advertiseList.get(ranIndex).getImageurl();
        mName = advertiseList.get(ranIndex).getName();
        mNewContentUrl = advertiseList.get(ranIndex).getNewContenturl();

        // A new cache and request queue are created for each call, and onCreate calls this only
        // once.
        BitmapCache bitmapCache = new BitmapCache();

        RequestQueue mRequestQueue = Network.newRequestQueue(this);

        ImageLoader imageLoader = new ImageLoader(mRequestQueue, bitmapCache);

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(mAdvertiseImage, DEFAULT_IMAGE_ID,
                ERROR_IMAGE_ID);

        imageLoader.get(mImageUrl, listener, MAX_WIDTH, MAX_HEIGHT, ImageView.ScaleType.FIT_XY);
    }

    /**
     * Memory cache keyed by URL for ImageLoader. LruCache evicts the least recently used bitmaps
     * once their total size exceeds MAX_SIZE bytes.
     */
    public class BitmapCache implements ImageLoader.ImageCache {

        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            mCache = new LruCache<String, Bitmap>(MAX_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Size in bytes. Example: a 1080 × 1920 ARGB_8888 bitmap has 4320 bytes per
                    // row, so 4320 × 1920 = 8,294,400. That fits under the 10,485,760 limit, but a
                    // second bitmap of that size would evict it.
                    return value.getRowBytes() * value.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }

    private void loadDataByNetwork() {
        NetworkUtil networkUtil = new NetworkUtil(this);
        // Without connectivity no refresh is attempted.
        if (networkUtil.checkConnectivity()) {
            RetrieveOpenScreenHandler handler = new RetrieveOpenScreenHandler(this);
            handler.startGetScreenAdvertise(new RetrieveOpenScreenHandler
                    .OpenScreenAdvertiseListener() {
                @Override
                public void onSuccess(boolean useCache, List<OpenScreenAdvertise>
                        advertiseList, String version) {
                    Log.v(TAG, "OpenScreenActivity, onSuccess useCache = " + useCache + ", url" +
                            " = " + advertiseList);
                }

                @Override
                public void onFailure(Exception e) {
                    Log.v(TAG, "OpenScreenActivity, onFailure error = " + e.getMessage());
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume follows and calls startTimer again. Because startTimer removes pending
        // messages, only one message stays queued.
        mTimerHandler.startTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTimerHandler.startTimer();
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps a screen the user cannot see from jumping to MainActivity. The full
        // display time restarts when the screen resumes.
        mTimerHandler.stopTimer();
        BaiDuBigDataSurvey.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimerHandler.stopTimer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mTimerHandler.stopTimer();
        // When IAContactManager reports Bixby support and the current state id is
        // "SRoamingStoreTab", a FAILURE result is sent back through it.
        finish();
        if (IAContactManager.getInstance(this).isSupportBixby() && "SRoamingStoreTab".equals(IAContactManager.getInstance(this).getCurrentStateId())){
            /* reply for bixby api*/
            IAContactManager.getInstance(this).sendResponse(BixbyApi.ResponseResults.FAILURE);
        }
    }
}
