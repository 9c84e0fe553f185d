/*
 * Runs a two-tab screen, store and my orders, whose content areas are switched by visibility, with
 * each fragment added once under its tag. A FragmentBaseEvent posted on the bus becomes its tab's
 * tag; selecting the tab runs tabSelect, which shows the fragment and records its index in that
 * tab's history deque for back and up. A launch intent that arrives before boot completion is
 * handled is parked behind a wait dialog and replayed from a preference callback. It also relays
 * network changes to an error bar, handles sign-in and payment results, registers SPP push and
 * sets update and announcement badges.
 */
package com.samsung.android.globalroaming.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.account.SamsungAccountHelper;
import com.samsung.android.globalroaming.billing.BillingUtils;
import com.samsung.android.globalroaming.billingupdate.StubData;
import com.samsung.android.globalroaming.billingupdate.StubListener;
import com.samsung.android.globalroaming.billingupdate.StubUtil;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.fragment.FragmentMyOrder;
import com.samsung.android.globalroaming.fragment.FragmentStoreIntro;
import com.samsung.android.globalroaming.fragment.FragmentStorePackageList;
import com.samsung.android.globalroaming.fragment.FragmentStoreServiceList;
import com.samsung.android.globalroaming.fragment.NetworkStateManager;
import com.samsung.android.globalroaming.fragment.SIMStateManager;
import com.samsung.android.globalroaming.fragmentevent.ActiveOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.BuyOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.CancelOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentActionSPPRefreshMyOrder;
import com.samsung.android.globalroaming.fragmentevent.FragmentBaseEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayMyOrderEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayPackageListEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayServiceListEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentDisplayStoreIntroEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentMyOrderSetActivation;
import com.samsung.android.globalroaming.fragmentevent.FragmentServiceListActionSearchEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentStoreIntroActionSearchEvent;
import com.samsung.android.globalroaming.fragmentevent.PayForActiveSimSlotSelect;
import com.samsung.android.globalroaming.fragmentevent.ProductDetailEvent;
import com.samsung.android.globalroaming.fragmentevent.RenewOrderActionByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.RenewOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.RenewOrderQuantityByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.SearchServiceByBixbyEvent;
import com.samsung.android.globalroaming.fragmentevent.SelectActivatedOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.SelectInactivatedOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.SelectReservedOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.ShowTimeAnomalyEvent;
import com.samsung.android.globalroaming.fragmentevent.TurnOnOrderByBixByEvent;
import com.samsung.android.globalroaming.notification.NoticeListRequest;
import com.samsung.android.globalroaming.notification.NotificationMonitor;
import com.samsung.android.globalroaming.roamingnetwork.network.GsonRequestfor263;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.signatureInfo;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.retrieveAllAnnounce;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support.SupportParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.samsung.android.globalroaming.spp.PushInterface;
import com.samsung.android.globalroaming.spp.SppPushHelper;
import com.samsung.android.globalroaming.update.UpdateUtil;
import com.samsung.android.globalroaming.update.UpgradeManager;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.BigDataSurvey;
import com.samsung.android.globalroaming.util.CommonUtilsEnv;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PaymentActUtil;
import com.samsung.android.globalroaming.util.PermissionUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.SyncSettingUtil;
import com.samsung.android.globalroaming.widget.BadgeActionProvider;
import com.sec.android.app.billing.helper.UnifiedPaymentData;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements four callback interfaces, so account-registration cancel, push-service readiness, the
 * boot-completed preference change and the update stub's results all arrive on this activity; each
 * is implemented further down.
 */
