/*
 * Shows one of three HTML documents from the app's assets (terms, privacy policy or open-source
 * license), chosen by an int extra under "LINK_TYPE" and by the default locale's language.
 * onCreate reads the extra into mLinkType before configureActionBar, which picks the action bar
 * title from the same value. It then loads the matching asset into an HtmlTextView. onResume and
 * onPause report page start and end to BaiDuBigDataSurvey, and the home button behaves like back.
 */
package com.samsung.android.globalroaming.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.widget.HtmlTextView;

import java.util.Locale;

public class TermsConditionActivity extends Activity {

	/**
	 * Callers put 0, 1 or 2 under this key; a missing extra gives -1, and any value outside 0 to 2
	 * loads no asset and leaves the title as app_name.
	 */
	private static String LINK_TYPE = "LINK_TYPE";
	private static int TERM_CONDITION_LINK = 0;
	private static int PRIVACY_POLICY_LINK = 1;
	private static int OPEN_SOURCE_LINK = 2;
	/**
	 * Terms and privacy have Chinese and English assets; the open-source license has one file,
	 * used for both languages.
	 */
	String termsFileChn = "SamsungDataStore_User_Terms_170227_CHN.htm";
	String termsFileEng = "SamsungDataStore_User_Terms_170228_ENG.htm";
	String privacyFileChn = "S_Roaming_Privacy_Policy_chn_1.htm";
	String privacyFileEng = "S_Roaming_Privacy_Policy_eng_1.html";
	String openSourceFileName = "S_Roaming_OpenSourceLicense.htm";
	private int mLinkType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PlatformUtils.setStatusBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_condition);
		// Must be read before configureActionBar, which picks the title from mLinkType.
		mLinkType = getIntent().getIntExtra(LINK_TYPE, -1);
		configureActionBar();

		HtmlTextView htmlText = (HtmlTextView) findViewById(R.id.html_view);
		// Only the language code is compared, so a zh_TW or zh_CN locale both select the Chinese
		// files, while fr_FR falls to the English branch.
		if (Locale.getDefault().getLanguage().toString().equals("zh")) {
			if (mLinkType == TERM_CONDITION_LINK) { // 协议
				htmlText.setHtmlFromAsset("", termsFileChn);
			} else if (mLinkType == PRIVACY_POLICY_LINK) { // 隐私
				htmlText.setHtmlFromAsset("", privacyFileChn);
			} else if (mLinkType == OPEN_SOURCE_LINK) {

				htmlText.setHtmlFromAsset("", openSourceFileName);
			}
		} else {
			if (mLinkType == TERM_CONDITION_LINK) { // 协议
				htmlText.setHtmlFromAsset("", termsFileEng);
			} else if (mLinkType == PRIVACY_POLICY_LINK) { // 隐私
				htmlText.setHtmlFromAsset("", privacyFileEng);
			} else if (mLinkType == OPEN_SOURCE_LINK) {

				htmlText.setHtmlFromAsset("", openSourceFileName);
			}
		}

	}
	
	@Override 
    protected void onResume() {
        super.onResume();
        // The simple class name is the page name; onPause ends the same page name.
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, getClass().getSimpleName());
    }

	/**
	 * setDisplayOptions replaces every display option with just home-as-up plus title.
	 */
	private void configureActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE);

			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				if(mLinkType == TERM_CONDITION_LINK) {
					actionBar.setTitle(R.string.terms_condition_title);
				}else if(mLinkType == PRIVACY_POLICY_LINK) {
					actionBar.setTitle(R.string.privacy_policy_title);
				}else if(mLinkType == OPEN_SOURCE_LINK) {
					actionBar.setTitle(R.string.open_source_license);
				}else {
					actionBar.setTitle(R.string.app_name);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The up arrow runs the back behaviour instead of navigating to a parent activity.
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
