/*
 * Shows one locally stored order, picked by the order id intent extra, and lets a paid order with
 * status ORD be refunded. onCreate looks the order up through OrderUtil and fills the bound views,
 * hiding rows whose value is empty or "0". onCreateOptionsMenu adds the refund item only for a
 * paid ORD order. Choosing it opens a confirm dialog, then a progress dialog while
 * RefundOrderHandler runs. A successful refund triggers a full order-list refresh through
 * GetOrderListHandler, which stores the new list, opens OrderHistoryActivity and finishes this
 * screen. mCurOrder, both handlers and both dialogs are the shared state; onDestroy stops the
 * handlers and closes the progress dialog.
 */
package com.samsung.android.globalroaming.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragment.GetOrderListHandler;
import com.samsung.android.globalroaming.fragment.RefundOrderHandler;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getOrderList;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.refundOrder;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.ContinentsCountryMatchUtils;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.TimeUtils;

import java.util.List;

public class OrderDetailActivity extends Activity {

    private static final String TAG = "OrderDetailActivity";

    /**
     * Intent extra key for the order id. onCreate shows a toast and finishes when the extra is
     * missing or empty, or when no stored order has that id.
     */
    public static final String ARGUMENTS_ORDER_ID = "arguments_order_id";

    @Bind(R.id.detail_package_name)
    TextView mOrderPackageNameView;

    @Bind(R.id.detail_type)
    TextView mOrderTypeView;

    @Bind(R.id.detail_price)
    TextView mOrderPriceView;

    @Bind(R.id.periodLayout)
    View mOrderPeriodLayoutView;

    @Bind(R.id.detail_period)
    TextView mOrderPeriodView;

    @Bind(R.id.TrafficSizeLayout)
    View mOrderTrafficSizeLayoutView;

    @Bind(R.id.detail_traffic_size)
    TextView mOrderTrafficSizeView;

    @Bind(R.id.detail_description)
    TextView mOrderDescriptionView;

    @Bind(R.id.detail_ordernumber)
    TextView mOrderNumberView;

    @Bind(R.id.payment_time)
    TextView mPaidTimeView;

    @Bind(R.id.terminated_time)
    TextView mTerminatedTimeView;

    @Bind(R.id.terminated_prefix)
    TextView mTerminatedPrefix;

    @Bind(R.id.PaymentTimeLayout)
    View mPaymentTimeLayoutView;

    @Bind(R.id.TerminatedTimeLayout)
    View mTerminatedTimeLayoutView;

    @Bind(R.id.ok)
    TextView mOkView;

    @Bind(R.id.layout_detail_country)
    LinearLayout mCountryListLayoutView;

    @Bind(R.id.scrollview)
    ScrollView mScrollView;

    @Bind(R.id.logo_redtea_layout)
    LinearLayout mRedteaLogo;

    @Bind(R.id.provider_description)
    TextView mProviderDescpt;

    @Bind(R.id.logo_263_layout)
    LinearLayout m263Logo;


    /**
     * Non-null only after a list refresh has started. It is stopped and replaced before each new
     * refresh, and stopped and cleared in onDestroy.
     */
    private GetOrderListHandler mGetOrderListHandler;
    /**
     * Replaced on each confirmed refund after the previous request is stopped, and stopped and
     * cleared in onDestroy.
     */
    private RefundOrderHandler mRefundOrderHandler;
    /**
     * The confirm dialog currently open, if any. A repeat showRefundDialog call and both of its
     * buttons dismiss it and clear this field.
     */
    private AlertDialog mRefoundAlertDialog;

