/*
 * Shows the roaming packages for one country, or one product, as a price-sorted list with a
 * per-row quantity stepper, and starts buying the checked package. The list is rebuilt from
 * ProductUtil whenever arguments, setData, one of three EventBus events or a product-data change
 * name a new country or product. Buying is a chain of callbacks: the availability check leads to
 * the local order-count check (fetching orders first if none are cached), then the pre-order
 * request, then an order-list refresh, then payment. Each step that fails closes the dialogs and
 * shows a message. Handlers, dialogs, the observer and the EventBus registration are released in
 * onDestroyView.
 */
package com.samsung.android.globalroaming.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.activity.PackageDetailActivity;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.fragmentevent.CountryRegionItemDisplayEvent;
import com.samsung.android.globalroaming.fragmentevent.CrossAreaItemDisplayEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayMyOrderEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayPackageListEvent;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getOrderList;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.CheckAvailable;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.BigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PaymentActUtil;
import com.samsung.android.globalroaming.util.ProductUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentStorePackageList extends Fragment {

    /**
     * Bundle keys read in onActivityCreated. A non-empty product id limits the list to that one
     * product; otherwise the country name selects the products.
     */
    public static final String ARGUMENTS_COUNTRY_NAME = "arguments_country_name";
    public static final String ARGUMENTS_PRODUCT_ID = "arguments_product_id";

    private static final String TAG = LogUtil.customTagPrefix + ":" + "FSPackageList";
    /**
     * Bound in onCreateView by the generated binder and nulled on unbind, so any code that runs
     * after onDestroyView finds these views null.
     */
    @Bind(R.id.loading)
    View mLoadingView;
    @Bind(R.id.list)
    ListView mListView;
    @Bind(R.id.title)
    TextView mHeaderTitleView;
    @Bind(R.id.emptyView)
    View mEmptyView;
    @Bind(R.id.contentLayout)
    View mContentLayoutView;

    /**
     * Clickable view inside the list footer, found through the list's own view search, which
     * covers footer views; handleRetry clicks it again.
     */
    View mAddToOrderListView;

    /**
     * Created on first use and then reused; onDestroyView dismisses it.
     */
    private ProgressDialog mProgressDialog;

    private String mCountryName;
    private String mProductID; // the product id
    /**
     * Row positions in the wrapped adapter; every assignment in this class sets both together. The
     * row at mCurrentFocused is expanded with its buy button, the row at mCurrentChecked has its
     * radio checked, and doPreOrder orders the checked row. Each new list requested by an event
     * resets both to 0, the cheapest product.
     */
    private int mCurrentFocused = 0;
    private int mCurrentChecked = 0;

    /**
     * Handlers for the three network steps of a purchase. Each is stopped before it is replaced,
     * and all are stopped in onDestroyView.
     */
    private PreOrderNonceHandler mPreOrderNonceHandler;
    private CheckAvailableHandler mCheckAvailableHandler;
    /**
     * Product id and quantity captured once availability passes, then carried into the order-count
     * check, the pre-order request, the ordered-product update and the survey log.
     */
    private String mPreOrderTargetProductID;
    private int mPreOrderTargetProductQuantity;
    private Dialog mPreOrderWaitingDialog;

    private GetOrderListHandler mGetOrderListHandler;
    /**
     * Order id returned by a successful pre-order; used to find that order after the refresh and
     * to start its payment.
     */
    private String mAssignedOrderId;
    /**
     * Count for handleRetry; reset to 0 whenever a new list is shown.
     */
    private int mRetryTimes;

    /**
     * Registered with ProductUtil in onActivityCreated and unregistered in onDestroyView.
     */
    private DataSetObserver mProductsObserver;

    /**
     * Reused parameter map for survey events; cleared before each event so no earlier key is sent
     * along.
     */
    private Map<String, String> mBaiDuMap = new HashMap<String, String>();



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_package_list, container, false);
        ButterKnife.bind(this, rootView);
        // Paired with the unregister in onDestroyView, so @Subscribe handlers only run while the
        // views exist.
        EventBus.getDefault().register(this);
        // Adding the footer before any adapter is set makes ListView wrap every later adapter in a
        // HeaderViewListAdapter, which the casts in the click listener and doPreOrder depend on.
        // The footer has no data and is not selectable.
        mListView.addFooterView(LayoutInflater.from(getContext()).inflate(R.layout.list_footer_view, mListView, false), null, false);
        mAddToOrderListView = mListView.findViewById(R.id.add_to_order_list);

        return rootView;
    }

    /**
     * Both branches hide the loading view; only the choice between the empty view and the content
     * layout changes.
     */
    private void displayEmptyView(boolean bDisplay) {
        if (bDisplay) {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mContentLayoutView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            mContentLayoutView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must return a bundle here. A missing key yields null, and a null product
        // id makes the adapter fall back to the country lookup.
        Bundle bundle = getArguments();
        mCountryName = bundle.getString(ARGUMENTS_COUNTRY_NAME);
        mProductID = bundle.getString(ARGUMENTS_PRODUCT_ID);
        mListView.setAdapter(new PackageListAdapter(getActivity(), mCountryName, mProductID));

        // The wrapped adapter's count includes the footer. With one footer and no products the
        // count is 1, equal to the footer count, so the empty view shows; with three products it
        // is 4 and the content shows.
        if (mListView.getAdapter().getCount() == mListView.getFooterViewsCount()) {
            displayEmptyView(true);
        } else {
            displayEmptyView(false);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There are no header views, so position indexes the products directly. Notifying
                // the wrapped adapter rebinds every row, which moves the expanded layout and the
                // checked radio to the tapped row.
                mCurrentFocused = position;
                mCurrentChecked = position;
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) mListView.getAdapter();
                ((PackageListAdapter) adapter.getWrappedAdapter()).notifyDataSetChanged();
            }
        });

        mRetryTimes = 0;

        // Rebuilds the list, and shows either it or the empty view, whenever ProductUtil reports a
        // product change. It skips the rebuild when the view is unbound or the fragment has no
        // activity.
        mProductsObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (mListView != null && getActivity() != null) {
                    ProductUtil productUtil = ProductUtil.getInstance(getContext());
                    if (productUtil != null) {
                        Product product = productUtil.getProduct(mProductID);
                        // When ProductUtil no longer knows the current id, the stored database row
                        // for that id is read. If it names a non-empty origin product id, the
                        // rebuilt list uses that id instead. A failed or empty lookup keeps the
                        // old id.
                        if (product == null) {
                            DbManager db = XutilDBEnv.getDb();
                            try {
                                Product findProduct = db.findByColumn(Product.class, "id", mProductID);
                                if (findProduct != null) {
                                    String originProductId = findProduct.getOriginProductId();
                                    if (!TextUtils.isEmpty(originProductId)) {
                                        mProductID = originProductId;
                                    }
                                }
                            } catch (Exception ex) {

                            }
                        }
                        mListView.setAdapter(new PackageListAdapter(getActivity(), mCountryName, mProductID));
                        displayEmptyView(mListView.getAdapter().getCount() == mListView.getFooterViewsCount());
                    }
                }
            }
        };
        // The observer is registered only when ProductUtil returns an instance; otherwise the list
        // is never rebuilt on product changes.
        ProductUtil productUtil = ProductUtil.getInstance(getContext());
        if (productUtil != null) {
            productUtil.registerDataSetObserver(mProductsObserver);
        }
    }

    private void checkProduct() {
    }

    /**
     * Orders products by ascending numeric price, with null products placed after all others.
     * Prices "30", "9.9" and a null product sort as 9.9, 30, null. Prices are parsed as floats on
     * each comparison.
     */
    public static class PriceComparator implements Comparator<Product> {

        public PriceComparator() {
            super();
        }

        @Override
        public int compare(Product left, Product right) {
            if (left == null) {
                return 1;
            } else if (right == null) {
                return -1;
            } else {
                return Float.compare(Float.parseFloat(left.getPrice()), Float.parseFloat(right.getPrice()));
            }
        }
    }


    /**
     * Builds its product list once in the constructor, so a change of country or product always
     * needs a new adapter. It also keeps one order quantity per row, from 1 to 10.
     */
    private class PackageListAdapter extends BaseAdapter {
        private Context mContext;
        private String mCountryName;
        private String mProductID;
        private List<Product> mProducts;
        /**
         * Indexed like mProducts after sorting; each entry starts at 1.
         */
        private int[] mOrderedQuantity;

        public PackageListAdapter (Context context, String countryName, String productID) {
            mContext = context;
            mCountryName = countryName;
            mProductID = productID;
            // With a product id the list holds that product, or nothing if ProductUtil does not
            // know it. Otherwise the country's products are used, and a null result becomes an
            // empty list so getCount never fails.
            if (!TextUtils.isEmpty(mProductID)) {
                mProducts = new ArrayList<>();
                Product product = ProductUtil.getInstance(getContext()).getProduct(mProductID);
                if (product != null) {
                    mProducts.add(product);
                }
            } else {
                mProducts = ProductUtil.getInstance(getContext()).getProductsForCountry(mCountryName);
                if (mProducts == null) {
                    mProducts = new ArrayList<>();
                }
            }

            PriceComparator priceComparator = new PriceComparator();
            // The sort runs before the quantity array is sized and filled, so index i of both
            // refers to the same product and position 0 is the lowest price.
            Collections.sort(mProducts, priceComparator);

            mOrderedQuantity = new int[mProducts.size()];
            for (int i = 0; i < mOrderedQuantity.length; i++) {
                mOrderedQuantity[i] = 1;
            }

            // Writes the fragment's header title as a side effect of construction, filling the
            // product count into the format string, for example 3 for three packages.
            mHeaderTitleView.setText(String.format(mContext.getText(R.string.package_number).toString(), mProducts.size()));

        }

        /**
         * An out-of-range position yields 0 instead of throwing.
         */
        public int getOrderedQuantity(int position) {
            if (position >= 0 && position < getCount()) {
                return mOrderedQuantity[position];
            }
            return 0;
        }

        @Override
        public int getCount() {
            return mProducts.size();
        }

        @Override
        public Product getItem(int position) {
            return mProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; ids change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in. bindViewHoder stores the
            // holder as the view's tag, so the getTag call below finds a holder on both new and
            // recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.package_list_item_special, null);
                ViewHolder viewHolder = new ViewHolder();
                bindViewHoder(viewHolder, convertView);
            }

            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            final Product product = getItem(position);

            // Listeners are set again on every bind because a recycled row may now show a
            // different position; each one captures this call's position.
            viewHolder.mViewMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBaiDuMap.clear();
                    // Records the English localized name when localized names exist, otherwise the
                    // plain name.
                    mBaiDuMap.put("crossarea", getItem(position).getNameLang() != null ? getItem(position).getNameLang().getEnUS() : getItem(position).getName());
                    BaiDuBigDataSurvey.onEvent(mContext,BaiDuBigDataSurvey.VIEW_DETAILS,mBaiDuMap);
                    Intent intent = new Intent(mContext, PackageDetailActivity.class);
                    intent.putExtra("arguments_product_id", getItem(position).getId());
                    intent.putExtra("arguments_product_country", mCountryName);
                    mContext.startActivity(intent);
                }
            });
            viewHolder.mReserverAndBuyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The soft-SIM application and network connectivity are checked first. Either
                    // failure shows a message and returns before any dialog or request starts.
                    if (!MainActivity.isSoftSimApkInstalled(getContext())) {
                        Log.d(TAG, "soft sim does not exists, can not reserve and buy");
                        new AlertDialog.Builder(getContext()).setTitle(R.string.notice).setMessage(R.string.unable_to_open_this_application).setPositiveButton(R.string.dialog_text_ok, null).show();
                        return;
                    }
                    NetworkUtil networkUtil = new NetworkUtil(getContext());
                    if (!networkUtil.checkConnectivity()) {
                        postToast(getString(R.string.network_error_retry), null);
                        return;
                    }
                    // Only the focused row shows this button, and focus and check always move
                    // together, so the checked row that doPreOrder reads is this row.
                    doPreOrder();
                }
            });

            CharSequence name = product.getName();

            // Under a China locale the zh-CN name is shown, falling back to the default name when
            // it is empty.
            if (ProductUtil.isChinaLocale() && (product.getNameLang() != null)) {
                name = product.getNameLang().getZhCN();
                if (TextUtils.isEmpty(name)) {
                    name = product.getName();
                }
            }

            viewHolder.mPackageNameView.setText(name);
            viewHolder.mDaysView.setText(ProductUtil.getInstance(getContext()).getOrderPeriodInfo(getItem(position), mOrderedQuantity[position]));
            setDays(viewHolder, position);

            viewHolder.mMinusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDays(viewHolder, position, true);
                }
            });

            viewHolder.mAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDays(viewHolder, position, false);
                }
            });

            // A promotional product limited to one per device hides both stepper buttons, so its
            // quantity stays at 1. Other rows set visibility explicitly because recycled rows keep
            // their previous state.
            if (product.isPromotion() && product.getLimitPerDevice() == 1) {
                // hide the add or delete button when it's promotional product
                viewHolder.mMinusButton.setVisibility(View.GONE);
                viewHolder.mAddButton.setVisibility(View.GONE);
            } else {
                viewHolder.mMinusButton.setVisibility(View.VISIBLE);
                viewHolder.mAddButton.setVisibility(View.VISIBLE);
            }

            // only the focused item shows its details and the buy button
            if (mCurrentFocused == position) {
                setVisibilityForViewHolder(viewHolder, true);
            } else {
                setVisibilityForViewHolder(viewHolder, false);
            }

            // The radio state is set on every bind, because a recycled row may still carry the
            // check of another position.
            if (mCurrentChecked == position) {
                viewHolder.mRadioButton.setChecked(true);
            } else {
                viewHolder.mRadioButton.setChecked(false);
            }

            // A radio click acts like a row tap: it focuses and checks this row, then rebinds all
            // rows.
            viewHolder.mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentChecked = position;
                    mCurrentFocused = position;
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private boolean ifDisplayByProductID() {
            return !TextUtils.isEmpty(mProductID);
        }

        /**
         * The quantity stays within 1 to 10. Minus at 1 drops to 0 and is clamped back to 1. Plus
         * at 10 shows the limit toast, logs the event and returns without changing the value; from
         * 9 it goes to 10.
         */
        private void changeDays(ViewHolder viewHolder, int position, boolean ifMinus) {
            if (ifMinus) {
                if (--mOrderedQuantity[position] <= 1) {
                    mOrderedQuantity[position] = 1;
                }
            } else {
                if (mOrderedQuantity[position] == 10) {
                    postToast(getString(R.string.order_sets_not_more_than_sets, 10), null);
                    BaiDuBigDataSurvey.onEvent(mContext,BaiDuBigDataSurvey.LIMIT_THE_TIMES_OF_RENEW_PURCHASING);
                    return;
                }
                mOrderedQuantity[position]++;
            }
            setDays(viewHolder, position);
        }

        /**
         * Computes the totals with BigDecimal, so "12.50" × 3 gives "37.50". If the price cannot
         * be parsed, both totals stay null and every price view is hidden. If only the original
         * price fails, the total price was already set and only the original-price views are
         * hidden.
         */
        private void setDays(ViewHolder viewHolder, int position) {
            viewHolder.mDaysView.setText(ProductUtil.getInstance(getContext()).getOrderPeriodInfo(getItem(position), mOrderedQuantity[position]));
            // Shows the quantity with a separator symbol, for example 2 as that symbol followed by
            // " 2".
            viewHolder.mQuantityView.setText(" " + '\u00D7' + " " + mOrderedQuantity[position]);

            String totalPrice = null;
            String totalOriginalPrice = null;
            try {
                BigDecimal price = new BigDecimal(getItem(position).getPrice());
                BigDecimal quantity = new BigDecimal(mOrderedQuantity[position]);
                BigDecimal newPrice = price.multiply(quantity);
                totalPrice = newPrice.toString();
                String originalPrice = getItem(position).getOriginPrice();
                if (!TextUtils.isEmpty(originalPrice)) {
                    BigDecimal OriPrice = new BigDecimal(originalPrice);
                    BigDecimal newOriPrice = OriPrice.multiply(quantity);
                    totalOriginalPrice = newOriPrice.toString();
                }
            } catch (Exception ex) {
            }
            // The same total is written into both the days layout and the quantity layout;
            // setVisibilityForViewHolder decides which one is shown.
            if (!TextUtils.isEmpty(totalPrice)) {
                viewHolder.mDaysLayoutPriceView.setVisibility(View.VISIBLE);
                viewHolder.mQuantityLayoutPriceView.setVisibility(View.VISIBLE);
                viewHolder.mDaysLayoutPriceView.setText("\uFFE5" + totalPrice);
                viewHolder.mQuantityLayoutPriceView.setText("\uFFE5" + totalPrice);
            } else {
                viewHolder.mDaysLayoutPriceView.setVisibility(View.GONE);
                viewHolder.mQuantityLayoutPriceView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(totalOriginalPrice)) {
                viewHolder.mDaysLayoutOriginalPriceView.setVisibility(View.VISIBLE);
                viewHolder.mQuantityLayoutOriginalPriceView.setVisibility(View.VISIBLE);
                viewHolder.mDaysLayoutOriginalPriceView.setText("\uFFE5" + totalOriginalPrice);
                viewHolder.mQuantityLayoutOriginalPriceView.setText("\uFFE5" + totalOriginalPrice);
            } else {
                viewHolder.mDaysLayoutOriginalPriceView.setVisibility(View.GONE);
                viewHolder.mQuantityLayoutOriginalPriceView.setVisibility(View.GONE);
            }
        }

        class ViewHolder {
            RadioButton mRadioButton;
            TextView mPackageNameView;
            View mDaysLayout;
            View mMinusButton;
            View mAddButton;
            TextView mDaysView;
            View mQuantityLayout;
            TextView mQuantityView;
            TextView mViewMoreView;
            TextView mDaysLayoutPriceView;
            TextView mDaysLayoutOriginalPriceView;
            TextView mQuantityLayoutPriceView;
            TextView mQuantityLayoutOriginalPriceView;
            Button mReserverAndBuyBtn;
        }

        /**
         * Looks up each view in the row once and keeps the results in the tag, so later binds of a
         * recycled row skip the searches.
         */
        private void bindViewHoder(ViewHolder viewHolder, View view) {
            viewHolder.mRadioButton = (RadioButton) view.findViewById(R.id.radioBtn);
            viewHolder.mPackageNameView = (TextView) view.findViewById(R.id.packageName);
            viewHolder.mDaysLayout = view.findViewById(R.id.daysLayout);
            viewHolder.mMinusButton = view.findViewById(R.id.delete_button);
            viewHolder.mAddButton = view.findViewById(R.id.add_button);
            viewHolder.mDaysView = (TextView) view.findViewById(R.id.days);
            viewHolder.mQuantityLayout = view.findViewById(R.id.quantityLayout);
            viewHolder.mQuantityView = (TextView) view.findViewById(R.id.quantity);
            viewHolder.mViewMoreView = (TextView) view.findViewById(R.id.view_more);
            viewHolder.mReserverAndBuyBtn = (Button) view.findViewById(R.id.btn_reserver_buy);

            viewHolder.mDaysLayoutPriceView = (TextView) view.findViewById(R.id.daysLayout_price);
            viewHolder.mDaysLayoutOriginalPriceView = (TextView) view.findViewById(R.id.daysLayout_originalPrice);
            // The original-price views are drawn struck through, next to the current price.
            viewHolder.mDaysLayoutOriginalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.mQuantityLayoutPriceView = (TextView) view.findViewById(R.id.quantityLayout_price);
            viewHolder.mQuantityLayoutOriginalPriceView = (TextView) view.findViewById(R.id.quantityLayout_originalPrice);
            viewHolder.mQuantityLayoutOriginalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            view.setTag(viewHolder);
        }

        /**
         * A focused row shows the days layout with stepper, the details link and the buy button;
         * every other row shows only the compact quantity layout.
         */
        private void setVisibilityForViewHolder(ViewHolder viewHolder, boolean isFocus) {

            if (isFocus) {
                viewHolder.mDaysLayout.setVisibility(View.VISIBLE);
                viewHolder.mQuantityLayout.setVisibility(View.GONE);
                viewHolder.mViewMoreView.setVisibility(View.VISIBLE);
                viewHolder.mReserverAndBuyBtn.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mDaysLayout.setVisibility(View.GONE);
                viewHolder.mQuantityLayout.setVisibility(View.VISIBLE);
                viewHolder.mViewMoreView.setVisibility(View.GONE);
                viewHolder.mReserverAndBuyBtn.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Does nothing once the fragment has no context. With LogUtil.TOAST_EXTRA_MSG on and a
     * non-empty code, message "Failed" with code "1005" becomes "Failed(code:1005)".
     */
    private void postToast(String message, String exception) {
        if (getContext() == null) {
            return;
        }
        if (LogUtil.TOAST_EXTRA_MSG && !TextUtils.isEmpty(exception)) {
            message = message + "(code:" + exception + ")";
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Same as the String overload, but resolves the resource id only after the context check.
     */
    private void postToast(int id, String exception) {
        if (getContext() == null) {
            return;
        }
        String message = getString(id);
        if (LogUtil.TOAST_EXTRA_MSG && !TextUtils.isEmpty(exception)) {
            message = message + "(code:" + exception + ")";
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    private void dismissAllDialog() {
        dismissInProgressDialog();
        dismissPreOrderWaitingDialog();
    }

    /**
     * Created lazily and reused afterwards; no dialog is created while the fragment has no
     * activity. It is indeterminate and not cancelable, so the back key does not close it.
     */
    private void showInProgressDialog() {
        if (mProgressDialog == null) {
            if (getActivity() != null) {
                mProgressDialog = ProgressDialog.show(getContext(), null, getString(R.string.in_progress), true, false);
            }
        } else if (!mProgressDialog.isShowing()) {
            this.mProgressDialog.show();
        }
    }

   /**
    * If no dialog could be created, setMessage throws and the exception is caught, so nothing is
    * shown.
    */
   private void showInProgressDialog(int resId) {
        if (getContext() == null) {
            return;
        }
        showInProgressDialog();
        try {
            mProgressDialog.setMessage(getString(resId));
        } catch (Exception e) {
        }
    }

    private void dismissInProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Allows two retries. With mRetryTimes 0 the call counts to 1 and re-clicks the footer view,
     * returning true; with 1 it counts to 2 and returns true; with 2 it returns false. An
     * exception from the click resets the count to 0 and returns false.
     */
    private boolean handleRetry() {
        if (mRetryTimes < 2) {
            Log.v(TAG, "handleRetry, have retried " + (mRetryTimes + 1) + " <= 2, can retry again!");
            mRetryTimes++;
            try {
                mAddToOrderListView.callOnClick();
                return true;
            } catch (Exception ex) {
                mRetryTimes = 0;
            }
        } else {
            Log.v(TAG, "handleRetry, have retried " + (mRetryTimes + 1) + " > 2, cannot retry!");
        }
        return false;
    }

    /**
     * Created on the first purchase and reused afterwards; it stays up until a later step
     * dismisses it through dismissAllDialog.
     */
    private void showPreOrderWaitingDialog() {
        if (mPreOrderWaitingDialog == null) {
            mPreOrderWaitingDialog = ProgressDialog.show(getContext(), null, getString(R.string.add_to_order_waiting), true, false);
        } else if (!mPreOrderWaitingDialog.isShowing()) {
            mPreOrderWaitingDialog.show();
        }
    }

    private void dismissPreOrderWaitingDialog() {
        if ((mPreOrderWaitingDialog != null) && mPreOrderWaitingDialog.isShowing()) {
            mPreOrderWaitingDialog.dismiss();
        }
    }

    /**
     * Builds the dialog message from the resource string immediately followed by the exception
     * text.
     */
    private void postToastOrDialog(int id, String exception) {
        if (getContext() == null) {
            return;
        }
        Context context = getContext();

        new AlertDialog.Builder(context).
                setMessage(getString(id) + exception).show();
    }

    /**
     * First step of the purchase chain. The waiting dialog shown here stays open through the
     * availability check, the order-count check and the pre-order request, and closes only on a
     * failure or after the order list is refreshed.
     */
    private void doPreOrder() {
        Log.v(TAG, "doPreOrder");

        dismissInProgressDialog();
        showPreOrderWaitingDialog();

        // The cast holds because the footer was added in onCreateView before any adapter was set.
        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mListView.getAdapter();
        final PackageListAdapter adapter = (PackageListAdapter) headerViewListAdapter.getWrappedAdapter();
        if (adapter == null) {
            Log.v(TAG, "null adapter, please check it");
            return;
        }

        // Guards against a checked position outside the current list before reading its quantity
        // and product.
        if (mCurrentChecked >= adapter.getCount()) {
            Toast.makeText(getContext(), R.string.wrong_product_id, Toast.LENGTH_LONG).show();
            dismissAllDialog();
            return;
        }

        final int quantity = adapter.getOrderedQuantity(mCurrentChecked);
        final String productID = adapter.getItem(mCurrentChecked).getId();
        // An empty product id, or one containing "global", is rejected before any request is made.
        if (TextUtils.isEmpty(productID) || (productID.contains("global"))) {
            Toast.makeText(getContext(), R.string.wrong_product_id, Toast.LENGTH_LONG).show();
            dismissAllDialog();
            return;
        }

        if (mCheckAvailableHandler != null) {
            mCheckAvailableHandler.stopCheckAvailable();
        }
        mCheckAvailableHandler = new CheckAvailableHandler(getContext(), productID);
        mCheckAvailableHandler.startCheckAvailable(new CheckAvailableHandler.CheckAvailableListener() {
            @Override
            public void onSuccess(CheckAvailable response) {
                // Callbacks can arrive after the fragment was removed; returning here keeps them
                // from using resources or dialogs of a detached fragment.
                if (!isAdded() || isDetached()) {
                    return;
                }
                Log.v(TAG, "check available success");

                // Availability must be present and not "false" in any letter case; anything else
                // passes this check.
                if (TextUtils.isEmpty(response.getAvailable())) {
                    postToast(R.string.product_not_available, null);
                    dismissAllDialog();
                    return;
                }
                if ("false".equals(response.getAvailable().toLowerCase())) {
                    postToast(R.string.product_not_available, null);
                    dismissAllDialog();
                    return;
                }

                // The per-device remainder defaults to 10 when it is missing or not a number. A
                // remainder of "2" with quantity 3, or "0", blocks the order; "abc" becomes 10 and
                // passes for any quantity from 1 to 10; an empty value skips the check.
                String remainPerDevice = response.getRemainPerDevice();
                int remain = 10;

                try {
                    remain = Integer.parseInt(remainPerDevice);
                } catch (Exception ex) {
                    //asign it as 10
                }
                if (!TextUtils.isEmpty(remainPerDevice) && ((remainPerDevice.equals("0")) ||
                        (remain < quantity))) {
                    postToast(R.string.promotion_purchase_limited_msg, null);
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.ALREADY_PURCHASED);
                    dismissAllDialog();
                    return;
                }

                // Firstly, check if have reach the max count limitation
                mPreOrderTargetProductID = productID;
                mPreOrderTargetProductQuantity = quantity;

                checkOrderCount();
            }

            @Override
            public void onFailure(Exception error) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                Log.v(TAG, "check available failed");

                dismissAllDialog();
                if (TextUtils.isEmpty(error.getMessage())) {
                    postToast(R.string.add_to_order_failed, error.getMessage());
                } else {
                    if (error.getMessage().equalsIgnoreCase("1005")) {
                        // error 1005 is not reported to the user
                    } else {
                        postToast(R.string.add_to_order_failed, error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Second step: counts reserved and activated orders and goes on to preOrderNonce only while
     * that count is below 10.
     */
    private void checkOrderCount() {

        Log.v(TAG, "checkOrderCount start");

        if (mGetOrderListHandler != null) {
            mGetOrderListHandler.stopGetOrderList();
        }

        OrderUtil orderUtil = OrderUtil.getInstance(getContext());
        List<Order> Orders = orderUtil.getAllOrders();
        // A null order list means no orders are cached yet, so the list is fetched first. Prices
        // lose their trailing zeros, then the list is saved to the database and the cache and
        // soft-SIM resources not matching any order are removed, before the same count runs on the
        // fresh data.
        if (Orders == null) {
            // cannot get order list from local, just request
            mGetOrderListHandler = new GetOrderListHandler(getContext());
            mGetOrderListHandler.startGetOrderList(new GetOrderListHandler.GetOrderListListener() {
                @Override
                public void onSuccess(getOrderList response) {
                    if (!isAdded() || isDetached()) {
                        return;
                    }
                    LogUtil.d(TAG, "getOrderList onResponse" + response.toString());
                    List<Order> orderList = response.getOrderList();
                    for (Order order:orderList) {
                        OrderProduct orderProduct = order.getProduct();
                        if (orderProduct != null) {
                            orderProduct.setPrice(ProductUtil.removeTrailingZero(orderProduct.getPrice()));
                        }
                    }
                    OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                    // save to database
                    orderUtil.saveToDB(orderList);
                    orderUtil.setAllOrders(orderList);

                    OrderSoftSimInfoUtils.getInstance(getContext()).removeInvalidUsimResource(((MainApplication)getActivity().getApplication()).getSoftsimAdapter(), orderList);

                    // Reserved and activated orders together must stay below 10; for example 6
                    // reserved plus 4 activated equals 10 and blocks the new order.
                    int totalOrderNumber = 0;
                    List<Order> reservedlist = orderUtil.getAllReservedOrder();
                    List<Order> activatedlist = orderUtil.getAllActivatedOrder();
                    if (reservedlist != null) {
                        totalOrderNumber = totalOrderNumber + reservedlist.size();
                    }
                    if (activatedlist != null) {
                        totalOrderNumber = totalOrderNumber + activatedlist.size();
                    }

                    if (totalOrderNumber >= 10) {
                        final String text = String.format(getString(R.string.preorder_too_many_warning), 10);
                        // Shown as a toast with a custom TextView, built from the activity, that
                        // holds the formatted warning.
                        TextView textView = new TextView(getActivity());
                        textView.setText(text);
                        Toast warningToast = new Toast(getActivity());
                        warningToast.setView(textView);
                        warningToast.show();

                        dismissAllDialog();
                        return;
                    }
                    preOrderNonce();
                }

                @Override
                public void onFailure(Exception error) {
                    if (!isAdded() || isDetached()) {
                        return;
                    }
                    LogUtil.e(TAG, "getOrderList Network Error = " + error.getMessage());
                    dismissAllDialog();
                    postToast(R.string.add_to_order_failed, error.getMessage());
                }
            });
        } else {
            // With cached orders the count runs at once, with the same limit of 10.
            int totalOrderNumber = 0;
            List<Order> reservedlist = orderUtil.getAllReservedOrder();
            List<Order> activatedlist = orderUtil.getAllActivatedOrder();
            if (reservedlist != null) {
                totalOrderNumber = totalOrderNumber + reservedlist.size();
            }
            if (activatedlist != null) {
                totalOrderNumber = totalOrderNumber + activatedlist.size();
            }

            if (totalOrderNumber >= 10) {
                final String text = String.format(getString(R.string.preorder_too_many_warning), 10);
                TextView textView = new TextView(getActivity());
                textView.setText(text);
                Toast warningToast = new Toast(getActivity());
                warningToast.setView(textView);
                warningToast.show();

                dismissAllDialog();
                return;
            }
            preOrderNonce();
        }
    }

    /**
     * Third step: asks the server to reserve the product and returns an order id with key material
     * for the soft SIM.
     */
    private void preOrderNonce() {
        Log.v(TAG, "preOrderNonce start, productID " + mPreOrderTargetProductID);
        Log.v(TAG, "preOrderNonce start, productQuantity  " + mPreOrderTargetProductQuantity);

        if (mPreOrderNonceHandler != null) {
            mPreOrderNonceHandler.stopPreOrderNonce();
        }
        mPreOrderNonceHandler = new PreOrderNonceHandler(getContext(), mPreOrderTargetProductID, mPreOrderTargetProductQuantity);
        mPreOrderNonceHandler.startPreOrderNonce(new PreOrderNonceHandler.PreOrderNonceListener() {

                                                     @Override
                                                     public void onSuccess(final String orderID, final String imsiKey, final String imsiResource) {
                                                         LogUtil.v(TAG, "preOrderNonce, success imsiKey received= " + !TextUtils.isEmpty(imsiKey));
                                                         LogUtil.v(TAG, "preOrderNonce, success imsiResource received= " + !TextUtils.isEmpty(imsiResource));

                                                         // Kept in a field because the nested order-list
                                                         // callback needs it later.
                                                         mAssignedOrderId = orderID;
                                                         // put it into TA
                                                         OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                                                         MainApplication mainApplication = (MainApplication)getActivity().getApplication();
                                                         // The key and the resource are both stored through
                                                         // OrderUtil; the soft-SIM info is saved only when
                                                         // the resource save returns content.
                                                         orderUtil.saveAesEncryptedSymKey(mainApplication, imsiKey);
                                                         String imsicontent = orderUtil.saveImsiResToTA(mainApplication, imsiResource);

                                                         Log.i(TAG, "preOrderNonce, imsiContent saved =" + (imsicontent != null));
                                                         if (null != imsicontent) {
                                                             OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
                                                             OrderSoftSimInfoUtils.OrderSoftSimInfo orderSoftSimInfo = new OrderSoftSimInfoUtils.OrderSoftSimInfo(orderID, imsicontent);
                                                             orderSoftSimInfoUtils.saveOrderSoftSimInfo(orderSoftSimInfo);
                                                         }

                                                         ProductUtil productUtil = ProductUtil.getInstance(getContext());
                                                         if (productUtil != null) {
                                                             // Marks the product as ordered in ProductUtil and
                                                             // logs a successful order before the order list is
                                                             // refreshed.
                                                             productUtil.orderProduct(mPreOrderTargetProductID, mPreOrderTargetProductQuantity);

                                                             sendBigDataOrder(true, null);

                                                             // The order list is fetched again so the new order
                                                             // exists locally before payment starts.
                                                             if (mGetOrderListHandler != null) {
                                                                 mGetOrderListHandler.stopGetOrderList();
                                                             }
                                                             mGetOrderListHandler = new GetOrderListHandler(getContext());
                                                             mGetOrderListHandler.startGetOrderList(new GetOrderListHandler.GetOrderListListener() {
                                                                 @Override
                                                                 public void onSuccess(getOrderList response) {
                                                                     if (!isAdded() || isDetached()) {
                                                                         return;
                                                                     }
                                                                     LogUtil.d(TAG, "getOrderList onResponse" + response.toString());
                                                                     List<Order> orderList = response.getOrderList();
                                                                     for (Order order: orderList) {
                                                                         OrderProduct orderProduct = order.getProduct();
                                                                         if (orderProduct != null) {
                                                                             orderProduct.setPrice(ProductUtil.removeTrailingZero(orderProduct.getPrice()));
                                                                         }
                                                                     }
                                                                     OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                                                                     // save to database
                                                                     orderUtil.saveToDB(orderList);
                                                                     orderUtil.setAllOrders(orderList);

                                                                     OrderSoftSimInfoUtils.getInstance(getContext()).removeInvalidUsimResource(((MainApplication)getActivity().getApplication()).getSoftsimAdapter(), orderList);

                                                                     // On this path the waiting dialog closes only after
                                                                     // the refreshed list has been saved.
                                                                     dismissAllDialog();
                                                                     // pay order
                                                                     Order currentOrder = orderUtil.getOrder(mAssignedOrderId);
                                                                     // Payment starts only when the assigned order id is
                                                                     // found in the refreshed list; otherwise the flow
                                                                     // ends after logging.
                                                                     if (currentOrder == null) {
                                                                         Log.e(TAG, "preorder success, but can't found orderid, unknow error!!!!!!");
                                                                         return;
                                                                     }

                                                                     // Payment outcome does not change the next step:
                                                                     // success and failure both invalidate the order data
                                                                     // and post FragmentDisplayMyOrderEvent so the orders
                                                                     // screen is shown.
                                                                     PaymentActUtil.getInstance().payOrderAfterReserve(getActivity(), mAssignedOrderId,
                                                                             String.valueOf(mPreOrderTargetProductQuantity),"action_init_payment",false, new PaymentActUtil.PaymentStatusListener() {
                                                                                 @Override
                                                                                 public void onSuccess() {
                                                                                     Log.i(TAG, "payOrderAfterReserve onSuccess");
                                                                                     OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                                                                                     orderUtil.notifyDataSetInvalidated();
                                                                                     EventBus.getDefault().post(new FragmentDisplayMyOrderEvent());
                                                                                 }

                                                                                 @Override
                                                                                 public void onFailed() {
                                                                                     Log.i(TAG, "payOrderAfterReserve onFailed");
                                                                                     OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                                                                                     orderUtil.notifyDataSetInvalidated();
                                                                                     EventBus.getDefault().post(new FragmentDisplayMyOrderEvent());
                                                                                 }
                                                                             });
                                                                 }

                                                                 @Override
                                                                 public void onFailure(Exception error) {
                                                                     if (!isAdded() || isDetached()) {
                                                                         return;
                                                                     }
                                                                     LogUtil.e(TAG, "getOrderList Network Error = " + error.getMessage());

                                                                     // Even when the refresh fails, listeners on the
                                                                     // order data are told it is invalid, so they reload.
                                                                     OrderUtil.getInstance(getContext()).notifyDataSetInvalidated();
                                                                     dismissAllDialog();
                                                                 }
                                                             });
                                                         }
                                                     }

                                                     @Override
                                                     public void onFailure(Exception error) {

                                                         Log.v(TAG, "preOrderNonce, failure " + error.getMessage());

                                                         if (!isAdded() || isDetached()) {
                                                             return;
                                                         }

                                                         // Logging the failure is wrapped so an exception
                                                         // there cannot stop the dialogs from closing.
                                                         try {
                                                             String errorCode = error.getMessage();
                                                             sendBigDataOrder(false, errorCode);
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }

                                                         dismissAllDialog();

                                                         // The two limit errors from PreOrderNonceHandler get
                                                         // their own messages; any other error shows the
                                                         // generic purchase failure with its message as code.
                                                         if (error instanceof PreOrderNonceHandler.ERR_EXCEED_LIMITED_DAY) {
                                                             postToast(R.string.reserve_up_to_max,null);
                                                         } else if (error instanceof PreOrderNonceHandler.ERR_EXCEED_LIMITED_PRODUCT) {
                                                             postToast(R.string.promotion_purchase_limited_msg,null);
                                                         } else {
                                                             postToast(R.string.purchase_failed, error.getMessage());
                                                         }
                                                     }
                                                 }
        );
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the views before the handlers stop, so the observer's null check sees
        // the unbound state from here on.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);

        // A dialog is dismissed and its reference dropped only if it is still showing.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        if (mPreOrderWaitingDialog != null) {
            if (mPreOrderWaitingDialog.isShowing()) {
                mPreOrderWaitingDialog.dismiss();
                mPreOrderWaitingDialog = null;
            }
        }
        // Each pending network step is stopped so no later callback starts the next step of the
        // chain.
        if (mCheckAvailableHandler != null) {
            mCheckAvailableHandler.stopCheckAvailable();
            mCheckAvailableHandler = null;
        }
        if (mPreOrderNonceHandler != null) {
            mPreOrderNonceHandler.stopPreOrderNonce();
            mPreOrderNonceHandler = null;
        }
        if (mGetOrderListHandler != null) {
            mGetOrderListHandler.stopGetOrderList();
            mGetOrderListHandler = null;
        }
        // Unregistering is wrapped because it runs during teardown, where any exception is
        // ignored.
        try {
            ProductUtil productUtil = ProductUtil.getInstance(getContext());
            if (productUtil != null) {
                if (mProductsObserver != null) {
                    productUtil.unregisterDataSetObserver(mProductsObserver);
                }
            }
        } catch ( Exception ex) {
            //no handle
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires the view to exist, since it sets the adapter directly. Unlike the event handlers,
     * it keeps the current focus, check and retry count.
     */
    public void setData(String countryName, String productID) {
        LogUtil.d(TAG, "countryName=" + countryName + ";productId=" + productID);

        mCountryName = countryName;
        mProductID = productID;
        mListView.setAdapter(new PackageListAdapter(getActivity(), mCountryName, mProductID));

        if (mListView.getAdapter().getCount() == mListView.getFooterViewsCount()) {
            displayEmptyView(true);
        } else {
            displayEmptyView(false);
        }

        sendBigDataProductList(mCountryName, mProductID);
    }

    /**
     * The three event handlers differ only in the event type and in the null check of the last
     * one. Each takes the country and product from the event, resets focus, check and retry to 0,
     * rebuilds the list, chooses the empty or content view and logs the list view.
     */
    @Subscribe
    public void onEvent(CountryRegionItemDisplayEvent event) {
        mCountryName = event.getCountryName();
        mProductID = event.getProductId();
        mCurrentFocused = 0;
        mCurrentChecked = 0;
        mRetryTimes = 0;
        mListView.setAdapter(new PackageListAdapter(getActivity(), mCountryName, mProductID));
        if (mListView.getAdapter().getCount() == mListView.getFooterViewsCount()) {
            displayEmptyView(true);
        } else {
            displayEmptyView(false);
        }

        sendBigDataProductList(mCountryName, mProductID);
    }

    @Subscribe
    public void onEvent(CrossAreaItemDisplayEvent event) {
        mCountryName = event.getCountryName();
        mProductID = event.getProductId();
        mCurrentFocused = 0;
        mCurrentChecked = 0;
        mRetryTimes = 0;
        mListView.setAdapter(new PackageListAdapter(getActivity(), mCountryName, mProductID));
        if (mListView.getAdapter().getCount() == mListView.getFooterViewsCount()) {
            displayEmptyView(true);
        } else {
            displayEmptyView(false);
        }

        sendBigDataProductList(mCountryName, mProductID);
    }

    /**
     * Unlike the two handlers above, this one checks for a null event and logs the requested
     * country and product.
     */
    @Subscribe
    public void onEvent(FragmentDisplayPackageListEvent event) {

        if (event == null) {
            Log.e(TAG, "OMG,event is null.");
            return;
        }

        Log.v(TAG, "onEvent " + event.getCountryName() + ";" + event.getProductId());

        mCountryName = event.getCountryName();
        mProductID = event.getProductId();
        mCurrentFocused = 0;
        mCurrentChecked = 0;
        mRetryTimes = 0;
        mListView.setAdapter(new PackageListAdapter(getActivity(), mCountryName, mProductID));

        if (mListView.getAdapter().getCount() == mListView.getFooterViewsCount()) {
            displayEmptyView(true);
        } else {
            displayEmptyView(false);
        }

        sendBigDataProductList(mCountryName, mProductID);
    }

    /**
     * Logs the order result under the product's name, with ": code" appended when a code is given,
     * for example "Plan" and code "42" become "Plan:42". Nothing is logged if the product or its
     * name is missing.
     */
    private void sendBigDataOrder(boolean success, String code) {

        Product product = ProductUtil.getInstance(getContext()).getProduct(mPreOrderTargetProductID);
        if (product == null) {
            return;
        }
        String productName = product.getName();
        if (productName == null) {
            return;
        }
        if (code != null) {
            productName = productName + ":" + code;
        }

        if (success) {
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.ORDER_SUCCESS,
                    productName, BigDataSurvey.INVALID_VALUE);
        } else {
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.ORDER_FAIL,
                    productName, BigDataSurvey.INVALID_VALUE);
        }
    }

    /**
     * The country name is preferred as the key, then the product id; with neither nothing is
     * logged. Each call writes both the UV and the PV entry.
     */
    private void sendBigDataProductList(String countryName, String productID) {
        String key = null;
        if (countryName != null) {
            key = countryName;
        } else if (productID != null) {
            key = productID;
        } else {
            return;
        }

        BigDataSurvey.insertLog(getContext(), BigDataSurvey.PRODUCT_LIST_UV,
                key, BigDataSurvey.INVALID_VALUE);
        BigDataSurvey.insertLog(getContext(), BigDataSurvey.PRODUCT_LIST_PV,
                key, BigDataSurvey.INVALID_VALUE);
    }

}