public class MainActivity extends AppCompatActivity implements SamsungAccountHelper.RegisterCancelListener,
        PushInterface.PushServiceListener, SharedPreferences.OnSharedPreferenceChangeListener, StubListener {

    private static final String TAG = LogUtil.customTagPrefix + ":MainActivity";

    /**
     * Tab positions follow the order in which onCreate adds the tabs, store first; getTabAt,
     * getSelectedTabPosition and onEvent rely on these values matching that order.
     */
    public static final int TAB_INDEX_STORE = 0;
    public static final int TAB_INDEX_MY_ORDERS = 1;
    public static final int TAB_INDEX_MAX = 2;

    private static final String ACTION_HEADER = "com.samsung.android.globalroaming";
    /**
     * Intent actions compared in onCreate, onNewIntent and onSharedPreferenceChanged;
     * sendBigDataPushMessageHits logs a hit for exactly these four.
     */
    public static final String ACTION_DISPLAY_RESERVED_ORDER = ACTION_HEADER + ".action.display.reserved.order";
    public static final String ACTION_SPP_REFRESH_MY_ORDER = ACTION_HEADER + ".action.spp.refresh.my.order";
    public static final String ACTION_SPP_ORDER_OVERDUE = ACTION_HEADER + ".action.spp.order.overdue";
    public static final String ACTION_SPP_ORDER_RENEW = ACTION_HEADER + ".action.order.renew";

    public static final int ACTIVITY_PRODUCT_DETAIL = 5;

    /**
     * Sent by NetworkStateChangeCallback and received by mNWStateReceiver, both in this class, so
     * connectivity changes reach NetworkStateManager's listeners through a broadcast.
     */
    public static final String ACTION_NETWORK_STATE_CHANGED = "action.network.state.changed";

    /**
     * Extras read from push-triggered intents: the order id for refresh and renew, the product id
     * for overdue.
     */
    public static final String EXTRA_ORDERID = "orderid";
    public static final String EXTRA_PRODUCTID = "productid";

    /**
     * Checked and requested as one group; static because the static permission helpers below use
     * it without an activity instance.
     */
    private static String[] mPermissions = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Values returned by an event's getTargetFragmentIndex; displayFragment switches on them and
     * the per-tab history deques store them.
     */
    public static final int FRAGMENT_INDEX_STORE_INTRO = 0;
    public static final int FRAGMENT_INDEX_STORE_PACKAGE_LIST = 1;
    public static final int FRAGMENT_INDEX_STORE_ALL_LIST = 2;
    public static final int FRAGMENT_INDEX_MY_ORDERS_INTRO = 3;

    public static final int FRAGMENT_INDEX_MAX = 4;

    public static final String ARGUMENTS_PARENT_FRAGMENT_INDEX = "arguments_parent_fragment_index";

    /**
     * Tags under which each content fragment is added, so the display methods find an existing one
     * instead of adding a second copy to the same container.
     */
    private static final String FRAGMENT_STORE_INTRO_TAG = "fragment_store_intro_tag";
    private static final String FRAGMENT_STORE_SERVICE_LIST_TAG = "fragment_store_service_list_tag";
    private static final String FRAGMENT_STORE_PACKAGE_LIST_TAG = "fragment_store_package_list_tag";
    private static final String FRAGMENT_MY_ORDER_TAG = "fragment_store_my_order_tag";

    /**
     * These fields are filled by ButterKnife.bind in onCreate, through MainActivity$$ViewBinder,
     * and set to null by ButterKnife.unbind in onDestroy; any use before bind or after unbind sees
     * null.
     */
    @Bind(R.id.tab_layout) TabLayout mTabLayout;

    @Bind(R.id.toolbar) Toolbar mToolBar;

    @Bind(R.id.store_layout) View mStoreLayout;

    @Bind(R.id.order_layout) View mOrderLayout;
    @Bind(R.id.store_intro_container) View mStoreIntroContainerView;
    @Bind(R.id.store_package_list_container) View mStorePackageListContainerView;
    @Bind(R.id.store_service_list_container) View mStoreServiceListContainerView;
    @Bind(R.id.order_myorder_container) View mOrderMyOrderContainerView;

    /**
     * Shown when there is no network; set from OrderUtil.networkIsReady during onCreate and from
     * the NetworkStateManager listener afterwards.
     */
    @Bind(R.id.layout_network_error_bar) View mNetworkErrorLayout;

    /**
     * One dialog is shared by the boot-completed wait and the billing-retry wait. Whichever
     * showInProgressDialog overload creates it first decides whether it can be cancelled; later
     * calls only change the message and show it again.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created by showLoginAccountProgressDialog as a dialog the user cannot cancel, and reused on
     * later calls.
     */
    private ProgressDialog mLoginAccountProgressDialog;

    // DB Manager
    private DbManager db;

    //NetworkStateChangeCallback
    private NetworkStateChangeCallback mNetworkCallback;

    /**
     * Set in onCreate just before registerNetworkStateCallback, which needs it together with
     * mNetworkCallback.
     */
    ConnectivityManager mConnManager;

    // SPP
    private SppPushHelper mSPPHelper;

    // SaHelper
    private SamsungAccountHelper mSaHelper;

    private BadgeActionProvider mActionProvider;

    /**
     * Static, so every instance and the static badge helpers see the same flag;
     * getAnnounceFromServer resets it to false before each request and sets it again from the
     * response.
     */
    public static boolean bNewAnnounce = false;

    private NoticeListRequest.NoticeListData mNoticeData;

    private Handler mHandle;

    /**
     * Payment context for the order being bought. setUnifiedPaymentData and setPaymentData fill
     * these before a payment starts, and onActivityResult reads them for the password-confirmed
     * billing call, the unsynced order id, the success screen and the payment retry.
     */
    private UnifiedPaymentData mPaymentData;
    private signatureInfo mSignatureInfo;
    private String mTargetOrderId;
    private String mTargetOrderProductQuantity;

    /** Tab Stack */
    private Deque<Integer> mStackStore = new LinkedList<Integer>();
    /**
     * Together with mStackStore, the per-tab history of fragment indexes, whose last element is
     * the one on screen; fragmentIndexPush keeps each index at most once and onBackPressed pops
     * from the end.
     */
    private Deque<Integer> mStackOrder = new LinkedList<Integer>();

    /**
     * Copy of the launch intent, held while boot completion is not yet handled;
     * onSharedPreferenceChanged replays and clears it for the reserved-order and push actions.
     */
    private Intent mPendingIntent;

    /**
     * Receives UpgradeManager.updateCheck results; see UpdateHandler for how msg.what and msg.obj
     * are read.
     */
    private Handler updateHandler = new UpdateHandler();

    /**
     * Used when an overdue push arrives before the product list is loaded: the id waits in
     * mOverdueProductId, and the observer posts the package list once ProductUtil reports a data
     * change.
     */
    private DataSetObserver mOverdueProductObserver;
    private String mOverdueProductId;

    /**
     * Reselect also runs tabSelect, because onEvent and onBackPressed change the tag of the tab
     * that is already selected and then call select(), which reports a reselection; without it,
     * navigation inside a tab would not change the fragment.
     */
    private TabLayout.OnTabSelectedListener mTabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tabSelect(tab);
            Log.v(TAG, "onTabSelected");
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            tabSelect(tab);
            Log.v(TAG, "onTabReselected");
        }
    };

    /**
     * Register NetworkStateChangeCallback for Network state change
     */
    private void registerNetworkStateCallback() {
        // Asks for callbacks on any network with NET_CAPABILITY_NOT_RESTRICTED; mConnManager and
        // mNetworkCallback must already be set, which onCreate does right before calling this.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        NetworkRequest networkRequest = builder.build();
        mConnManager.registerNetworkCallback(networkRequest, mNetworkCallback);
    }

    /**
     * Unregister NetworkStateChangeCallback
     */
    private void unregisterNetworkStateCallback(Context context) {
        // Looks the ConnectivityManager up again from the given context instead of using
        // mConnManager; the callback passed must be the same object that was registered.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(mNetworkCallback);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        PlatformUtils.setStatusBar(this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registered before any tab is selected or any event is posted in this method, so the
        // posts from handleSppMsgIntent and handleSchemeIntent below reach onEvent.
        EventBus.getDefault().register(this);

        // start listen SIM state
        SIMStateManager stateManager = SIMStateManager.getInstance(this);
        // SIMStateManager and NetworkStateManager are singletons started here and stopped and
        // cleared in onDestroy.
        stateManager.startListenSIMState();

        NetworkStateManager networkStateManager =NetworkStateManager.getInstance(this);
        // The listener ignores what kind of change happened and checks connectivity itself, so
        // lost and available broadcasts both leave the bar in the right state.
        networkStateManager.registerListener(new NetworkStateManager.NetworkStateListener() {
            @Override
            public void stateChanged() {
                LogUtil.d(TAG, "NetworkStateManager stateChanged");

                NetworkUtil networkUtil = new NetworkUtil(MainActivity.this);
                if (networkUtil.checkConnectivity()) {
                    LogUtil.d(TAG, "NetworkStateManager stateChanged: network Is Ready");
                    mNetworkErrorLayout.setVisibility(View.GONE);
                } else {
                    LogUtil.d(TAG, "NetworkStateManager stateChanged: no network!");
                    mNetworkErrorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopListen() {
                LogUtil.d(TAG, "NetworkStateManager onStopListen");
            }
        });
        networkStateManager.startListenNetworkState();

        setSupportActionBar(mToolBar);
        // On SEM devices the toolbar keeps its theme background and gets a custom up indicator;
        // elsewhere the primary color is painted explicitly.
        if (PlatformUtils.isSemDevice()) {
            mToolBar.setTitleTextColor(getResources().getColor(R.color.action_bar_title_text_color_n));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.home_as_up_indicator);
        } else {
            mToolBar.setTitleTextColor(getResources().getColor(R.color.action_bar_title_text_color));
            mToolBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        // The listener is set before the tabs are added, and the tabs are added unselected, so
        // nothing is displayed until a tab is selected below with a tag already set.
        mTabLayout.setOnTabSelectedListener(mTabListener);
        TabLayout.Tab storeTab = mTabLayout.newTab();
        storeTab.setText(R.string.store);
        TabLayout.Tab myOrdersTab = mTabLayout.newTab();
        myOrdersTab.setText(R.string.my_orders);
        mTabLayout.addTab(storeTab, false);
        mTabLayout.addTab(myOrdersTab, false);
        // Custom views replace the default tab text; getTabView picks the label by position, 0 for
        // store.
        storeTab.setCustomView(getTabView(0));
        myOrdersTab.setCustomView(getTabView(1));

        final OrderUtil orderUtil = OrderUtil.getInstance(getApplicationContext());
        // While OrderUtil has not handled boot completion, only the store intro is shown, the
        // launch intent is kept, and a wait dialog covers the screen until the boot-completed
        // preference turns true.
        boolean waitingBootCompleted = !orderUtil.isHandledBootCompleted();
        if (waitingBootCompleted) {
            Log.v(TAG, "Waiting boot completed! later handle action: " + intent.getAction());
            mPendingIntent = new Intent(intent);
            storeTab.setTag(new FragmentDisplayStoreIntroEvent());
            storeTab.select();

            // After 60 * 1000 ms, one minute, this sets the handled flag itself if the activity is
            // still alive; dismissing the dialog and replaying the intent happen in
            // onSharedPreferenceChanged, not here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        orderUtil.setHandledBootCompleted(true);
                    }
                }
            }, 60 * 1000);

            showInProgressDialog();
            orderUtil.registerListenerForBootCompletedPrefs(this);
        } else {
            // Normal start: the launch action chooses the first screen. A reserved order goes to
            // my orders, a push overdue or renew message goes through handleSppMsgIntent, and
            // anything else goes to the store intro.
            if (ACTION_DISPLAY_RESERVED_ORDER.equals(intent.getAction())) {
                Log.v(TAG, "ACTION_DISPLAY_RESERVED_ORDER");
                myOrdersTab.setTag(new FragmentDisplayMyOrderEvent());
                myOrdersTab.select();
            } else if (ACTION_SPP_ORDER_OVERDUE.equals(intent.getAction()) ||
                    ACTION_SPP_ORDER_RENEW.equals(intent.getAction())){
                // handleSppMsgIntent selects a tab only by posting an event, which onEvent turns
                // into a tagged tab selection.
                handleSppMsgIntent(intent);
            } else {
                storeTab.setTag(new FragmentDisplayStoreIntroEvent());
                storeTab.select();
            }

            // Push hits are logged only on this path; an intent parked during the boot wait is not
            // logged when it is replayed.
            sendBigDataPushMessageHits(intent.getAction());
        }

        // This first state comes from OrderUtil; later changes come from the NetworkStateManager
        // listener registered above.
        if (orderUtil.networkIsReady()) {
            mNetworkErrorLayout.setVisibility(View.GONE);
        } else {
            mNetworkErrorLayout.setVisibility(View.VISIBLE);
        }

        // Both helpers are stored in the OrderUtil singleton; onResume stores mSaHelper there
        // again.
        mSaHelper = new SamsungAccountHelper(this);
        OrderUtil.getInstance(getApplicationContext()).setSamsungAccountHelper(mSaHelper);
        Log.v(TAG, "init SPP helper");
        mSPPHelper = new SppPushHelper(this, this);
        OrderUtil.getInstance(getApplicationContext()).setSppPushHelper(mSPPHelper);

        // registered network state change receiver to update all listener for NetworkStateManager
        IntentFilter mNwStateFilter = new IntentFilter();
        mNwStateFilter.addAction(ACTION_NETWORK_STATE_CHANGED);
        registerReceiver(mNWStateReceiver, mNwStateFilter);

        //register Network state change callback to send Broadcast when a matching network is available or lost.
        mNetworkCallback = new NetworkStateChangeCallback(this);
        // The callback needs a Context only to send ACTION_NETWORK_STATE_CHANGED; this activity is
        // passed, and onDestroy unregisters the callback.
        mConnManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        registerNetworkStateCallback();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sec.spp.RegistrationChangedAction");
        // mRegisterSPPReceiver handles both the registration-changed action and the abnormal-stop
        // action added below.
        registerReceiver(mRegisterSPPReceiver, intentFilter);

        intentFilter.addAction("com.sec.spp.ServiceAbnormallyStoppedAction");
        registerReceiver(mRegisterSPPReceiver, intentFilter);

        // Push registration starts only when no push id is stored; mRegisterSPPReceiver saves the
        // id on success, so later starts skip this.
        if (mSPPHelper != null && mSPPHelper.mPushService != null && TextUtils.isEmpty(getSppId())) {
            mSPPHelper.mPushService.onResume();
            mSPPHelper.registerSpp();

            Log.d(TAG, "[SPP]onCreate : get sppID");
        } else {
            Log.d(TAG, "[SPP]onCreate : sppID is " + getSppId());
        }

        // register SysScop status monitor receive
        if (mSysScopeReceiver != null) {
            // SysScope scan results update CommonUtilsEnv's status string; see mSysScopeReceiver.
            registerReceiver(mSysScopeReceiver, new IntentFilter("com.sec.intent.action.SYSSCOPESTATUS"));
        }


        // The result is delivered to updateHandler, a Handler created on the main thread, so its
        // dialogs and badge update run there.
        UpgradeManager.updateCheck(this, updateHandler, false);

        // check new announcement
        checkNewAnnounce();

        // mHandle must exist before setActionBarStyle posts to it from onCreateOptionsMenu.
        mHandle = new Handler();

        sendBigDataVisitor();

        // Scheme links are handled last, after the tabs exist and the bus registration is in
        // place, because most hosts post tab events.
        handleSchemeIntent(intent);
    }

    /**
     * Only sroaming links with a host act; hosts are compared case-insensitively, and a missing
     * query parameter makes its branch do nothing. For example, a packagelist link with
     * countryName set posts FragmentDisplayPackageListEvent(country, false, null); onEvent tags
     * the store tab with it, and tabSelect shows the package list.
     */
    private void handleSchemeIntent(Intent intent) {
        if (intent !=null) {
            Uri uri = intent.getData();
            if (uri != null && "sroaming".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null) {
                LogUtil.d(TAG, "Scheme url:" + uri.toString());

                //scheme url example: sroaming://main
                // sroaming://myorder
                // sroaming://packagelist?countryName=Turkey
                // sroaming://bannerDetail?url={url}
                // sroaming://activity?className={className}
                // sroaming://product_detail?countryName=Turkey&id=875213

                String host = uri.getHost();
                // The main host changes nothing, so the screen chosen by the intent action stays.
                if ("main".equalsIgnoreCase(host)) {
                    // do nothing
                } else if ("myorder".equalsIgnoreCase(host)) {
                    EventBus.getDefault().post(new FragmentDisplayMyOrderEvent());
                } else if ("packagelist".equalsIgnoreCase(host)) {
                    String coutryName = uri.getQueryParameter("countryName");
                    if (coutryName != null) {
                        // The package list opens for that country with no preselected product.
                        EventBus.getDefault().post(new FragmentDisplayPackageListEvent(coutryName, false, null));
                    }
                } else if ("bannerDetail".equalsIgnoreCase(host)) {
                    String url = uri.getQueryParameter("url");
                    if (url != null) {

                        Intent webViewIntent = new Intent(this, WebViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        webViewIntent.putExtra("webviewactivity_extra_url", url);
                        webViewIntent.putExtra("webviewactivity_extra_title", "");
                        startActivity(webViewIntent);
                    }
                } else if ("activity".equalsIgnoreCase(host)) {
                    String activity = uri.getQueryParameter("className");
                    // Only classes inside this app's package are started, and only when the
                    // package manager resolves them, so an unknown class name is logged instead of
                    // being passed to startActivity.
                    if (activity  != null && activity.startsWith(getPackageName())) {
                        Intent activityIntent = new Intent();
                        activityIntent.setClassName(this, activity);
                        boolean existed = getPackageManager().resolveActivity(activityIntent, 0) != null;
                        if (existed) {
                            LogUtil.d(TAG, "activityIntent is exist.");
                            startActivity(activityIntent);
                        } else {
                            LogUtil.e(TAG, "activityIntent is not exist.");
                        }
                    }
                } else if ("product_detail".equalsIgnoreCase(host)) {
                    String countryName = uri.getQueryParameter("countryName");
                    String productId = uri.getQueryParameter("id");
                    if (countryName != null && productId != null) {
                        // Handled by onEvent(ProductDetailEvent), which opens the detail screen
                        // without changing tabs.
                        EventBus.getDefault().post(new ProductDetailEvent(productId, countryName));
                    }
                }
            }
        }
    }

    /**
     * Inflated without a parent; position 0 gets the store label, and every other position gets
     * the my-orders label.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_tab, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        if (position == 0){
            txt_title.setText(R.string.store);
        } else {
            txt_title.setText(R.string.my_orders);
        }

        return view;
    }

    /**
     * Overdue: an empty product id becomes "invalid_product_id", so a non-empty id is always
     * passed on. With products loaded, the package list opens for it at once. Otherwise the store
     * intro is shown, and the observer, registered only the first time, posts the package list on
     * the next data change. Renew always shows my orders; its order id is only logged.
     */
    private void handleSppMsgIntent(Intent intent) {
        Log.v(TAG, "handleSppMsgIntent, intent = " + intent);

        if (ACTION_SPP_ORDER_OVERDUE.equals(intent.getAction())) {
            String productId = intent.getStringExtra(EXTRA_PRODUCTID);
            Log.v(TAG, "handleSppMsgIntent, ACTION_SPP_ORDER_OVERDUE productId = " + productId);

            if (TextUtils.isEmpty(productId)) {
                productId = "invalid_product_id";
            }
            final String targetProductId = productId;

            final ProductUtil productUtil = ProductUtil.getInstance(getApplicationContext());
            // A null list and an empty list both count as not loaded.
            List<Product> allProducts = productUtil.getAllProducts();
            if (allProducts == null || allProducts.size() == 0) {
                mOverdueProductId = targetProductId;
                if (mOverdueProductObserver == null) {
                    mOverdueProductObserver = new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            // Clearing the pending id before posting means one push opens the list
                            // only once, even if the data changes again later.
                            if (mOverdueProductId != null) {
                                String pendingProductId = mOverdueProductId;
                                mOverdueProductId = null;
                                EventBus.getDefault().post(new FragmentDisplayPackageListEvent(null, false, pendingProductId));
                            }
                        }
                    };
                    productUtil.registerDataSetObserver(mOverdueProductObserver);
                }

                EventBus.getDefault().post(new FragmentDisplayStoreIntroEvent());
            } else {
                // A stale pending id from an earlier push is dropped, so the observer does not
                // open it later.
                mOverdueProductId = null;
                EventBus.getDefault().post(new FragmentDisplayPackageListEvent(null, false, targetProductId));
            }
        } else if (ACTION_SPP_ORDER_RENEW.equals(intent.getAction())) {
            String orderId = intent.getStringExtra(EXTRA_ORDERID);
            Log.v(TAG, "handleSppMsgIntent, ACTION_SPP_ORDER_RENEW orderId = " + orderId);

            EventBus.getDefault().post(new FragmentDisplayMyOrderEvent());
        }
    }

    /**
     * Reacts only to prefs_key_handle_bootcompleted once OrderUtil reports boot completion
     * handled. The listener is removed, the wait dialog is dismissed, and a parked reserved-order
     * or push intent is replayed; any other parked action is left as it is, since the store intro
     * is already shown.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final OrderUtil orderUtil = OrderUtil.getInstance(this);

        if (isFinishing() || isDestroyed()) {
            // ... in finishing status, do not handle.
            return;
        }

        Log.v(TAG, "onSharedPreferenceChanged, key = " + key);
        if (key.equals("prefs_key_handle_bootcompleted")) {
            if (orderUtil.isHandledBootCompleted()) {
                orderUtil.unregisterListenerForBootCompletedPrefs(this);
                dismissInProgressDialog();

                if (mPendingIntent != null) {
                    if (ACTION_DISPLAY_RESERVED_ORDER.equals(mPendingIntent.getAction())) {
                        mPendingIntent = null;
                        Log.v(TAG, "mIntentAction ACTION_DISPLAY_RESERVED_ORDER");
                        // The my-orders tab sits at position 1, TAB_INDEX_MY_ORDERS.
                        TabLayout.Tab tab2 = mTabLayout.getTabAt(1);
                        tab2.setTag(new FragmentDisplayMyOrderEvent());
                        tab2.select();
                    } else if (ACTION_SPP_ORDER_OVERDUE.equals(mPendingIntent.getAction()) ||
                            ACTION_SPP_ORDER_RENEW.equals(mPendingIntent.getAction())) {
                        Log.v(TAG, "mIntentAction " + mPendingIntent.getAction());
                        // The intent is cleared after handleSppMsgIntent, which may keep its
                        // product id pending until the products load.
                        handleSppMsgIntent(mPendingIntent);
                        mPendingIntent = null;
                    }
                }
            }
        }
    }

    /**
     * The back key can cancel this dialog, but touching outside it cannot. Cancelling stops
     * waiting for boot completion and finishes the activity. If the dialog already exists, it
     * keeps whatever cancel settings it was created with.
     */
    private void showInProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(MainActivity.this, null, getString(R.string.initializing_wait), true, true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    OrderUtil orderUtil = OrderUtil.getInstance(MainActivity.this);
                    orderUtil.unregisterListenerForBootCompletedPrefs(MainActivity.this);
                    finish();
                }
            });
        } else {
            mProgressDialog.setMessage(getString(R.string.initializing_wait));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Created so the user cannot cancel it, so only dismissInProgressDialog ends it; used while a
     * billing retry waits for the network.
     */
    private void showInProgressDialog(int resID) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(MainActivity.this, null, getString(resID), true, true);
            mProgressDialog.setCancelable(false);
        } else {
            mProgressDialog.setMessage(getString(resID));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * The dialog object is kept, so the next show reuses it with its original cancel behaviour.
     */
    private void dismissInProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The user cannot cancel this dialog; it is created once and shown again on later calls.
     */
    private void showLoginAccountProgressDialog() {
        if (mLoginAccountProgressDialog == null) {
            mLoginAccountProgressDialog = ProgressDialog.show(MainActivity.this, null, getString(R.string.in_progress), false, false);
        }

        if (!mLoginAccountProgressDialog.isShowing()) {
            mLoginAccountProgressDialog.show();
        }
    }

    private void dismissLoginAccountProgressDialog() {
        if (mLoginAccountProgressDialog != null && mLoginAccountProgressDialog.isShowing()) {
            mLoginAccountProgressDialog.dismiss();
        }
    }

    /**
     * A search query goes to the store intro or the service list, whichever container is visible;
     * on any other screen it is dropped. Push-hit logging and scheme handling run for every new
     * intent, whatever its action.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.v(TAG, "on new intent " + intent);

        // Unlike onCreate, there is no boot-completed wait here; the my-orders tab is selected at
        // once.
        if (ACTION_DISPLAY_RESERVED_ORDER.equals(intent.getAction())) {
            Log.v(TAG, "onNewIntent ACTION_DISPLAY_RESERVED_ORDER");
            TabLayout.Tab tab2 = mTabLayout.getTabAt(1);
            tab2.setTag(new FragmentDisplayMyOrderEvent());
            tab2.select();
        }  else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Get the search query.
            String query = intent.getStringExtra("query");
            Log.v(TAG, "query: " + query);

            if (mStoreIntroContainerView.getVisibility() ==  View.VISIBLE) {
                EventBus.getDefault().post(new FragmentStoreIntroActionSearchEvent(query));
            } else if (mStoreServiceListContainerView.getVisibility() ==  View.VISIBLE) {
                EventBus.getDefault().post(new FragmentServiceListActionSearchEvent(query));
            }
        } else if (ACTION_SPP_REFRESH_MY_ORDER.equals(intent.getAction())) {
            // Only the order id is passed on; the refresh itself is done by whoever subscribes to
            // FragmentActionSPPRefreshMyOrder.
            EventBus.getDefault().post(new FragmentActionSPPRefreshMyOrder(intent.getStringExtra(EXTRA_ORDERID)));
        } else if (ACTION_SPP_ORDER_OVERDUE.equals(intent.getAction()) ||
                ACTION_SPP_ORDER_RENEW.equals(intent.getAction())){
            handleSppMsgIntent(intent);
        }

        sendBigDataPushMessageHits(intent.getAction());

        handleSchemeIntent(intent);
    }

    /**
     * Returns true only when all of mPermissions are already granted. Otherwise it starts a
     * request and returns false. The answer arrives later as a RequestPermissionResult event, and
     * onEvent finishes the activity if any permission is refused.
     */
    public static boolean checkIfPermissionsGranted(final Context context) {
        Log.v(TAG, "checkIfPermissionsGranted");
        boolean bGranted = false;

        if (PermissionUtil.checkSelfPermissions(context, mPermissions) != PackageManager.PERMISSION_GRANTED) {
            try {
                PermissionUtil.requestPermission(context, mPermissions, R.string.app_name, "caller", 0);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "checkPermissions: " + e.toString());
            }
        } else {
            bGranted = true;
        }

        return bGranted;
    }

    /**
     * Same check, without asking the user.
     */
    public static boolean checkPermissionsGranted(Context context) {
        int permissionState = PermissionUtil.checkSelfPermissions(context, mPermissions);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * The tab's tag says which fragment to show, and an untagged tab falls back to the first
     * screen of the selected tab. When the softsim package is missing, the my-orders tab shows a
     * notice instead, and neither content nor history changes, so the earlier content stays
     * visible. Otherwise the fragment is displayed and its index is pushed onto the selected tab's
     * history.
     */
    private void tabSelect(TabLayout.Tab tab) {
        FragmentBaseEvent event = (FragmentBaseEvent) tab.getTag();
        if (event == null) {
            if (mTabLayout.getSelectedTabPosition() == TAB_INDEX_STORE) {
                event = new FragmentDisplayStoreIntroEvent();
            } else {
                event = new FragmentDisplayMyOrderEvent();
            }
        }

        // My orders tab is only usable when the soft sim apk is installed
        if(mTabLayout.getSelectedTabPosition() == TAB_INDEX_MY_ORDERS && !isSoftSimApkInstalled(getApplicationContext())) {
            Log.d(TAG, "soft sim apk is not installed, my orders deactivated");
            new AlertDialog.Builder(this)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.unable_to_open_this_application)
                    .setPositiveButton(R.string.dialog_text_ok, null)
                    .show();
        } else {
            displayFragment(event);

            Deque<Integer> stack;
            // The history used follows the selected tab position, not the event's type.
            if (mTabLayout.getSelectedTabPosition() == TAB_INDEX_STORE) {
                stack = mStackStore;
                // A survey event is logged for each store or my-orders display, reselection
                // included.
                BaiDuBigDataSurvey.onEvent(this, BaiDuBigDataSurvey.STORE_TAB);
            } else {
                stack = mStackOrder;
                BaiDuBigDataSurvey.onEvent(this, BaiDuBigDataSurvey.RESERVED_TAB);
            }
            fragmentIndexPush(stack, event.getTargetFragmentIndex());
        }
    }

    /**
     * The settings item carries a BadgeActionProvider whose click opens SettingsActivity, and
     * setActionBarStyle then sets its badge and text color. This runs again after each
     * invalidateOptionsMenu, which is how the badge follows the update and announcement state.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_settings);
        // The cast requires the settings item in actionbar_menu to declare a BadgeActionProvider.
        mActionProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(menuItem);
        mActionProvider.setOnClickListener(new BadgeActionProvider.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent= new Intent( MainActivity.this, SettingsActivity.class );
                startActivity( intent);
            }
        } );
        setActionBarStyle();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow behaves like back, so it pops the current tab's history the same way.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Runs 200 ms later on mHandle; the badge shows when a new version or a new announcement is
     * flagged. mActionProvider must already be set by onCreateOptionsMenu.
     */
    public void setActionBarStyle() {
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UpgradeManager.isNewVersionAvailable() || hasNewAnnounce()) {
                    mActionProvider.setIconVisiable(true);
                } else {
                    mActionProvider.setIconVisiable(false);
                }
                if (PlatformUtils.isSemDevice()) {
                    mActionProvider.setTextColor(getResources().getColor(R.color.action_bar_title_text_color_n));
                } else {
                    mActionProvider.setTextColor(getResources().getColor(R.color.action_bar_title_text_color));
                }
            }
        }, 200);
    }

    /**
     * Request 20 carries the SIM slot choice. Every other request code first goes to
     * onSignInResult, then the password-confirm result for 10 and the payment result are checked
     * in turn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SIM slot selection result
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                // The slot extra defaults to -1; a chosen slot is posted one higher, so extra 0
                // becomes PayForActiveSimSlotSelect(1).
                int slot = data.getIntExtra("key_activate_slot", -1);
                Log.d(TAG, "Get User select slot is " + slot);
                if (slot  <= -1) {
                    Toast.makeText(MainActivity.this, "please select sim slot", Toast.LENGTH_LONG).show();
                } else {
                    EventBus.getDefault().post(new PayForActiveSimSlotSelect(slot + 1));
                }
            }
        } else {
            // Samsung account sign in results
            onSignInResult(this, mSaHelper, requestCode, resultCode, data);

            //check password
            if (requestCode == 10) {
                LogUtil.d("ID_REQUEST_REQUEST_CONFIRM_PASSWD : resultCode = " + resultCode);
                // Billing after password confirmation runs only when key_pay_protection_disabled
                // is stored as false; with nothing stored, the default true skips this block.
                if (!PreferencesUtils.getPersistBoolean(this, "key_pay_protection_disabled", true)) {
                    if (resultCode ==Activity.RESULT_OK) {
                        LogUtil.d("ID_REQUEST_REQUEST_CONFIRM_PASSWD : OK");

                        // Uses the order id, quantity and signature stored earlier by
                        // setPaymentData.
                        PaymentActUtil.getInstance().doBilling(mTargetOrderId, mTargetOrderProductQuantity, mSignatureInfo);
                    } else if (data!=null) {
                        String errorCode = data.getStringExtra("error_code");
                        String errorMessage = data.getStringExtra("error_message");
                        LogUtil.d("ID_REQUEST_REQUEST_CONFIRM_PASSWD : Fail errorCode is "
                                + errorCode + " errorMessage is  " + errorMessage);
                    }
                }
            }

            //process billing result
            if (requestCode == BillingUtils.REQUEST_CODE_FOR_PAYMENT) {
                final String VERSION = "BillingTest";
                Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : ");
                // resultCode 1 is the case logged as OK; 2, 3 and 4 are logged as cancelled,
                // failure and pending.
                if (resultCode == 1) {
                    Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : requestCodePayment - UP_CLIENT_ACTIVITY_RESULT_OK");

                    String receite = data.getStringExtra("PAYMENT_RECEITE");
                    Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : receite is " + receite);
                    // The receipt is stored Base64-encoded on one line (NO_WRAP), from the
                    // string's default-charset bytes.
                    receite = Base64.encodeToString(receite.getBytes(), Base64.NO_WRAP);
                    String signature = data.getStringExtra("SIGNATURE");
                    Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : signature is " + signature);

                    OrderUtil orderUtil = OrderUtil.getInstance(this);
                    if (orderUtil != null) {
                        orderUtil.setBillingPaymentReceit(receite);
                        orderUtil.setBillingPaymentSignature(signature);
                        Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : encode receite is " + receite);
                        PaymentActUtil.getInstance().dismissInProgressDialog();
                        // Save the order id of this payment as not yet synchronized
                        PreferencesUtils.saveUnSyncOrderId(this, mTargetOrderId);

                        // A renew payment reports its result to the order list through
                        // FragmentMyOrderSetActivation. A new purchase opens the success screen
                        // with the order's end time, but only when OrderUtil knows the order.
                        if ("action_renew".equalsIgnoreCase(PaymentActUtil.getInstance().getTargetAction())) {
                            EventBus.getDefault().post(new FragmentMyOrderSetActivation(resultCode));
                        } else {
                            if (orderUtil.getOrder(mTargetOrderId)!= null) {
                                Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : getEndTime is " + orderUtil.getOrder(mTargetOrderId).getEndTime());

                                Intent intent = new Intent();
                                intent.putExtra("endTime", orderUtil.getOrder(mTargetOrderId).getEndTime());
                                intent.setClass(this, PurchaseSuccessfulNotif.class);
                                startActivity(intent);
                            }
                        }

                        // On success, the block below that refreshes and shows my orders is not
                        // reached.
                        new BillingUtils(this).unbindUpService();
                    }
                } else {
                    if (resultCode == 2) {
                        Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : requestCodePayment - UP_CLIENT_ACTIVITY_RESULT_CANCELD");
                    } else if (resultCode == 3) {
                        Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : requestCodePayment - UP_CLIENT_ACTIVITY_RESULT_FAILURE");

                        if (data != null) {
                            Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : requestCodePayment - UP_CLIENT_ACTIVITY_RESULT_FAILURE - data is not null");
                            String errorID = data.getStringExtra("ERROR_ID");
                            String errorMessage = data.getStringExtra("ERROR_MESSAGE");
                            Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : requestCodePayment - errorId = " + errorID);
                            Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : requestCodePayment - errorMessage = " + errorMessage);
                            // Retries only for an error id containing 0001 or the download-failure
                            // message, and only while BillingUtils.mPaymentRetryTimes is at most
                            // mMaximumRetries; both values live in BillingUtils.
                            if ((errorID != null &&errorID.contains("0001"))
                                    || (errorMessage != null &&errorMessage.contains("Failed to download the required files"))) {
                                if (BillingUtils.mPaymentRetryTimes <= BillingUtils.mMaximumRetries) {
                                    NetworkUtil networkUtil = new NetworkUtil(this);
                                    // When connected, it pays again at once with the saved
                                    // mPaymentData. When offline, it waits up to 20000 ms for a
                                    // connectivity broadcast: reconnecting pays again, and timing
                                    // out unbinds the payment service and posts activation result
                                    // 3, the code logged as failure above.
                                    if (networkUtil.checkConnectivity()) {
                                        LogUtil.d("UP fall,Current Network connected, retry " + BillingUtils.mPaymentRetryTimes);
                                        BillingUtils.realRequestPayment(this, mPaymentData);
                                    } else {
                                        //start listen network change
                                        showInProgressDialog(R.string.retry_billing_waiting_network);
                                        networkUtil.listenNetworkBroadcastForTime(this, ConnectivityManager.CONNECTIVITY_ACTION, new NetworkUtil.onActionChangeListener() {
                                            @Override
                                            public void onNetworkStatusChanged() {
                                                LogUtil.d("ListenBroadcastForTime, network changed but not connected");
                                            }

                                            @Override
                                            public void onNetworkConnected() {
                                                LogUtil.d("ListenBroadcastForTime, network changed and connected, Call Billing");
                                                BillingUtils.realRequestPayment(MainActivity.this, mPaymentData);
                                                // Both the reconnect path and the timeout path
                                                // dismiss the retry dialog, which the user cannot
                                                // cancel.
                                                dismissInProgressDialog();
                                            }

                                            @Override
                                            public void onNetworkListenFinished() {
                                                LogUtil.d("ListenBroadcastForTime, waiting over time,disable soft sim");
                                                dismissInProgressDialog();
                                                new BillingUtils(MainActivity.this)
                                                        .unbindUpService();
                                                EventBus.getDefault().post(new FragmentMyOrderSetActivation(3));
                                            }
                                        }, 20000);
                                    }

                                    // Returning here skips the unbind and refresh below, so the
                                    // payment service stays bound for the retry.
                                    return;
                                } else {
                                    Toast.makeText(this, R.string.network_connect_error_try_again, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else if (resultCode == 4) {
                        Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : requestCodePayment - UP_CLIENT_ACTIVITY_RESULT_PENDING");
                    } else {
                        Log.d(TAG, VERSION + " " + "TestMainActivity onActivityResult() : requestCodePayment - unknown");
                    }

                    // Every non-OK result that is not being retried ends here: the service is
                    // unbound, the payment dialog dismissed, the order data invalidated and my
                    // orders shown.
                    new BillingUtils(this).unbindUpService();

                    PaymentActUtil.getInstance().dismissInProgressDialog();
                    OrderUtil.getInstance(this).notifyDataSetInvalidated();
                    EventBus.getDefault().post(new FragmentDisplayMyOrderEvent());
                }
            }
        }
    }

    /**
     * A result of the account app's sign-in (7, 8, 9) for the activity that asked for it, this one
     * or ServiceListActivity while it hosts a purchase: access token, server URL and login state.
     */
    static void onSignInResult(Activity activity, SamsungAccountHelper saHelper, int requestCode, int resultCode, Intent data) {
        if (requestCode == 7
                || requestCode == 8
                || requestCode == 9) {

            // Result codes other than OK, CANCELED and FIRST_USER fall through the switch and
            // change nothing.
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    // onResultOk is called before the extras are checked, so the helper sees every
                    // OK result, even one with an empty token or URL.
                    saHelper.onResultOk(requestCode, data);

                    String accessToken = data.getStringExtra("access_token");
                    String apiServerUrl = data.getStringExtra("api_server_url");
                    LogUtil.d("[MergeTest]get accessToken, apiServerUrl is " + composeSamsungAccountApiUrl(apiServerUrl));
                    // With an empty token or URL, nothing is stored and the login state is left
                    // unchanged.
                    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(apiServerUrl)) {
                        return;
                    }

                    // The token and auth URL go to the shared ParameterGen, so requests built from
                    // it afterwards use the new credentials.
                    ParameterGen.getParameterGen(activity).setAccessToken(accessToken);
                    ParameterGen.getParameterGen(activity).setAuthUrl(composeSamsungAccountApiUrl(apiServerUrl));

                    OrderUtil.getInstance(activity).setLoginAccountState(true);
                    // Only request 7 signs in again right away with the new token; 8 and 9 just
                    // store it.
                    if (requestCode == 7) {
                        LogUtil.d(TAG, "Get new access token and sign in again");
                        OrderUtil.getInstance(activity).doSignIn();
                    }
                    break;
                }
                // A user cancel and a failure both mark the account as logged out; only the
                // failure is reported to the helper.
                case Activity.RESULT_CANCELED: {
                    Log.d("SAHelper", "__SA : sa sign cancled by user");
                    OrderUtil.getInstance(activity).setLoginAccountState(false);
                    break;
                }
                case Activity.RESULT_FIRST_USER: {
                    saHelper.onResultFailed(requestCode, data);
                    OrderUtil.getInstance(activity).setLoginAccountState(false);
                    break;
                }
            }
        }
    }

    /**
     * Mirrors onResume: the page-end survey event, and removal of IAContactManager's activity
     * listener when that support is present.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BaiDuBigDataSurvey.onPageEnd(this, this.getClass().getSimpleName());
        //Added for Bixby integration
        if (IAContactManager.getInstance(this).isSupportBixby()) {
            IAContactManager.getInstance(this).removeIAActivityListener();
        }

    }

    /**
     * Returns null until an id has been saved; callers test with TextUtils.isEmpty, so an empty
     * stored id also counts as missing.
     */
    private String getSppId(){
        SharedPreferences sp = getSharedPreferences("Param", Context.MODE_PRIVATE);
        String sppId = sp.getString("SppId", null);
        return sppId;
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value that getSppId reads is updated
     * at once.
     */
    private void setSppId(String id){
        SharedPreferences sp = getSharedPreferences("Param", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SppId", id);
        editor.apply();
    }

    /**
     * invalidateOptionsMenu rebuilds the menu, which runs setActionBarStyle again and refreshes
     * the badge. The permission check is made for its side effect of asking again; its return
     * value is not used.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaiDuBigDataSurvey.onPageStart(this, this.getClass().getSimpleName());
        // sign-ins are asked for by this activity again, after ServiceListActivity's
        OrderUtil.getInstance(getApplicationContext()).setSamsungAccountHelper(mSaHelper);

        // Same push check as in onCreate, so registration is tried on each resume until an id is
        // stored.
        if (mSPPHelper != null && mSPPHelper.mPushService != null && TextUtils.isEmpty(getSppId())) {
            mSPPHelper.mPushService.onResume();
            mSPPHelper.registerSpp();
        } else {
            LogUtil.d("[SPP]onResume : sppID is " + getSppId());
        }

        invalidateOptionsMenu();

        if (checkIfPermissionsGranted(this)) {
        }

        //Added for Bixby integration
        if (IAContactManager.getInstance(this).isSupportBixby()) {
            IAContactManager.getInstance(this).setIAActivityListener(this);
        }
    }

    /**
     * Teardown order: bus and view bindings, receivers, the network callback, the push service,
     * pending sign-in requests and shared managers. The OrderUtil, ProductUtil and PaymentActUtil
     * singletons and the request generators are released after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The bus is left before the views are unbound, so no event posted afterwards reaches
        // onEvent with the view fields already null.
        ButterKnife.unbind(this);

        if (mNWStateReceiver!= null) {
            unregisterReceiver(mNWStateReceiver);
        }

        //unregister NetworkCallback
        unregisterNetworkStateCallback(this);
        if (mRegisterSPPReceiver!= null) {
            // Wrapped in try because unregisterReceiver throws IllegalArgumentException for a
            // receiver that is not registered; the exception is ignored.
            try {
                unregisterReceiver(mRegisterSPPReceiver);
            } catch (Exception e) {
                //ignore
            }
        }
        if (mSysScopeReceiver!= null) {
            try {
                unregisterReceiver(mSysScopeReceiver);
            } catch (Exception e) {
                //ignore
            }
        }

        // The push service is paused only here; onCreate and onResume call its onResume.
        if (mSPPHelper != null && mSPPHelper.mPushService != null) {
            mSPPHelper.mPushService.onPause();
        }

        if (getNetworkRequestManager() != null) {
            if (getNetworkRequestManager().getRequestQueue() != null) {
                // Only requests tagged order_util_tag_sign_in are cancelled before the request
                // manager is released.
                getNetworkRequestManager().getRequestQueue().cancelAll("order_util_tag_sign_in");
            }
            getNetworkRequestManager().releaseNetworkManager();
        }

        NotificationMonitor.getInstance().releaseNotificationMonitor();

        // Release activity SIM state listener
        SIMStateManager stateManager = SIMStateManager.getInstance(this);
        stateManager.stopListenSIMState();
        stateManager.clear();

        // Release activity network listen state listener
        NetworkStateManager networkStateManager = NetworkStateManager.getInstance(this);
        networkStateManager.stopListenNetworkState();
        networkStateManager.clear();

        super.onDestroy();

        ProductUtil.clearInstance();
        OrderUtil.clearInstance();
        PaymentActUtil.clearInstance();

        // Release paramter Generator and XXX Request gen
        ParameterGen param = ParameterGen.getParameterGen(this);
        XXXRequestGenerator requestGenerator = XXXRequestGenerator.getRequestGenerator(param);
        requestGenerator.releaseXXXRequestGenerator();
        param.releaseParameterGen();
    }

    /**
     * Every posted FragmentBaseEvent arrives here, since the bus also delivers to subscribers of a
     * supertype. My-orders events select tab 1 and every other event selects the store tab; the
     * event becomes the tab's tag, and tabSelect shows it through onTabSelected or
     * onTabReselected.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(FragmentBaseEvent event) {
        if (event instanceof ProductDetailEvent) {
            return; // opens PackageDetailActivity (onEvent(ProductDetailEvent)); no tab change
        }
        int pos;
        if (event instanceof FragmentDisplayMyOrderEvent) {
            pos = TAB_INDEX_MY_ORDERS;
        } else {
            pos = TAB_INDEX_STORE;
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(pos);
        tab.setTag(event);
        tab.select();
    }

    /**
     * Shows SyncSettingUtil's time-setting dialog each time a time anomaly is reported.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(ShowTimeAnomalyEvent event) {
        SyncSettingUtil.showTimeSettingDialog(this);
    }

    /**
     * Answer to the request made by checkIfPermissionsGranted: if any permission is refused, the
     * activity finishes.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final PermissionUtil.RequestPermissionResult event) {
        if (!event.isAllGranted) {
            finish();
        }
    }

    /**
     * Logs the country as a survey event, then opens PackageDetailActivity with the product id and
     * country; the tabs stay as they are.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(final ProductDetailEvent event) {
        BaiDuBigDataSurvey.onEvent(this,BaiDuBigDataSurvey.VIEW_DETAILS, event.getProductCountry());
        Intent intent = new Intent(this, PackageDetailActivity.class);
        intent.putExtra("arguments_product_id", event.getProductId());
        intent.putExtra("arguments_product_country", event.getProductCountry());
        startActivity(intent);
    }

    /**
     * Each display method shows its own container and hides the others, then adds its fragment
     * only when none exists under its tag; an existing fragment is reused unchanged.
     * commitAllowingStateLoss lets this run even after the state was saved, where commit would
     * throw.
     */
    private void displayStoreIntroFragment(@SuppressWarnings("unused") FragmentDisplayStoreIntroEvent event) {
        mStoreLayout.setVisibility(View.VISIBLE);
        mOrderLayout.setVisibility(View.GONE);

        mStorePackageListContainerView.setVisibility(View.GONE);
        mStoreServiceListContainerView.setVisibility(View.GONE);
        mStoreIntroContainerView.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_STORE_INTRO_TAG);

        Log.v(TAG, "displayStoreIntroFragment " + fragment);
        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment storeIntroFragment = new FragmentStoreIntro();
            ft.add(R.id.store_intro_container, storeIntroFragment, FRAGMENT_STORE_INTRO_TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern for the service list; nothing from the event is used here.
     */
    private void displayStoreServiceListFragment(@SuppressWarnings("unused") FragmentDisplayServiceListEvent event) {
        mStoreLayout.setVisibility(View.VISIBLE);
        mOrderLayout.setVisibility(View.GONE);

        mStorePackageListContainerView.setVisibility(View.GONE);
        mStoreServiceListContainerView.setVisibility(View.VISIBLE);
        mStoreIntroContainerView.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_STORE_SERVICE_LIST_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment serviceListFragment = new FragmentStoreServiceList();
            ft.add(R.id.store_service_list_container, serviceListFragment, FRAGMENT_STORE_SERVICE_LIST_TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The event's country name and product id reach the fragment only as arguments on first
     * creation; when the fragment already exists, this method only changes visibility.
     */
    private void displayStorePackageListFragment(final FragmentDisplayPackageListEvent event) {
        mStoreLayout.setVisibility(View.VISIBLE);
        mOrderLayout.setVisibility(View.GONE);

        mStorePackageListContainerView.setVisibility(View.VISIBLE);
        mStoreServiceListContainerView.setVisibility(View.GONE);
        mStoreIntroContainerView.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_STORE_PACKAGE_LIST_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment packageListFragment = new FragmentStorePackageList();
            Bundle bundle = new Bundle();
            bundle.putString("arguments_country_name", event.getCountryName());
            bundle.putString("arguments_product_id", event.getProductId());
            packageListFragment.setArguments(bundle);
            ft.add(R.id.store_package_list_container, packageListFragment, FRAGMENT_STORE_PACKAGE_LIST_TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The my-orders layout has a single container, so only the store layout is hidden.
     */
    private void displayMyOrderIntroFragment(@SuppressWarnings("unused") FragmentDisplayMyOrderEvent event) {
        mStoreLayout.setVisibility(View.GONE);
        mOrderLayout.setVisibility(View.VISIBLE);

        mOrderMyOrderContainerView.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_MY_ORDER_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment myOrderFragment = new FragmentMyOrder();
            ft.add(R.id.order_myorder_container, myOrderFragment, FRAGMENT_MY_ORDER_TAG);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The up arrow is enabled only for the package list. Each case casts the event to the class
     * that matches its index, and an index outside the four cases shows nothing.
     */
    private void displayFragment(final FragmentBaseEvent event) {
        switch (event.getTargetFragmentIndex()) {
            case MainActivity.FRAGMENT_INDEX_STORE_INTRO:
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                displayStoreIntroFragment((FragmentDisplayStoreIntroEvent) event);
                break;
            case MainActivity.FRAGMENT_INDEX_STORE_PACKAGE_LIST:
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                displayStorePackageListFragment((FragmentDisplayPackageListEvent) event);
                break;
            case MainActivity.FRAGMENT_INDEX_STORE_ALL_LIST:
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                displayStoreServiceListFragment((FragmentDisplayServiceListEvent) event);
                break;
            case MainActivity.FRAGMENT_INDEX_MY_ORDERS_INTRO:
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                displayMyOrderIntroFragment((FragmentDisplayMyOrderEvent) event);
                break;
        }
    }

    /**
     * Reads the current screen back from visibility: my orders first, then package list, then
     * store intro, and the service list when no other store container is visible.
     */
    private int getCurrentFragmentIndex() {
        int index;

        if (mOrderLayout.getVisibility() == View.VISIBLE ) {
            index = FRAGMENT_INDEX_MY_ORDERS_INTRO;
        } else {
            if (mStorePackageListContainerView.getVisibility() == View.VISIBLE) {
                index = FRAGMENT_INDEX_STORE_PACKAGE_LIST;
            } else if (mStoreIntroContainerView.getVisibility() == View.VISIBLE) {
                index = FRAGMENT_INDEX_STORE_INTRO;
            } else {
                index = FRAGMENT_INDEX_STORE_ALL_LIST;
            }
        }

        return index;
    }
    /**
     * Unknown indexes fall back to the store intro fragment; the result is null if that fragment
     * was never added.
     */
    private Fragment getFragmentByIndex(int fragmentIndex) {
        Fragment fragment;

        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (fragmentIndex) {
            case FRAGMENT_INDEX_STORE_INTRO:
                fragment = fragmentManager.findFragmentByTag(FRAGMENT_STORE_INTRO_TAG);
                break;
            case FRAGMENT_INDEX_STORE_PACKAGE_LIST:
                fragment = fragmentManager.findFragmentByTag(FRAGMENT_STORE_PACKAGE_LIST_TAG);
                break;
            case FRAGMENT_INDEX_STORE_ALL_LIST:
                fragment = fragmentManager.findFragmentByTag(FRAGMENT_STORE_SERVICE_LIST_TAG);
                break;
            case FRAGMENT_INDEX_MY_ORDERS_INTRO:
                fragment = fragmentManager.findFragmentByTag(FRAGMENT_MY_ORDER_TAG);
                break;
            default:
                fragment = fragmentManager.findFragmentByTag(FRAGMENT_STORE_INTRO_TAG);
                break;
        }
        return fragment;
    }

    /**
     * With one entry or none in the current tab's history, back leaves as usual. Otherwise the top
     * entry is removed and the new top is shown again through a tag and select. For example, store
     * history [0, 2, 1] becomes [0, 2] and the service list is shown again. Indexes other than 1
     * and 2 map to the store intro.
     */
    @Override
    public void onBackPressed() {
        Deque<Integer> curStack;
        TabLayout.Tab curTab = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
        if (curTab.getPosition() == TAB_INDEX_STORE) {
            curStack = mStackStore;
        } else {
            curStack = mStackOrder;
        }
        if (curStack.size() <= 1) {
            super.onBackPressed();
        } else {
            curStack.removeLast();
            // peekLast cannot be null here, because the history had at least two entries before
            // removeLast.
            int targetFragmentIndex = curStack.peekLast();
            FragmentBaseEvent event;
            switch (targetFragmentIndex) {
                case MainActivity.FRAGMENT_INDEX_STORE_PACKAGE_LIST:
                    // A package list reached by back gets no country or product id; if its
                    // fragment still exists, it is just made visible.
                    event = new FragmentDisplayPackageListEvent(null, false, null);
                    break;
                case MainActivity.FRAGMENT_INDEX_STORE_ALL_LIST:
                    event = new FragmentDisplayServiceListEvent();
                    break;
                default:
                    event = new FragmentDisplayStoreIntroEvent();
                    break;
            }
            // Tag and select go through onTabReselected and tabSelect, which push the index again
            // without duplicating it.
            curTab.setTag(event);
            curTab.select();
        }
    }

    /**
     * If the index is already in the history, every entry above it is removed so it becomes the
     * top; otherwise it is appended. For example, [0, 2, 1] with 2 becomes [0, 2], and [0] with 1
     * becomes [0, 1].
     */
    private void fragmentIndexPush(Deque<Integer> stack, int curFragmentIndex) {
        if (stack.contains(curFragmentIndex)) {
            while (true) {
                Integer topIndex = stack.peekLast();
                // topIndex is checked for null first, because comparing a null Integer with an int
                // would unbox it and throw.
                if (topIndex == null || topIndex == curFragmentIndex) {
                    break;
                }
                stack.removeLast();
            }
        } else {
            stack.offerLast(curFragmentIndex);
        }
    }

    /**
     * Sets OrderUtil's login state to false when the account helper reports a cancelled
     * registration.
     */
    @Override
    public void onCancel() {
        OrderUtil.getInstance(this).setLoginAccountState(false);
    }

    /**
     * Registers for push once the push service reports ready, unless the activity is finishing or
     * a push id is already stored.
     */
    @Override
    public void ServiceIsReady(boolean bReady) {
        // register SPP
        if (!isFinishing() && bReady) {
            if (mSPPHelper.mPushService != null) {
                String regId = getSppId();
                if (TextUtils.isEmpty(regId)) {
                    mSPPHelper.registerSpp();
                }
            }
        }
    }

    /*****************
     *
     * Private method
     *
     *****************/
    private static String composeSamsungAccountApiUrl(String content) {
        String url = null;

        if (content != null) {
            url = "https://" + content + "/";
        }

        return url;
    }

    private NetworkRequestManager getNetworkRequestManager() {
        return NetworkRequestManager.getNetworkManager(getApplicationContext());
    }

    private void postToast(int msgId) {
        postToastEx(msgId, false);
    }

    /**
     * Styles a standard toast: text size and bottom offset come from integer resources, and the
     * text is white. It expects the default toast view, a LinearLayout holding the
     * android.R.id.message TextView.
     */
    private void postToastEx(int msgId, boolean bShort) {
        if (getApplicationContext()!= null) {
            int duration = bShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this, getString(msgId), duration);
            LinearLayout layout = (LinearLayout)toast.getView();
            TextView tv = (TextView) layout.findViewById(android.R.id.message);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.toast_font_size));
            tv.setTextColor(getResources().getColor(R.color.font_white));
            toast.setGravity(Gravity.BOTTOM, 0, getResources().getInteger(R.integer.toast_ver_offset));
            toast.show();
        }
    }

    /**
     * Available and lost send the same broadcast without saying which one happened, so listeners
     * check connectivity themselves. The callbacks arrive on a system thread, and the broadcast
     * hands the change to mNWStateReceiver, which runs on the main thread.
     */
    private class NetworkStateChangeCallback extends ConnectivityManager.NetworkCallback {
        private Context context;
        public NetworkStateChangeCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            Log.d(TAG, "network state change received, onAvailable");
            context.sendBroadcast(new Intent(ACTION_NETWORK_STATE_CHANGED));
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.d(TAG, "network state change received, onLost");
            context.sendBroadcast(new Intent(ACTION_NETWORK_STATE_CHANGED));
        }
    }

    /**
     * Notifies the NetworkStateManager listeners when the network state changed broadcast is received
     */
    private BroadcastReceiver mNWStateReceiver= new BroadcastReceiver(){

        // Registered in onCreate and unregistered in onDestroy; it forwards the change to every
        // NetworkStateManager listener, including the error-bar listener set up in onCreate.
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_NETWORK_STATE_CHANGED)) {
                NetworkStateManager networkStateManager = NetworkStateManager.getInstance(context);

                if (networkStateManager != null) {
                    LogUtil.d(TAG, "network state change received, update all listener");
                    networkStateManager.notifyNetworkStateChanged();
                }
            }

        }
    };

    @SuppressWarnings("unused")
    public void setUnifiedPaymentData(UnifiedPaymentData tmpData) {
        mPaymentData = tmpData;
    }

    /**
     * Must be called before the password check or the payment starts; onActivityResult reads these
     * for billing, the unsynced order id and the success screen.
     */
    public void setPaymentData(String orderId, String productQuantity, signatureInfo signature_Info) {
        mTargetOrderId = orderId;
        mTargetOrderProductQuantity = productQuantity;
        mSignatureInfo = signature_Info;
    }

    /**
     * Acts only on the finished-scan status: Result 2 maps to Custom, -1 to Scanning, and any
     * other value, including the default 0, to Official.
     */
    private BroadcastReceiver mSysScopeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context argContext, Intent argIntent) {
            if (argIntent.getAction().compareTo("com.sec.intent.action.SYSSCOPESTATUS") == 0) {
                if (argIntent.getStringExtra("status").compareTo("SysScope scanning finished") == 0) {
                    int isSysScopeStatus = argIntent.getIntExtra("Result", 0);
                    String sysScopeStatus;
                    if (isSysScopeStatus == 2) {
                        sysScopeStatus = "Custom";
                    } else {
                        if (isSysScopeStatus == -1) {
                            sysScopeStatus = "Scanning";
                        } else {
                            sysScopeStatus = "Official";
                        }
                    }
                    CommonUtilsEnv.setSysScopeStatus(sysScopeStatus);
                }
            }

        }
    };

    /**
     * Only the registration-changed action gets past the first check; the abnormal-stop action
     * shows a notice dialog, and other actions are ignored. A null appId and the two failure ids
     * end handling with a log line.
     */
    private BroadcastReceiver mRegisterSPPReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("[SPPBroadcastReceiver] onReceive");
            String action = intent.getAction();
            LogUtil.i("[BroadcastReceiver] action:" + action);
            if (!action.equals("com.sec.spp.RegistrationChangedAction")) {
                if (action.equals("com.sec.spp.ServiceAbnormallyStoppedAction")) {
                    LogUtil.i("[BroadcastReceiver] received : SERVICE_ABNORMALLY_STOPPED_ACTION");
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Notice")
                            .setMessage("Server stopped abnormally")
                            .setIcon(R.drawable.roaming)
                            .setPositiveButton("Close",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                    return;
                }
                LogUtil.i("[BroadcastReceiver] action!=com.sec.spp.RegistrationChangedAction");
                return;
            }

            String appId = intent.getStringExtra("appId");
            LogUtil.i("[BroadcastReceiver] appId:" + appId);

            if (appId == null) {
                LogUtil.i("[BroadcastReceiver] appId==null");
                return;
            }

            if (appId.equals("com.sec.spp.RegistrationFail")) {
                intent.getIntExtra("Error", 1000);
                LogUtil.i("[BroadcastReceiver] setText:PUSH_REGISTRATION_FAIL. appid is default :" + appId);
                return;
            } else if (appId.equals("com.sec.spp.DeRegistrationFail")) {
                intent.getIntExtra("Error", 1000);
                LogUtil.i("[BroadcastReceiver] setText:PUSH_DEREGISTRATION_FAIL. appid is default :" + appId);
                return;
            } else if (appId.equals("YOUR_SPP_APP_ID")) {
                // The status extra defaults to 1 when missing, which takes the
                // registration-failure branch.
                int registrationState = intent.getIntExtra("com.sec.spp.Status", 1);
                LogUtil.i("[BroadcastReceiver] registrationState:" + registrationState);

                switch (registrationState) {
                    // registration success
                    case 0:
                        String regId = intent.getStringExtra("RegistrationID");

                        if (!mSPPHelper.isPushAvailable()) {
                            Log.i(TAG, "[BroadcastReceiver] PUSH_REGISTRATION_SUCCESS : intent:regId=>" + regId + " mPushService.getRegId()=>" + "mPushService==null");
                        } else {
                            String register_regId = mSPPHelper.mPushService.getRegId(appId);
                            Log.i(TAG, "[BroadcastReceiver] PUSH_REGISTRATION_SUCCESS intent:regId=>" + regId + " mPushService.getRegId()=>" + register_regId);
                        }
                        Log.i(TAG, "[MergeTest]get regid is " + regId);
                        // Saving the id makes getSppId non-empty, which stops onCreate, onResume
                        // and ServiceIsReady from registering again; the other statuses are only
                        // logged.
                        setSppId(regId);
                        return;
                    // deregistration success
                    case 2:
                        LogUtil.i("[BroadcastReceiver] setText:PUSH_DEREGISTRATION_SUCCESS");
                        return;
                    // registration failure
                    case 1:
                        intent.getIntExtra("Error", 1000);
                        LogUtil.i("[BroadcastReceiver] setText:PUSH_REGISTRATION_FAIL");
                        return;
                    // deregistration failure
                    case 3:
                        intent.getIntExtra("Error", 1000);
                        LogUtil.i("[BroadcastReceiver] setText:PUSH_DEREGISTRATION_FAIL");
                        return;
                    default:
                        return;
                }
            }
        }
    };

    /**
     * Logs an app launch with the version stored as PREF_KEY_CHECKED_VERSION in UserProfile, or,
     * when that is 0 or missing, the version computed from the version name. It then logs one
     * main-page visitor and one page view.
     */
    private void sendBigDataVisitor() {
        SharedPreferences currentsp = getSharedPreferences("UserProfile",
                Context.MODE_PRIVATE);
        int checkedVersion = currentsp.getInt("PREF_KEY_CHECKED_VERSION", 0);
        if (checkedVersion != 0) {
            BigDataSurvey.insertLog(this, BigDataSurvey.EXCUTE_APP, null, checkedVersion);
        } else {
            BigDataSurvey.insertLog(this, BigDataSurvey.EXCUTE_APP, null, getCurrentVersionCode());
        }
        BigDataSurvey.insertLog(this, BigDataSurvey.MAIN_PAGE_UV, null, BigDataSurvey.INVALID_VALUE);
        BigDataSurvey.insertLog(this, BigDataSurvey.MAIN_PAGE_PV, null, BigDataSurvey.INVALID_VALUE);
    }

    /**
     * Counts a push-message hit only for the four push-related actions; a null action or any other
     * action logs nothing.
     */
    private void sendBigDataPushMessageHits(String intentAction) {
        if (intentAction != null && (intentAction.equals(ACTION_DISPLAY_RESERVED_ORDER)
                || intentAction.equals(ACTION_SPP_ORDER_OVERDUE)
                || intentAction.equals(ACTION_SPP_ORDER_RENEW)
                || intentAction.equals(ACTION_SPP_REFRESH_MY_ORDER))) {
            BigDataSurvey.insertLog(this, BigDataSurvey.PUSH_MESSAGE_HITS, intentAction, BigDataSurvey.INVALID_VALUE);
        }
    }

    //Callback interface of StubListener
    @Override
    public void onUpdateCheckFail(StubData data) {
        // Only update-available, download-URL success and download success act; this callback and
        // the other failure and no-update callbacks just log.
        Log.d(TAG, "onUpdateCheckFail(StubData data)");
    }

    @Override
    public void onNoMatchingApplication(StubData data) {
        Log.d(TAG, "onNoMatchingApplication(StubData data)");
    }

    @Override
    public void onUpdateNotNecessary(StubData data) {
        Log.d(TAG, "onUpdateNotNecessary(StubData data)");
    }

    /**
     * The dialog cannot be dismissed by back or outside touch: OK hands off to StubUtil through
     * callGalaxyApps, and cancel just closes it.
     */
    @Override
    public void onUpdateAvailable(StubData data) {
        Log.d(TAG, "onUpdateAvailable(StubData data)");
        AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
        updateDialog.setTitle(R.string.app_name);
        updateDialog.setMessage(R.string.a_new_version_is_available);
        updateDialog.setCancelable(false);
        updateDialog.setPositiveButton(R.string.dialog_text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callGalaxyApps();
            }
        });
        updateDialog.setNegativeButton(R.string.dialog_text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = updateDialog.create();
        dialog.show();
    }

    @Override
    public void onGetDownloadUrlFail(StubData stubData) {
        Log.d(TAG, "onGetDownloadUrlFail(StubData data)");
    }

    @Override
    public void onGetDownloadUrlSuccess(StubData stubData) {
        Log.d(TAG, "onGetDownloadUrlSuccess(StubData data)");
        // Passes the download URI and signature from the same StubData to StubUtil; a finished
        // download comes back as onDownloadApkSuccess with the file path, which installs it.
        StubUtil.downloadAPK(stubData.getDownloadURI(), stubData.getSignature(), this);
    }

    @Override
    public void onDownloadApkFail() {
        Log.d(TAG, "onDownloadApkFail(StubData data)");
    }

    @Override
    public void onDownloadApkSuccess(String apkFilePath) {
        Log.d(TAG, "onDownloadApkSuccess(StubData data)");
        StubUtil.installApkNormally(this, apkFilePath);
    }

    private void callGalaxyApps() {
        StubUtil.callGalaxyApps(this);
    }

    private void getDownloadUrl() {
        StubUtil.getDownloadUrl(getApplicationContext(), this);
    }

    private void checkUpdate() {
        StubUtil.checkUpdate(this);
    }


    private void checkNewAnnounce() {
        // runOnUiThread runs the fetch at once when called on the main thread, as from onCreate;
        // the request itself is only queued there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getAnnounceFromServer(MainActivity.this);
            }
        });
    }

    /**
     * Starts from a fresh NoticeListData and a cleared announcement flag, so the badge is off
     * until the response arrives. On success, the first announcement after sortDataAsPublishTime
     * is compared with the oldData time stored in the Announcement preferences. A later time means
     * new, no stored time means new, and an unparsable time means not new. An empty list leaves
     * the flag false and refreshes nothing; an error clears the flag and refreshes both badges.
     */
    private void getAnnounceFromServer(Context context)
    {
        mNoticeData = new NoticeListRequest.NoticeListData();
        mNoticeData.setMetaData(0, 0, 0);

        setAnnounceStatus(false);

        //Prepare parameter generator
        final ParameterGen mParam = ParameterGen.getParameterGen(context);
        XXXRequestGenerator RequestGenerator = XXXRequestGenerator.getRequestGenerator(mParam);

        // The request carries the device model through SupportParameterGen and is built by the
        // shared request generator for the shared ParameterGen.
        SupportParameterGen mRetrieveAllAnnonceParameterGen = new SupportParameterGen(Build.MODEL);
        GsonRequestfor263<retrieveAllAnnounce> announcementRequest = RequestGenerator.makeRetrieveAllAnnounceRequest(new Response.Listener<retrieveAllAnnounce>() {
            @Override
            public void onResponse(retrieveAllAnnounce response) {
                LogUtil.d("checkNewAnnounceFromServer onResponse" + response.toString());

                mNoticeData.announces.addAll(response.getAnnounceList());
                mNoticeData.sortDataAsPublishTime();

                // If there is no any data, when return from the server, do nothing
                if (!mNoticeData.announces.isEmpty()) {
                    try {
                        // get the local newest data
                        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss; a stored
                        // oldData in any other form fails to parse and clears the flag.
                        Date newDate = sFormat.parse(mNoticeData.announces.get(0).getPublishTime());
                        String date = getSharedPreferences("Announcement", MODE_PRIVATE).getString("oldData", null);

                        // if the local data is not null, set the new announce tag
                        // when the newest remote announcement is newer than the local one
                        if (date != null) {
                            Date oldDate = sFormat.parse(date);
                            if (newDate.after(oldDate)) {
                                setAnnounceStatus(true);
                            } else {
                                setAnnounceStatus(false);
                            }

                            // invalidateOptionsMenu rebuilds the settings badge from the new flag,
                            // and setNewMessagesIcon updates the launcher badge count.
                            invalidateOptionsMenu();
                            setNewMessagesIcon(getApplicationContext());
                        } else {
                            // With no stored time, any announcement counts as new.
                            setAnnounceStatus(true);
                            invalidateOptionsMenu();
                            setNewMessagesIcon(getApplicationContext());
                        }
                    } catch (ParseException e) {
                        // A time that fails to parse clears the flag instead of showing a badge.
                        setAnnounceStatus(false);
                        invalidateOptionsMenu();
                        setNewMessagesIcon(getApplicationContext());
                        e.printStackTrace();
                    }
                }

                LogUtil.d(TAG, "checkNewAnnounceFromServer new data has " + mNoticeData.announces.size());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(NetworkError error) {
                setAnnounceStatus(false);
                invalidateOptionsMenu();
                setNewMessagesIcon(getApplicationContext());

                LogUtil.d(TAG, "checkNewAnnounceFromServer Error occurred");
            }
        }, mRetrieveAllAnnonceParameterGen);

        NetworkRequestManager.getNetworkManager(context).getRequestQueue().add(announcementRequest);
    }

    public static boolean hasNewAnnounce() {
        return bNewAnnounce;
    }

    public static void setAnnounceStatus(boolean bNew) {
        bNewAnnounce = bNew;
    }

    /**
     * Builds a number from the dotted version name, weighting the parts by 1000, 100 and 1; for
     * example, 1.2.3 gives 1000 + 200 + 3 = 1203. Parts beyond the third count zero. A non-numeric
     * part, more than six parts or a null name stops the sum where it was, and the exception is
     * printed.
     */
    private int getCurrentVersionCode() {
        String verName= UpdateUtil.getAppVersionName(this);

        int[] times = new int[]{1000, 100, 1, 0, 0, 0};
        int versionCode = 0;
        try {
            String[] code = verName.split("\\.");
            for (int i = 0; i < code.length; i++) {
                versionCode += Integer.parseInt(code[i]) * times[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "getCurrentVersionCode: is " + versionCode);
        return versionCode;
    }

    public void startSettingActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity( intent );
    }

    /**
     * Handled by onEvent(FragmentBaseEvent) in this class, which selects the my-orders tab.
     */
    public void showReservedTab() {
        EventBus.getDefault().post(new FragmentDisplayMyOrderEvent());
    }

    /**
     * This and the order events below are handled by subscribers outside this class; any index is
     * passed on as given.
     */
    public void selectReservedOrder() {
        EventBus.getDefault().post(new SelectReservedOrderByBixByEvent());
    }
    public void selectActivatedOrder() {
        EventBus.getDefault().post(new SelectActivatedOrderByBixByEvent());
    }
    public void selectInactivatedOrder() {
        EventBus.getDefault().post(new SelectInactivatedOrderByBixByEvent());
    }

    public void cancelReservedOrder(int index) {
        EventBus.getDefault().post(new CancelOrderByBixByEvent(index));
    }
    public void buyReservedOrder(int index) {
        EventBus.getDefault().post(new BuyOrderByBixByEvent(index));
    }

    public void turnOnActivatedOrder(int index) {
        EventBus.getDefault().post(new TurnOnOrderByBixByEvent(index));
    }

    public void activeOrder(int index) {
        EventBus.getDefault().post(new ActiveOrderByBixByEvent(index));
    }

    public void renewOrder(int index) {
        EventBus.getDefault().post(new RenewOrderByBixByEvent(index));
    }

    public void renewOrderQuantity(int index) {
        EventBus.getDefault().post(new RenewOrderQuantityByBixByEvent(index));
    }
    public void renewOrderAction() {
        EventBus.getDefault().post(new RenewOrderActionByBixByEvent());
    }
    public void searchService(String countryName) {
        EventBus.getDefault().post(new SearchServiceByBixbyEvent(countryName));
    }

    /**
     * Both open ServiceListActivity and differ only in the type extra.
     */
    public void showServicelistMoreCountries() {
        Intent intent= new Intent();
        intent.putExtra("type", "countryregionlist");
        intent.setClass(this, ServiceListActivity.class);
        startActivity(intent);
    }

    public void showServicelistMultiArea() {
        Intent intent= new Intent();
        intent.putExtra("type", "packagelist");
        intent.setClass(this, ServiceListActivity.class);
        startActivity(intent);
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which gives
     * false; a null context also gives false.
     */
    public static boolean isSoftSimApkInstalled(Context context) {
        boolean ret = false;
        if (context != null) {
            try {
                context.getPackageManager().getApplicationInfo(
                        "com.samsung.android.softsim",
                        PackageManager.GET_META_DATA);
                ret = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Static, so it holds no reference to the activity, which arrives as msg.obj instead. what 1
     * and 2 show the critical or normal update dialog and refresh the menu, and 0 shows nothing.
     * For any Activity obj the launcher badge is refreshed; a non-Activity obj is ignored.
     */
    public static class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            showDialog(msg.obj, msg.what);
        }

        private void showDialog(Object obj, int type) {
            try {
                if (obj instanceof Activity) {
                    Activity activity = (Activity) obj;
                    switch (type) {
                        // no upgrade
                        case 0:
                            break;
                        // critical upgrade
                        case 1:
                            UpgradeManager.dialogCritialUpdate(activity);
                            activity.invalidateOptionsMenu();
                            break;
                        // normal upgrade
                        case 2:
                            UpgradeManager.dialogNormalUpdate(activity);
                            activity.invalidateOptionsMenu();
                            break;
                    }
                    setNewMessagesIcon(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The badge count is the number of set flags: a new announcement and a new version give 2,
     * either one gives 1, neither gives 0. It is broadcast as BADGE_COUNT_UPDATE for this
     * package's StartingActivity; any exception is printed, and no broadcast is sent if it happens
     * earlier.
     */
    private static void setNewMessagesIcon(Context context) {
        // Set message count on launcher icon
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", context.getPackageName()); // Current package name
            intent.putExtra("badge_count_class_name", StartingActivity.class.getName()); // Activity class name to launch
            int value;
            if (hasNewAnnounce()&&UpgradeManager.bHasNewVersion) {
                value = 2;
            } else if (hasNewAnnounce()||UpgradeManager.bHasNewVersion) {
                value = 1;
            } else {
               value = 0;
            }
            intent.putExtra("badge_count", value);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
