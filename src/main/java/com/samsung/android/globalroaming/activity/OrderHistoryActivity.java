/*
 * Shows order history as a list, or an empty-state view when there are no rows to show. onCreate
 * sets the layout, binds the views and calls initView. initView first runs initData to fill
 * mDatas, then chooses between the list and the empty view. initData prefers the orders cached in
 * OrderUtil and falls back to reading orders and their products from the database, storing that
 * result in the cache. convertOrder turns each Order into a HistoryOrder row holding area, number,
 * package, amount, status and payment time.
 */
package com.samsung.android.globalroaming.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.adapter.HistoryOrder;
import com.samsung.android.globalroaming.adapter.HistoryOrderAdapter;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.util.AsyncUtils;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.ContinentsCountryMatchUtils;
import com.samsung.android.globalroaming.util.ExecutableAsyncTask;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.TimeUtils;
import com.samsung.android.globalroaming.widget.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderHistoryActivity extends Activity {

    @Bind(R.id.id_history_order_list)
    public RecyclerView mRecyclerView;
    @Bind(R.id.id_history_order_empty_view)
    public View emptyView;

    private HistoryOrderAdapter mAdapter;
    /**
     * Rows handed to the adapter; convertOrder appends the rows one by one and then reverses the
     * whole list.
     */
    private List<HistoryOrder> mDatas;
    AsyncUtils asyncUtils;
    public OrderHistoryHandler mhandler = new OrderHistoryHandler();
    ExecutableAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order);
        configureActionBar();
        // Binding has to follow setContentView, because the views it looks up exist only once the
        // layout is inflated, and initView relies on emptyView being set.
        ButterKnife.bind(this);
        initView();
    }

    private void callAsyncTask() {
        asyncUtils = new AsyncUtils();
        asyncUtils.dialogProgressPopup(OrderHistoryActivity.this); // Here Using Dialog Popup

         task = new ExecutableAsyncTask() {
            @Override
            public int doTask() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return -1;
            }
        };
        asyncUtils.doAsyncTask(task, mhandler);
    }

    class OrderHistoryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    emptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    break;
            }
            asyncUtils.dialogProgressDismiss(OrderHistoryActivity.this);
        }
    }

    /**
     * init all views
     */
    private void initView() {
        initData();
        mRecyclerView = (RecyclerView) findViewById(R.id.id_history_order_list);
        LogUtil.d("initView : history data is " + mDatas);
        // A null or empty list hides the RecyclerView and shows emptyView, and no adapter is set
        // in that case.
        if (mDatas == null || mDatas.isEmpty()) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setAdapter(mAdapter = new HistoryOrderAdapter(this, mDatas));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(
                    this, 1));
            emptyView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * init Data
     */
    protected void initData() {
        // Starting from a fresh list makes each call rebuild the rows instead of adding to earlier
        // ones.
        mDatas = new ArrayList<HistoryOrder>();
        List<Order> orders = OrderUtil.getInstance(this).getAllOrders();

        // The database is read only when OrderUtil has no cached orders. The cache is filled from
        // that read only if it is still empty afterwards, so an existing cached list is never
        // overwritten here.
        if( orders == null ) {
            orders = doGetOrderByDatabase(this);
            if(orders != null && OrderUtil.getInstance(this).getAllOrders() == null) {
                OrderUtil.getInstance(OrderHistoryActivity.this).setAllOrders(
                        orders);
            }
            LogUtil.d("initData: doGetOrderByDatabase is " + orders);
        }
        //covert order info for UI showing
        convertOrder(OrderUtil.getAllOVerdueAndRefundOrder(orders));
    }

    /**
     * Returns null when the account is not valid, when the Order table yields no rows, or when the
     * database throws DbException; otherwise each order gets its matching OrderProduct attached.
     */
    private List<Order> doGetOrderByDatabase(Context context) {
        LogUtil.d("doGetOrderByDatabase start");
        OrderUtil orderUtil = OrderUtil.getInstance(context);
        if (!orderUtil.isAccountValid())
        {
            LogUtil.d("doGetOrderByDatabase not login account");
            return null;
        }
        DbManager db = XutilDBEnv.getDb();
        List<Order> orders = null;
        try {
            orders = db.selector(Order.class).findAll();

            if (orders != null && orders.size() != 0) {
                // have buy products if search is not null, then select product
                for (int j = 0; j < orders.size(); j++) {
                    OrderProduct order = null;
                    // Looks up the product row whose id column equals the order's product id. The
                    // three String2 calls run on that row before it is set on the order, and
                    // orders with no matching row are left without setProduct.
                    order = db.findByColumn(OrderProduct.class, "id",
                            orders.get(j).getProductId());
                    if (order != null) {
                        order.String2CountryList();
                        order.String2DescriptionLang();
                        order.String2NameLang();
                        orders.get(j).setProduct(order);
                    }


                }
            } else {
                orders = null;
            }
        } catch (DbException e) {
            e.printStackTrace();
            orders = null;
        }
        return orders;
    }

    private void convertOrder(List<Order> orders) {
        // A null list leaves mDatas as the empty list made in initData, which initView then shows
        // as the empty view.
        if(orders == null) {
            LogUtil.w("convertOrder : orders is null");
            return;
        }
        for (int i = 0; i < orders.size(); i++) {
            HistoryOrder historyOrder = new HistoryOrder();
            Order order = orders.get(i);
            final List<String> countryLists = order.getProduct().getCountryList();
            if (countryLists != null) {
                final String curArea = ContinentsCountryMatchUtils.getInstance(this)
                        .getCountryListOrGlobleName(countryLists);
                historyOrder.setOrderArea(curArea);
            }
            historyOrder.setOrderNumber(order.getOrderId());
            // The package text is the product's period info, followed by a multiplication sign and
            // the quantity string.
            historyOrder.setOrderPackage(getPrefixByOrderType(order) + " × "
                    + order.getQuantity());

            String amount = null;
            // The price and quantity strings are multiplied as decimals, then rounded half-up to one
            // decimal. For example "9.9" × "3" gives 29.7.
            try {
                amount = new BigDecimal(order.getProduct().getPrice().trim()).multiply(
                        new BigDecimal(order.getQuantity().trim())).setScale(1,
                        BigDecimal.ROUND_HALF_UP).toString();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // If parsing failed above, amount is still null and this stores the four-letter text
            // "null" instead of throwing.
            historyOrder.setPayMount(amount + "");

            historyOrder.setStatus(order.getStatus());
            historyOrder.setPayTime(TimeUtils.getStringFromUTC(order.getPaymentTime(), null));
            if(mDatas != null) {
                mDatas.add(historyOrder);
            }
        }
        if (mDatas != null) {
            // Reversing after all rows are added puts the last order of the filtered list first,
            // so orders A, B, C appear as C, B, A.
            Collections.reverse(mDatas); // reverse list;
        }
    }

    /**
     * Returns the period info of the order's product.
     */
    private String getPrefixByOrderType(Order order) {
        // Adds only logging around ProductUtil.getPeriodInfo; the text becomes the prefix of the
        // package column in convertOrder.
        String periodInfo = ProductUtil.getInstance(getApplicationContext())
                .getPeriodInfo(order.getProduct());
        LogUtil.d("getPrefixByOrderType orderID is " + order.getId() + " : " + periodInfo);
        return periodInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same key, the simple class name, so
        // each visible period is reported under one page name.
        BaiDuBigDataSurvey.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Unbinding clears the bound view fields before the activity is torn down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    private void configureActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Home, title and home-as-up are set as one mask, then
            // setDisplayShowHomeEnabled(false) clears the home flag again, leaving the title and
            // the up arrow.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the action bar's up arrow, so it acts like the back key and the
            // event is reported as handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
