/*
 * Shows the roaming store's start screen: a search box with country suggestions, eight
 * popular-country tiles, four package tiles and an advertising banner. On first resume, loadData
 * fills the tiles from the in-memory product cache, from the local database or from the server.
 * After a server fetch, the promotional products are checked for availability and the combined
 * list is written to the database before the tiles are redrawn. Taps and searches are turned into
 * EventBus events that another screen handles. Network handlers, the progress dialog and the data
 * observer all belong to the view and are stopped in onDestroyView.
 */
package com.samsung.android.globalroaming.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.ServiceListActivity;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayPackageListEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentStoreIntroActionSearchEvent;
import com.samsung.android.globalroaming.fragmentevent.SearchServiceByBixbyEvent;
import com.samsung.android.globalroaming.fragmentevent.ShowTimeAnomalyEvent;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.CheckAvailable;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.Advertise;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ParseError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ServerError;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.BigDataSurvey;
import com.samsung.android.globalroaming.util.FileUtil;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.ServiceResultCode;
import com.samsung.android.globalroaming.widget.CustomFrameLayoutBanner;
import com.samsung.android.globalroaming.widget.MyHotCountryItemView;
import com.samsung.android.globalroaming.widget.MyPackageItemView;
import com.samsung.android.sdk.bixby.BixbyApi;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Fragment class for Store Intro screen.
 */
public class FragmentStoreIntro extends Fragment implements View.OnClickListener {

    private static final String CHINA_KEY_FILE = Environment.getExternalStorageDirectory() + "/seb_china_test.ini";

    /**
     * Log tag shared by every Log and LogUtil call in this class.
     */
    private static final String TAG = LogUtil.customTagPrefix + ":FragmentStoreIntro";

    /**
     * Reused parameter map for analytics events. Every caller clears it first, so keys from an
     * earlier event are never sent with a later one.
     */
    private Map<String, String> mBaiDuMap = new HashMap<>();

    /// Display views
    @Bind(R.id.store_intro_search_view) android.support.v7.widget.SearchView mSearchView;

    /**
     * Feeds search suggestions from a cursor built by ProductUtil. It is created in
     * onActivityCreated, and setPackages swaps in a fresh unfiltered cursor after each redraw.
     */
    private SimpleCursorAdapter mSearchViewCursorAdapter;

    @Bind(R.id.contentContainer) View mContentContainer;

    // Progress Dialog
    private ProgressDialog mProgressDialog;

    /**
     * Reset to false in onActivityCreated and set in onResume, so loadData runs once per created
     * view rather than on every resume.
     */
    private boolean mInitialDataLoad;

    /**
     * Records whether loadData managed to draw tiles from the database. loadDataByNetwork reads it
     * to decide whether to show the progress container and start the banner fetch itself.
     */
    private boolean mDatabaseDidLoad = false;

    /**
     * True once tiles have been drawn with real data, false while the progress container is shown.
     */
    private boolean mIsLoadFinished;

    /**
     * Latest query text from the search box. The suggestion adapter uses it to highlight the match
     * inside each country name.
     */
    private String txtSearchIn = null;

    private RetrieveAllProductsHandler mRetrieveAllProductsHandler;

    private RetrieveAllAdvertiseHandler mRetrieveAllAdvertiseHandler;

    /**
     * One availability checker per promotional product from the latest server fetch. It is stopped
     * and cleared before a new round starts and again in onDestroyView.
     */
    private List<CheckAvailableHandler> mCheckAvailableHandlerList;

    @Bind(R.id.hot1) MyHotCountryItemView mHot1View;

    @Bind(R.id.hot2) MyHotCountryItemView mHot2View;

    @Bind(R.id.hot3) MyHotCountryItemView mHot3View;

    @Bind(R.id.hot4) MyHotCountryItemView mHot4View;

    @Bind(R.id.hot5) MyHotCountryItemView mHot5View;

    @Bind(R.id.hot6) MyHotCountryItemView mHot6View;

    @Bind(R.id.hot7) MyHotCountryItemView mHot7View;

    @Bind(R.id.hot8) MyHotCountryItemView mHot8View;

    @Bind(R.id.package1) MyPackageItemView mPackage1View;

    @Bind(R.id.package2) MyPackageItemView mPackage2View;

    @Bind(R.id.package3) MyPackageItemView mPackage3View;

    @Bind(R.id.package4) MyPackageItemView mPackage4View;

    @Bind(R.id.progressContainer) View mProgressContainer;

    @Bind(R.id.CustomViewpager) CustomFrameLayoutBanner viewPager;

    @Bind(R.id.retryLayout) View mRetryLayout;

    @Bind(R.id.button_retry) Button mBtnRetry;

    @Bind(R.id.message) TextView mRetryMsgView;

    @Bind(R.id.scrollcontainer) ScrollView mScrollView;

    private static final String FRAGMENT_WEBVIEW_TAG = "fragment_webview_tag";

    /**
     * Registered on the first successful setStoreIntroData for each view, and unregistered and
     * cleared in onDestroyView.
     */
    private DataSetObserver mProductsObserver;

    private BannerZipFileDownloadTask mBannerZipFileDownloadTask;

