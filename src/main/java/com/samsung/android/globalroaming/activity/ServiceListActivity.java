package com.samsung.android.globalroaming.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.account.SamsungAccountHelper;
import com.samsung.android.globalroaming.billing.BillingUtils;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.fragment.FragmentStoreAllFeaturePackagesList;
import com.samsung.android.globalroaming.fragment.FragmentStorePackageList;
import com.samsung.android.globalroaming.fragment.FragmentStoreServiceList;
import com.samsung.android.globalroaming.fragmentevent.CrossAreaItemDisplayEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayMyOrderEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayPackageListEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentServiceListActionSearchEvent;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.signatureInfo;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PaymentActUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.sec.android.app.billing.helper.UnifiedPaymentData;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * The full store lists: extra "type" "countryregionlist" shows all countries
 * (FragmentStoreServiceList), "packagelist" all multi-area packages
 * (FragmentStoreAllFeaturePackagesList). A chosen country or package shows its packages
 * (FragmentStorePackageList) over the list until Back. Purchases started there report to this
 * activity like they do to MainActivity, and the sign-in they need is asked for by it while it is in
 * front; their end, and the reserved-order action, hand over to MainActivity's My orders tab.
 */
public class ServiceListActivity extends BaseHomeUpActivity {

    private static final String TAG = LogUtil.customTagPrefix + ":ServiceListActivity";

    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_PACKAGE_LIST = "packagelist";

    private static final String FRAGMENT_LIST_TAG = "fragment_service_list_tag";
    private static final String FRAGMENT_PACKAGE_LIST_TAG = "fragment_service_list_package_list_tag";

    private View mListContainer;
    private View mPackageListContainer;

    private final SamsungAccountHelper mSaHelper = new SamsungAccountHelper(this);
    private UnifiedPaymentData mPaymentData;
    private signatureInfo mSignatureInfo;
    private String mTargetOrderId;
    private String mTargetOrderProductQuantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        if (MainActivity.ACTION_DISPLAY_RESERVED_ORDER.equals(getIntent().getAction())) {
            showReservedOrders();
            return;
        }
        setContentView(R.layout.activity_service_list);
        mListContainer = findViewById(R.id.store_service_list_container);
        mPackageListContainer = findViewById(R.id.store_package_list_container);

        boolean packageList = TYPE_PACKAGE_LIST.equals(getIntent().getStringExtra(EXTRA_TYPE));
        setTitle(packageList ? R.string.service_list_title_packages : R.string.service_list_title_countries);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(FRAGMENT_LIST_TAG) == null) {
            Fragment fragment = packageList ? new FragmentStoreAllFeaturePackagesList() : new FragmentStoreServiceList();
            fragmentManager.beginTransaction().add(R.id.store_service_list_container, fragment, FRAGMENT_LIST_TAG).commit();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            EventBus.getDefault().post(new FragmentServiceListActionSearchEvent(intent.getStringExtra("query")));
        } else if (MainActivity.ACTION_DISPLAY_RESERVED_ORDER.equals(intent.getAction())) {
            showReservedOrders();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, getClass().getSimpleName());
        // the sign-in a purchase started here needs is asked for by this activity, which gets its result
        OrderUtil.getInstance(this).setSamsungAccountHelper(mSaHelper);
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

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mPackageListContainer != null && mPackageListContainer.getVisibility() == View.VISIBLE) {
            mPackageListContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A country chosen in the country list. A package list already shown takes the event itself.
     */
    @Subscribe
    public void onEvent(FragmentDisplayPackageListEvent event) {
        showPackageList(event.getCountryName(), event.getProductId());
    }

    /**
     * A package chosen in the multi-area list.
     */
    @Subscribe
    public void onEvent(CrossAreaItemDisplayEvent event) {
        showPackageList(event.getCountryName(), event.getProductId());
    }

    /**
     * A purchase started here has ended without a billing result (its payment listener's end).
     */
    @Subscribe
    public void onEvent(FragmentDisplayMyOrderEvent event) {
        showReservedOrders();
    }

    private void showPackageList(String countryName, String productId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(FRAGMENT_PACKAGE_LIST_TAG) == null) {
            Fragment fragment = new FragmentStorePackageList();
            Bundle bundle = new Bundle();
            bundle.putString(FragmentStorePackageList.ARGUMENTS_COUNTRY_NAME, countryName);
            bundle.putString(FragmentStorePackageList.ARGUMENTS_PRODUCT_ID, productId);
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .add(R.id.store_package_list_container, fragment, FRAGMENT_PACKAGE_LIST_TAG).commit();
        }
        mListContainer.setVisibility(View.GONE);
        mPackageListContainer.setVisibility(View.VISIBLE);
    }

    /**
     * MainActivity, brought back to the top, shows My orders.
     */
    private void showReservedOrders() {
        startActivity(new Intent(this, MainActivity.class)
                .setAction(MainActivity.ACTION_DISPLAY_RESERVED_ORDER)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    public void setUnifiedPaymentData(UnifiedPaymentData tmpData) {
        mPaymentData = tmpData;
    }

    public void setPaymentData(String orderId, String productQuantity, signatureInfo signature_Info) {
        mTargetOrderId = orderId;
        mTargetOrderProductQuantity = productQuantity;
        mSignatureInfo = signature_Info;
    }

    /**
     * 7, 8, 9: the sign-in, as MainActivity takes it.
     * 10: the account password confirmation asked for under pay protection; billing follows.
     * Billing: paid opens PurchaseSuccessfulNotif; a download failure is retried while online and
     * retries are left; every other end shows My orders.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.onSignInResult(this, mSaHelper, requestCode, resultCode, data);
        if (requestCode == 10) {
            LogUtil.d(TAG, "password confirm result " + resultCode);
            if (resultCode == Activity.RESULT_OK
                    && !PreferencesUtils.getPersistBoolean(this, "key_pay_protection_disabled", true)) {
                PaymentActUtil.getInstance().doBilling(mTargetOrderId, mTargetOrderProductQuantity, mSignatureInfo);
            }
        } else if (requestCode == BillingUtils.REQUEST_CODE_FOR_PAYMENT) {
            LogUtil.d(TAG, "billing result " + resultCode);
            new BillingUtils(this).unbindUpService();
            PaymentActUtil.getInstance().dismissInProgressDialog();
            OrderUtil orderUtil = OrderUtil.getInstance(this);
            if (resultCode == 1) {
                String receite = data.getStringExtra("PAYMENT_RECEITE");
                orderUtil.setBillingPaymentReceit(Base64.encodeToString(receite.getBytes(), Base64.NO_WRAP));
                orderUtil.setBillingPaymentSignature(data.getStringExtra("SIGNATURE"));
                PreferencesUtils.saveUnSyncOrderId(this, mTargetOrderId);
                if (orderUtil.getOrder(mTargetOrderId) != null) {
                    startActivity(new Intent(this, PurchaseSuccessfulNotif.class)
                            .putExtra("endTime", orderUtil.getOrder(mTargetOrderId).getEndTime()));
                }
            } else if (resultCode == 3 && data != null && data.getStringExtra("ERROR_ID") != null
                    && data.getStringExtra("ERROR_ID").contains("0001")
                    && BillingUtils.mPaymentRetryTimes <= BillingUtils.mMaximumRetries
                    && new NetworkUtil(this).checkConnectivity()) {
                BillingUtils.realRequestPayment(this, mPaymentData);
            } else {
                orderUtil.notifyDataSetInvalidated();
                showReservedOrders();
            }
        }
    }
}
