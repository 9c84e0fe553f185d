/*
 * Shows the details of one product whose id comes from the starting intent: name, type, price with
 * period, description, country list and provider logo. When ProductUtil already holds products,
 * onCreate fills the views at once. Otherwise it shows a progress dialog, registers a
 * DataSetObserver whose onChanged fills them later, and posts a timeout message that closes the
 * page if the products do not arrive within ten seconds. initView cancels that timeout, dismisses
 * the dialog, finds the product by id and closes the page when it is not found. onDestroy
 * unregisters the observer, drops the pending timeout and dismisses the dialog.
 */
package com.samsung.android.globalroaming.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.ContinentsCountryMatchUtils;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.ProductUtil;

public class PackageDetailActivity extends Activity {

    /**
     * Intent extra keys read in onCreate; the page closes at once only when both extras are empty.
     */
    public static final String ARGUMENTS_PRODUCT_COUNTRY = "arguments_product_country";
    public static final String ARGUMENTS_PRODUCT_ID = "arguments_product_id";
    @Bind(R.id.detail_package_name)
    TextView mDetailPackageName;
    @Bind(R.id.detail_type)
    TextView mDetailTypeView;
    @Bind(R.id.detail_price)
    TextView mDetailPriceView;
    @Bind(R.id.detail_description)
    TextView mDetailDescriptionView;
    @Bind(R.id.ok)
    TextView mOkView;
    @Bind(R.id.layout_detail_country)
    LinearLayout mCountryListLayoutView;
    @Bind(R.id.scrollview)
    ScrollView mScrollView;

    @Bind(R.id.logo_redtea_layout)
    LinearLayout mRedteaLogo;
    @Bind(R.id.logo_263_layout)
    LinearLayout m263Logo;
    @Bind(R.id.provider_description)
    TextView mProviderDescpt;

    private String productId;
    private String countryName;
    private ProgressDialog mProgressDialog;
    /**
     * Created only on the waiting path of onCreate, so it stays null when products were already
     * loaded; initView and onDestroy both check for that.
     */
    private Handler mHandler;
    private DataSetObserver mProductsObserver;
    /**
     * The country view added by the last initView call, kept so that a repeated call can remove it
     * before adding a new one.
     */
    private View mClassifyCountryView;


