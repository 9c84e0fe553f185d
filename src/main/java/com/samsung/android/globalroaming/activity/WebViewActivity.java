/*
 * Hosts a FragmentWebview inside a container and adds a load-progress bar and an optional title.
 * onCreate reads the URL, title and Open_Screen flag from the extras, finishes early without
 * extras or a URL, and adds the fragment only when the container is empty. onStart fetches the
 * fragment's WebView and installs a WebChromeClient that drives the progress bar and forwards
 * progress to the fragment. The back key walks the web history first; with none left it finishes,
 * starting MainActivity first when the activity was launched as the open screen.
 */
package com.samsung.android.globalroaming.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragment.FragmentWebview;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.PlatformUtils;

public class WebViewActivity extends BaseHomeUpActivity {

    /**
     * The URL extra is required; the title extra is optional and only replaces the action bar
     * title when non-empty.
     */
    public static final String WEBVIEWACTIVITY_EXTRA_URL   = "webviewactivity_extra_url";
    public static final String WEBVIEWACTIVITY_EXTRA_TITLE = "webviewactivity_extra_title";

	/**
	 * When true, every exit path except missing extras also launches MainActivity.
	 */
	public static final String IS_OPENSCREEN = "Open_Screen";

	@Bind(R.id.webview_container)
	View mWebviewContainer;
	@Bind(R.id.webview_progress)
	ProgressBar mWebviewProgress;
	/**
	 * Filled in onStart from the fragment; onKeyDown uses it for back navigation.
	 */
	WebView mWebView = null;
	FragmentWebview mWebviewFrgment = null;

	private boolean isOpenScreen = false;
	private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
		context = WebViewActivity.this;
        // Must follow setContentView so the generated binder can find both views by id.
        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        // With no extras at all the Open_Screen flag can't be read, so the activity just finishes.
        if (bundle == null) {
            finish();
            return;
        }

        String url = bundle.getString(WEBVIEWACTIVITY_EXTRA_URL);
        String title = bundle.getString(WEBVIEWACTIVITY_EXTRA_TITLE);
		
		isOpenScreen = bundle.getBoolean(IS_OPENSCREEN);

        if (TextUtils.isEmpty(url)) {
			if(isOpenScreen)
				startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // 创建fragment
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment into the container,
        // and this check stops a second one being added.
        Fragment fragment = manager.findFragmentById(R.id.webview_container);
        if (fragment == null) {
            FragmentTransaction ft = manager.beginTransaction();
            Fragment newFragment = new FragmentWebview();
            Bundle message = new Bundle();
            // The URL reaches the fragment only through its arguments, under this key.
            message.putString("arguments_load_url", url);
            newFragment.setArguments(message);
            ft.add(R.id.webview_container, newFragment);
            ft.commit();
        }

        // 设置progressbar最大值
        mWebviewProgress.setMax(100);

        // 设置标题
        if (!TextUtils.isEmpty(title)) getSupportActionBar().setTitle(title);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// super.onStart runs pending fragment transactions, so the fragment committed in onCreate
		// can be found here; if it or its WebView is absent, no progress client is installed.
		mWebviewFrgment = (FragmentWebview) getSupportFragmentManager().findFragmentById(R.id.webview_container);
		if(mWebviewFrgment != null) {
			mWebView = mWebviewFrgment.getWebView();
			if(mWebView != null) {
				mWebView.setWebChromeClient(new WebChromeClient() {
		
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// After unbind in onDestroy the field is null, so late callbacks are
						// ignored.
						if (mWebviewProgress == null) return;
		
						// 设置加载进度值
						if (newProgress >= 100) mWebviewProgress.setVisibility(View.GONE);
						else {
							// Below 100, for example 45, the bar shows 45 of its max of 100 and
							// becomes visible; a value of 100 or more hides it instead.
							mWebviewProgress.setProgress(newProgress);
							mWebviewProgress.setVisibility(View.VISIBLE);
						}
		
						super.onProgressChanged(view, newProgress);
						
						// The fragment is told about every value, including the final 100.
						mWebviewFrgment.notifyProgressChanged(newProgress);
					}
				
				});
			}
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Clears the bound view fields before the activity is torn down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back is always consumed: it steps back in web history while any exists, and only
            // then leaves the activity.
            if (mWebView.canGoBack()) mWebView.goBack();
            else {

				if(isOpenScreen)
					startActivity(new Intent(this, MainActivity.class));

            	finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