    /**
     * Belongs to this instance of the activity. dismissInProgressDialog acts on whichever dialog
     * this instance created last.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Set only after the lookup in onCreate succeeds. It stays null when onCreate finishes early,
     * which onCreateOptionsMenu checks before reading it.
     */
    private Order mCurOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        configureActionBar();
        // Must follow setContentView so the bound ids exist in the window. Every view used below
        // depends on this call.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        final String orderId = intent.getStringExtra(ARGUMENTS_ORDER_ID);
        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(getApplicationContext(), "order id cannot be empty.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Reads the order from OrderUtil's local store; no network request is made here.
        Order order = OrderUtil.getInstance(getApplicationContext()).getOrder(orderId);
        if (order == null) {
            Toast.makeText(getApplicationContext(), "Cannot find order [" + orderId + "]", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mCurOrder = order;
        OrderProduct product = order.getProduct();
        String strName = product.getName();
        // In a China locale the zh-CN name is used, falling back to the plain name when it is
        // empty. Otherwise only the first letter is upper-cased, so "asia pass" becomes "Asia
        // pass".
        if (ProductUtil.isChinaLocale() && product.getNameLang() != null) {
            strName = product.getNameLang().getZhCN();
            if (TextUtils.isEmpty(strName)) {
                strName = product.getName();
            }
        } else {
            strName = strName.toString().substring(0, 1).toUpperCase() + strName.toString().substring(1);
        }
        mOrderPackageNameView.setText(strName);
        // The grouped country view is built from the product's country list and added under the
        // country layout.
        View classifyCountryView = ContinentsCountryMatchUtils.
                getInstance(getApplicationContext()).
                getClassifyCountryView(order.getProduct().getCountryList());
        mCountryListLayoutView.addView(classifyCountryView);

        // Returns the scroll position to the top after the country view has been added.
        mScrollView.smoothScrollTo(0, 0);

        // The quantity string is parsed once and passed to both the period lookup and the traffic
        // lookup below.
        int quantity = Integer.valueOf(order.getQuantity());
        mOrderTypeView.setText(getString(R.string.package_type2, ProductUtil.getInstance
                (getApplicationContext()).getProductType(order.getProduct())));
        String orderPeriod = ProductUtil.getInstance
                (getApplicationContext()).getOrderPeriodDaysInfo(order.getProduct(), quantity);
        // A result of exactly "0" hides the whole period row instead of showing a zero. The
        // traffic row below follows the same rule.
        if (orderPeriod.equals("0")) {
            mOrderPeriodLayoutView.setVisibility(View.GONE);
        } else {
            mOrderPeriodView.setText(orderPeriod);
        }
        String orderTrafficeSize = ProductUtil.getInstance
                (getApplicationContext()).getOrderPeriodTrafficInfo(order.getProduct(), quantity);

        if (orderTrafficeSize.equals("0")) {
            mOrderTrafficSizeLayoutView.setVisibility(View.GONE);
        } else {
            mOrderTrafficSizeView.setText(orderTrafficeSize);
        }

        // An empty payment time hides the payment row. This same test decides in
        // onCreateOptionsMenu whether a refund is offered.
        if (!TextUtils.isEmpty(order.getPaymentTime())) {
            mPaidTimeView.setText(TimeUtils.getStringFromUTC(order.getPaymentTime(), null));
        } else {
            mPaymentTimeLayoutView.setVisibility(View.GONE);
        }

        // Status ACT labels the end time as the terminated time; any other status labels the same
        // end time as the activation deadline.
        if (order.getStatus().equals("ACT")) {
            mTerminatedPrefix.setText(getString(R.string.termainated_time));
        } else {
            mTerminatedPrefix.setText(getString(R.string.activate_deadline_colon));
        }

        if (!TextUtils.isEmpty(order.getEndTime())) {
            mTerminatedTimeView.setText(TimeUtils.getStringFromUTC(order.getEndTime(), null));
        } else {
            mTerminatedTimeLayoutView.setVisibility(View.GONE);
        }
        String priceInfo = "\uFFE5" + product.getPrice();
        String perdioInfo = "/"+
                ProductUtil.getInstance(getApplicationContext()).getPerdioInfoForPrice(product);
        SpannableStringBuilder builder = new SpannableStringBuilder(priceInfo);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6000"));
        builder.setSpan(span, 0, priceInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Dp2Px converts the 16dp text size to pixels for the current screen density.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Dp2Px(16));
        builder.setSpan(sizeSpan, 0, priceInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(perdioInfo);
        mOrderPriceView.setText(builder);

        mOrderNumberView.setText(orderId);
        // With no language variant, the plain description is shown.
        if (product.getDescriptionLang() != null) {
            // In a China locale the zh-CN description is shown as is, with no fallback to the
            // plain description the way the name has.
            if (ProductUtil.isChinaLocale()) {
                mOrderDescriptionView.setText(product.getDescriptionLang().getZhCN());
            } else {
                mOrderDescriptionView.setText(product.getDescription());
            }
        } else {
            mOrderDescriptionView.setText(product.getDescription());
        }
        // 1: 263 provider, 2: Redtea provider
        switch (ProductUtil.getProductCP(product.getId())) {
            // Provider codes other than 1 and 2 leave both logo layouts and the provider text as
            // the layout defines them.
            case 1:
                m263Logo.setVisibility(View.VISIBLE);
                mRedteaLogo.setVisibility(View.GONE);
                break;
            case 2:
                mRedteaLogo.setVisibility(View.VISIBLE);
                mProviderDescpt.setText(getString(R.string.provider_description, getString(R.string.provider_name_redtea)));
                m263Logo.setVisibility(View.GONE);
                break;
        }
        // The OK button only closes this screen.
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean b = false;
        // Only a paid order (a payment time, as onCreate's payment row) can be refunded.
        if (mCurOrder != null && mCurOrder.getStatus().equals("ORD")
                && !TextUtils.isEmpty(mCurOrder.getPaymentTime())) {
            // Inflating here adds the refund item handled in onOptionsItemSelected, and returning
            // true shows it. The options menu is built after onCreate, so mCurOrder is already set
            // or the activity is finishing.
            getMenuInflater().inflate(R.menu.order_detail, menu);
            b = true;
        } else {
            b = super.onCreateOptionsMenu(menu);
        }
        return b;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Refund records the REFUND1 event before showing the confirm dialog. The up arrow set in
        // configureActionBar arrives here as android.R.id.home and acts like Back.
        switch (item.getItemId()) {
            case R.id.action_refund:
                BaiDuBigDataSurvey.onEvent(OrderDetailActivity.this,
                        BaiDuBigDataSurvey.REFUND1);
                showRefundDialog();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired across onResume and onPause, so each visible
        // stretch of this page is reported once.
        BaiDuBigDataSurvey.onPageStart(OrderDetailActivity.this,
                getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(OrderDetailActivity.this,
                getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // unbind clears the view fields, and the progress dialog is closed before the window goes
        // away. Any running refund or list request is then stopped and its handler reference
        // dropped.
        ButterKnife.unbind(this);
        dismissInProgressDialog();
        super.onDestroy();
        if (mGetOrderListHandler != null) {
            mGetOrderListHandler.stopGetOrderList();
            mGetOrderListHandler = null;
        }
        if (mRefundOrderHandler != null) {
            mRefundOrderHandler.stopRefundOrder();
            mRefundOrderHandler = null;
        }
    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel. At density 1.3, 16dp gives 20.8
     * + 0.5 = 21.3, so the result is 21, where truncation alone would give 20.
     */
    private int Dp2Px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void showRefundDialog() {
        // Closes any confirm dialog still open, so repeated taps never stack two dialogs.
        if (mRefoundAlertDialog != null) {
            mRefoundAlertDialog.dismiss();
            mRefoundAlertDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
        builder.setTitle(R.string.refund_dialog_title);
        builder.setMessage(R.string.refund_dialog_message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dialog_text_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK closes the confirm dialog first, then starts the refund for
                        // mCurOrder's id.
                        if (mRefoundAlertDialog != null) {
                            mRefoundAlertDialog.dismiss();
                            mRefoundAlertDialog = null;
                        }
                        // The progress dialog cannot be cancelled by the user. Only
                        // dismissInProgressDialog removes it, on one of the result paths below or
                        // in onDestroy.
                        dialogProgressPopup();

                        // Stops any refund request still running before its handler is replaced.
                        if (mRefundOrderHandler != null) {
                            mRefundOrderHandler.stopRefundOrder();
                        }
                        BaiDuBigDataSurvey.onEvent(OrderDetailActivity.this,
                                BaiDuBigDataSurvey.REFUND2);
                        mRefundOrderHandler = new RefundOrderHandler(OrderDetailActivity.this,
                                mCurOrder.getOrderId());
                        mRefundOrderHandler.startRefundOrder(
                                new RefundOrderHandler.RefundOrderListener() {

                                    @Override
                                    public void onSuccess(refundOrder response) {
                                        LogUtil.e(TAG, "refundOrder Network success" + response.toString());
                                        OrderUtil orderUtil = OrderUtil.getInstance
                                                (OrderDetailActivity.this);
                                        // On success, a refresh of all orders follows, and that
                                        // refresh closes the dialog. Without a ready network the
                                        // refresh is skipped, so the dialog is closed here and the
                                        // refund-failed message is shown.
                                        if (orderUtil != null && orderUtil.networkIsReady()) {
                                            doGetOrderByNetwork();
                                        } else {
                                            dismissInProgressDialog();
                                            Toast.makeText(OrderDetailActivity.this,
                                                    R.string.status_refund_failed,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception error) {
                                        // A failed refund closes the progress dialog and shows the
                                        // refund-failed message, leaving this screen open.
                                        dismissInProgressDialog();
                                        LogUtil.e(TAG, "refundOrder Network error = " + error.getMessage());
                                        Toast.makeText(OrderDetailActivity.this,
                                                R.string.status_refund_failed,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }

                                });
                    }

                });

        builder.setNegativeButton(R.string.dialog_text_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mRefoundAlertDialog != null) {
                            mRefoundAlertDialog.dismiss();
                            mRefoundAlertDialog = null;
                        }
                        BaiDuBigDataSurvey.onEvent(OrderDetailActivity.this,
                                BaiDuBigDataSurvey.CANCEL6);
                    }
                });
        AlertDialog dialog = builder.create();
        // Keeping the dialog lets the next showRefundDialog call and the button handlers dismiss
        // it.
        mRefoundAlertDialog = dialog;
        dialog.show();
    }

    private void configureActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The flags enable the title, the up arrow and the home icon.
            // setDisplayShowHomeEnabled(false) then clears the home icon, leaving the title and
            // the up arrow.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void dialogProgressPopup() {
        // Each call creates a new dialog and replaces the field. The cancel listener would finish
        // the activity, but setCancelable(false) blocks Back from cancelling it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mProgressDialog.setIndeterminate(true);
        // Showing a dialog for an activity that is already finishing is skipped.
        if (!isFinishing())
            mProgressDialog.show();
    }

    private void dismissInProgressDialog() {
        // Dismisses only a dialog that is showing. The field is not cleared, so repeat calls are
        // harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    private void doGetOrderByNetwork() {
        // Stops any list refresh still running before starting a new one.
        if (mGetOrderListHandler != null) {
            mGetOrderListHandler.stopGetOrderList();
            mGetOrderListHandler = null;
        }
        mGetOrderListHandler = new GetOrderListHandler(this);
        mGetOrderListHandler.startGetOrderList
                (new GetOrderListHandler.GetOrderListListener() {

                    @Override
                    public void onSuccess(getOrderList response) {
                        LogUtil.d(TAG, "getOrderList onResponse" + response.toString());
                        List<Order> orderList = response.getOrderList();

                        // Orders with no product are skipped; every other product has its price
                        // passed through removeTrailingZero before storing.
                        for (Order order : orderList) {
                            OrderProduct product = order.getProduct();
                            if (product != null) {
                                product.setPrice(ProductUtil.removeTrailingZero(product.getPrice()));
                            }
                        }
                        // The list is saved to the database, then set as the in-memory order list.
                        // The soft SIM resources are then checked against it, all before this
                        // screen is left.
                        OrderUtil.getInstance(OrderDetailActivity.this).saveToDB(orderList);
                        OrderUtil.getInstance(OrderDetailActivity.this).setAllOrders(orderList);
                        OrderSoftSimInfoUtils.getInstance(OrderDetailActivity.this).removeInvalidUsimResource
                                (((MainApplication) getApplication()).getSoftsimAdapter(), orderList);
                        dismissInProgressDialog();
                        // Order history replaces this screen, so Back does not return to the
                        // refunded order.
                        startActivity(new Intent(OrderDetailActivity.this, OrderHistoryActivity.class));
                        OrderDetailActivity.this.finish();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // This path runs only after a refund request has reported success and the
                        // list refresh then fails. The message shown is still the refund-failed
                        // one.
                        LogUtil.e(TAG, "getOrderList Network Error = " + error.getMessage());
                        dismissInProgressDialog();
                        Toast.makeText(OrderDetailActivity.this, R.string.status_refund_failed,
                                Toast.LENGTH_LONG)
                                .show();
                    }

                });
    }

}
