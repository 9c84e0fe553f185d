/*
 * Chooses one of three paths at launch from two persisted flags. If key_start_data_flow_never_pop
 * is true (the user agreed before), it forwards straight to OpenScreenActivity with the incoming
 * data URI. If only key_start_page_show is true (the intro was seen), it shows the agreement
 * dialog. Otherwise it shows a three-page welcome pager. Skipping the pager, or pressing enter on
 * its last page, sets key_start_page_show and opens the dialog. Agreeing stores true and forwards;
 * disagreeing stores false and finishes. Where Bixby is supported, IAContactManager gets success
 * or failure responses along these paths.
 */
package com.samsung.android.globalroaming.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.samsung.android.globalroaming.util.ShortCutUtils;
import com.samsung.android.globalroaming.widget.WelcomeIndicator;
import com.samsung.android.sdk.bixby.BixbyApi;

public class StartingActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The extra key and its two values tell TermsConditionActivity which of the two agreement
     * links was tapped.
     */
    private static String LINK_TYPE = "LINK_TYPE";
    private static int TERM_CONDITION_LINK = 0;
    private static int PRIVACY_POLICY_LINK = 1;

    private WelcomeIndicator mIndicator;
    private ViewPager mViewPager;

    private TextView mButtonSkip;
    private ImageButton mButtonEnter;

    /**
     * Drives the adapter count, the offscreen page limit and the indicator. Position 2 is also
     * hard-coded as the last page in onPageSelected and onClick, so changing this count means
     * changing those checks too.
     */
    private int mPageCount = 3;
    /**
     * Updated by onPageSelected and by the enter button. It is used to detect the last page.
     */
    private int mCurrentPosition = 0;

    /**
     * The only live agreement dialog. It is set back to null whenever the dialog is dismissed by a
     * button, by a new popup or in onDestroy.
     */
    private AlertDialog mDialogInterUserAgreement;

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // A static reference to this activity. onDestroy clears it only if it still points here.
        ShortCutUtils.mainContext = this;
        if (PreferencesUtils.getPersistBoolean(this, "key_start_data_flow_never_pop", false)) {
            // A returning user who already agreed reports success to Bixby before being forwarded.
            if (IAContactManager.getInstance(this).isSupportBixby()) {
                IAContactManager.getInstance(this).executorResponse(BixbyApi.ResponseResults.SUCCESS);
            }

            LogUtil.d("app intro has showed before, go into main activity");
            // No content view is set on this path. The activity only applies a theme, starts the
            // next screen and finishes.
            setTheme(R.style.WelcomeActivityTheme);
            Intent intent = new Intent();
            // Passes on the launch URI so a deep link still reaches OpenScreenActivity.
            intent.setData(getIntent().getData());
            intent.setClass(StartingActivity.this, OpenScreenActivity.class);

            startActivity(intent);
            finish();
        } else if (PreferencesUtils.getPersistBoolean(this, "key_start_page_show", false)) {
            LogUtil.d("app intro has showed before, show data flow warning pop up");
            showUserAgreementPopup();
        } else {
            setContentView(R.layout.phone_activity_starting_page);

            mIndicator = (WelcomeIndicator) findViewById(R.id.indicator);

            // setStatusBarColor exists only from API 21, so older devices keep the theme's status
            // bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(0xffaeaeae);
            }

            mViewPager = (ViewPager) findViewById(R.id.start_view_pager);

            mButtonSkip = (TextView) findViewById(R.id.start_skip_btn);
            mButtonEnter = (ImageButton) findViewById(R.id.start_enter_btn);
            // Tints the enter arrow; the color is given as a hex string and parsed at runtime.
            mButtonEnter.setColorFilter(Color.parseColor("#499ebd"));

            mButtonSkip.setOnClickListener(this);
            mButtonEnter.setOnClickListener(this);

            mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
            // A limit of 2 with 3 pages keeps every page alive, so swiping never recreates a
            // WelcomeFragment.
            mViewPager.setOffscreenPageLimit(mPageCount - 1);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    mCurrentPosition = position;

                    // The last page hides skip, leaving enter as the only way forward. INVISIBLE
                    // keeps the layout from shifting.
                    if (position == 2) {
                        mButtonSkip.setVisibility(View.INVISIBLE);
                    } else {
                        mButtonSkip.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The indicator moves to the next dot once a swipe passes halfway. For
                    // example, position 0 with offset 0.6 shows dot 1, while offset 0.4 still
                    // shows dot 0.
                    mIndicator.updateIndicatorWelcomePage(positionOffset > 0.5f ? (position + 1) : position, mPageCount);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * True only when an active network exists and reports itself connected. A null active network
     * gives false.
     */
    private static boolean isConnected(Context context) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void showUserAgreementPopup() {
        // Dismissing any earlier dialog first means repeated calls, from skip and then enter,
        // never stack two dialogs.
        if (mDialogInterUserAgreement != null) {
            mDialogInterUserAgreement.dismiss();
            mDialogInterUserAgreement = null;
        }

        AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(StartingActivity.this);
        LayoutInflater adbInflater = LayoutInflater.from(StartingActivity.this);
        View eulaLayout = adbInflater.inflate(R.layout.popup_user_agreement, null);
        View title = adbInflater.inflate(R.layout.title_data_warning, null);
        TextView mTermCondition = (TextView) eulaLayout.findViewById(R.id.id_terms);
        // The <u> tags only underline the label. Tapping is handled by the click listener below,
        // which opens TermsConditionActivity.
        String linkTerm = "<u>" + getString(R.string.legal_information_terms_condition) + "</u>";

        mTermCondition.setText(Html.fromHtml(linkTerm));
        mTermCondition.setMovementMethod(LinkMovementMethod.getInstance());
        mTermCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiDuBigDataSurvey.onEvent(StartingActivity.this, BaiDuBigDataSurvey.TERMS_CONDITIONS);
                Intent tvIntent = new Intent(StartingActivity.this, TermsConditionActivity.class);
                tvIntent.putExtra(LINK_TYPE, TERM_CONDITION_LINK);
                startActivity(tvIntent);
            }
        });

        TextView mPrivacy = (TextView) eulaLayout.findViewById(R.id.id_privacy);
        String linkPrivacy = "<u>" + getString(R.string.legal_information_policy) + "</u>";
        mPrivacy.setText(Html.fromHtml(linkPrivacy));
        mPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiDuBigDataSurvey.onEvent(StartingActivity.this, BaiDuBigDataSurvey.PRIVACY_AND_POLICY);
                Intent tvIntent = new Intent(StartingActivity.this, TermsConditionActivity.class);
                tvIntent.putExtra(LINK_TYPE, PRIVACY_POLICY_LINK);
                startActivity(tvIntent);
            }
        });

        TextView des_part1 = (TextView) eulaLayout.findViewById(R.id.description_1);

        // The first description gets the app name as its single format argument.
        des_part1.setText(String.format(getString(R.string.legal_information_part1), getString(R.string.app_name)));

        TextView des_part2 = (TextView) eulaLayout.findViewById(R.id.description_2);
        // The same app name is passed for all three format arguments of legal_information_part2.
        des_part2.setText(String.format(getString(R.string.legal_information_part2), getString(R.string.app_name), getString(R.string.app_name), getString(R.string.app_name)));
        dialog.setCustomTitle(title);
        dialog.setView(eulaLayout);
        dialog.setPositiveButton(R.string.legal_information_agree,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the field so onDestroy, which runs after finish, does not dismiss
                        // the dialog a second time.
                        if (mDialogInterUserAgreement != null) {
                            mDialogInterUserAgreement.dismiss();
                            mDialogInterUserAgreement = null;
                        }
                        // Written before forwarding, so the next launch takes the direct path in
                        // onCreate.
                        PreferencesUtils.putPersistBoolean(StartingActivity.this, "key_start_data_flow_never_pop", true);

                        Intent intent = new Intent();
                        intent.setData(getIntent().getData());
                        intent.setClass(StartingActivity.this, OpenScreenActivity.class);

                        startActivity(intent);
                        finish();

                        // A Bixby response is sent only while Bixby is in the SRoamingGuideScreen
                        // state; the calls after finish still run, because finish only schedules
                        // the teardown.
                        if (IAContactManager.getInstance(StartingActivity.this).isSupportBixby() &&
                                "SRoamingGuideScreen".equals(IAContactManager.getInstance(StartingActivity.this).getCurrentStateId())) {
                            IAContactManager.getInstance(StartingActivity.this).sendResponse(BixbyApi.ResponseResults.SUCCESS);
                        }
                        BaiDuBigDataSurvey.onEvent(StartingActivity.this, BaiDuBigDataSurvey.OK1);
                    }
                });
        dialog.setNegativeButton(R.string.legal_information_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mDialogInterUserAgreement != null) {
                    mDialogInterUserAgreement.dismiss();
                    mDialogInterUserAgreement = null;

                }
                // Stores false rather than removing the key. Because key_start_page_show is
                // already true, the dialog comes back on the next launch.
                PreferencesUtils.putPersistBoolean(StartingActivity.this, "key_start_data_flow_never_pop", false);

                finish();
                if (IAContactManager.getInstance(StartingActivity.this).isSupportBixby() &&
                        "SRoamingGuideScreen".equals(IAContactManager.getInstance(StartingActivity.this).getCurrentStateId())) {
                    IAContactManager.getInstance(StartingActivity.this).sendResponse(BixbyApi.ResponseResults.FAILURE);
                }
                BaiDuBigDataSurvey.onEvent(StartingActivity.this, BaiDuBigDataSurvey.QIUT);
            }
        });

        // Always true here, because the start of this method nulls the field. setCancelable(false)
        // stops the back key and outside taps from closing the dialog, so the user must choose
        // agree or disagree.
        if (mDialogInterUserAgreement == null) {
            mDialogInterUserAgreement = dialog.show();
            mDialogInterUserAgreement.setCancelable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_skip_btn:
                // Fades the skip label as feedback. The dialog then opens over the pager.
                mButtonSkip.setAlpha(0.25f);
                PreferencesUtils.putPersistBoolean(this, "key_start_page_show", true);

                showUserAgreementPopup();
                break;
            case R.id.start_enter_btn:
                // On the last page, enter behaves like skip and also records GET_STARTED. On
                // earlier pages it advances by one.
                if (mCurrentPosition == 2) {
                    PreferencesUtils.putPersistBoolean(this, "key_start_page_show", true);
                    showUserAgreementPopup();
                    BaiDuBigDataSurvey.onEvent(StartingActivity.this, BaiDuBigDataSurvey.GET_STARTED);
                } else {
                    // The pre-increment updates the field before paging. For example, from page 0
                    // this calls setCurrentItem(1, true), and onPageSelected then writes the same
                    // 1.
                    mViewPager.setCurrentItem(++mCurrentPosition, true);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving its activity's window.
        if (mDialogInterUserAgreement != null) {
            mDialogInterUserAgreement.dismiss();
            mDialogInterUserAgreement = null;
        }
        // Clears the static reference only if it still points at this instance, so a newer
        // activity that set it is not wiped.
        if (ShortCutUtils.mainContext == this) {
            ShortCutUtils.mainContext = null;
        }
        super.onDestroy();
    }

    /**
     * True only when the active network is Wi-Fi and connected. A missing service or a missing
     * network gives false.
     */
    private boolean isWlanAvailable(Context context) {
        boolean isAvailable = false;

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // is available?
            NetworkInfo info = connectivity.getActiveNetworkInfo();

            if (info != null
                    && info.getType() == ConnectivityManager.TYPE_WIFI
                    && info.isConnected()) {
                isAvailable = true;
            }
        }

        return isAvailable;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, Bixby is told the guide screen failed if that was its
        // current state.
        super.onBackPressed();
        if (IAContactManager.getInstance(this).isSupportBixby() &&
                "SRoamingGuideScreen".equals(IAContactManager.getInstance(this).getCurrentStateId())) {
            IAContactManager.getInstance(this).sendResponse(BixbyApi.ResponseResults.FAILURE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
        // The Bixby listener is registered only while this screen is in the foreground; onPause
        // removes it.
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
     * Static so the framework can rebuild it with the no-argument constructor. The page position
     * travels in the arguments bundle, which survives recreation.
     */
    public static class WelcomeFragment extends Fragment {
        public int mPosition = 0;

        /**
         * Creates the fragment and puts the position in its arguments rather than a field, so the
         * value is not lost on recreation.
         */
        public static WelcomeFragment getInstance(int position) {
            WelcomeFragment fragment = new WelcomeFragment();

            Bundle data = new Bundle();
            data.putInt("position", position);
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public void onCreate(Bundle data) {
            super.onCreate(data);
            // Falls back to page 0 when no arguments were set.
            mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
            View view = null;
            // Only positions 0 to 2 inflate a page. Any other position returns a null view.
            if (mPosition == 0) {
                view = inflater.inflate(R.layout.phone_activity_starting_page0, container, false);
                ((ImageView) view.findViewById(R.id.image_background)).setImageResource(R.drawable.welcome_roaming_pic1);
                TextView welcomeCardTitle1 = (TextView) view.findViewById(R.id.starting_text);
                welcomeCardTitle1.setText(R.string.easily_access_internet);
                welcomeCardTitle1.setAlpha(1.0f);
                TextView welcomeCardInfo1 = (TextView) view.findViewById(R.id.starting_under_text);
                welcomeCardInfo1.setText(R.string.no_sim_no_problem);
                welcomeCardInfo1.setAlpha(0.8f);

                // The indicator belongs to the activity's layout. Posting defers showing it until
                // this page's view is attached, and the guard skips it if the fragment has been
                // detached by then or the view was not found.
                final View indicator = getActivity().findViewById(R.id.indicator);

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || indicator == null) {
                            return;
                        }
                        indicator.setVisibility(View.VISIBLE);
                    }
                });
            } else if (mPosition == 1) {
                view = inflater.inflate(R.layout.phone_activity_starting_page1, container, false);
                ((ImageView) view.findViewById(R.id.image_background)).setImageResource(R.drawable.welcome_roaming_pic2);
                TextView welcomeCardTitle2 = (TextView) view.findViewById(R.id.starting_text);
                welcomeCardTitle2.setText(R.string.convenience_and_value);
                welcomeCardTitle2.setAlpha(1.0f);
                TextView welcomeCardInfo2 = (TextView) view.findViewById(R.id.starting_under_text);
                welcomeCardInfo2.setText(R.string.change_network_seamlessly);
                welcomeCardInfo2.setAlpha(0.8f);
            } else if (mPosition == 2) {
                // The last page sets only a title; unlike pages 0 and 1, it has no under-text.
                view = inflater.inflate(R.layout.phone_activity_starting_page2, container, false);
                ((ImageView) view.findViewById(R.id.image_background)).setImageResource(R.drawable.welcome_roaming_pic3);
                TextView welcomeCardTitle3 = (TextView) view.findViewById(R.id.starting_text);
                welcomeCardTitle3.setText(R.string.travel_companion);
                welcomeCardTitle3.setAlpha(1.0f);
            }
            return view;
        }
    }

    /**
     * Inner class so getCount can read mPageCount. FragmentPagerAdapter calls getItem only when it
     * has no fragment yet for a position, so each page is normally created once.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return WelcomeFragment.getInstance(position);
        }

        @Override
        public int getCount() {
            return mPageCount;
        }
    }
}