    private final int MESSAGE_WHAT_TIME_OUT = 0;
    /**
     * In milliseconds: 10 * 1000 gives ten seconds of waiting before the timeout message finishes
     * the activity.
     */
    private final int TIME_OUT_DELAY = 10 * 1000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail);
        configureActionBar();
        ButterKnife.bind(this);
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        productId = intent.getStringExtra(ARGUMENTS_PRODUCT_ID);
        countryName = intent.getStringExtra(ARGUMENTS_PRODUCT_COUNTRY);

        // With both extras empty, a toast is shown and the page closes; the return keeps the rest
        // of setup from running on a finishing activity.
        if (TextUtils.isEmpty(productId) && TextUtils.isEmpty(countryName)) {
            Toast.makeText(this, "empty product id or countryName for displaying detail",
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        final ProductUtil productUtil = ProductUtil.getInstance(getApplicationContext());
        if (productUtil == null) {
            finish();
        } else if (productUtil.getAllProducts() == null) {
            showInProgressDialog();
            // Any message reaching this handler finishes the activity, and the only message ever
            // sent to it is the timeout.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    finish();
                }
            };
            // close the page if the products are not loaded in time
            mHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_TIME_OUT, TIME_OUT_DELAY);

            mProductsObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    initView();
                }
            };
            // Each later change notification calls initView again, so initView has to cope with
            // running more than once.
            productUtil.registerDataSetObserver(mProductsObserver);
        } else {
            initView();
        }
    }

    private void initView() {
        // Removing the timeout first stops it from closing a page that has already been filled;
        // the null check covers the case where no handler was created.
        if (mHandler != null &&
                mHandler.hasMessages(MESSAGE_WHAT_TIME_OUT)) {
            mHandler.removeMessages(MESSAGE_WHAT_TIME_OUT);
        }
        dismissInProgressDialog();
        Product product = ProductUtil.getInstance(getApplicationContext()).getProduct(productId);
        if (product == null) {
            Toast.makeText(this, "cant't find this product [" + productId + "]",
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            //init country list
            final View classifyCountryView =
                    ContinentsCountryMatchUtils.getInstance(getApplicationContext())
                            .getClassifyCountryView(product.getCountryList());
            // Without removing the previous view, every change notification would stack one more
            // country view in the layout.
            if (mClassifyCountryView != null) {
                mCountryListLayoutView.removeView(mClassifyCountryView);
            }
            mClassifyCountryView = classifyCountryView;
            mCountryListLayoutView.addView(classifyCountryView);
            mScrollView.smoothScrollTo(0, 0);
            //init type
            mDetailTypeView.setText(getString(R.string.package_type2,
                    ProductUtil.getInstance(getApplicationContext()).getProductType(product)));

            // new spannableString
            String price = "￥" + product.getPrice();
            String periodInfo = "/" + ProductUtil.getInstance(getApplicationContext())
                    .getPerdioInfoForPrice(product);
            SpannableStringBuilder builder = new SpannableStringBuilder(price);
            //price font color
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff6000"));
            // Both spans end at the price length with exclusive bounds, so the period text
            // appended afterwards keeps the default colour and size. For a price of 30, the styled
            // part is the currency sign plus the two digits.
            builder.setSpan(colorSpan, 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Dp2Px(16));
            builder.setSpan(sizeSpan, 0, price.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // append period info
            builder.append(periodInfo);
            mDetailPriceView.setText(builder);

            // The zh-CN text is used in the China locale when descriptionLang exists, the plain
            // description otherwise.
            if (ProductUtil.isChinaLocale() && product.getDescriptionLang() != null) {
                mDetailDescriptionView.setText(product.getDescriptionLang().getZhCN());
            } else {
                mDetailDescriptionView.setText(product.getDescription());
            }
            CharSequence name = product.getName();
            if (ProductUtil.isChinaLocale() && product.getNameLang() != null) {
                name = product.getNameLang().getZhCN();
                if (TextUtils.isEmpty(name)) {
                    name = product.getName();
                }
            } else {
                // When the locale is not China or nameLang is null, the first character is
                // upper-cased, so a name of "daily pass" shows as "Daily pass".
                name = name.toString().substring(0, 1).toUpperCase() + name.toString().substring(1);
            }
            mDetailPackageName.setText(name);

            // A value of 2 shows mRedteaLogo and sets the provider text, 1 shows m263Logo only,
            // and any other value leaves both logos and the provider text as the layout defines
            // them.
            switch (ProductUtil.getProductCP(product.getId())) {
                case 2:
                    m263Logo.setVisibility(View.GONE);
                    mRedteaLogo.setVisibility(View.VISIBLE);
                    //set provider description
                    mProviderDescpt.setText(getString(R.string.provider_description,
                            getString(R.string.provider_name_redtea)));
                    break;
                case 1:
                    m263Logo.setVisibility(View.VISIBLE);
                    mRedteaLogo.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // The observer is unregistered so that a late change notification does not call initView
        // on a destroyed activity, and the pending timeout is removed so it does not finish the
        // activity again.
        ButterKnife.unbind(this);
        ProductUtil productUtil = ProductUtil.getInstance(getApplicationContext());
        if (mProductsObserver != null && productUtil != null) {
            productUtil.unregisterDataSetObserver(mProductsObserver);
        }
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_WHAT_TIME_OUT);
        }
        dismissInProgressDialog();
        super.onDestroy();
    }

    /**
     * Converts dp to whole pixels by adding 0.5 and truncating: 16 dp at density 2.0 gives 32.5,
     * cast down to 32; at density 1.5 it gives 24.5, cast to 24.
     */
    private int Dp2Px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void configureActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showInProgressDialog() {
        // The dialog is created once, indeterminate and not cancelable by the user, and later
        // calls show the same dialog again if it is hidden.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this,
                    null, getString(R.string.in_progress),
                    true, false);
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissInProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden, which lets initView and
        // onDestroy call it without checking first.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