    /**
     * Opens the full country and region list. The "type" extra tells ServiceListActivity which
     * list to show.
     */
    @OnClick(R.id.service_list_more)
    public void startServiceListActivityForServiceList() {
        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.MORE_POPULAR_COUNTRIES_AND_REGIONS);
        Log.d(TAG, "country/region list, start ServiceListActivity.");
        Intent intent = new Intent();
        intent.putExtra("type", "countryregionlist");
        intent.setClass(getContext(), ServiceListActivity.class);
        startActivity(intent);
    }

    /**
     * Same as the country list entry, but with "packagelist" as the "type" extra.
     */
    @OnClick(R.id.all_feature_packages_list_more)
    public void startServiceListActivityForPackageList() {
        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.MORE_CROSS_AREA);
        Log.d(TAG, "package list, start ServiceListActivity.");
        Intent intent = new Intent();
        intent.putExtra("type", "packagelist");
        intent.setClass(getContext(), ServiceListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.fragment_store_intro, container, false);
        // Must run before any @Bind field is used. onActivityCreated depends on it having filled
        // every view field.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.v(TAG, "onActivityCreated");
        // Each suggestion row maps the cursor's "column_country" and "column_price" to the two
        // text views of the row layout. The cursor starts as null until setPackages or the filter
        // supplies one.
        mSearchViewCursorAdapter = new SimpleCursorAdapter(
            getContext(),
            R.layout.store_intro_search_row_item,
            null,
            new String[] { "column_country", "column_price" },
            new int[] { R.id.area_name_text_view, R.id.price_text_view }) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // The base class has already written the plain country text. The lines below only
                // replace it when there is something to highlight.
                super.bindView(view, context, cursor);
                if (!TextUtils.isEmpty(txtSearchIn)) {
                    String country = cursor.getString(cursor.getColumnIndex("column_country"));
                    String lowerStr = country.toLowerCase();
                    // Case-insensitive search for the first occurrence. Example: country "Japan"
                    // with query "pa" gives lowerStr "japan", seek 2, and the span then covers
                    // characters 2 to 4.
                    int seek = lowerStr.indexOf(txtSearchIn.toLowerCase());
                    if (seek != -1) {
                        SpannableString spanString = new SpannableString(country);
                        ForegroundColorSpan spanColor = new ForegroundColorSpan(
                            getResources().getColor(R.color.colorPrimary));
                        // The span length comes from the original query, which matches the
                        // lowercased length for ordinary text, so the colored range lines up with
                        // the match.
                        int len = txtSearchIn.length();
                        spanString.setSpan(spanColor, seek, seek + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        TextView txtArea = (TextView) view.findViewById(R.id.area_name_text_view);
                        txtArea.setText(spanString);
                    }
                }
            }
        };
        // Runs for every change of the query text. A null constraint is passed through as null,
        // and ProductUtil decides what the unfiltered cursor holds.
        mSearchViewCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                Log.v(TAG, "constraint = " + constraint);
                return ProductUtil.getInstance(getContext()).getCursorForServiceList(constraint == null ? null : constraint.toString());
            }
        });
        mSearchView.setSuggestionsAdapter(mSearchViewCursorAdapter);
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                BaiDuBigDataSurvey.onEvent(v.getContext(), BaiDuBigDataSurvey.SEARCH);
            }
        });
        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override public boolean onSuggestionSelect(int position) {
                // Returning false keeps the SearchView's default behavior for keyboard selection
                // of a suggestion.
                return false;
            }

            @Override public boolean onSuggestionClick(int position) {
                // getItem returns the adapter's cursor already moved to the clicked row, so the
                // country column is read from that row.
                Cursor cursor = (Cursor) mSearchViewCursorAdapter.getItem(position);
                if (cursor != null) {
                    String countryName = cursor.getString(
                        cursor.getColumnIndex("column_country")
                    );
                    // The full country name goes into the display event. The analytics map gets
                    // the short form from ProductUtil instead.
                    EventBus.getDefault().post(new FragmentDisplayPackageListEvent(countryName, true, null));
                    mBaiDuMap.clear();
                    mBaiDuMap.put("countrycode", ProductUtil.getShortCountryName(countryName));
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.SELECT_RESULT, mBaiDuMap);
                }
                // Returning true tells the SearchView the click is handled, so it does not rewrite
                // the query or launch its own search.
                return true;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The typed text is first normalized by ChinaSpecialNameProcess. Both the
                // existence check and the logged search use the normalized name.
                String countryName = ProductUtil.getInstance(getContext()).ChinaSpecialNameProcess(query);

                boolean ifExistProduct = ProductUtil.getInstance(getContext()).ifExistProductForCountry(countryName);
                if (ifExistProduct) {
                    EventBus.getDefault().post(
                            new FragmentDisplayPackageListEvent
                                    (ProductUtil.getShortCountryName(countryName), false, null));
                } else {
                    // With no product for the country, only a long toast naming it is shown, and
                    // the search is still logged below.
                    Toast.makeText(getContext(), getString(R.string.find_product_failed, countryName), Toast.LENGTH_LONG).show();
                }
                BigDataSurvey.insertLog(getContext(), BigDataSurvey.SEARCH_COUNTRY, countryName, BigDataSurvey.INVALID_VALUE);
                // Handled here, so the SearchView does not start its default search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Focus is pulled into the box while the user is typing, then focusable is
                // switched off again so the box does not take focus on its own later. An empty
                // query on an unfocused box, such as after clearing, leaves txtSearchIn unchanged.
                if (mSearchView.hasFocus() || !newText.isEmpty()) {
                    mSearchView.setFocusable(true);
                    mSearchView.requestFocus();
                    mSearchView.setFocusable(false);
                    txtSearchIn = newText;
                }
                // Returning false lets the SearchView run its filter and refresh the suggestion
                // list.
                return false;
            }
        });

        mInitialDataLoad = false;

        // The same eight-slot array is rebuilt in setPackages. Here it is only used to send every
        // tile's taps to onClick.
        MyHotCountryItemView[] hotViews = new MyHotCountryItemView[8];
        hotViews[0] = mHot1View;
        hotViews[1] = mHot2View;
        hotViews[2] = mHot3View;
        hotViews[3] = mHot4View;
        hotViews[4] = mHot5View;
        hotViews[5] = mHot6View;
        hotViews[6] = mHot7View;
        hotViews[7] = mHot8View;

        for (MyHotCountryItemView hotView : hotViews) {
            hotView.setOnClickListener(this);
        }

        MyPackageItemView[] packageViews = new MyPackageItemView[4];
        packageViews[0] = mPackage1View;
        packageViews[1] = mPackage2View;
        packageViews[2] = mPackage3View;
        packageViews[3] = mPackage4View;

        for (MyPackageItemView packageView : packageViews) {
            packageView.setOnClickListener(this);
        }

        // Retry runs the whole loadData decision again, not just the failed network call.
        mBtnRetry.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            }
        );

        mIsLoadFinished = false;
        // Starts in the loading state, with the progress container visible and both the content
        // and retry layouts hidden, until loadData draws something.
        showContent(false);
        // Registration is undone in onDestroyView. Registering again without that would make
        // EventBus throw.
        EventBus.getDefault().register(this);

        scrollViewToHead();
    }

    /**
     * The 200 ms delay gives the layout time to settle before the scroll view is moved back to its
     * top.
     */
    void scrollViewToHead() {
        Handler thisHandler = new Handler();
        thisHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        }, 200);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Text from this event is appended to whatever is already in the box, and the query is not
     * submitted. Example: "Ja" plus "pan" becomes "Japan".
     */
    @Subscribe
    public void onEvent(FragmentStoreIntroActionSearchEvent event) {
        if (mSearchView != null) {
            CharSequence originalQuery = mSearchView.getQuery();
            if (!TextUtils.isEmpty(originalQuery)) {
                mSearchView.setQuery(mSearchView.getQuery() + event.getSearch(), false);
            } else {
                mSearchView.setQuery(event.getSearch(), false);
            }
        }
    }

    @Subscribe
    public void onEvent(SearchServiceByBixbyEvent event) {
        // A Bixby request is forwarded as a display event for the named country, without the
        // normalization or existence check that a typed search goes through.
        EventBus.getDefault().post(new FragmentDisplayPackageListEvent(event.getCountryName(), false, null));
    }

    /**
     * Order of preference: the products already cached in ProductUtil are drawn at once. With the
     * network ready, database data is drawn first if present, then the full database list is
     * loaded in the background and a server refresh follows. Offline, database data is used alone,
     * and otherwise the retry screen appears.
     */
    private void loadData() {
        mDatabaseDidLoad = false;
        List<Product> products = ProductUtil.getInstance(getContext()).getAllProducts();

        if (products == null) {
            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            if ((orderUtil != null) && (orderUtil.networkIsReady())) {
                // Success here has already drawn the tiles and started the banner fetch. The
                // dialog covers the screen until the server refresh finishes.
                mDatabaseDidLoad = loadDataByDatabase();
                if (mDatabaseDidLoad) {
                    Log.v(TAG, "succeed to load data from database");
                    showInProgressDialog();
                }
                // The background load puts every stored product into the cache before
                // loadDataByNetwork starts, so the screen has a complete list even if the server
                // call fails.
                loadAllProductAsync(true);
            } else if (loadDataByDatabase()) {
                // Offline with database data: the full stored list is loaded into the cache, and
                // no server call follows.
                loadAllProductAsync(false);
                Log.v(TAG, "load data from database");
            } else if ((orderUtil != null) && (orderUtil.networkIsReady())) {
                loadDataByNetwork();
            } else {
                showRetry(getString(R.string.network_error_retry));
            }
        } else {
            setPackages(products);
            mIsLoadFinished = true;
            showContent(true);
        }
    }

    /**
     * Starts the server fetch. Success goes on to availability checks and failure maps the error
     * to a retry message. If the database had nothing, this method also shows the loading state
     * and starts the banner fetch, because loadDataByDatabase only does that when it succeeds.
     */
    private void loadDataByNetwork() {
        Log.d(TAG, "loadDataByNetwork, retriveAllProducts start");
        LogUtil.d(TAG, "Time consuming test: retriveAllProducts start");
        mRetrieveAllProductsHandler = new RetrieveAllProductsHandler(getContext());
        mRetrieveAllProductsHandler.startRetrieveAllProducts(
                new RetrieveAllProductsHandler.RetrieveAllProductsListener() {
                    @Override
                    public void onSuccess(List<Product> productList) {
                        // Responses can arrive after the fragment has left its activity. The view
                        // fields and getString are not used then.
                        if ((!isAdded()) || isDetached()) {
                            return;
                        }

                        // An empty server list is treated like a network failure, so the retry
                        // screen appears even if the database holds products.
                        if ((productList == null) || (productList.size() == 0)) {
                            Log.v(TAG, "loadDataByNetwork, no products!");
                            showRetry(getString(R.string.network_error_retry));
                        } else {
                            Log.v(TAG, "checkPromotionProducts");
                            LogUtil.d(TAG, "Time consuming test: retriveAllProducts finished, now start to check available");
                            checkPromotionProducts(productList);
                        }
                    }

                    @Override
                    public void onFailure(final Exception error) {
                        if ((!isAdded()) || isDetached()) {
                            return;
                        }
                        dismissInProgressDialog();
                        if (error instanceof ServerError) {
                            Log.e(TAG, "Server Error occurred");
                            showRetry(getString(R.string.server_error_retry));
                        } else if (error instanceof ParseError) {
                            Log.e(TAG, "Parse Error occurred");
                            showRetry(getString(R.string.parse_error_retry));
                        } else {
                            Log.e(TAG, "Network Error occurred");
                            // For network errors the database is tried again. If it has data, the
                            // tiles are drawn from it and the error code is not examined, because
                            // of the return below.
                            if (loadDataByDatabase()) {
                                loadAllProductAsync(false);
                                return;
                            }
                            showRetry(getString(R.string.network_error_retry));
                        }

                        // Server and parse errors, and network errors with no database fallback,
                        // also go through code-specific handling, which may clear credentials and
                        // reload.
                        if (error != null) {
                            handleRetrieveProductsError(error.getMessage());
                        }
                    }
                }
        );
        if (!mDatabaseDidLoad) {
            mIsLoadFinished = false;
            showContent(false);
            startBannerZipFileDownloadTask();
        }
    }

    /**
     * Loads every stored product in the background and converts each one's serialized fields back
     * into lists and language objects. The flag decides whether a server refresh follows once the
     * cache is filled.
     */
    private void loadAllProductAsync(final boolean loadDataNetwork) {
        new AsyncTask<Void, Void, List<Product>>() {

            @Override
            protected void onPreExecute() {
                // Shown before the background work starts. It is dismissed here only on the
                // offline path, and otherwise later by the network path.
                showInProgressDialog();
            }

            @Override
            protected List<Product> doInBackground(Void... params) {
                DbManager db = XutilDBEnv.getDb();
                List<Product> list = null;
                try {
                    // Unlike loadDataByDatabase, this reads all rows, not only those with the "HC"
                    // or "GP" feature.
                    list = db.selector(Product.class).findAll();
                    if ((list != null) && (list.size() > 0)) {
                        for (int i = 0; i < list.size(); i++) {
                            Product P = list.get(i);

                            P.String2CountryList();

                            P.String2NetworkModeList();

                            P.String2DescriptionLang();

                            P.String2NameLang();

                            P.String2ModelList();
                        }
                    }
                } catch (DbException e) {
                    // A database error leaves list null, so the cache is left as it was and
                    // onPostExecute still continues.
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Product> list) {
                // The cache is updated even when the view is gone, but the follow-up network step
                // is skipped in that case.
                if (list != null) {
                    ProductUtil.getInstance(getContext()).setAllProducts(list);
                }
                if (getView() == null) {
                    return;
                }
                if (loadDataNetwork) {
                    loadDataByNetwork();
                } else {
                    dismissInProgressDialog();
                }
            }
        }.execute();
    }

    /**
     * Starts one availability check for each promotional product and calls setStoreIntroData
     * exactly once, after the last check has answered. Example: with three promotions, the third
     * of any mix of successes and failures triggers the redraw.
     */
    private void checkPromotionProducts(final List<Product> products) {
        if ((products == null) || (products.size() == 0)) {
            Log.e(TAG, "bad products");
            return;
        }

        // Checks from an earlier call are stopped first, so that their late answers cannot shrink
        // the new pending list.
        if (mCheckAvailableHandlerList != null) {
            for (CheckAvailableHandler checkAvailableHandler : mCheckAvailableHandlerList) {
                checkAvailableHandler.stopCheckAvailable();
            }
            mCheckAvailableHandlerList.clear();
        }

        mCheckAvailableHandlerList = new ArrayList<CheckAvailableHandler>();

        List<Product> promotionalProductsList = new ArrayList<Product>();
        for (Product product : products) {
            if (product.isPromotion()) {
                promotionalProductsList.add(product);
            }
        }
        // A separate copy serves as the pending list. Each answer removes its product from the
        // copy while the loop below iterates over the original.
        final List<Product> backupPromotionalProducts = new ArrayList<>(promotionalProductsList);
        // With no promotions, the list is saved and drawn immediately.
        if (backupPromotionalProducts.size() == 0) {
            setStoreIntroData(products);
            return;
        }

        for (final Product product : promotionalProductsList) {
            CheckAvailableHandler checkAvailableHandler = new CheckAvailableHandler(getContext(), product.getId());
            mCheckAvailableHandlerList.add(checkAvailableHandler);
            checkAvailableHandler.startCheckAvailable(
                    new CheckAvailableHandler.CheckAvailableListener() {
                        @Override
                        public void onSuccess(CheckAvailable checkAvailable) {
                            Log.v(TAG, product.getId() + ":checkavailable success");
                            // An answer arriving after detach returns before its product is
                            // removed, so setStoreIntroData is not called for this round.
                            if ((!isAdded()) || isDetached()) {
                                return;
                            }

                            String remainPerDevice = checkAvailable.getRemainPerDevice();
                            // The remaining-per-device count is stored only when the server sends
                            // a parsable number. Otherwise the product keeps its old value.
                            if (!TextUtils.isEmpty(remainPerDevice)) {
                                try {
                                    product.setRemainPerDevice(Integer.parseInt(remainPerDevice));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The server may return the non-promotional original of a product.
                            // After trailing zeros are stripped from its price, it replaces any
                            // entry that equals it and is appended at the end of the list.
                            Product originalProduct = checkAvailable.getOriginProduct();
                            if (originalProduct != null) {
                                originalProduct.setPrice(ProductUtil.removeTrailingZero(originalProduct.getPrice()));
                                if (products.contains(originalProduct)) {
                                    products.remove(originalProduct);
                                }
                                products.add(originalProduct);
                            }

                            backupPromotionalProducts.remove(product);

                            if (backupPromotionalProducts.size() == 0) {
                                setStoreIntroData(products);
                            }
                        }

                        @Override
                        public void onFailure(Exception error) {
                            // A failed check still counts as an answer, so one failure does not
                            // block the redraw. The product stays in the list unchanged.
                            Log.v(TAG, "check available failed, error = " + error.getMessage());
                            if ((!isAdded()) || isDetached()) {
                                return;
                            }

                            backupPromotionalProducts.remove(product);

                            if (backupPromotionalProducts.size() == 0) {
                                setStoreIntroData(products);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Writes the product list to the database, makes it the cached list and redraws the screen
     * from the cache. The first time a view gets here, it also starts watching the cache so that
     * later changes redraw the tiles.
     */
    private void setStoreIntroData(List<Product> productList) {
        final ProductUtil productUtil = ProductUtil.getInstance(getContext());

        if (productUtil != null) {
            DbManager db = XutilDBEnv.getDb();

            List<Product> list = productList;

            // The database stores list and language fields as strings, so each product is
            // serialized in place before saving. The in-memory objects keep their list fields as
            // well.
            for (int i = 0; i < list.size(); i++) {
                Product P = list.get(i);
                P.CountryList2String();

                P.NetworkModeList2String();

                P.modelList2String();

                P.DescriptionLang2String();

                String EnglishName = P.getName();

                // The plain name is copied into the English slot of the name-language object
                // before that object is serialized.
                if (P.getNameLang() != null) {
                    P.getNameLang().setEnUS(EnglishName);
                }

                P.NameLang2String();
            }

            try {
                // Judging by its name, the save replaces the stored rows with this list. A
                // database error is only printed, and the screen is still redrawn from memory.
                db.saveBindingIdDeleteOldandCreateNew(list);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // An empty list leaves both the cache and its timestamp unchanged, so whatever was
            // cached before is drawn below.
            if (productList.size() != 0) {
                productUtil.setAllProducts(productList);
                productUtil.setProductLastUpdateTimeAtNow();
            }

            List<Product> allProducts = productUtil.getAllProducts();

            if (allProducts != null) {
                LogUtil.d(TAG, "Time consuming test: check available finished, now cancel network operation!");
                // This is the end of the network path, so the dialog raised by loadData or
                // loadAllProductAsync is closed here.
                dismissInProgressDialog();
                setPackages(allProducts);
                mIsLoadFinished = true;
                showContent(true);
                if (mProductsObserver == null) {
                    mProductsObserver = new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            List<Product> products = productUtil.getAllProducts();
                            setPackages(products);
                        }
                    };
                    // Registered once per view, with the check above preventing duplicates. The
                    // observer holds productUtil and redraws whenever the cache reports a change.
                    productUtil.registerDataSetObserver(mProductsObserver);
                }
            }
        }
    }

    /**
     * Converts the failure message into a numeric result code and acts on the few codes handled
     * below. -1 means the message gave no usable code and is ignored.
     */
    private void handleRetrieveProductsError(String errorCode) {
        int errCode = ServiceResultCode.convertoResultCode(errorCode);
        Log.v(TAG, "handleRetrieveProductsError, errCode = " + errCode);

        if (errCode == -1) {
            // unknown error, just ignore!
            return;
        }

        OrderUtil orderUtil = OrderUtil.getInstance(getContext());
        if (orderUtil == null) {
            return;
        }

        switch (errCode) {
            case 1002:
            case 1003:
                // set accesstoken and authurl to empty, then get it again
                ParameterGen.getParameterGen(getContext()).setAccessToken(null);
                ParameterGen.getParameterGen(getContext()).setAuthUrl(null);

                loadData();
                break;
            case 1005:
                try {
                    // Both the toast and the anomaly event are best effort. Any exception from
                    // them is swallowed so that the error callback finishes.
                    postToast(R.string.invalid_time_to_request);
                    EventBus.getDefault().post(new ShowTimeAnomalyEvent(0));
                } catch(Exception e) {

                }
                break;
            default:
                // do nothing currently
                Log.v(TAG, "handleRetrieveProductsError, cannot handle this error");
                break;
        }
    }

    /**
     * Draws the screen from stored products flagged with feature "HC" or "GP" only. It returns
     * true after drawing and starting the banner fetch, and false when there are no such rows or
     * the query fails.
     */
    private boolean loadDataByDatabase() {
        Log.d(TAG, "loadDataByDatabase start");
        DbManager db = XutilDBEnv.getDb();
        try {
            List<String> featureList = new ArrayList<>();
            featureList.add("HC");
            featureList.add("GP");
            List<Product> listP = db.selector(Product.class)
                .where("feature", "<>", null)
                .where("feature", "in", featureList)
                .findAll();

            if ((listP != null) && (listP.size() != 0)) {
                for (int i = 0; i < listP.size(); i++) {
                    Product P = listP.get(i);

                    P.String2CountryList();

                    P.String2NetworkModeList();

                    P.String2DescriptionLang();

                    P.String2NameLang();

                    P.String2ModelList();
                }
                // Only the feature rows are drawn here. The remaining slots are filled from this
                // shorter list, not from every product.
                setPackages(listP);
                mIsLoadFinished = true;
                showContent(true);

                startBannerZipFileDownloadTask();
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills the eight country tiles and four package tiles from the given list and refreshes the
     * suggestion cursor. The list must be non-null, since it is iterated directly. Tiles without
     * data are hidden or left as they were.
     */
    private void setPackages(List<Product> products) {

        MyHotCountryItemView[] hotViews = new MyHotCountryItemView[8];
        hotViews[0] = mHot1View;
        hotViews[1] = mHot2View;
        hotViews[2] = mHot3View;
        hotViews[3] = mHot4View;
        hotViews[4] = mHot5View;
        hotViews[5] = mHot6View;
        hotViews[6] = mHot7View;
        hotViews[7] = mHot8View;

        // One tile candidate per country. Equality uses only the country name, so the first
        // product seen for a country decides that tile's price and position.
        class HotCountryProduct implements Comparable<HotCountryProduct> {
            String countryName;
            String price;
            String originalPrice;
            String featurePos;

            public HotCountryProduct(String countryName, String price, String originalPrice, String featurePos) {
                this.countryName = countryName;
                this.price = price;
                this.originalPrice = originalPrice;
                this.featurePos = featurePos;
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof HotCountryProduct)) {
                    return false;
                }

                HotCountryProduct prd = (HotCountryProduct) o;
                return this.countryName.equals(prd.countryName);
            }

            /**
             * Orders by numeric feature position, lowest first. An entry without a position sorts
             * after one that has a position, and two without positions compare equal. Example: "2"
             * against "5" gives -3. On a parse failure a numeric position comes before a
             * non-numeric one.
             */
            @Override
            public int compareTo(HotCountryProduct rhs) {
                int result = -1;

                if (!TextUtils.isEmpty(this.featurePos)) {
                    if (!TextUtils.isEmpty(rhs.featurePos)) {
                        try {
                            int lhsPos = Integer.parseInt(this.featurePos);
                            int rhsPos = Integer.parseInt(rhs.featurePos);
                            result = lhsPos - rhsPos;
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = (ProductUtil.isNumeric(this.featurePos) ? 0 : 1)
                                    - (ProductUtil.isNumeric(rhs.featurePos) ? 0 : 1);
                        }
                    }
                } else {
                    result = TextUtils.isEmpty(rhs.featurePos) ? 0 : 1;
                }

                return result;
            }
        }

        // The candidates start with every country of the products flagged "HC", in list order,
        // skipping repeated countries.
        List<HotCountryProduct> sortedHotCountryList = new ArrayList<>();
        List<Product> hotProducts = ProductUtil.getAllFeatureProducts(products, "HC");
        if (hotProducts != null) {
            for (Product product : hotProducts) {
                List<String> countrys = product.getCountryList();
                if (countrys != null) {
                    for (String country : countrys) {
                        HotCountryProduct hotProduct = new HotCountryProduct(
                            country, product.getPrice(), product.getOriginPrice(), product.getFeaturePosition());
                        if (!sortedHotCountryList.contains(hotProduct)) {
                            sortedHotCountryList.add(hotProduct);
                        }
                    }
                }
            }
        }

        // Fewer than eight featured countries are topped up with new countries from all products,
        // in list order. Example: five featured countries give numbers = 3, and the scan stops
        // after the third new country it adds.
        if (sortedHotCountryList.size() < hotViews.length) {
            int numbers = hotViews.length - sortedHotCountryList.size();
            int i = 0;
            boolean bFull = false;
            for (Product product : products) {
                List<String> countrys = product.getCountryList();
                if (countrys != null) {
                    for (String country : countrys) {
                        HotCountryProduct hotProduct = new HotCountryProduct(
                            country, product.getPrice(), product.getOriginPrice(), product.getFeaturePosition());
                        if (!sortedHotCountryList.contains(hotProduct)) {
                            sortedHotCountryList.add(hotProduct);
                            i++;
                            if (i >= numbers) {
                                bFull = true;
                                break;
                            }
                        }
                    }
                }
                // The inner break only leaves the country loop, so this second check ends the
                // product loop as well.
                if (bFull) {
                    break;
                }
            }
        }

        // Sorted by feature position. Top-up entries from unflagged products usually have no
        // position and end up after the positioned ones.
        Collections.sort(sortedHotCountryList);

        int j = 0;
        for (; j < sortedHotCountryList.size() && j < hotViews.length; j++) {
            String countryName = sortedHotCountryList.get(j).countryName;
            hotViews[j].setHotCountryName(ProductUtil.getLongCountryName(countryName));
            hotViews[j].setVisibility(View.VISIBLE);
            // Prices are shown with a yuan sign in front of the raw price string. The tag holds
            // the short country name that onClick posts.
            hotViews[j].setPrice("￥" + sortedHotCountryList.get(j).price);
            hotViews[j].setTag(countryName);
            hotViews[j].setOriginalPrice(sortedHotCountryList.get(j).originalPrice);
        }

        // Unused tiles are made invisible rather than removed, which keeps the grid layout stable.
        for (; j < hotViews.length; j++) {
            hotViews[j].setPrice("");
            hotViews[j].setHotCountryName("");
            hotViews[j].setVisibility(View.INVISIBLE);
        }

        MyPackageItemView[] packageViews = new MyPackageItemView[4];
        packageViews[0] = mPackage1View;
        packageViews[1] = mPackage2View;
        packageViews[2] = mPackage3View;
        packageViews[3] = mPackage4View;

        List<Product> packages = ProductUtil.getAllFeatureProducts(products, "GP");

        // Uses the same ordering as HotCountryProduct. Example: positions "1" and "" give -1,
        // while "" and "3" give 1, so entries with a position come first.
        class PackageComparator implements Comparator<Product> {
            @Override
            public int compare(Product lhs, Product rhs) {
                int result = -1;
                String lhsPosition = lhs.getFeaturePosition();
                String rhsPosition = rhs.getFeaturePosition();

                if (!TextUtils.isEmpty(lhsPosition)) {
                    if (!TextUtils.isEmpty(rhsPosition)) {
                        try {
                            int lhsPos = Integer.parseInt(lhsPosition);
                            int rhsPos = Integer.parseInt(rhsPosition);
                            result = lhsPos - rhsPos;
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = (ProductUtil.isNumeric(lhsPosition) ? 0 : 1)
                                    - (ProductUtil.isNumeric(rhsPosition) ? 0 : 1);
                        }
                    }
                } else {
                    result = TextUtils.isEmpty(rhsPosition) ? 0 : 1;
                }

                return result;
            }
        }

        if ((packages != null) && (packages.size() > 0)) {
            Collections.sort(packages, new PackageComparator());
        }

        // The index continues into the next loop, so packages only fill the slots that the "GP"
        // products left empty.
        int i = 0;
        if ((packages != null) && (packages.size() > 0)) {
            for (; i < packages.size() && i < packageViews.length; i++) {
                Product product = packages.get(i);
                CharSequence name = product.getName();
                // On a China locale, the Simplified Chinese name is shown if present, with the
                // plain name as fallback.
                if (ProductUtil.isChinaLocale() && (product.getNameLang() != null)) {
                    name = product.getNameLang().getZhCN();
                    if (TextUtils.isEmpty(name)) {
                        name = product.getName();
                    }
                }
                packageViews[i].setPackageName(name);
                packageViews[i].setPrice("￥" + product.getPrice());
                packageViews[i].setPeriodInfo(ProductUtil.getInstance(getContext()).getPeriodInfo(product));
                // The tag holds the product id, which onClick uses to look the product up again.
                packageViews[i].setTag(product.getId());
                packageViews[i].setOriginalPrice(product.getOriginPrice() == null ? null : "￥" + product.getOriginPrice());
            }
        }

        // Leftover package tiles take products at the same index from the full list. Example: two
        // "GP" packages fill tiles 0 and 1, then tiles 2 and 3 show products.get(2) and
        // products.get(3). Tiles beyond the list size keep their earlier content.
        for (; (i < packageViews.length) && (i < products.size()); i++) {
            Product product = products.get(i);
            CharSequence name = product.getName();
            if (ProductUtil.isChinaLocale() && (product.getNameLang() != null)) {
                name = product.getNameLang().getZhCN();
                if (TextUtils.isEmpty(name)) {
                    name = product.getName();
                }
            }
            packageViews[i].setPackageName(name);
            packageViews[i].setPrice("￥" + product.getPrice());
            packageViews[i].setPeriodInfo(ProductUtil.getInstance(getContext()).getPeriodInfo(product));
            packageViews[i].setTag(product.getId());
            packageViews[i].setOriginalPrice(product.getOriginPrice() == null ? null : "￥" + product.getOriginPrice());
        }

        // changeCursor closes the previous cursor. The new one is unfiltered, so later query
        // filtering starts from the latest data.
        mSearchViewCursorAdapter.changeCursor(
            ProductUtil.getInstance(getContext()).getCursorForServiceList(null)
        );
    }

    /**
     * Handles taps on both kinds of tile, telling them apart by their class. The work runs after a
     * 200 ms delay, and the tag set in setPackages says which country or product was tapped.
     */
    @Override
    public void onClick(final View v) {
        Log.v(TAG, "onclicked hotview");

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (v instanceof MyHotCountryItemView) {
                    mBaiDuMap.clear();
                    mBaiDuMap.put("countrycode", (String) v.getTag());
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.SELECT_POPULAR_COUNTRIES_AND_REGIONS1, mBaiDuMap);
                    // For a country tile, the tag is the short country name, and it goes in the
                    // first argument of the display event.
                    EventBus.getDefault().post(new FragmentDisplayPackageListEvent((String) v.getTag(), false, null));
                } else {
                    List<Product> allProducts = ProductUtil.getInstance(getContext()).getAllProducts();
                    // For a package tile, the tag is the product id. If the cache no longer has
                    // that id, the tap is ignored.
                    Product product = ProductUtil.getProduct(allProducts, (String) v.getTag());
                    if (product == null) {
                        return;
                    }
                    String crossArea = product.getName();
                    mBaiDuMap.clear();
                    mBaiDuMap.put("crossarea", crossArea);
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.SELECT_CROSS_AREA, mBaiDuMap);
                    // A package is passed as the third argument with a null country, which
                    // distinguishes it from a country selection.
                    EventBus.getDefault().post(new FragmentDisplayPackageListEvent(null, false, (String) v.getTag()));
                }
            }
        }, 200);
    }

    /**
     * One dialog instance per view is created on first use and reused afterwards. It is
     * indeterminate and cannot be cancelled, so only dismissInProgressDialog closes it.
     */
    private void showInProgressDialog() {
        if (getActivity() == null) {
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(
                getActivity(),
                null,
                getString(R.string.in_progress),
                true,
                false);
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissInProgressDialog() {
        // Dismissing is skipped once the activity is gone. onDestroyView clears the reference
        // afterwards anyway.
        if (getActivity() != null && (mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is loaded only after the activity's permission check passes. If it fails, a later
        // resume tries again because mInitialDataLoad stays false.
        if (MainActivity.checkPermissionsGranted(getActivity())) {
            if (!mInitialDataLoad) {
                Log.v(TAG, "onResume");
                mInitialDataLoad = true;
                loadData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Views are unbound first. Network callbacks that come later return on their isAdded and
        // isDetached checks before using the now null fields.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        Log.v(TAG, "onDestroyView");
        if (mRetrieveAllProductsHandler != null) {
            // Stopping the fetch and nulling the handler keeps its listener, which holds this
            // fragment, from doing further work for a view that no longer exists.
            mRetrieveAllProductsHandler.stopRetrieveAllProducts();
            mRetrieveAllProductsHandler = null;
        }

        dismissInProgressDialog();
        mProgressDialog = null;

        if (mCheckAvailableHandlerList != null) {
            for (CheckAvailableHandler checkAvailableHandler : mCheckAvailableHandlerList) {
                checkAvailableHandler.stopCheckAvailable();
            }
            mCheckAvailableHandlerList.clear();
            mCheckAvailableHandlerList = null;
        }

        // Stops the banner download task if one exists and the advertisement fetch, whose
        // callbacks use the view pager.
        cancelBannerZipfileDownloadTask();

        if (mProductsObserver != null) {
            // Unregistering is best effort. Any exception from ProductUtil is swallowed so that
            // the rest of the teardown still runs.
            try {
                ProductUtil productUtil = ProductUtil.getInstance(getContext());
                productUtil.unregisterDataSetObserver(mProductsObserver);
            } catch (Exception e) {
                // do nothing
            }
            mProductsObserver = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Switches between the loading state (false) and the content state (true). The retry layout is
     * hidden in both. Nothing happens if the fragment has no activity.
     */
    private void showContent(boolean bShow) {
        if (getActivity() == null) {
            return;
        }

        if (bShow == false) {
            mProgressContainer.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);
            mRetryLayout.setVisibility(View.GONE);
        } else {
            mProgressContainer.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            mRetryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the retry layout with the given message, and closes any progress dialog so it
     * does not cover the retry button.
     */
    private void showRetry(String retryMsg) {
        if (getActivity() == null) {
            return;
        }

        dismissInProgressDialog();
        mProgressContainer.setVisibility(View.GONE);
        mContentContainer.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);

        mRetryMsgView.setText(retryMsg);
    }

    /**
     * Puts the country name of the suggestion at the given position into the box without
     * submitting it. If the cursor cannot reach that row or the name is null, the old query is
     * restored. With no cursor, the box is left alone.
     */
    private void rewriteQueryFromSuggestion(int position) {
        CharSequence oldQuery = mSearchView.getQuery();
        Cursor c = mSearchViewCursorAdapter.getCursor();
        if (c != null) {
            if (c.moveToPosition(position)) {
                CharSequence newQuery = c.getString(c.getColumnIndex("column_country"));
                if (newQuery != null) {
                    mSearchView.setQuery(newQuery, false);
                } else {
                    mSearchView.setQuery(oldQuery, false);
                }
            } else {
                mSearchView.setQuery(oldQuery, false);
            }
        }
    }

    private void startBannerZipFileDownloadTask() {
        // A fetch already running is stopped before a new one begins, so only the newest handler's
        // callbacks update the banner.
        if (mRetrieveAllAdvertiseHandler != null) {
            mRetrieveAllAdvertiseHandler.stopRetrieveAllAdvertise();
        }

        LogUtil.d(TAG, "Time consuming test: RetrieveAllAdvertise start");
        mRetrieveAllAdvertiseHandler = new RetrieveAllAdvertiseHandler(getContext());
        mRetrieveAllAdvertiseHandler.startRetrieveAllAdvertise(
                new RetrieveAllAdvertiseHandler.RetrieveAllAdvertiseListener() {
                    @Override
                    public void onSuccess(boolean useCache) {
                        // Success and failure both redraw from stored banner data. After a
                        // failure, whatever was saved earlier is still shown.
                        updateBannerViewPager();
                    }

                    @Override
                    public void onFailure(final Exception error) {
                        Log.v(TAG, "startRetrieveAllAdvertise, onFailure error = " + error.getMessage());
                        updateBannerViewPager();
                    }
                }
        );
    }

    private void updateBannerViewPager() {
        // Reads the handler field at callback time, so the handler must not be nulled before its
        // callbacks finish. Both run through cancelBannerZipfileDownloadTask.
        List<Advertise> listBanner = mRetrieveAllAdvertiseHandler.getBannerDataFromDB();
        if (listBanner != null) {
            viewPager.loadAdvertises(listBanner);
        } else {
            // With no stored banners, an empty list is passed, so the pager is always reloaded and
            // not left showing stale ads.
            List<Advertise> listBanner1 = new ArrayList<Advertise>();
            viewPager.loadAdvertises(listBanner1);
        }
    }

    /**
     * Cancels the download task and stops the advertisement fetch, nulling each reference so a
     * later start begins fresh.
     */
    private void cancelBannerZipfileDownloadTask() {
        if (mBannerZipFileDownloadTask != null) {
            mBannerZipFileDownloadTask.cancel(true);
            mBannerZipFileDownloadTask = null;
        }
        if (mRetrieveAllAdvertiseHandler != null) {
            mRetrieveAllAdvertiseHandler.stopRetrieveAllAdvertise();
            mRetrieveAllAdvertiseHandler = null;
        }
    }

    /**
     * Streams the file at the given URL into local storage after emptying and recreating the
     * banner temp and banner directories. The result is true only if the whole body was copied.
     */
    private class BannerZipFileDownloadTask extends AsyncTask<Void, Void, Boolean> {

        private URL mUrl;

        public BannerZipFileDownloadTask(URL Url) {
            super();
            mUrl = Url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean suceed = false;
            InputStream is = null;
            OutputStream os = null;
            try {
                // Both directories are deleted and recreated before the download, so earlier
                // banner files are gone even if the download then fails.
                String zipFileDir = FileUtil.getBannerZipFileTmpDirectory();
                FileUtil.deleteFolder(zipFileDir);
                FileUtil.creatFolder(zipFileDir);
                String fileDir = FileUtil.getBannerFileDirectory();
                FileUtil.deleteFolder(fileDir);
                FileUtil.creatFolder(fileDir);

                String fileName = mUrl.getFile();
                File file = new File(fileName);
                file.createNewFile();

                URLConnection conn = mUrl.openConnection();
                // HTTPS connections get the platform's default SSL socket factory. Plain HTTP
                // connections are used as opened.
                if ("https".equals(mUrl.getProtocol())) {
                    HttpsURLConnection https = (HttpsURLConnection) conn;
                    https.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                }

                is = conn.getInputStream();
                os = new FileOutputStream(file);

                // 8 * 512 = 4096 bytes are read per pass.
                byte[] buffer = new byte[8 * 512];

                int len;
                while ((len = is.read(buffer)) != -1) {
                    // Cancellation is checked between chunks, so cancel(true) stops the copy
                    // within one chunk. The result is false, and the finally block still closes
                    // both streams.
                    if (isCancelled()) {
                        return suceed;
                    }

                    os.write(buffer, 0, len);
                }
                os.flush();

                suceed = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // Both streams share one try, so an exception while closing the input stream skips
                // closing the output stream.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }
            return suceed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

    }

    /**
     * Shows a long toast with the styling below.
     */
    private void postToast(int resId) {
        postToast(resId, false);
    }

    /**
     * Builds the toast, then restyles its message view with a font size, a white color and a
     * bottom offset taken from resources. Nothing is shown when the fragment has no activity.
     */
    private void postToast(final int resId, boolean bShort) {

        if (getActivity() != null) {

            int duration = bShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(getContext(), getString(resId), duration);

            LinearLayout layout = (LinearLayout) toast.getView();
            TextView message = (TextView) layout.findViewById(android.R.id.message);
            message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.toast_font_size));
            message.setTextColor(getResources().getColor(R.color.font_white));
            toast.setGravity(Gravity.BOTTOM, 0, getResources().getInteger(R.integer.toast_ver_offset));
            toast.show();
        }

    }

    /**
     * Sends the result to Bixby only when the contact manager exists, reports Bixby support and
     * has a rule running. Otherwise the result is dropped.
     */
    private void sendBixByResponse(BixbyApi.ResponseResults result) {
        IAContactManager IAManager = IAContactManager.getInstance(getActivity());

        if (IAManager != null && IAManager.isSupportBixby() && IAManager.isRuleRunning()) {
            IAManager.sendResponse(result);
        }
    }

}
