/*
 * Shows a searchable list of feature packages and lets the user pick one. onCreateView loads all
 * products through ProductUtil and keeps those that getAllFeatureProducts returns for "GP". It
 * sorts them by feature position and adds the ones not already held to mProductList, then inflates
 * the layout, binds views and registers for EventBus events. onActivityCreated attaches one
 * adapter over that list; each change of the search text filters mProductList by name and swaps
 * the result into the adapter, which highlights the matched text. Search text can also arrive as a
 * FragmentServiceListActionSearchEvent, and tapping an item posts a CrossAreaItemDisplayEvent and
 * records two BigDataSurvey entries.
 */
package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.fragmentevent.CrossAreaItemDisplayEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentServiceListActionSearchEvent;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.util.BigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.widget.MyPackageItemViewEx;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentStoreAllFeaturePackagesList extends Fragment {
    /**
     * This is static, so all instances share it; each onCreateView overwrites it and onDestroyView
     * clears it.
     */
    private static Context mContext;
    private static final String TAG = LogUtil.customTagPrefix + ":" + FragmentStoreAllFeaturePackagesList.class.getSimpleName();
    /**
     * The full, sorted list without duplicates; search results are new lists, and this one is
     * never filtered in place.
     */
    private List<Product> mProductList = new ArrayList<Product>();
    @Bind(R.id.all_feature_packages_search_view)
    SearchView mSearchView;
    @Bind(R.id.all_feature_packages_list_view)
    ListView mAllFeaturePackagesView;
    @Bind(R.id.empty_View)
    View mEmptyView;
    /**
     * Current non-empty search text, or null when the box is empty; the adapter reads it to decide
     * what to highlight.
     */
    private String mCurFilter;
    /**
     * Created once per fragment instance and kept when the view is recreated, so a new view still
     * shows whatever list the last search set.
     */
    private AllFeaturePackageListAdapter mPackListAdapter = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "FSAllFeaturePackagesList: onCreateView().");
        // Stored here, before onActivityCreated, which passes it to the adapter when the adapter
        // is first created.
        mContext = this.getContext();
        loadData();
        View root = inflater.inflate(R.layout.fragment_store_all_feature_packages_list, container, false);
        ButterKnife.bind(this, root);
        // Registered here and unregistered in onDestroyView, so search events reach the fragment
        // only while it has a view.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mContext = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated()");
        mAllFeaturePackagesView.setEmptyView(mEmptyView); //when no search result found
        if (mProductList != null) {
            if (mPackListAdapter == null) {
                mPackListAdapter = new AllFeaturePackageListAdapter(mContext, mProductList);
            }
            mAllFeaturePackagesView.setAdapter(mPackListAdapter);
        }
        //clear the focus of the search view so the soft input does not pop up
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Called when the search text has changed. Update
                // the search filter and the list for the new query.
                String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
                // Don't do anything if the filter hasn't actually changed.
                if (mCurFilter == null && newFilter == null) {
                    // Old and new filters are both empty, so the list already shows every product.
                    return true;
                }
                //new search query, equals to old query, then skip the update.
                if (mCurFilter != null && mCurFilter.equals(newFilter)) {
                    return true;
                }

                // Example: typing "e" then "eu" stores "eu" and filters again; clearing the box
                // stores null, and searchItem("") returns every product because indexOf of an
                // empty string is 0.
                mCurFilter = newFilter;
                List<Product> productList = searchItem(newText);
                updateLayout(productList);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because filtering already happens on each
                // text change.
                hideSoftInput();
                return true;
            }
        });
    }

    private void loadData() {
        List<Product> products = ProductUtil.getInstance(this.getContext()).getAllProducts();
        getGlobalPackages(products);
    }

    private void getGlobalPackages(List<Product> products) {
        // The result may be null or empty; either leaves mProductList unchanged.
        List<Product> featureProducts = ProductUtil.getAllFeatureProducts(products, "GP");

        List<Product> tmpProductList = new ArrayList<Product>();
        if (featureProducts != null && featureProducts.size() > 0) {
            // Sorted with PackageComparator before copying, so products added in this pass keep
            // feature-position order.
            Collections.sort(featureProducts, new PackageComparator());
        }
        if (featureProducts != null && featureProducts.size() > 0) {
            tmpProductList.addAll(featureProducts);
        }
        for (Product p : tmpProductList) {
            // Adds only products not already present by equals, so when onCreateView runs again on
            // the same instance earlier products are not added twice and new ones go to the end.
            if (Collections.frequency(mProductList, p) < 1) {
                mProductList.add(p);
            }
        }
    }

    @Subscribe
    public void onEvent(FragmentServiceListActionSearchEvent event) {
        //search view may not be initialized before event arrives
        if (mSearchView != null) {
            CharSequence originalQuery = mSearchView.getQuery();
            if(!TextUtils.isEmpty(originalQuery)) {
                // A non-empty query gets the event's text appended, otherwise it is replaced;
                // passing false does not submit, and the text change still reaches
                // onQueryTextChange, which filters the list.
                mSearchView.setQuery(mSearchView.getQuery() + event.getSearch(), false);
            } else {
                mSearchView.setQuery(event.getSearch(), false);
            }
        }
    }

    private List<Product> searchItem(String name) {
        Log.d(TAG, "searchItem() name = " + name);
        List<Product> productListFiltered = new ArrayList<Product>();
        for (int i = 0; i < mProductList.size(); i++) {
            Log.d(TAG, "searchItem() country name = " + mProductList.get(i).getName());
            String productName = mProductList.get(i).getName();

            // In a China locale the zhCN name is searched when present, with a fallback to the
            // plain name when it is empty.
            if (ProductUtil.isChinaLocale() && mProductList.get(i).getNameLang() != null) {
                productName = mProductList.get(i).getNameLang().getZhCN();
                if (TextUtils.isEmpty(productName)) {
                    productName = mProductList.get(i).getName();
                }
            }

            // The match is a case-sensitive substring test: filter "eu" matches "Neu Pack" but not
            // "Europe".
            if (productName.indexOf(name) != -1) {
                productListFiltered.add(mProductList.get(i));
            }
        }

        return productListFiltered;
    }

    private void updateLayout(List<Product> productList) {
        // Swaps the adapter's list reference without copying, so mProductList itself stays
        // unfiltered.
        mPackListAdapter.setProductList(productList);
        mPackListAdapter.notifyDataSetChanged();
    }

    //list adapter for the feature packages and the search result
    private class AllFeaturePackageListAdapter extends BaseAdapter {
        private Context mContext;
        private List<Product> mProducts;

        class ViewHolder {
            MyPackageItemViewEx pIV;
        }

        public AllFeaturePackageListAdapter(Context context, List<Product> productList) {
            mContext = context;
            mProducts = productList;
        }

        public int getCount() {
            Log.d(TAG, "mProducts.size() = " + mProducts.size());
            return mProducts.size();
        }

        public Product getItem(int position) {
            return mProducts.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void setProductList(List<Product> productList) {
            mProducts = productList;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only when no recycled row is given; later calls reuse convertView and
                // the ViewHolder stored in its tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.all_feature_package_list, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.pIV = (MyPackageItemViewEx) convertView.findViewById(R.id.all_feature_packages_list_item);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            Product tmpData = mProducts.get(position);
            CharSequence productName = tmpData.getName();

            // Picks the display name the same way searchItem picks the searched name.
            if (ProductUtil.isChinaLocale() && tmpData.getNameLang() != null) {
                productName = tmpData.getNameLang().getZhCN();
                if (TextUtils.isEmpty(productName)) {
                    productName = tmpData.getName();
                }
            }
            if (!TextUtils.isEmpty(mCurFilter)) {
                String lowerStr = productName.toString().toLowerCase();
                // Both strings are lowercased to find the position, and the span is as long as the
                // filter. Example: name "Europe Pack", filter "pe": seek is 4, so characters 4 to
                // 6 take the primary colour.
                int seek = lowerStr.indexOf(mCurFilter.toLowerCase());
                if (seek != -1) {
                    SpannableString spanString = new SpannableString(productName);
                    ForegroundColorSpan spanColor = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
                    int len = mCurFilter.length();
                    spanString.setSpan(spanColor, seek, seek + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.pIV.setPackageName(spanString);
                } else {
                    viewHolder.pIV.setPackageName(productName);
                }
            } else {
                viewHolder.pIV.setPackageName(productName);
            }
            // Prices get a ￥ prefix; a null original price is passed on as null, not prefixed.
            viewHolder.pIV.setPrice("￥" + tmpData.getPrice());
            viewHolder.pIV.setPeriodInfo(ProductUtil.getInstance(getContext()).getPeriodInfo(tmpData));
            viewHolder.pIV.setTag(tmpData.getId());
            viewHolder.pIV.setOriginalPrice(tmpData.getOriginPrice() == null ? null : "￥" + tmpData.getOriginPrice());
            // A new listener is set on each bind, replacing the one from the row's previous
            // position.
            viewHolder.pIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInput();
                    // getItem reads mProducts at click time, so the id comes from whatever list
                    // the adapter holds at that moment.
                    EventBus.getDefault().post(new CrossAreaItemDisplayEvent("Zh", getItem(position).getId()));
                    BigDataSurvey.insertLog(getContext(), BigDataSurvey.PRODUCT_LIST_UV, getItem(position).getId(), BigDataSurvey.INVALID_VALUE);
                    BigDataSurvey.insertLog(getContext(), BigDataSurvey.PRODUCT_LIST_PV, getItem(position).getId(), BigDataSurvey.INVALID_VALUE);
                }
            });
            return convertView;
        }
    }

    /**
     * Items with a numeric feature position come first, in ascending numeric order: "2" vs "10"
     * gives -8. Two empty positions compare as 0. A set p1 against an empty p2 returns -1. On a
     * parse failure a numeric position comes before a non-numeric one, and two non-numeric
     * positions compare as 0.
     */
    private class PackageComparator implements Comparator<Product> {
        @Override
        public int compare(Product p1, Product p2) {
            int result = -1;
            String sp1 = p1.getFeaturePosition();
            String sp2 = p2.getFeaturePosition();
            if (!TextUtils.isEmpty(sp1)) {
                if (!TextUtils.isEmpty(sp2)) {
                    try {
                        int value1 = Integer.parseInt(sp1);
                        int value2 = Integer.parseInt(sp2);
                        result = value1 - value2;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // isNumeric maps each position to 0 or 1, so the result is -1, 0 or 1; for
                        // example "3" against "x" gives 0 - 1 = -1.
                        result = (ProductUtil.isNumeric(sp1) ? 0 : 1)
                                - (ProductUtil.isNumeric(sp2) ? 0 : 1);
                    }
                }
            } else {
                // An empty p1 sorts after a set p2, returning 1.
                result = TextUtils.isEmpty(sp2) ? 0 : 1;
            }
            return result;
        }
    }

    private void hideSoftInput() {
        // Relies on getContext, so the fragment must still be attached when this runs.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Focus is cleared only when the input method service was found.
            mSearchView.clearFocus();
        }
    }
}
