/*
 * Drives the order screen. It is a support fragment whose inner BaseAdapter splits the orders into
 * activated, ready-to-activate and reserved rows. Its handlers run login, sign-in, remaining-usage
 * queries, cancel, pay, renew, activation and switching a soft SIM on or off. Orders come from
 * OrderUtil's cache, else from the server through GetOrderListHandler when the network is ready,
 * else from the local database. A running action records itself in mTargetAction and the other
 * target fields, which hold back list rebinds and token re-login until a callback clears them.
 * Soft SIM changes finish when a SIMStateManager listener sees the new state, or when a timeout
 * posted on mHanlder fires first, while EventBus delivers billing results, slot choices and voice
 * commands.
 */
package com.samsung.android.globalroaming.fragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.HelpActivity;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.activity.OrderDetailActivity;
import com.samsung.android.globalroaming.activity.OrderHistoryActivity;
import com.samsung.android.globalroaming.activity.VirtualSimSettingActivity;
import com.samsung.android.globalroaming.annotation.LoopListenSIMState;
import com.samsung.android.globalroaming.billing.BillingUtils;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.db.ex.DbException;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.fragmentevent.ActiveOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.BuyOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.CancelOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.FragmentActionSPPRefreshMyOrder;
import com.samsung.android.globalroaming.fragmentevent.FragmentMyOrderHandlePayForActivate;
import com.samsung.android.globalroaming.fragmentevent.FragmentMyOrderSetActivation;
import com.samsung.android.globalroaming.fragmentevent.PayForActiveSimSlotSelect;
import com.samsung.android.globalroaming.fragmentevent.RenewOrderActionByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.RenewOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.RenewOrderQuantityByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.SelectActivatedOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.SelectInactivatedOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.SelectReservedOrderByBixByEvent;
import com.samsung.android.globalroaming.fragmentevent.ShowTimeAnomalyEvent;
import com.samsung.android.globalroaming.fragmentevent.TurnOnOrderByBixByEvent;
import com.samsung.android.globalroaming.roamingnetwork.network.NetworkRequestManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Network.setActivation;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.cancelOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getOrderList;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getRemain;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.renewOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.signatureInfo;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.service.ApnUtilsService;
import com.samsung.android.globalroaming.service.OrderOpGuardService;
import com.samsung.android.globalroaming.spp.SppPushHelper;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.BigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils.OrderSoftSimInfo;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PaymentActUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.SimCardUtils;
import com.samsung.android.globalroaming.util.SyncSettingUtil;
import com.samsung.android.globalroaming.util.TimeUtils;
import com.samsung.android.globalroaming.util.VirtualImsiUtils;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the user's current orders. It logs in before fetching when needed, reloads on data,
 * network and SIM state changes, and maps server error codes to re-login or refresh.
 *
 * Main View Order Fragment
 *
 * Order list screen. It reacts to billing results, network readiness and Bixby commands by acting
 * on rows of the order list.
 *
 * Shows the user's orders: activated ones with their remaining data or time, and ones still
 * waiting for activation. Activate, deactivate and renew run asynchronously and share the target
 * fields below.
 *
 * Fragment that lists the user's orders and handles cancelling, paying for and activating them.
 */
public class FragmentMyOrder extends Fragment {

    // Reloads the order list whenever the order data changes or is invalidated.
    class OrderDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            loadData();
        }

        @Override
        public void onInvalidated() {
            loadData();
        }
    }

    private static final String TAG = LogUtil.customTagPrefix + ":FragmentMyOrder";

    /**
     * 3 * 60 * 1000 = 180000 ms, three minutes. The network wait after a successful payment in
     * doNextActionForBillingPaidOver posts the same length written as the literal 180000L, so
     * changing this constant does not change that wait.
     */
    private static final int WAITING_TIME_MILLIS = 3 * 60 * 1000;
    /**
     * 2 * 60 * 1000 = 120000 ms. doEnableSoftSIMAction posts its timeout with the same value
     * written inline, while doDisableSoftSIMAction waits only 60000 ms.
     */
    private static final long SOFTSIM_ACTION_TIMEOUT_MILLIS = 2 * 60 * 1000;

    /**
     * These are the action keys held in mTargetAction and passed to payment calls. Code in this
     * file compares against identical string literals such as "action_renew" rather than these
     * constants, so a change to any value must be made in both places.
     */
    private static final String ACTION_RENEW = "action_renew";
    private static final String ACTION_SET_ACTIVATION = "action_set_activation";
    private static final String ACTION_INIT_PAYMENT = "action_init_payment";
    private static final String ACTION_CANCEL_ORDER = "action_cancel_order";
    private static final String ACTION_ACTIVATE_ORDER = "action_activate_order";
    private static final String ACTION_DEACTIVATE_ORDER = "action_deactivate_order";
    public static final String ACTION_ENABLE_SOFTSIM = "action_enable_softsim";

    /**
     * onActivityResult matches this request code as the literal 1000, and selectSimSlotForSwitch
     * passes 1000 when it starts the slot picker or feeds a result in directly.
     */
    public static final int REQUEST_CODE_ENABLE_SOFTSIM = 1000;
    /**
     * Static, so the value is shared by every instance of this fragment.
     *
     * This field is static, so it is shared across fragment instances and is not tied to any
     * single order.
     *
     * Set to true when the renew dialog opens.
     */
    public static boolean isRenew = false;

    /**
     * ButterKnife fills these fields in onCreateView, and ButterKnife.unbind clears them in
     * onDestroyView. They may only be read while the view exists, and several listeners below read
     * mListView and rely on that.
     */
    @Bind(R.id.order_list) ListView mListView;
    @Bind(R.id.emptyView) TextView mEmptyView;

    /**
     * showContent and showRetry switch between three states: progress only, scroll view plus
     * content, or retry layout only. No path here shows progress and content together.
     */
    @Bind(R.id.contentContainer) View mContentContainer;
    @Bind(R.id.progressContainer) View mProgressContainer;

    /**
     * mRetryDisableTipMsgView is shown only while VirtualImsiUtils reports a current virtual slot
     * other than -1, as decided in showRetry.
     */
    @Bind(R.id.retryLayout) View mRetryLayout;
    @Bind(R.id.message) TextView mRetryMsgView;
    @Bind(R.id.message_disable_tip) TextView mRetryDisableTipMsgView;
    @Bind(R.id.button_retry) Button mBtnRetry;

    /**
     * Opens OrderHistoryActivity after logging the PACKAGE_HISTORY event. It is wired in
     * onActivityCreated.
     */
    @Bind(R.id.btn_history) TextView mBtnHistory;
    @Bind(R.id.scroll_view) View mScrollView;

    /**
     * Holds the listener built by getNetworkStateListener. Each new call unregisters the listener
     * it replaces before building another, so this field never tracks more than one.
     */
    private NetworkStateManager.NetworkStateListener mNetworkStateListener;
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView. It refreshes remaining
     * usage, or reloads the list, whenever the network becomes ready.
     */
    private NetworkStateManager.NetworkStateListener mLoadRemainNetworkStateListener;
    /**
     * Each request handler below is replaced when a new request of its kind starts. onDestroyView
     * stops and nulls every one of them, so no late callback works on a destroyed view.
     */
    private GetOrderListHandler mGetOrderListHandler;
    private GetImsiProfileHandler mGetImsiProfileHandler;
    /**
     * One GetImsiProfileHandler for each order whose stored IMSI is empty, created by getAllImsi.
     * stopGetImsiProfile stops them all and drops the list.
     */
    private List<GetImsiProfileHandler> mGetImsiProfileHandlerList;
    private LoginAccountHandler mLoginAccountHandler;
    private GetPaymentStatusHandler mPaymentStatusHandler;
    private CancelOrderHandler mCancelOrderHandler;
    private GetRemainHandler mGetRemainHandler;
    private InitPaymentHandler mInitPaymentHandler;

    /**
     * Created lazily by startSIMStateListen and then reused, so stopSIMStateListen can remove the
     * same instance that was registered.
     */
    private SIMStateManager.SIMStateListener mSIMStateListener;

    /**
     * A single ProgressDialog reused for every progress message. isDoingAction treats a showing
     * dialog as an action in progress.
     */
    private ProgressDialog mProgressDialog;

    private SetActivationHandler mSetActivationHandler = null;
    private RenewOrderHandler mRenewOrderHandler = null;

    /**
     * Timeout for waiting on the network after a soft SIM switch or a payment.
     * getPayForActiveWaitingRunnable removes the pending one before building a replacement, and
     * the network listener removes it once connectivity returns.
     */
    private Runnable mPayForActiveWaitingRunnable;
    /**
     * Timeout for the latest soft SIM enable or disable. Only the most recent one stays posted,
     * because getSoftSIMActionTimeOutRunnable removes the previous one before replacing it.
     */
    private Runnable mSoftSIMActionTimeOutRunnable;

    /**
     * This retry budget is shared by the remain check and the payment status check. It goes back
     * to 0 after any success, and also once the budget runs out.
     *
     * Consecutive renew attempts. Reset to 0 once a renew ends, whether it succeeds or finally
     * fails.
     *
     * This counter is shared by all cancel attempts. It is cleared on success, on token-classified
     * errors and when no retry is allowed.
     *
     * Reset to 0 after a successful activation and after a failure that is not retried.
     */
    private int mRetryTimes;

    /**
     * This is the soft SIM that restoreOriginalSoftSim turns back on after disabling the target
     * order's soft SIM. It acts only when mPrevOrderId and mPrevImsi are non-empty and
     * mPrevSimSlot is not -1, and it clears all three afterwards.
     */
    private String mPrevImsi;
    private String mPrevOrderId;
    // doTargetAction parameters
    /**
     * "action_renew" makes restoreOriginalSoftSim skip the restore.
     *
     * Holds the action that is in progress: "action_renew" or "action_activate_order", and null
     * once it ends. Every early exit in the renew flow clears it before returning.
     *
     * Null or empty while no action runs. While set, incoming remain results are stored but do not
     * refresh the list, so rows are not rebound mid-action.
     */
    private String mTargetAction;
    /**
     * The order the current action works on. The activate and pay buttons, selectSimSlotForSwitch
     * and renewButtonClickHandler set it. Event and result handlers read it later, after the user
     * has left the row.
     */
    private String mTargetOrderId;
    /**
     * Product id that doEnableSoftSIMAction uses to pick a network mode when OrderUtil has no
     * product id for the order.
     */
    private String mTargetOrderProductId;
    /**
     * Quantity as a string: the renew dialog's day count for a renew, or the order's own quantity
     * for activate and pay. PayForActiveSimSlotSelect stops early while it is empty.
     */
    private String mTargetOrderProductQuantity;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView. Both change and
     * invalidation notifications from OrderUtil lead to loadData.
     */
    private OrderDataSetObserver mOrderDataSetObserver = new OrderDataSetObserver();

    /**
     * Held only between acquireWakeLock and releaseWakeLock. The field is nulled on release, so a
     * later acquire builds a new lock.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    private final long WAKE_LOCK_TIME_MS = 60 * 1000;

    /**
     * validateToken compares against this text. handleNetworkError and isTokenClassifiedError test
     * the number 1004 directly, together with 1100 and 1101.
     */
    private final String ERR_INVALID_TOKEN = "1004";
    /**
     * Parameters for analytics events. The map is cleared and refilled before each switch event,
     * so entries from an earlier event never carry over.
     */
    private Map<String, String> mBaiDuMap = new HashMap<>();
    private signatureInfo mSignatureInfo;

    /**
     * Runs the delayed timeout and dismiss runnables. It is bound to the looper of the thread that
     * creates the fragment.
     */
    private Handler mHanlder = new Handler();
    /**
     * Set when a refresh is requested while an action runs. notifyOrderListDataChanged consumes it
     * when the action ends, invalidating the full data instead of only rebinding rows.
     */
    private boolean mNeedRefreshOrderList = false;
    /**
     * One-based SIM slot chosen for the pending activation, -1 until a PayForActiveSimSlotSelect
     * event sets it. switchDefaultNetwork subtracts one before passing it on.
     */
    private int mTargetSimSlot = -1;
    /**
     * Set after a successful activation whose slot has no network yet. The next successful order
     * list fetch clears it and switches the default network to mTargetSimSlot.
     */
    private boolean mNeedSwitchNetwork = false;
    private int mPrevSimSlot = -1;
    /**
     * True while a token-triggered re-login runs, so handleNetworkError starts only one. The login
     * and sign-in callbacks set it back to false.
     */
    private boolean mHandlingTokenError = false;

    /**
     * Callback for soft SIM enable, disable and restore steps. Callers put the same follow-up
     * steps in both methods, and some steps report onActionDone even when the step itself did not
     * succeed.
     */
    interface ActionListener {
        void onActionDone();

        void onActionFailed(Exception e);
    }

    /**
     * Reloads the list on each change notification. Unlike OrderDataSetObserver it does not react
     * to invalidation.
     */
    class OrderSignInStateObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            loadData();
        }
    }

    /**
     * The binding and the EventBus registration made here are undone in onDestroyView, so each
     * created view registers the fragment once.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_order, container, false);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter is read through mListView before ButterKnife.unbind clears the bound fields,
        // so pending remaining-usage requests are cancelled while the adapter can still be
        // reached.
        OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter != null) {
            adapter.cancelLoadRemain();
        }

        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);

        // Drops queued requests tagged "order_util_tag_sign_in" from the shared request queue, so
        // they are not delivered after the view is gone.
        if (getNetworkRequestManager() != null) {
            getNetworkRequestManager().getRequestQueue().cancelAll("order_util_tag_sign_in");
        }
        stopGetImsiProfile();

        if (mPaymentStatusHandler != null) {
            mPaymentStatusHandler.stopGetPaymentStatus();
            mPaymentStatusHandler = null;
        }

        if (mCancelOrderHandler != null) {
            mCancelOrderHandler.stopCancelOrder();
            mCancelOrderHandler = null;
        }

        if (mGetRemainHandler != null) {
            mGetRemainHandler.stopGetRemain();
            mGetRemainHandler = null;
        }

        if (mInitPaymentHandler != null) {
            mInitPaymentHandler.stopInitPayment();
            mInitPaymentHandler = null;
        }

        if ( mSetActivationHandler != null) {
            mSetActivationHandler.stopSetActivation();
            mSetActivationHandler = null;
        }
        if (mRenewOrderHandler != null) {
            mRenewOrderHandler.stopRenewOrder();
            mRenewOrderHandler = null;
        }

        if (mGetOrderListHandler != null) {
            mGetOrderListHandler.stopGetOrderList();
            mGetOrderListHandler = null;
        }

        if (mLoginAccountHandler != null) {
            mLoginAccountHandler.stopLoginAccount();
            mLoginAccountHandler = null;
        }

        // A failure to unregister is only printed. Teardown continues with the remaining steps.
        try {
            OrderUtil.getInstance(getContext()).unregisterDataSetObserver(mOrderDataSetObserver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Removing the pending timeouts keeps them from restoring soft SIMs or touching dialogs
        // after the view is destroyed.
        mHanlder.removeCallbacks(mPayForActiveWaitingRunnable);
        mHanlder.removeCallbacks(mSoftSIMActionTimeOutRunnable);

        // Only the remaining-usage listener is removed here.
        NetworkStateManager networkStateManager = NetworkStateManager.getInstance(getContext());
        networkStateManager.unregisterListener(mLoadRemainNetworkStateListener);

        super.onDestroyView();
    }

    /**
     * Runs once the view exists. It wires the click listeners, registers the data observer,
     * performs the first load and starts the network listener that refreshes remaining usage.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's order is looked up through the adapter by position. Only its id is
                // passed to OrderDetailActivity, under "arguments_order_id".
                Order order = (Order) mListView.getAdapter().getItem(position);
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.putExtra("arguments_order_id", order.getOrderId());
                getContext().startActivity(intent);
            }
        });

        // The ListView shows mEmptyView whenever the adapter is missing or has no rows, for
        // example when all three order groups are empty.
        mListView.setEmptyView(mEmptyView);

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry does nothing while canLoadData is false, which means the account is
                // invalid and NetworkUtil reports no connectivity.
                if (canLoadData()) {
                    loadData();
                }
            }
        });

        mBtnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiDuBigDataSurvey.onEvent(
                        getContext(), BaiDuBigDataSurvey.PACKAGE_HISTORY);
                Intent intent = new Intent(getActivity(), OrderHistoryActivity.class);
                startActivity(intent);
            }
        });

        OrderUtil.getInstance(getContext()).registerDataSetObserver(mOrderDataSetObserver);

        // showContent(false) puts up the progress spinner before loading. loadData may finish
        // synchronously from the cache and replace it at once.
        if (canLoadData()) {
            showContent(false);
            loadData();
        } else {
            // Without a valid account or connectivity, the retry layout is shown and
            // sendBixByResponse reports failure to any running voice rule.
            showRetry(R.string.device_not_connect_network_or_not_sign_in);
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            BaiDuBigDataSurvey.onEvent(
                    getContext(), BaiDuBigDataSurvey.RETRY1);
        }
        // Starts the shared retry budget used by canHandleRetry at zero for this view.
        mRetryTimes = 0;

        NetworkStateManager networkStateManager = NetworkStateManager.getInstance(getContext());
        mLoadRemainNetworkStateListener = new NetworkStateManager.NetworkStateListener() {
            @Override
            public void stateChanged() {
                // A listener firing after detach would read views that no longer exist, so it
                // returns at once.
                if (isDetached()) {
                    return;
                }

                OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
                if (adapter == null) {
                    return;
                }

                OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
                if (orderSoftSimInfoUtils == null) {
                    return;
                }

                OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                if (orderUtil == null || !orderUtil.networkIsReady()) {
                    return;
                }
                LogUtil.v(TAG, "mLoadRemainNetworkStateListener, load remain now");

                // With a logged-in account, or while an action runs, only remaining usage is
                // reloaded. Otherwise loadData runs so the login happens first. loadRemain cancels
                // any loads still pending before it restarts them.
                if (orderUtil.ifLogInAccount() || !TextUtils.isEmpty(mTargetAction)) {
                    adapter.loadRemain(0);
                } else {
                    loadData();
                }
            }

            @Override
            public void onStopListen() {
            }
        };
        networkStateManager.registerListener(mLoadRemainNetworkStateListener);
        networkStateManager.startListenNetworkState();
    }

    /**
     * Loading may start with either a valid account or connectivity. For example, a device that is
     * offline but has a valid account still loads, because doGetOrder can fall back to the cache
     * or the local database.
     */
    private boolean canLoadData() {
        boolean bValidAccount = OrderUtil.getInstance(getContext()).isAccountValid();
        NetworkUtil networkUtil = new NetworkUtil(getContext());
        boolean bOnline = networkUtil.checkConnectivity();
        return bValidAccount || bOnline;
    }

    /**
     * Login runs only when the network is ready and the account is not logged in. In every other
     * case doGetOrder decides between the cache, the server and the database.
     */
    private void loadData() {
        OrderUtil orderUtil = OrderUtil.getInstance(getActivity());
        if (orderUtil != null && orderUtil.networkIsReady() && !orderUtil.ifLogInAccount()) {
            // Log in to the account first, then fetch the orders.
            if (mLoginAccountHandler != null) {
                mLoginAccountHandler.stopLoginAccount();
            }
            // Any previous login attempt is stopped before a new one starts, so only one listener
            // can go on to doGetOrder. The handler is given the application context.
            mLoginAccountHandler = new LoginAccountHandler(getActivity().getApplicationContext());
            mLoginAccountHandler.startLoginAccount(new LoginAccountHandler.LoginAccountListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG, "mLoginAccountHandler onSuccess");
                    // Clearing the flag lets a later token error start a fresh re-login.
                    mHandlingTokenError = false;
                    doGetOrder();
                }

                @Override
                public void onFailure(Exception e) {
                    LogUtil.d(TAG, "mLoginAccountHandler Exception " + e.getMessage());
                    // On login failure the retry layout is shown; its button runs loadData again.
                    showRetry(R.string.login_account_retry);
                    mHandlingTokenError = false;
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.RETRY2);
                }
            });
        } else {
            doGetOrder();
        }
    }

    private void startSIMStateListen(Context context) {
        // A null context is only logged. Otherwise the listener is built once and kept, so
        // stopSIMStateListen can remove exactly the instance registered here.
        if (context == null) {
            LogUtil.v(TAG, "startSIMStateListen, context = null");
            return;
        }
        if (mSIMStateListener == null) {
            mSIMStateListener = new SIMStateManager.SIMStateListener() {
                @Override
                public void stateChanged(String softSimStatus) {
                    LogUtil.v(TAG, "sim state changed, should notify the adapter to refresh listview");
                    // Rebinding the rows makes each on/off switch re-read the active soft SIM, so
                    // the checked state follows the SIM change.
                    OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onStopListen() {
                }
            };
        }
        SIMStateManager.getInstance(context).registerListener(mSIMStateListener);
    }

    private void stopSIMStateListen(Context context) {
        if (context == null) {
            LogUtil.v(TAG, "stopSIMStateListen, context = null");
            return;
        }
        SIMStateManager.getInstance(context).unregisterListener(mSIMStateListener);
    }

    private void postToastOrDialog(int titleId, int msgId, String extraMsg) {
        // Builds an AlertDialog, never a toast, with a single OK button. When
        // LogUtil.TOAST_EXTRA_MSG is on and extraMsg is non-empty, the code is appended: message
        // "Failed" with extraMsg "5001" becomes "Failed(code:5001)". Nothing is shown without a
        // context.
        if (getContext() == null) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(titleId);
        if (LogUtil.TOAST_EXTRA_MSG && !TextUtils.isEmpty(extraMsg)) {
            alertDialog.setMessage(getString(msgId) + "(code:" + extraMsg + ")");
        } else {
            alertDialog.setMessage(getString(msgId));
        }
        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void postToast(int resId, String extraMsg) {
        // This overload uses Toast.LENGTH_LONG.
        postToast(resId, false, extraMsg);
    }

    private void postToast(int resId, boolean bShort, String extraMsg) {
        if (getActivity() == null) {
            return;
        }
        // The toast's text view gets the app's configured font size and white color, and the toast
        // sits at the bottom with the configured vertical offset. Nothing is shown without an
        // activity.
        int duration = bShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        String msg = getString(resId);
        // Uses the same code suffix as postToastOrDialog. For example, extraMsg "[billing 3)"
        // turns text "X" into "X(code:[billing 3))".
        if (LogUtil.TOAST_EXTRA_MSG && !TextUtils.isEmpty(extraMsg)) {
            msg = msg + "(code:" + extraMsg + ")";
        }
        Toast toast = Toast.makeText(getContext(), msg, duration);
        TextView msgView = (TextView) ((LinearLayout) toast.getView()).findViewById(android.R.id.message);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.toast_font_size));
        msgView.setTextColor(getResources().getColor(R.color.font_white));
        toast.setGravity(Gravity.BOTTOM, 0, getResources().getInteger(R.integer.toast_ver_offset));
        toast.show();
    }

    private boolean validateToken(String errCode) {
        // Only the exact text "1004" matches. It clears the stored access token and auth URL and
        // returns true. Any other code, including "1100", returns false and leaves both untouched.
        boolean bRet = false;
        if (ERR_INVALID_TOKEN.equals(errCode)) {
            LogUtil.e(TAG, "server reply 1004 error, token is invalid");
            ParameterGen.getParameterGen(getContext()).setAccessToken(null);
            ParameterGen.getParameterGen(getContext()).setAuthUrl(null);
            bRet = true;
        }
        return bRet;
    }

    private void handleInvalidTokenError() {
        if (getActivity() == null) {
            return;
        }
        // doLogInAccount updates views, so it is posted to the UI thread. With no activity the
        // request is dropped.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doLogInAccount();
            }
        });
    }

    // Returns true if the error was handled here.
    private boolean handleNetworkError(String errorCode, String orderId) {
        // An empty code, an empty order id, or a code that is not a number returns false, so the
        // caller handles the error itself.
        if (TextUtils.isEmpty(errorCode) || TextUtils.isEmpty(orderId)) {
            LogUtil.v(TAG, "handleNetworkError, empty error code, we can't handle this error! just return!");
            return false;
        }
        LogUtil.v(TAG, "handleNetworkError, errorCode = " + errorCode);
        int errCode;
        try {
            errCode = Integer.parseInt(errorCode);
        } catch (Exception e) {
            LogUtil.v(TAG, "handleNetworkError, bad errorCode = " + errorCode);
            return false;
        }
        // Worked cases. "1100" with no action and no re-login running clears the token, starts
        // re-login and returns true; the same code during an action falls through to false. "5001"
        // during "action_renew" defers a refresh and returns true; with no action it invalidates
        // the data at once.
        switch (errCode) {
            case 1004:
            case 1100:
            case 1101:
                // During an action, or while a re-login already runs, token errors fall through to
                // false. mHandlingTokenError keeps a second error from starting another login.
                if (TextUtils.isEmpty(mTargetAction) && !mHandlingTokenError) {
                    LogUtil.v(TAG, "handleNetworkError, it's token error, now to handle it!");
                    mHandlingTokenError = true;
                    ParameterGen.getParameterGen(getContext()).setAccessToken(null);
                    ParameterGen.getParameterGen(getContext()).setAuthUrl(null);
                    handleInvalidTokenError();
                    return true;
                }
                break;
            case 1005:
                // Time errors post a ShowTimeAnomalyEvent and show a toast but still return false,
                // so the caller also runs its normal failure handling.
                EventBus.getDefault().post(new ShowTimeAnomalyEvent(0));
                Toast.makeText(getActivity(), getString(R.string.invalid_time_to_request), Toast.LENGTH_LONG).show();
                break;
            case 5001:
            case 7100:
                if (!TextUtils.isEmpty(mTargetAction)) {
                    LogUtil.v(TAG, "handleNetworkError, now is in action of " + mTargetAction
                            + ", need refresh order list later");
                    mNeedRefreshOrderList = true;
                    return true;
                }
                // Returns true after asking OrderUtil to invalidate its data. Without an OrderUtil
                // instance the code falls through to false.
                OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                if (orderUtil != null) {
                    LogUtil.v(TAG, "handleNetworkError, no action now, refresh order list now");
                    orderUtil.notifyDataSetInvalidated();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isTokenClassifiedError(String errorCode) {
        // Tests the same three codes as the token branch of handleNetworkError, but has no side
        // effects. A null or non-numeric code makes parseInt throw; the exception is logged and
        // the result is false.
        boolean isTokenError = false;
        LogUtil.v(TAG, "isTokenClassifiedError, errorCode = " + errorCode);
        try {
            int errCode = Integer.parseInt(errorCode);
            LogUtil.v(TAG, "isTokenClassifiedError, errCode = " + errCode);
            switch (errCode) {
                case 1004:
                case 1100:
                case 1101:
                    isTokenError = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.v(TAG, "isTokenClassifiedError, bad errorCode = " + errorCode);
        }
        return isTokenError;
    }

    private void notifyOrderListDataChanged() {
        // A pending full refresh takes priority: the flag is cleared first and the data is
        // invalidated. Otherwise only the current rows are rebound, which updates switches and
        // texts without fetching again.
        if (mNeedRefreshOrderList) {
            mNeedRefreshOrderList = false;
            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            if (orderUtil != null) {
                LogUtil.v(TAG, "notifyOrderListDataChanged, refresh order list now");
                orderUtil.notifyDataSetInvalidated();
                BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.REFRESH_NOW);
            }
        } else if (mListView != null && mListView.getAdapter() != null) {
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            adapter.notifyDataSetChanged();
        } else {
            LogUtil.v(TAG, "notifyOrderListDataChanged, listview or its adapter is null.");
        }
    }

    private void doLogInAccount() {
        LogUtil.v(TAG, "doLogInAccount");
        final OrderUtil orderUtil = OrderUtil.getInstance(getContext());
        // Login needs an SPP id. Without one, this asks SppPushHelper to register only when the
        // push service exists and no SppId is stored, then shows retry so the user can try again
        // later.
        if (!orderUtil.ifSppIdExist()) {
            // Without an SPP id the account can't be logged in; try to register for one.
            SppPushHelper sppPushHelper = orderUtil.getSppPushHelper();
            if (sppPushHelper != null && sppPushHelper.mPushService != null && TextUtils.isEmpty(getSppId())) {
                sppPushHelper.mPushService.onResume();
                sppPushHelper.registerSpp();
                LogUtil.d("[SPP]doLogInAccount : get sppID");
            } else {
                LogUtil.d("[SPP]doLogInAccount : sppID is " + getSppId());
            }
            showRetry(R.string.login_account_retry);
        } else {
            // One-shot observer: it unregisters itself on the first change. It is registered
            // before doLoginAccount, so even an immediate notification is seen. A logged-in
            // account leads to doSignIn; otherwise retry is shown while the fragment is attached.
            orderUtil.registerAccountStateObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    orderUtil.unregisterAccountStateObserver(this);
                    if (orderUtil.ifLogInAccount()) {
                        doSignIn();
                    } else if (getActivity() != null) {
                        showRetry(R.string.login_account_retry);
                    } else {
                        mHandlingTokenError = false;
                    }
                }
            });
            orderUtil.doLoginAccount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
		
        // Restarts remaining-usage queries each time the fragment becomes visible. onStop cancels
        // them, so no queries run while the fragment is stopped.
        final OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter != null) {
            adapter.loadRemain(0);
        }
    }

    @Override
    public void onStop() {
    	super.onStop();
    	
        final OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter != null) {
            adapter.cancelLoadRemain();
        }
    }
	
    @Override
	public void onPause() {
		super.onPause();
	}

	private void acquireWakeLock(long timeinms) {
        // Does nothing while this field already holds a lock. The timed acquire releases the lock
        // by itself after timeinms; for example 60000 gives the logged "60 secs". The lock is made
        // non-reference-counted, so a single release frees it.
        if (mWakeLock == null) {
        	LogUtil.d(TAG, "acquireWakeLock, expired after : " + timeinms / 1000 + " secs");
	        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
	        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
	        		PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
	        mWakeLock.acquire(timeinms);
	        mWakeLock.setReferenceCounted(false);
        }
    }

    private void releaseWakeLock() {
        // isHeld is checked first because the timed acquire may already have expired. The field is
        // nulled in either case.
        if (mWakeLock != null) {
    		LogUtil.d(TAG, "releaseWakeLock");
            if (mWakeLock.isHeld()) {
            	mWakeLock.release();
            }
            mWakeLock = null;
        }
    }
	
    /**
     * doSignIn
     */
    private void doSignIn() {
    	LogUtil.v(TAG, "doSignIn");

    	// Registers a one-shot sign-in observer before calling orderUtil.doSignIn. The observer
    	// clears the token flag, then fetches orders on success or shows retry if the fragment is
    	// still attached.
    	final OrderUtil orderUtil = OrderUtil.getInstance(getContext());
		orderUtil.registerSignInStateObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				orderUtil.unregisterSignInStateObserver(this);

				mHandlingTokenError = false;
				
				if (orderUtil.ifSignedIn()) {
					doGetOrder();
				} else {
					if (getActivity() != null) {
				    	showRetry(R.string.device_not_connect_network_or_not_sign_in);
					}
				}
			}
		});
		
		orderUtil.doSignIn();
    }
	
	private void doGetOrder() {
    	// Without a context there is nothing to load into, so the call is ignored.
    	if (getContext() == null) {
    		LogUtil.v(TAG, "doGetOrder, bad move, context = null");
    		return;
    	}

    	// A non-null cached list is shown at once. The server and the database are consulted only
    	// when the cache returns null, so an empty cached list still counts as present.
    	final List<Order> orders = OrderUtil.getInstance(getContext()).getAllOrders();
        if (orders != null) {
            setOrders(orders);
            showContent(true);
    		sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
        } else {
        	showContent(false);

	        // Goto Network...
	        OrderUtil orderUtil = OrderUtil.getInstance(getContext());
	        // The server is tried when the network is ready. Otherwise the database copy is used,
	        // and retry is shown if the database holds nothing.
	        if (orderUtil != null && orderUtil.networkIsReady()) {
	        	doGetOrderByNetwork();
	        } else {
	        	if (doGetOrderByDatabase()) {
	        		sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
	        	} else {
	        		showRetry(R.string.device_not_connect_network_or_not_sign_in);
	        		sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
	        	}
	        }

			// Notify once an ordered package is within one day of its end time
			final List<Order> allOrders = OrderUtil.getInstance(getContext()).getAllOrders();
			// Runs only after a cache miss, and reads the cache again, which the database path may
			// have just filled. The first order with status "ORD" whose end is less than a day
			// away triggers notifyExpired and ends the scan.
			if (allOrders != null)
			{
				for (int i = 0; i < allOrders.size(); i++) {
					final Order order = allOrders.get(i);
					if (order.getStatus() == "ORD") {
						// The end time is cut at fixed offsets: a four-digit year at 0, then two
						// digits each at 5, 8, 11, 14 and 17, with one separator between. A string
						// shorter than 19 characters throws here.
						final String activeExpiredTime = order.getEndTime();
						String activeExpiredYear	= activeExpiredTime.substring(0, 4);
						String activeExpiredMonth	= activeExpiredTime.substring(5, 7);
						String activeExpiredDay		= activeExpiredTime.substring(8, 10);
						String activeExpiredHour	= activeExpiredTime.substring(11, 13);
						String activeExpiredMinute	= activeExpiredTime.substring(14, 16);
						String activeExpiredSecond	= activeExpiredTime.substring(17, 19);

						Calendar calendar = new GregorianCalendar(
								Integer.valueOf(activeExpiredYear),
								Integer.valueOf(activeExpiredMonth),
								Integer.valueOf(activeExpiredDay),
								Integer.valueOf(activeExpiredHour),
								Integer.valueOf(activeExpiredMinute),
								Integer.valueOf(activeExpiredSecond));
						// Stepping DAY_OF_MONTH back by one lets the lenient calendar roll into
						// the previous month when the day is 1. The result is the moment one day
						// before the end.
						calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

						// If that moment has already passed, the order ends within a day. One
						// notification is posted and the scan stops.
						if (calendar.before(Calendar.getInstance())) {
							notifyExpired();
							return;
						}
					}
				}
			}
				
        }
    }
	
    private void notifyExpired() {
		try {
			LogUtil.d(TAG, "notifyExpired");
			NotificationManager notificationManager = (NotificationManager) getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification.Builder notifyBuilder = new Notification.Builder(getContext())
					.setContentTitle(getContext().getString(R.string.app_name))
					.setContentText(getContext().getString(R.string.inactive_package_expire))
					.setStyle(new Notification.BigTextStyle()
							.bigText(getContext().getString(R.string.inactive_package_expire)))
					.setSmallIcon(R.drawable.roaming_notify);

			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(getContext(), MainActivity.class);

			PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			notifyBuilder.setContentIntent(resultPendingIntent);

			notifyBuilder.setAutoCancel(true);
			// Fixed id 1000, so a repeated call replaces the earlier notification. Auto-cancel
			// removes it when tapped, and any failure, such as a null context, is only logged.
			notificationManager.notify(1000, notifyBuilder.build());
		} catch (Exception e) {
			Log.e(TAG, "failed to sendNotification, " + e.getMessage());
		}
    }
	
    private boolean doGetOrderByDatabase() {
    	LogUtil.d(TAG, "doGetOrderByDatabase start");
    	boolean retValue = false;
    	OrderUtil orderUtil = OrderUtil.getInstance(getContext());
		// The database copy is used only for a valid account. Otherwise retry asks for login and
		// the method returns false.
		if (!orderUtil.isAccountValid()) {
			LogUtil.v(TAG, "doGetOrderByDatabase not login account");
			showRetry(R.string.login_account_retry);
			return retValue;
		}
        final DbManager db = XutilDBEnv.getDb();
        try {
            // Orders and products are stored in separate tables. Each order's product row is
            // looked up by its product id, put through the three String2 calls and attached. An
            // order without a product row keeps whatever product it already had.
            List<Order> listO = db.selector(Order.class).findAll();
            if (listO != null && listO.size() != 0) {
            	for (int i = 0; i < listO.size(); i++) {
            		Order order = listO.get(i);
	                OrderProduct orderProduct = db.findByColumn(OrderProduct.class, "id", order.getProductId());
	                if (orderProduct != null) {
	                	orderProduct.String2CountryList();
	                	orderProduct.String2DescriptionLang();
	                	orderProduct.String2NameLang();
	                	order.setProduct(orderProduct);
	                }
            	}

            	// The joined list becomes OrderUtil's current orders. removeInvalidUsimResource is
            	// then run against it with the application's soft SIM adapter.
            	OrderUtil.getInstance(getContext()).setAllOrders(listO);
		        OrderSoftSimInfoUtils.getInstance(getContext()).
		        		removeInvalidUsimResource(((MainApplication)getActivity().getApplication()).getSoftsimAdapter(), listO);

            	this.showContent(true);
            	retValue = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // True only when at least one order row was found and shown. An empty table or a
        // DbException gives false, and the caller shows retry.
        return retValue;
    }

    private void doGetOrderByNetwork() {
    	// A fetch already in flight is stopped, so only the newest response updates the list.
    	if (mGetOrderListHandler != null) {
    		mGetOrderListHandler.stopGetOrderList();
    		mGetOrderListHandler = null;
    	}

    	mGetOrderListHandler = new GetOrderListHandler(getContext());
    	mGetOrderListHandler.startGetOrderList(new GetOrderListHandler.GetOrderListListener() {
			@Override
			public void onSuccess(getOrderList response) {
	            LogUtil.d(TAG, "getOrderList onResponse" + response.toString());
	            // Prices pass through ProductUtil.removeTrailingZero before the list is saved to
	            // the database and set as OrderUtil's orders, so both copies hold the same text.
	            List<Order> orderss = response.getOrderList();
				for (Order order : orderss) {
					OrderProduct orderProduct = order.getProduct();
					if (orderProduct != null) {
						orderProduct.setPrice(ProductUtil.removeTrailingZero(orderProduct.getPrice()));
					}
				}
	            OrderUtil.getInstance(getContext()).saveToDB(orderss);
	            OrderUtil.getInstance(getContext()).setAllOrders(orderss);
	            OrderSoftSimInfoUtils.getInstance(getContext()).
		        		removeInvalidUsimResource(((MainApplication)getActivity().getApplication()).getSoftsimAdapter(), orderss);
	            showContent(true);
	            
            	// A network switch left pending by a successful activation runs once here, after
            	// the new order list is in place.
            	if (mNeedSwitchNetwork) {
            		mNeedSwitchNetwork = false;
            		switchDefaultNetwork(mTargetSimSlot);
                }

	    		sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
			}
			
			@Override
			public void onFailure(Exception error) {
	            // Token errors are not passed to handleNetworkError here, so this failure does not
	            // start a re-login. Every failure shows retry. The literal "testOrderId" only
	            // satisfies handleNetworkError's non-empty order id check.
	            LogUtil.e(TAG, "getOrderList Network Error = " + error.getMessage());
	    		// show Retry
	            if (!GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
	            	handleNetworkError(error.getMessage(), "testOrderId");
	            }
	            showRetry(R.string.failed_to_get_order_list_from_server_retry);
	    		sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
			}
    	});
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    private NetworkRequestManager getNetworkRequestManager() {
        NetworkRequestManager networkRequetManager = NetworkRequestManager.getNetworkManager(getContext());
        return networkRequetManager;
    }

    private XXXRequestGenerator getXXXRequestGenerator() {
    	ParameterGen param = ParameterGen.getParameterGen(getContext());
    	XXXRequestGenerator requestor = XXXRequestGenerator.getRequestGenerator(param);
        return requestor;
    }
	
    private void showContent(boolean bShow) {
		// Ignored after detach, when the bound views may be gone. false means loading and true
		// means loaded.
		if (getActivity() == null) {
			return;
		}
            	
		if (!bShow) {
			mProgressContainer.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
			mContentContainer.setVisibility(View.GONE);
			mRetryLayout.setVisibility(View.GONE);
		} else {
			mProgressContainer.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			mContentContainer.setVisibility(View.VISIBLE);
			mRetryLayout.setVisibility(View.GONE);
		}
    }

    private boolean isListViewShowing() {
		// True while the content container is VISIBLE. INVISIBLE and GONE both count as hidden.
		int vi = mContentContainer.getVisibility();
		if (vi == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

    private void showRetry(int retryMsgId) {
		// Ignored without an activity. Otherwise progress and content are hidden and the message
		// from retryMsgId is shown.
		if (getActivity() == null) {
			return;
		}

		mProgressContainer.setVisibility(View.GONE);
		mScrollView.setVisibility(View.GONE);
		mContentContainer.setVisibility(View.GONE);
		mRetryLayout.setVisibility(View.VISIBLE);
		mRetryMsgView.setText(getString(retryMsgId));


		// The disable tip is only shown while a virtual SIM slot is active
		if (VirtualImsiUtils.getCurrentVirtualSlot(getActivity()) == -1) {
			// -1 means no virtual slot is active, so the tip is hidden.
			mRetryDisableTipMsgView.setVisibility(View.GONE);
		} else {
			mRetryDisableTipMsgView.setText(getActivity().getString(R.string.retry_disable_softsim_tip, getActivity().getString(R.string.app_name), getActivity().getString(R.string.app_name)));
			mRetryDisableTipMsgView.setVisibility(View.VISIBLE);
		}
	}

	private void setOrders(List<Order> orders) {
		LogUtil.v(TAG, "setOrders start");
		// The old adapter's remaining-usage requests are cancelled before it is replaced, because
		// their callbacks write into that adapter's arrays by position.
		final OrderListAdapter oldAdapter = (OrderListAdapter) this.mListView.getAdapter();
		if (oldAdapter != null) {
			oldAdapter.cancelLoadRemain();
		}
    	OrderUtil orderUtil = OrderUtil.getInstance(getContext());
    	if (orderUtil != null) {
    		// Reserved-order notifications are cancelled on every list build.
    		orderUtil.cancelNotiForReservedOrders();
    	}

        // The new adapter's constructor already starts remaining-usage loads and IMSI fetches.
        final OrderListAdapter orderListAdapter = new OrderListAdapter(orders);
		mListView.setAdapter(orderListAdapter);

		final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
		if (orderSoftSimInfoUtils == null) {
			return;
		}

		MainApplication app = (MainApplication) XutilDBEnv.app;
		// From here on, the list is checked against the soft SIM that is active right now. Each
		// early return means there is no soft SIM to switch off.
		final OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(app.getSoftsimAdapter());
		if (curActInfo == null) {
			return;
		}
		
		final String actOrderId = curActInfo.mOrderId;
		if (TextUtils.isEmpty(actOrderId)) {
			return;
		}

		boolean found = false;
		int count = orderListAdapter.getCount();
		// The scan stops at the first matching id, and that order counts only if its status is
		// "ACT" in any letter case. Example: the active soft SIM belongs to an order now listed as
		// reserved, so found stays false and the user is told the service will be disabled.
		for (int i = 0; i < count; i++) {
			Order order = orderListAdapter.getItem(i);
			if (order.getOrderId().equals(actOrderId)) {
				if ("ACT".equalsIgnoreCase(order.getStatus())) {
					found = true;
				}
				break;
			}
		}

		if (found) {
			LogUtil.v(TAG, "setOrders, found valid order, no need disable cur softsim");
			return;
		}

		LogUtil.e(TAG, "setOrders, not found valid order, should disable cur softsim, " + 
										"the order is not paid or overdued now");
		// The progress dialog stays up under the reminder until the disable step reports back.
		showInProgressDialog(R.string.in_progress);

		final String orderId = curActInfo.mOrderId;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.disable_service_reminder_dialog_title, getActivity().getString(R.string.app_name)));
		builder.setMessage(getActivity().getString(R.string.disable_service_reminder_dialog_content, getActivity().getString(R.string.app_name)));
		builder.setPositiveButton(getActivity().getString(R.string.dialog_text_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both outcomes dismiss the progress dialog and remove the stored soft SIM info
				// for that order id.
				doDisableSoftSIMAction(curActInfo.mOrderId, curActInfo.mImsi, curActInfo.mSimSlot, new ActionListener() {
					@Override
					public void onActionDone() {
						dismissInProgressDialog();

						final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
						if (orderSoftSimInfoUtils != null) {
							OrderSoftSimInfoUtils.OrderSoftSimInfo tmpInfo = 
									orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(orderId);
							if (tmpInfo != null) {
								orderSoftSimInfoUtils.removeOrderSoftSimInfo(tmpInfo);
								LogUtil.v(TAG, "handleNetworkError, remove not found" +
										" order, " + tmpInfo);
							}
						}
					}
					
					@Override
					public void onActionFailed(Exception error) {
						dismissInProgressDialog();

						final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
						if (orderSoftSimInfoUtils != null) {
							OrderSoftSimInfoUtils.OrderSoftSimInfo tmpInfo = 
									orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(orderId);
							if (tmpInfo != null) {
								orderSoftSimInfoUtils.removeOrderSoftSimInfo(tmpInfo);
								LogUtil.v(TAG, "handleNetworkError, remove not found" +
										" order, " + tmpInfo);
							}
						}
					}
				});
				dialog.dismiss();
			}
		});
		// The dialog is not cancelable, so it closes only through OK, which starts the disable.
		builder.setCancelable(false);
		builder.create().show();
	}

	private void showInProgressDialog() {
		if (getActivity() == null) {
			return;
		}
        // Built once as an indeterminate, non-cancelable dialog. Later calls reset the message to
        // the default text and show the dialog again if it is hidden.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.in_progress), true, false);
        } else {
            mProgressDialog.setMessage(getString(R.string.in_progress));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
	}
    
	private boolean isDoingAction() {
		// A showing progress dialog stands for a running action.
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

    private void showInProgressDialog(int resId) {
		if (getActivity() == null) {
			return;
		}
		
        // The shared dialog is shown with the default text first, then given the requested
        // message. A failure to set the message is ignored.
        showInProgressDialog();
        try {
        	mProgressDialog.setMessage(getString(resId));
        } catch (Exception e) {
        }
	}
    
	private void showRestoreProgressDialog(int resId) {
		if (getActivity() == null) {
			return;
		}
		
        showInProgressDialog();
        try {
        	// Shows the shared dialog with the restore text R.string.operation_failed_now_restore.
        	mProgressDialog.setMessage(getString(R.string.operation_failed_now_restore));
        } catch (Exception e) {
        }
	}

	private void dismissInProgressDialog() {
		if (getActivity() == null) {
			return;
		}
		
        // Does nothing when the dialog was never built or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
        }
	}

    private void doNextActionForBillingPaidOver(int resultCode) {
        // Nothing happens without an adapter, because the follow-up actions run through it.
        OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter != null) {
            showInProgressDialog(R.string.billing_waiting_warning);

            LogUtil.v(TAG, "doNextActionForBillingPaidOver, resultCode = " + resultCode);
            // Result code 1 takes the success path and every other code takes a failure path. Code
            // 3 is also logged as a failed payment, and code 2 is handled without a failure toast.
            switch (resultCode) {
                case 1:
                    OrderUtil orderUtil = OrderUtil.getInstance(this.getContext());
                    // After success, the target action runs at once if the network is ready.
                    // Otherwise a network listener waits for connectivity, with a 180000 ms
                    // timeout that restores the original soft SIM.
                    sendBigDataPayment(orderUtil, mTargetOrderId, true);
                    if (orderUtil.networkIsReady()) {
                        LogUtil.v(TAG, "doNextActionForBillingPaidOver, network is ready to do next action");
                        doTargetAction();
                    } else {
                        LogUtil.v(TAG, "doNextActionForBillingPaidOver network is not ready");
                        showInProgressDialog(R.string.registering_network);
                        NetworkStateManager networkStateManager = NetworkStateManager.getInstance(this.getContext());
                        NetworkStateManager.NetworkStateListener networkStateListener
                                = getNetworkStateListener(getContext(), mTargetSimSlot, mTargetAction);
                        networkStateManager.registerListener(networkStateListener);
                        networkStateManager.startListenNetworkState();
                        mHanlder.postDelayed(getPayForActiveWaitingRunnable(getContext(), null, networkStateListener)
                                , 180000L);
                    }
                    break;
                default:
                    if (resultCode == 3) {
                        orderUtil = OrderUtil.getInstance(this.getContext());
                        sendBigDataPayment(orderUtil, mTargetOrderId, false);
                    }

                    if (mTargetAction != null) {
                        // A failed renew needs no soft SIM rollback. The action is cleared and,
                        // unless the code is 2, a toast passes "[billing <code>)" as the extra
                        // code, for example "[billing 4)".
                        if (mTargetAction.equals("action_renew")) {
                            mTargetAction = null;
                            dismissInProgressDialog();
                            if (resultCode != 2){
                                postToast(R.string.renew_order_failed, "[billing " + resultCode + ")");
                            }
                        } else if (mTargetAction.equals("action_set_activation")) {
                            // need restore original softSIM for payment failed/cancel
                            if (resultCode != 2) {
                                showRestoreProgressDialog(R.string.do_pay_for_active);
                            }
                            // Both restore outcomes run the same steps: dismiss the dialog, toast
                            // unless the code is 2, stop the guard service and refresh the list.
                            restoreOriginalSoftSim(new ActionListener() {
                                @Override
                                public void onActionDone() {
                                    LogUtil.v(TAG, "doNextActionForBillingPaidOver, restoreOriginalSoftSim onActionDone");

                                    dismissInProgressDialog();
                                    if (resultCode != 2) {
                                        postToast(R.string.pay_order_failed, "[billing " + resultCode + ")");
                                    }
                                    stopGuardEnabledSoftSIM(getContext());
                                    notifyOrderListDataChanged();
                                }

                                @Override
                                public void onActionFailed(Exception e) {
                                    LogUtil.v(TAG, "doNextActionForBillingPaidOver, restoreOriginalSoftSim onActionFailed, error = " + e);

                                    dismissInProgressDialog();
                                    if (resultCode != 2) {
                                        postToast(R.string.pay_order_failed, "[billing " + resultCode + ")");
                                    }
                                    stopGuardEnabledSoftSIM(getContext());
                                    notifyOrderListDataChanged();
                                }
                            });
                        }
                    }
                    break;
            }
        }
    }

    private void doTargetAction() {
        // Only the two actions that can follow a payment are dispatched: renew sends the renew
        // request, and set_activation starts activation. Any other action does nothing here.
        OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter != null) {

            LogUtil.v(TAG, "doTargetAction, action = " + mTargetAction);
            if (mTargetAction != null) {
                if (mTargetAction.equals("action_renew")) {
                    adapter.renewOrder(mTargetOrderId, mTargetOrderProductQuantity);
                } else if (mTargetAction.equals("action_set_activation")) {
                    adapter.setOrderActivation(mTargetOrderId, mTargetOrderProductQuantity);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(FragmentActionSPPRefreshMyOrder event) {
        LogUtil.v(TAG, "onEvent FragmentActionSPPRefreshMyOrder, orderId = " + event.getOrderId());

        // When no action runs, the flag is cleared so notifyOrderListDataChanged only rebinds
        // rows. During an action the refresh is deferred, and it becomes a full invalidation when
        // the action's completion calls notifyOrderListDataChanged.
        if (TextUtils.isEmpty(mTargetAction)) {
            mNeedRefreshOrderList = false;
            notifyOrderListDataChanged();
        } else {
            mNeedRefreshOrderList = true;
        }
    }

    @Subscribe
    public void onEvent(FragmentMyOrderSetActivation event) {
        LogUtil.v(TAG, "onEvent FragmentMyOrderSetActivation ");

        // Billing results arrive as this event and continue the action that was waiting on
        // payment.
        doNextActionForBillingPaidOver(event.getResultCode());
    }

    @Subscribe
    public void onEvent(PayForActiveSimSlotSelect event) {
        LogUtil.v(TAG, "onEvent PayForActiveSimSlotSelect");

        OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter == null) {
            LogUtil.v(TAG, "onEvent PayForActiveSimSlotSelect, adapter = null!");
            return;
        }

        // All three target fields must be set, as the activate button does before selectSimSlot
        // posts this event.
        if (TextUtils.isEmpty(mTargetOrderId) || TextUtils.isEmpty(mTargetOrderProductQuantity) || TextUtils.isEmpty(mTargetAction)) {
            LogUtil.v(TAG, "onEvent PayForActiveSimSlotSelect, empty target info!");
            return;
        }

        // The chosen slot is kept even when the order has no stored soft SIM info.
        mTargetSimSlot = event.getSimSlot();

        OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
        OrderSoftSimInfoUtils.OrderSoftSimInfo orderSoftSimInfo = orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(mTargetOrderId);
        if (orderSoftSimInfo != null) {
            // The stored info is updated with the one-based slot before activation, because
            // setOrderActivation and doEnableSoftSIMAction read the slot from it.
            orderSoftSimInfo.mSimSlot = event.getSimSlot();
            orderSoftSimInfoUtils.saveOrderSoftSimInfo(orderSoftSimInfo);

            adapter.setOrderActivation(mTargetOrderId, mTargetOrderProductQuantity);
        } else {
            LogUtil.e(TAG, "onEvent PayForActiveSimSlotSelect, no mTargetOrderId!");
        }
    }

    @Subscribe
    public void onEvent(FragmentMyOrderHandlePayForActivate event) {
        // Only logs; this event has no other effect here.
        LogUtil.v(TAG, "onEvent FragmentMyOrderHandlePayForActivate jdoe do nothing!!!!!!!!");
    }

    @Subscribe
    public void onEvent(SelectActivatedOrderByBixByEvent event) {
        // These selection commands need no change to the list, so any delivered event is reported
        // as success.
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
        }
    }

    @Subscribe
    public void onEvent(SelectInactivatedOrderByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
        }
    }

    @Subscribe
    public void onEvent(SelectReservedOrderByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
        }
    }

    @Subscribe
    public void onEvent(CancelOrderByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            LogUtil.v(TAG, "onEvent CancelOrderByBixByEvent index:" + event.getOrderIndex());
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            LogUtil.v(TAG, "getReservedOrdersCount:" + (adapter == null ? null : adapter.getReservedOrdersCount()));
            // Voice indexes are one-based within the reserved group. The command fails when there
            // are no reserved orders or when the index is larger than their count.
            if (adapter != null && adapter.getReservedOrdersCount() != 0
                    && event.getOrderIndex() <= adapter.getReservedOrdersCount()) {
                // Reserved rows follow the activated and ready rows. For example, 2 activated, 1
                // ready and index 2 give position 2 + 1 + 2 - 1 = 4.
                int position = adapter.getActivatedOrdersCount() + adapter.getReadyToActivOrdersCount() + event.getOrderIndex() - 1;
                LogUtil.v(TAG, "click listview position:" + position);
                mListView.smoothScrollToPosition(position);
                // getChildAt counts only rows on screen, so the offset from the first visible
                // position is used. smoothScrollToPosition starts an animation without waiting, so
                // a row still off screen gives null and a failure response.
                View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                if (view != null) {
                    // getView rebinds the existing row view for this position, so its click
                    // listener targets this order. The cancel button is then clicked as if the
                    // user had pressed it.
                    View orderView = adapter.getView(position, view, mListView);
                    View tmp = orderView.findViewById(R.id.cancel);
                    tmp.callOnClick();
                } else {
                    LogUtil.e(TAG, "view is null!");
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                }
            } else {
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            }
        }
    }

    @Subscribe
    public void onEvent(BuyOrderByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            LogUtil.v(TAG, "onEvent BuyOrderByBixByEvent index:" + event.getOrderIndex());
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            LogUtil.v(TAG, "getReservedOrdersCount:" + (adapter == null ? null : adapter.getReservedOrdersCount()));
            if (adapter != null && adapter.getReservedOrdersCount() != 0
                    && event.getOrderIndex() <= adapter.getReservedOrdersCount()) {
                int position = adapter.getActivatedOrdersCount() + adapter.getReadyToActivOrdersCount() + event.getOrderIndex() - 1;
                LogUtil.v(TAG, "click listview position:" + position);
                mListView.smoothScrollToPosition(position);
                View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                if (view != null) {
                    View orderView = adapter.getView(position, view, mListView);
                    // Same lookup as the cancel command, but clicks the pay button.
                    View tmp = orderView.findViewById(R.id.pay);
                    tmp.callOnClick();
                } else {
                    LogUtil.e(TAG, "view is null!");
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                }
            } else {
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            }
        }
    }

    @Subscribe
    public void onEvent(TurnOnOrderByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            LogUtil.v(TAG, "onEvent TurnOnOrderByBixByEvent index:" + event.getOrderIndex());
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            LogUtil.v(TAG, "getActivatedOrdersCount:" + (adapter == null ? null : adapter.getActivatedOrdersCount()));
            if (adapter != null && adapter.getActivatedOrdersCount() != 0
                    && event.getOrderIndex() <= adapter.getActivatedOrdersCount()) {
                // Activated rows start at position 0, so index 1 is position 0.
                int position = event.getOrderIndex() - 1;
                LogUtil.v(TAG, "click listview position:" + position);
                mListView.smoothScrollToPosition(position);
                View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                if (view != null) {
                    View orderView = adapter.getView(position, view, mListView);
                    Switch tmp = (Switch) orderView.findViewById(R.id.on_off);
                    // Marking the switch pressed makes the checked-change listener treat this as a
                    // user action. Without it, the listener ignores changes made from code.
                    tmp.setPressed(true);
                    tmp.setChecked(true);
                } else {
                    LogUtil.e(TAG, "view is null!");
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                }
            } else {
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            }
        }
    }

    @Subscribe
    public void onEvent(ActiveOrderByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            LogUtil.v(TAG, "onEvent ActiveOrderByBixByEvent index:" + event.getOrderIndex());
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            LogUtil.v(TAG, "getActivatedOrdersCount:" + (adapter == null ? null : adapter.getActivatedOrdersCount()));
            // This command is checked against the ready-to-activate count, not the activated count
            // that is logged above; those rows follow the activated ones.
            if (adapter != null && adapter.getReadyToActivOrdersCount() != 0
                    && event.getOrderIndex() <= adapter.getReadyToActivOrdersCount()) {
                // Ready rows come right after the activated ones. For example, 3 activated and
                // index 1 give position 3.
                int position = adapter.getActivatedOrdersCount() + event.getOrderIndex() - 1;
                LogUtil.v(TAG, "click listview position:" + position);
                mListView.smoothScrollToPosition(position);
                View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                if (view != null) {
                    View orderView = adapter.getView(position, view, mListView);
                    Button tmp = (Button) orderView.findViewById(R.id.activate);
                    tmp.callOnClick();
                } else {
                    LogUtil.e(TAG, "view is null!");
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                }
            } else {
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            }
        }
    }

    @Subscribe
    public void onEvent(RenewOrderByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            LogUtil.v(TAG, "onEvent RenewOrderByBixByEvent index:" + event.getOrderIndex());
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            LogUtil.v(TAG, "getActivatedOrdersCount:" + (adapter == null ? null : adapter.getActivatedOrdersCount()));
            if (adapter != null && adapter.getActivatedOrdersCount() != 0
                    && event.getOrderIndex() <= adapter.getActivatedOrdersCount()) {
                int position = event.getOrderIndex() - 1;
                LogUtil.v(TAG, "click listview position:" + position);
                mListView.smoothScrollToPosition(position);
                View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                if (view != null) {
                    View orderView = adapter.getView(position, view, mListView);
                    Button tmp = (Button) orderView.findViewById(R.id.renew);
                    tmp.callOnClick();
                    // Success is reported as soon as the renew dialog opens. The later quantity
                    // and confirm commands act on that dialog.
                    sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
                } else {
                    LogUtil.e(TAG, "view is null!");
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                }
            } else {
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            }
        }
    }

    /**
     * Applies the requested days to the open renew dialog. At least one activated order is required.
     */
    @Subscribe
    public void onEvent(RenewOrderQuantityByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            LogUtil.v(TAG, "onEvent RenewOrderQuantityByBixByEvent");
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            // mAlertView being attached to a window means the renew dialog is on screen. Otherwise
            // there is nothing to adjust.
            if (adapter != null && adapter.getActivatedOrdersCount() != 0
                    && adapter.mAlertView != null && adapter.mAlertView.isAttachedToWindow()) {
                adapter.setDays(event.getDays());
                sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
            } else {
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            }
        }
    }

    /**
     * Confirms the open renew dialog. At least one activated order is required.
     */
    @Subscribe
    public void onEvent(RenewOrderActionByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            LogUtil.v(TAG, "onEvent RenewOrderActionByBixByEvent");
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            if (adapter != null && adapter.getActivatedOrdersCount() != 0
                    && adapter.mAlertView != null && adapter.mAlertView.isAttachedToWindow()) {
                adapter.renewAction();
                sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
            } else {
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            }
        }
    }

    private NetworkStateManager.NetworkStateListener getNetworkStateListener(final Context context, final int simslot, final String action) {
        // Without a context no listener is built and null is returned.
        if (context == null) {
            return null;
        } else {
            final NetworkStateManager networkStateManager = NetworkStateManager.getInstance(context);

            // The previous listener is unregistered first, so only one listener waits at a time.
            // Errors while doing so are ignored.
            if (mNetworkStateListener != null) {
                try {
                    networkStateManager.unregisterListener(mNetworkStateListener);
                } catch (Exception e) {
                    // nothing
                }
            }

            mNetworkStateListener = new NetworkStateManager.NetworkStateListener() {
                @Override
                public void stateChanged() {
                    // Connectivity is read fresh on each change, through NetworkUtil rather than
                    // OrderUtil.networkIsReady.
                    NetworkUtil networkUtil = new NetworkUtil(context);
                    boolean bConnected = networkUtil.checkConnectivity();
                    LogUtil.v(TAG, "network state is changed, enable = " + bConnected);
                    if (bConnected) {
                        // One-shot: on the first connected state the listener unregisters itself
                        // and cancels the waiting timeout.
                        networkStateManager.unregisterListener(this);
                        mHanlder.removeCallbacks(mPayForActiveWaitingRunnable);

                        showInProgressDialog(R.string.registered_network);
                        LogUtil.v(TAG, "mNetworkStateListener, network is ready, do action = " + action);
                        // Any non-null action other than "action_init_payment" resumes through
                        // doTargetAction, which dispatches on mTargetAction rather than on this
                        // argument. A null action only closes the dialog after 2000 ms.
                        if (action != null) {
                            if (!action.equals("action_init_payment")) {
                                doTargetAction();
                            }
                        } else {
                            mHanlder.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissInProgressDialog();
                                }
                            }, 2000);

                        }
                    }

                }

                @Override
                public void onStopListen() {

                }
            };

            return mNetworkStateListener;
        }
    }

    private Runnable getPayForActiveWaitingRunnable(final Context context, final SIMStateManager.SIMStateListener simStateListener, final NetworkStateManager.NetworkStateListener networkStateListener) {
        if (context == null) {
            return null;
        } else {
            // A runnable that is still pending is removed and replaced, so only one wait timeout
            // is posted through this field.
            if (mPayForActiveWaitingRunnable != null) {
                mHanlder.removeCallbacks(mPayForActiveWaitingRunnable);
                mPayForActiveWaitingRunnable = null;
            }

            if (mPayForActiveWaitingRunnable == null) {
                mPayForActiveWaitingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // On timeout the wake lock is released and the listeners passed in are
                        // unregistered. Callers in this file pass null for the SIM listener.
                        releaseWakeLock();
                        try {
                            SIMStateManager.getInstance(context).unregisterListener(simStateListener);
                            NetworkStateManager.getInstance(context).unregisterListener(networkStateListener);
                        } catch (Exception e) {
                            // nothing
                        }

                        // If no action runs and the network is now ready, the wait simply ends.
                        // Otherwise the original soft SIM is restored and the user is told the
                        // wait was too long.
                        if (TextUtils.isEmpty(mTargetAction)) {
                            OrderUtil orderUtil = OrderUtil.getInstance(context);
                            boolean networkEnabled = orderUtil.networkIsReady();
                            if (networkEnabled) {
                                dismissInProgressDialog();
                                return;
                            }
                        }

                        showRestoreProgressDialog(R.string.do_pay_for_active);
                        restoreOriginalSoftSim(new ActionListener() {
                            @Override
                            public void onActionDone() {
                                LogUtil.v(TAG, "getPayForActiveWaitingRunnable, onActionDone");
                                dismissInProgressDialog();
                                postToast(R.string.waiting_too_long_pay_active, null);
                                notifyOrderListDataChanged();
                            }

                            @Override
                            public void onActionFailed(Exception e) {
                                LogUtil.v(TAG, "getPayForActiveWaitingRunnable, onActionFailed");
                                dismissInProgressDialog();
                                postToast(R.string.waiting_too_long_pay_active, null);
                                notifyOrderListDataChanged();
                            }
                        });
                    }
                };
            }

            return mPayForActiveWaitingRunnable;
        }
    }

    private void restoreOriginalSoftSim(final ActionListener listener) {
        // A renew never swapped soft SIMs, so there is nothing to undo and the listener is told
        // done at once.
        if (!TextUtils.isEmpty(mTargetAction) && mTargetAction.equals("action_renew")) {
            LogUtil.v(TAG, "restoreOriginalSoftSim, action_renew, no need to restore original softsim");
            listener.onActionDone();
        } else if (!TextUtils.isEmpty(mTargetOrderId)) {
            final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
            if (orderSoftSimInfoUtils != null) {
                OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils
                        .getOrderSoftSimInfoByOrderId(mTargetOrderId);
                if (info != null) {
                    // The target order's soft SIM is disabled first. The previous one is enabled
                    // only after that disable completes.
                    doDisableSoftSIMAction(mTargetOrderId, info.mImsi, info.mSimSlot, new ActionListener() {
                        @Override
                        public void onActionDone() {
                            LogUtil.v(TAG, "restoreOriginalSoftSim, disablesoftsim done");
                            if (!TextUtils.isEmpty(mPrevOrderId) && !TextUtils.isEmpty(mPrevImsi)
                                    && mPrevSimSlot != -1) {
                                LogUtil.d(TAG, "restoreOriginalSoftSim, prev order id : " + mPrevOrderId
                                        + "  prev imsi :" + mPrevImsi + " prev simslot : " + mPrevSimSlot);
                                doEnableSoftSIMAction(mPrevOrderId, mPrevImsi, mPrevSimSlot, new ActionListener() {
                                    @Override
                                    public void onActionDone() {
                                        // On success the default network is moved back to the
                                        // previous slot and the previous fields are cleared.
                                        switchDefaultNetwork(mPrevSimSlot);
                                        mPrevOrderId = null;
                                        mPrevImsi = null;
                                        mPrevSimSlot = -1;
                                        LogUtil.v(TAG, "restoreOriginalSoftSim, doEnableSoftSIMAction onActionDone");
                                        listener.onActionDone();
                                    }

                                    @Override
                                    public void onActionFailed(Exception e) {
                                        // keep the previous softsim info, it is needed below to disable that softsim
                                        int prevSimSlot = mPrevSimSlot;
                                        String prevImsi = mPrevImsi;
                                        mPrevOrderId = null;
                                        mPrevImsi = null;
                                        mPrevSimSlot = -1;
                                        LogUtil.v(TAG, "restoreOriginalSoftSim, doEnableSoftSIMAction onActionFailed");
                                        // The caller is told done before the fallback disable, so
                                        // its follow-up steps run even if that disable throws. Any
                                        // exception there is ignored.
                                        listener.onActionDone();
                                        try {
                                            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity()
                                                    .getApplication()).getSoftsimAdapter();
                                            OrderSoftSimInfoUtils.disableKeyguard(getContext());
                                            softsimAdaper.disableSoftsim(prevSimSlot, prevImsi);
                                            orderSoftSimInfoUtils.clearCurrentSoftSimInfo();
                                        } catch (Exception ex) {
                                        }
                                    }
                                });
                            } else {
                                LogUtil.d(TAG, "restoreOriginalSoftSim, no prev order id ");
                                listener.onActionDone();
                            }
                        }

                        @Override
                        public void onActionFailed(Exception e) {
                            LogUtil.v(TAG, "restoreOriginalSoftSim, disablesoftsim error = " + e);
                            // A failed disable is still reported as done, so the caller runs the
                            // same follow-up steps either way.
                            listener.onActionDone();
                        }
                    });
                } else {
                    LogUtil.v(TAG, "restoreOriginalSoftSim, target order info not exist");
                    // No stored info for the target order means there is nothing to disable.
                    listener.onActionDone();
                }
            }
        } else {
            LogUtil.v(TAG, "restoreOriginalSoftSim, mTargetOrderId is empty");
            listener.onActionDone();
        }
    }

    private void selectSimSlot() {
        Intent intent = new Intent(getActivity(), VirtualSimSettingActivity.class);
        OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
        SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
        OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils
                .getCurActiveOrderSoftSimInfo(softsimAdaper);
        // Slot choice order: the active soft SIM's slot first, then the first empty physical slot,
        // then the user's pick in VirtualSimSettingActivity.
        int slot = -1;
        if (curActInfo != null) {
            slot = curActInfo.mSimSlot;
        }
        if (curActInfo != null) {
            LogUtil.d(TAG, "use current active slot: " + slot);
            EventBus.getDefault().post(new PayForActiveSimSlotSelect(slot));
        } else {
            int emptySlot = getAvailableEmptySlot();
            if (emptySlot != -1) {
                LogUtil.d(TAG, "empty slot found : " + emptySlot);
                // Physical slot indexes start at 0 while events carry one-based slots. Empty slot
                // 0 is posted as 1, and switchDefaultNetwork later subtracts 1 again.
                EventBus.getDefault().post(new PayForActiveSimSlotSelect(emptySlot + 1));
            } else {
                intent.putExtra("extra_virtual_slot", slot);
                // The picker is started from the activity with request code 20, so its result goes
                // to the activity's onActivityResult rather than to the 1000 case in this
                // fragment.
                getActivity().startActivityForResult(intent, 20);
            }
        }
    }

    private int getAvailableEmptySlot() {
        int slotCount;
        // The SEM and SDL managers expose the same calls; the platform check picks one.
        if (PlatformUtils.isSemDevice()) {
            slotCount = SemMultiSimManager.getInstance(getContext()).getSimSlotCount();
        } else {
            slotCount = SdlMultiSimManager.getInstance(getContext()).getSimSlotCount();
        }
        int avail = -1;
        // Returns the zero-based index of the first slot whose getSimState is 1, or -1 when there
        // is none.
        for (int i = 0; i < slotCount; i++) {
            if (PlatformUtils.isSemDevice()) {
                if (1 == SemMultiSimManager.getInstance(getContext()).getSimState(i)) {
                    avail = i;
                    break;
                }
            } else {
                if (1 == SdlMultiSimManager.getInstance(getContext()).getSimState(i)) {
                    avail = i;
                    break;
                }
            }
        }
        return avail;
    }

    private void stopGetImsiProfile() {
        // Stops every per-order IMSI request and the single handler, then drops them.
        if (mGetImsiProfileHandlerList != null) {
            for (GetImsiProfileHandler getImsiProfileHandler : mGetImsiProfileHandlerList) {
                getImsiProfileHandler.stopGetImsiProfile();
            }
            mGetImsiProfileHandlerList.clear();
            mGetImsiProfileHandlerList = null;
        }
        if (mGetImsiProfileHandler != null) {
            mGetImsiProfileHandler.stopGetImsiProfile();
            mGetImsiProfileHandler = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.v(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode
                + ",data=" + data);
        // Only request code 1000 is handled. It resumes the switch-on flow after a slot was
        // chosen.
        switch (requestCode) {
            case 1000: {
                OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
                if (adapter == null) {
                    LogUtil.v(TAG, "onEvent PayForActiveSimSlotSelect, adapter = null!");
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                    return;
                }
                // The target fields must still be set; otherwise the result is dropped with a
                // failure response.
                if (TextUtils.isEmpty(mTargetOrderId) || TextUtils.isEmpty(mTargetAction)) {
                    LogUtil.v(TAG, "REQUEST_CODE_ENABLE_SOFTSIM, empty target info!");
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns a zero-based slot under "key_activate_slot", which is
                    // stored one-based, so 1 becomes 2. A missing or negative slot fails.
                    int simSlot = data.getIntExtra("key_activate_slot", -1);
                    if (simSlot <= -1) {
                        Toast.makeText(getContext(), "please select sim slot", Toast.LENGTH_SHORT).show();
                        sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                        return;
                    }
                    LogUtil.d(TAG, "REQUEST_CODE_ENABLE_SOFTSIM, Get User select slot is " + simSlot);
                    final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
                    OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils
                            .getOrderSoftSimInfoByOrderId(mTargetOrderId);
                    if (info == null) {
                        postToast(R.string.activate_order_failed, null);
                        LogUtil.e(TAG, "REQUEST_CODE_ENABLE_SOFTSIM, info = null");
                        sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                        return;
                    }
                    info.mSimSlot = simSlot + 1;
                    orderSoftSimInfoUtils.saveOrderSoftSimInfo(info);
                    // false stops activateOrderSoftSim from reusing the current soft SIM's slot,
                    // so the slot just stored is used.
                    adapter.activateOrderSoftSim(mTargetOrderId, false);
                } else {
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                    // Rebinding sets the switch back to the real active state after the user
                    // backed out.
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    private String getSppId() {
        // Reads "SppId" from the "Param" preferences; the result is null when nothing was stored.
        SharedPreferences settings = getContext().getSharedPreferences("Param", Context.MODE_PRIVATE);
        return settings.getString("SppId", null);
    }

    private void switchDefaultNetwork(int simSlot) {
        // simSlot is one-based. Slot 2 syncs settings and moves data to index 1, while the APN is
        // added for 2.
        SyncSettingUtil.doSyncOnSoftSimReady(getActivity(), simSlot - 1);
        SimCardUtils.switchNetworkTo(getContext(), simSlot - 1);

        addDefaultApn(simSlot);
        // With no action running and no network yet, the user is kept waiting with a progress
        // dialog for up to 120000 ms. After that the original soft SIM is restored.
        if (TextUtils.isEmpty(mTargetAction)) {
            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            if (!orderUtil.networkIsReady()) {
                LogUtil.v(TAG, "switchDefaultNetwork, no target action, also no network, need let user wait");
                showInProgressDialog(R.string.registering_network);
                NetworkStateManager networkStateManager = NetworkStateManager.getInstance(getContext());
                NetworkStateManager.NetworkStateListener listener = getNetworkStateListener(getContext(), -1, null);
                networkStateManager.registerListener(listener);
                networkStateManager.startListenNetworkState();
                mHanlder.postDelayed(getPayForActiveWaitingRunnable(getContext(), null, listener), 2 * 60 * 1000);
            }
        }
    }

    private void addDefaultApn(int simSlot) {
        ApnUtilsService.addApn(getContext(), simSlot);
    }

    private void doDisableSoftSIMAction(String orderId, final String imsi, final int simSlot,
                                        final ActionListener listener) {
        // An empty IMSI, the text "no imsi" or slot -1 fails at once without touching the SIM.
        if (TextUtils.isEmpty(imsi) || imsi.equals("no imsi") || simSlot == -1) {
            LogUtil.d(TAG,
                    "doDisableSoftSIMAction, wrong imsi or simSlot, imsi = " + imsi + ", simSlot="
                            + simSlot + ", orderId = " + orderId);
            listener.onActionFailed(new Exception("null imsi or simslot"));
            return;
        }
        LogUtil.d(TAG, "doDisableSoftSIMAction now, imsi = " + imsi + ", simSlot = " + simSlot);
        Activity activity = getActivity();
        // Without a host activity the disable is skipped but reported as done, so callers
        // continue.
        if (activity == null) {
            LogUtil.d(TAG, "doDisableSoftSIMAction host activity is null");
            listener.onActionDone();
            return;
        }
        LogUtil.d(TAG, "call disable keyguard from doDisableSoftSIMAction ");
        OrderSoftSimInfoUtils.disableKeyguard(getContext());
        final MainApplication application = (MainApplication) activity.getApplication();
        // A false return is a failure. Otherwise the current soft SIM info is cleared, settings
        // sync and the APN are removed for this slot, and the method waits for the SIM to report
        // "off".
        final boolean result = application.getSoftsimAdapter().disableSoftsim(simSlot, imsi);
        if (!result) {
            LogUtil.v(TAG, "doDisableSoftSIMAction, disableSoftsim returns false");
            listener.onActionFailed(new Exception("disableSoftsim returns false"));
        } else {
            final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(activity);
            orderSoftSimInfoUtils.clearCurrentSoftSimInfo();

            SyncSettingUtil.doSyncOnSoftSimRemoved(getActivity(), simSlot - 1);
            ApnUtilsService.deleteApn(getActivity(), simSlot);
            final SIMStateManager simStateManager = SIMStateManager.getInstance(getContext());
            SIMStateManager.SIMStateListener simStateListener = new SIMStateManager.SIMStateListener() {
                @Override
                @LoopListenSIMState(loopListen = false, onlyLoop = true)
                public void stateChanged(final String softSimStatus) {
                    LogUtil.v(TAG, "doDisableSoftSIMAction, softsim status is " + softSimStatus);
                    // Only the "off" status completes the step; other statuses are ignored.
                    // Completion removes the timeout and the listener, so the timeout does not
                    // fire as well.
                    if ("off".equals(softSimStatus)) {
                        LogUtil.v(TAG, "doDisableSoftSIMAction, softsim status is off now");
                        mHanlder.removeCallbacks(mSoftSIMActionTimeOutRunnable);
                        simStateManager.unregisterListener(this);
                        listener.onActionDone();
                    }
                }

                @Override
                public void onStopListen() {
                    // A stopped listen counts as done.
                    simStateManager.unregisterListener(this);
                    listener.onActionDone();
                    LogUtil.v(TAG, "doDisableSoftSIMAction, onStopListen()");
                }
            };
            simStateManager.registerListener(simStateListener);
            // 1 * 60 * 1000 = 60000 ms. If "off" has not arrived by then, the timeout reports
            // failure.
            mHanlder.postDelayed(getSoftSIMActionTimeOutRunnable(simStateListener, listener), 1 * 60 * 1000);
        }
    }

    private void doEnableSoftSIMAction(String orderId, final String imsi, final int simSlot, final ActionListener listener) {
        // Same input checks as the disable. The exception message carries the IMSI, the slot and
        // the order id.
        if (TextUtils.isEmpty(imsi) || imsi.equals("no imsi") || simSlot == -1) {
            LogUtil.d(TAG,
                    "doEnableSoftSIMAction, wrong imsi or simSlot, imsi = " + imsi + ", simSlot="
                            + simSlot + ", orderId = " + orderId);
            listener.onActionFailed(new Exception("wrong imsi or simSlot, imsi = " + imsi + ", simSlot="
                    + simSlot + ", orderId = " + orderId));
            return;
        }
        LogUtil.d(TAG, "doEnableSoftSIMAction now, imsi = " + imsi + ", simSlot = " + simSlot);
        Activity activity = getActivity();
        if (activity == null) {
            LogUtil.d(TAG, "doEnableSoftSIMAction, host activity is null");
            // Unlike the disable, a missing activity is reported as a failure here.
            listener.onActionFailed(new Exception("host activity is null"));
            return;
        }
        LogUtil.d(TAG, "call disable keyguard from doEnableSoftSIMAction ");
        OrderSoftSimInfoUtils.disableKeyguard(getContext());

        /*** Start ***/
        /*** 3G/4G Mode setting ***/
        MainApplication application = (MainApplication) activity.getApplication();
        LogUtil.d(TAG, "3g/4g set network mode to softsim...");

        // The network mode is chosen from the product and the current network country before
        // enabling.
        String countryName = OrderUtil.getInstance(getContext()).getNetworkISOCode();
        LogUtil.d(TAG, "3g/4g country:" + countryName);

        LogUtil.d(TAG, "3g/4g orderId:" + orderId);

        // The order is looked up only for the log.
        Order order = OrderUtil.getInstance(getActivity()).getOrder(orderId);
        LogUtil.d(TAG, "3g/4g order:" + order);

        String productId = OrderUtil.getInstance(getActivity()).getProductId(orderId);
        LogUtil.d(TAG, "3g/4g productId:" + productId);

        // Falls back to mTargetOrderProductId when OrderUtil has no product id for this order.
        if (productId == null || productId.length() == 0) {
            LogUtil.d(TAG, "3g/4g set mTargetOrderProductId..");
            productId = mTargetOrderProductId;
        }

        String mode = ProductUtil.getModeByCountry(productId, countryName);
        LogUtil.d(TAG, "3g/4g mode:" + mode);

        // A null or empty mode leaves the soft SIM's network mode unchanged.
        if (mode != null && !mode.equalsIgnoreCase("")) {
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo packInfo;
            String versionName = "";

            try {
                // A failed lookup of the soft SIM package is only logged.
                packInfo = packageManager.getPackageInfo("com.samsung.android.softsim", 0);
                versionName = packInfo.versionName;
                LogUtil.d(TAG, "3g/4g versionName:" + versionName);
            } catch (Exception e) {
                LogUtil.d(TAG, "3g/4g get softsim version error:");
            }

            final String minVersionName = "3.4.0";
            // Versions are compared part by part as numbers. "3.4.0" and "3.10.0" set the mode,
            // "3.3.9" does not, and the empty name left by a failed lookup never does.
            if (SoftsimAdapter.isVersionAtLeast(versionName, minVersionName)) {
                LogUtil.d(TAG, "3g/4g set network mode to softsim:" + countryName + "," + mode);
                application.getSoftsimAdapter().setNetworkMode(mode);
            }
        }

        /*** End ***/
        /*** 3G/4G Mode setting ***/

        final boolean result = application.getSoftsimAdapter().enableSoftsim(simSlot, imsi);
        // On success, the current IMSI and slot are saved and the IMSI is added to the virtual
        // IMSI database before waiting for "on".
        if (!result) {
            LogUtil.v(TAG, "doEnableSoftSIMAction, enablesoftsim returns false");
            listener.onActionFailed(new Exception("enablesoftsim returns false"));
        } else {
            final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(activity);
            orderSoftSimInfoUtils.saveCurrentImsi(imsi);
            orderSoftSimInfoUtils.saveCurrentSimslot(simSlot);
            VirtualImsiUtils.addVirtualImsiToDB(imsi);
            final SIMStateManager simStateManager = SIMStateManager.getInstance(getContext());
            SIMStateManager.SIMStateListener simStateListener = new SIMStateManager.SIMStateListener() {
                @Override
                @LoopListenSIMState(loopListen = false, onlyLoop = true)
                public void stateChanged(String softSimStatus) {
                    LogUtil.v(TAG, "doEnableSoftSIMAction, softsim status changed, it is " + softSimStatus);
                    // Only "on" completes the step; the timeout and the listener are removed
                    // first.
                    if ("on".equals(softSimStatus)) {
                        LogUtil.v(TAG, "doEnableSoftSIMAction, softsim status is on now");

                        mHanlder.removeCallbacks(mSoftSIMActionTimeOutRunnable);
                        simStateManager.unregisterListener(this);
                        LogUtil.v(TAG, "doEnableSoftSIMAction, aciondone");
                        listener.onActionDone();
                    }
                }

                @Override
                public void onStopListen() {
                    simStateManager.unregisterListener(this);
                    listener.onActionDone();
                    LogUtil.v(TAG, "doEnableSoftSIMAction, onStopListen()");
                }
            };
            simStateManager.registerListener(simStateListener);
            // 2 * 60 * 1000 = 120000 ms, twice the disable timeout.
            mHanlder.postDelayed(getSoftSIMActionTimeOutRunnable(simStateListener, listener),
                    2 * 60 * 1000);
        }
    }

    private Runnable getSoftSIMActionTimeOutRunnable(final SIMStateManager.SIMStateListener simStateListener,
                                                     final ActionListener listener){
        // Removing the old runnable means an earlier enable or disable loses its timeout when a
        // new one starts.
        if(mSoftSIMActionTimeOutRunnable != null) {
            mHanlder.removeCallbacks(mSoftSIMActionTimeOutRunnable);
        }
        mSoftSIMActionTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                // On timeout the SIM listener is removed, so a late state change cannot report
                // completion after the failure.
                SIMStateManager simMgr = SIMStateManager.getInstance(getContext());
                if(simMgr != null) {
                    simMgr.unregisterListener(simStateListener);
                }
                LogUtil.v(TAG, "getSoftSIMActionTimeOutRunnable, time out now");
                listener.onActionFailed(new Exception("Time out"));
            }
        };

        return mSoftSIMActionTimeOutRunnable;
    }

    public SpannableString highLightSizeBasedString(String strTotal, String sub) {
        // Colors the first occurrence of sub. For example, "1.5GB left" with sub "1.5GB" colors
        // characters 0 to 5. If sub is not found, the text stays plain.
        SpannableString strRet = new SpannableString(strTotal);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(getResources().getColor(R.color.time_or_size_highlight));
        int seek = strTotal.indexOf(sub);
        if (seek != -1) {
            int len = sub.length();
            strRet.setSpan(spanColor, seek, seek+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            LogUtil.d(TAG, "highLightSizeBasedString, invalid size string : " + sub);
        }

        return strRet;
    }

    public SpannableString highLightTimeBasedString(String strTotal, String hour, String min) {
        SpannableString strRet = new SpannableString(strTotal);
        // The minutes are searched from one past the hour's position, so equal texts land in
        // different places. In "3 h 3 min" with hour "3" and min "3", the hour span is 0 to 1 and
        // the minute span is 4 to 5. A missing hour skips both spans.
        int seek = strTotal.indexOf(hour);
        if (seek != -1) {
            int len = hour.length();
            strRet.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_or_size_highlight)), seek, seek+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            seek = strTotal.indexOf(min, seek+1);
            if (seek != -1) {
                len = min.length();
                strRet.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time_or_size_highlight)), seek, seek + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                LogUtil.d(TAG, "get format time string, min is invalid :" + min);
            }
        } else {
            LogUtil.d(TAG, "get format time string, hour is invalid:" + hour);
        }

        return strRet;
    }

    private void sendBigDataPayment(OrderUtil orderUtil, String orderId, boolean bSuccess) {
        // A null manager, a null id or an order that is not found logs nothing.
        if(orderUtil == null){
            return;
        }
        if(orderId == null){
            return;
        }
        boolean bPromotion = false;
        DbManager db = XutilDBEnv.getDb();
        Order order = orderUtil.getOrder(orderId);
        if (order == null) {
            LogUtil.e(TAG, "order is null.");
            return;
        }
        String productName;
        String productPrice;
        // A missing product or a database error stops here, so nothing is logged.
        try {
            OrderProduct product = order.getProduct();
            productName = product.getName();
            productPrice = product.getPrice();
            Product dbProduct = db.findByColumn(Product.class, "id", product.getId());
            if(null != dbProduct){
                bPromotion = dbProduct.isPromotion();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Success logs the name and the price and, for products marked as a promotion in the
        // product table, a promotion purchase. Failure logs only PAY_FAIL with the name.
        if (bSuccess) {
            if (productName != null) {
                BigDataSurvey.insertLog(getContext(), BigDataSurvey.PAY_SUCCESS, productName, BigDataSurvey.INVALID_VALUE);
            }
            if (productPrice != null) {
                BigDataSurvey.insertLog(getContext(), BigDataSurvey.SALE_STATISTICS, productPrice, BigDataSurvey.INVALID_VALUE);
            }
            if (bPromotion && productName != null) {
                BigDataSurvey.insertLog(getContext(), BigDataSurvey.PROMOTION_PURCHASE, productName, BigDataSurvey.INVALID_VALUE);
            }
        } else {
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.PAY_FAIL, productName, BigDataSurvey.INVALID_VALUE);
        }
    }

    private void sendBigDataNetworkInformation(){
        // Logs "orderId:apn:mode" for the active soft SIM. Any failure, including having no active
        // soft SIM, is printed and nothing is logged.
        try {
            SoftsimAdapter softsimAdaper = ((MainApplication) XutilDBEnv.app).getSoftsimAdapter();
            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());

            String countryName = OrderUtil.getInstance(getContext()).getNetworkISOCode();
            String orderId = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdaper).mOrderId;
            String productId = OrderUtil.getInstance(getActivity()).getProductId(orderId);
            String mode = ProductUtil.getModeByCountry(productId, countryName);
            String apn = softsimAdaper.getCurrentApn();
            String info = orderId + ":" + apn + ":" + mode;
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.NETWORK_INFORMATION, info, BigDataSurvey.INVALID_VALUE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendBigDataRegisterNetwork(boolean bSuccess, String errorCode){
        // When an error code is given it is appended after a colon; for example, ISO code "xx"
        // with "Time out" gives "xx:Time out".
        String targetArea = SimCardUtils.getNetworkISOCode(getActivity());
        if(errorCode != null){
            targetArea += ":" + errorCode;
        }

        if(bSuccess){
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.REGISTRY_NETWORK_SUCCESS, targetArea, BigDataSurvey.INVALID_VALUE);
        }else {
            BigDataSurvey.insertLog(getContext(), BigDataSurvey.REGISTRY_NETWORK_FAIL, targetArea, BigDataSurvey.INVALID_VALUE);
        }
    }

    public static void startGuardEnabledSoftSIM(Context context, String imsi, int simSlot){
        LogUtil.v(TAG, "startGuardEnabledSoftSIM start");
        // Asks OrderOpGuardService to guard the soft SIM being enabled, passing the "imsi" and
        // "simslot" extras. A null context does nothing.
        if(context == null){
            return;
        }

        Intent intent = new Intent(context, OrderOpGuardService.class);
        intent.setAction("action_start_guard_enable_softsim");
        LogUtil.v(TAG, "startGuardEnabledSoftSIM, imsi " + imsi + " simSlot " + simSlot);
        intent.putExtra("imsi", imsi);
        intent.putExtra("simslot", simSlot);
        context.startService(intent);
    }

    public static void stopGuardEnabledSoftSIM(Context context){
        // Sends the matching cancel action to the same service.
        LogUtil.v(TAG, "stopGuardEnabledSoftSIM start");
        if(context == null){
            return;
        }

        Intent intent = new Intent(context, OrderOpGuardService.class);
        intent.setAction("action_cancel_guard_enable_softsim");
        context.startService(intent);
    }

    private void sendBixByResponse(BixbyApi.ResponseResults result){
        // A response is sent only when IAContactManager reports support and a running rule;
        // otherwise the result is dropped.
        IAContactManager IAManager = IAContactManager.getInstance(getActivity());
        if (IAManager != null) {
            if(IAManager.isSupportBixby() && IAManager.isRuleRunning()){
                IAManager.sendResponse(result);
            }
        }
    }

    private void notifyServiceEnabled() {
        try {
            LogUtil.d(TAG, "notifyServiceEnabled");
            NotificationManager mNotificationManager =
                    (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder nBuilder =
                    new Notification.Builder(getContext()).setContentTitle(getContext().getString(R.string.package_enabled))
                            .setContentText(getContext().getString(R.string.package_enabled))
                            .setStyle(new Notification.BigTextStyle().bigText(getContext().getString(R.string.package_enabled)))
                            .setSmallIcon(R.drawable.roaming_notify);

            Intent packageEnabledIntent = new Intent(getContext(), MainActivity.class);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            getContext(), 0,
                            packageEnabledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            nBuilder.setContentIntent(resultPendingIntent);
            nBuilder.setAutoCancel(true);
            // The fixed id 1004 means each call replaces the previous notification; it is not 1000,
            // which every list load cancels. Request code 0
            // with FLAG_UPDATE_CURRENT reuses one PendingIntent, and auto-cancel removes the
            // notification on tap. Any failure, including a null context, is only logged.
            mNotificationManager.notify(1004, nBuilder.build());
        } catch (Exception e) {
            Log.e(TAG, "failed to sendNotification, " + e.getMessage());
        }
    }

    /**
     * Adapter for the order list. The renew and activate flows below are driven from it and keep
     * their progress in the fragment's fields.
     *
     * Activated orders take positions 0 to mActivatedOrders.size() - 1, and rows waiting for
     * activation follow. The two int arrays are indexed by that same position, so they must hold
     * at least one slot per activated order.
     */
    private class OrderListAdapter extends BaseAdapter {

        /**
         * getItemViewType and getViewTypeCount return these numbers as literals. Rows of type 1
         * are reserved orders.
         */
        private final static int ITEM_TYPE_ACT = 0; // activated order
        private final static int ITEM_TYPE_ORD = 1;
        private final static int ITEM_TYPE_READYTOACT = 2; // paid order ready to activate
        private final static int ITEM_TYPE_COUNT = 3;

        /**
         * Content view of the renew dialog, set by RenewDlg. The voice handlers check that it is
         * attached before adjusting or confirming.
         */
        View mAlertView;

        /**
         * One remaining-usage handler per activated order. loadRemain replaces the list and
         * cancelLoadRemain stops its handlers.
         */
        private List<GetRemainHandler> mGetRemainHandlerList;

        private RenewDlg renewDlg;

        /**
         * Order and position of the last renew dialog that was opened; setDays reads this order's
         * price.
         */
        Order tempOrder;

        int tempPosition;

        /**
         * Day count of the open renew dialog. changeDays keeps it between 1 and 10, and it is
         * reset to 1 whenever a dialog opens.
         */
        private int renewQuantity = 1;

        private List<Order> mActivatedOrders; // all activated orders

        private List<Order> mReadyToActivOrders; // all has paid orders

        private List<Order> mReservedOrders;

        private List<Order> mAllOrders;

        public OrderListAdapter(List<Order> orders) {
            // A null list gives an adapter with no rows.
            if (orders == null) {
                mActivatedOrders = new ArrayList<Order>();

                mReadyToActivOrders = new ArrayList<Order>();

                mReservedOrders = new ArrayList<Order>();

                mAllOrders = new ArrayList<Order>();
            } else {
                // The adapter works on its own copy of the list, and OrderUtil splits the three
                // groups from it.
                mAllOrders = new ArrayList<Order>(orders);

                mActivatedOrders = OrderUtil.getAllActivatedOrder(mAllOrders);

                mReadyToActivOrders = OrderUtil.getALLReadToActivateOrder(mAllOrders);

                mReservedOrders = OrderUtil.getAllReservedOrder(mAllOrders);

                if(null == mActivatedOrders){
                    LogUtil.d(TAG, "critical error happens, mActivatedOrders is null in OrderListAdapter constructor, else branch");
                    mActivatedOrders = new ArrayList<Order>();
                }

                if(null == mReadyToActivOrders){
                    LogUtil.d(TAG, "critical error happens, mHasPayOrders is null in OrderListAdapter constructor, else branch");
                    mReadyToActivOrders = new ArrayList<Order>();
                }

                if(null == mReservedOrders){
                    LogUtil.d(TAG, "critical error happens, mReservedOrders is null in OrderListAdapter constructor, else branch");
                    mReservedOrders = new ArrayList<Order>();
                }

                // Orders paid locally but not yet synced are moved from reserved to ready before
                // the rows are counted.
                List<String> hasPayCompleteOrders = PreferencesUtils.getUnSycOrderList(getActivity());
                if(hasPayCompleteOrders != null && hasPayCompleteOrders.size() > 0){
                    LogUtil.d(TAG, "Find order which has paid completed." + hasPayCompleteOrders.size());
                    rebuildData(hasPayCompleteOrders);
                }
            }

            // Both arrays have one slot per activated order, filled with -1 until a result
            // arrives. rebuildData does not change the activated group, so the sizes stay correct.
            mRemainSizeOrTimeArray = new int[mActivatedOrders.size()];
            mTotalTimeArray = new int[mActivatedOrders.size()];
            for (int i = 0; i < mRemainSizeOrTimeArray.length; i++) {
                mRemainSizeOrTimeArray[i] = -1;
                mTotalTimeArray[i] = -1;
            }
            if (mActivatedOrders.size() > 0) {
                loadRemain(0);
            }

            // All in-use notifications are cleared on each build.
            OrderUtil.getInstance(getContext()).removeAllInUseNoti();
            OrderUtil.getInstance(getContext()).removeAllInUseWarningNoti();

            mOrderImsiMap = new HashMap<String, String>();
            // Collects the stored IMSIs and fetches missing ones, which can show a progress dialog
            // while the adapter is already set.
            getAllImsi(mOrderImsiMap);
            if (mActivatedOrders != null && mReservedOrders != null) {
                LogUtil.v(TAG, "activated orders size = " + mActivatedOrders.size() + ", reserved order size = " + mReservedOrders.size());
            }
        }

        // Moves reserved orders that were paid but not yet synced to the ready list,
        // and drops the stored ids that match no reserved order.
        private void rebuildData(List<String> hasPayCompleteOrders){
            // Example: stored ids A and B with only A reserved. A moves to the ready group, B is
            // dropped, and the stored list becomes just A.
            List<String> removePayCompleteOrders = new ArrayList<String>();
            for(String orderId : hasPayCompleteOrders){
                if(orderId == null){
                    continue;
                }
                LogUtil.d(TAG, "[hasPayComplete] orderId:" + orderId);
                boolean foundInReservedList = false;
                for (Order reserveOrder : mReservedOrders) {
                    if(orderId.equalsIgnoreCase(reserveOrder.getOrderId())){
                        LogUtil.d(TAG, "[RebuildData] orderId:" + orderId
                                + " has been paid but not sync from server.");
                        // The removal from mReservedOrders inside its for-each is followed at once
                        // by break, so the iteration never continues over the changed list.
                        mReservedOrders.remove(reserveOrder);
                        mReadyToActivOrders.add(reserveOrder);
                        foundInReservedList = true;
                        break;
                    }
                }

                if(foundInReservedList == false){
                    removePayCompleteOrders.add(orderId);
                }
            }

            // Stale ids are removed after the loop, because removing from hasPayCompleteOrders
            // while iterating it would throw ConcurrentModificationException.
            for(String removeId : removePayCompleteOrders){
                hasPayCompleteOrders.remove(removeId);
            }

            PreferencesUtils.updateUnSyncOrderList(getActivity(), hasPayCompleteOrders);
        }

        private int[] mRemainSizeOrTimeArray; // remain size or time of each activated order, -1 until loaded

        /**
         * Total minutes between begin and end for time-based orders, -1 until loaded. The progress
         * bar uses it only when it is above 0.
         */
        private int[] mTotalTimeArray;

        private Map<String, String> mOrderImsiMap; // IMSI of each order, keyed by order id

        private void getAllImsi(Map<String, String> orderImsiMap) {
            // Orders without stored soft SIM info are skipped. Stored info with an empty IMSI
            // queues the order id for a fetch, and any other IMSI goes into the map. The same rule
            // applies to all three groups.
            if (orderImsiMap != null) {
                final List<String> orderIdArrayNoImsi = new ArrayList<String>();
                OrderSoftSimInfoUtils infoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
                for (Order order : mActivatedOrders) {
                    OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByOrderId(order.getOrderId());
                    if (info != null) {
                        String imsi = info.mImsi;
                        if (TextUtils.isEmpty(imsi)) {
                            orderIdArrayNoImsi.add(order.getOrderId());
                        } else {
                            orderImsiMap.put(order.getOrderId(), imsi);
                        }
                    }
                }

                for (Order order : mReadyToActivOrders) {
                    OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByOrderId(order.getOrderId());
                    if (info != null) {
                        String imsi = info.mImsi;
                        if (TextUtils.isEmpty(imsi)) {
                            orderIdArrayNoImsi.add(order.getOrderId());
                        } else {
                            orderImsiMap.put(order.getOrderId(), imsi);
                        }
                    }
                }

                for (Order order : mReservedOrders) {
                    OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByOrderId(order.getOrderId());
                    if (info != null) {
                        String imsi = info.mImsi;
                        if (TextUtils.isEmpty(imsi)) {
                            orderIdArrayNoImsi.add(order.getOrderId());
                        } else {
                            orderImsiMap.put(order.getOrderId(), imsi);
                        }
                    }
                }

                if (orderIdArrayNoImsi.size() > 0) {
                    LogUtil.v(TAG, "there'are " + orderIdArrayNoImsi.size()  +" orders need get imsi");
                    // The progress dialog stays up while IMSIs are fetched. Earlier fetches are
                    // stopped first.
                    showInProgressDialog();
                    stopGetImsiProfile();
                    mGetImsiProfileHandlerList = new ArrayList<GetImsiProfileHandler>();
                    for (final String orderIdWithNullImsi : orderIdArrayNoImsi) {
                        GetImsiProfileHandler getImsiProfileHandler = new GetImsiProfileHandler(getActivity(), orderIdWithNullImsi);
                        mGetImsiProfileHandlerList.add(getImsiProfileHandler);
                        getImsiProfileHandler.startGetImsiProfile(new GetImsiProfileHandler.GetImsiProfileListener() {
                            @Override
                            public void onSuccess(String profileKey, String encryptedImsi) {
                                LogUtil.v(TAG, "succeed to get imsi for order " + orderIdWithNullImsi);

                                // Each callback removes its own id. The last one to finish, on
                                // success or failure, closes the dialog and checks the active soft
                                // SIM.
                                orderIdArrayNoImsi.remove(orderIdWithNullImsi);

                                OrderUtil orderUtil = OrderUtil.getInstance(getContext());

                                MainApplication mainApp = (MainApplication) getActivity().getApplication();

                                // The map keeps the encrypted IMSI as received, while the stored
                                // info gets the value returned by saveImsiResToTA. Missing info is
                                // created.
                                orderUtil.saveAesEncryptedSymKey(mainApp,profileKey);
                                String imsicontent = orderUtil.saveImsiResToTA(mainApp, encryptedImsi);

                                orderImsiMap.put(orderIdWithNullImsi, encryptedImsi);

                                OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByOrderId(orderIdWithNullImsi);
                                if (info == null) {
                                    info = new OrderSoftSimInfo(orderIdWithNullImsi, imsicontent);
                                } else {
                                    info.mImsi = imsicontent;
                                }
                                infoUtils.saveOrderSoftSimInfo(info);
                                if (orderIdArrayNoImsi.size() == 0) {
                                    dismissInProgressDialog();
                                    disableInvalidSoftSIM();
                                }
                            }

                            @Override
                            public void onFailure(Exception cause) {
                                LogUtil.v(TAG, "failed to get imsi for order " + orderIdWithNullImsi);
                                orderIdArrayNoImsi.remove(orderIdWithNullImsi);
                                if (orderIdArrayNoImsi.size() == 0) {
                                    dismissInProgressDialog();
                                    disableInvalidSoftSIM();
                                }
                            }
                        });
                    }
                } else {
                    // With nothing to fetch, a dialog left open by a renew is closed here before
                    // the check.
                    if ("action_renew".equals(mTargetAction)) {
                        dismissInProgressDialog();
                    }
                    disableInvalidSoftSIM();
                }
            }
        }

        public void disableInvalidSoftSIM(){
            OrderSoftSimInfoUtils infoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
            SoftsimAdapter softsimAdaper = ((MainApplication)XutilDBEnv.app).getSoftsimAdapter();
            String imsi = softsimAdaper.getCurrentAcitiveIMSI();
            int simSlot = softsimAdaper.getCurrentAcitiveSlot();
            // An active soft SIM whose IMSI matches no stored order is switched off, and its
            // settings sync and APN are removed. An empty active IMSI leaves nothing to do.
            OrderSoftSimInfo info = infoUtils.getOrderSoftSimInfoByImsi(imsi);
            if(info != null){
                LogUtil.v(TAG, "disableInvalidSoftSIM, no invalid softsim in use!");
            }else{
                if(!TextUtils.isEmpty(imsi)){
                    LogUtil.v(TAG, "disableInvalidSoftSIM, should disable invalid " + imsi);
                    OrderSoftSimInfoUtils.disableKeyguard(getContext());

                    softsimAdaper.disableSoftsim(simSlot, imsi);
                    infoUtils.clearCurrentSoftSimInfo();
                    SyncSettingUtil.doSyncOnSoftSimRemoved(getActivity(), simSlot - 1);
                    ApnUtilsService.deleteApn(getActivity(), simSlot);
                }
            }
        }


        @Override
        public int getViewTypeCount() {
            return 3;
        }

        // 0: activated orders, 2: orders ready to activate, 1: the remaining (reserved) orders
        @Override
        public int getItemViewType(int position) {
            // Example: with 2 activated, 1 ready and 3 reserved orders, positions 0 and 1 are type
            // 0, position 2 is type 2, and positions 3 to 5 are type 1.
            return position < mActivatedOrders.size() ? 0
                    : position < mActivatedOrders.size() + mReadyToActivOrders.size()
                    ? 2 : 1;
        }

        /**
         * The bind methods store each holder as the row view's tag, and getView picks the
         * setViewData overload by the tag's class.
         */
        class ActivatedOrderViewHolder {
            // header layout of activated order item
            View mHeaderLayoutView;
            TextView mHeaderTitleView;

            TextView mPackageNameView;
            Switch mOnOffSwitch;
            TextView mRemainView;
            ProgressBar mProgressBar;
            Button mRenewButton;
            Button mDataUsage;

            TextView mExpiredDateView;
            View mDividerView;
        }

        class ReadyToActViewHolder {
            View mHeaderLayoutView;
            TextView mHeaderTitleView;

            TextView mPackageNameView;
            TextView mDayInfoView;
            TextView mActivateDeadlineView;

            Button mActivateButton;

            View mDividerView;
        }

        class ReservedOrderViewHolder {
            View mHeaderLayoutView;
            TextView mHeaderTitleView;

            TextView mPackageNameView;
            TextView mDayInfoView;
            TextView mActivateDeadlineView;

            TextView mPriceView;
            TextView mOriginalPriceView;
            Button mCancelButton;
            Button mPayButton;

            View mDividerView;
        }

        public int getActivatedOrdersCount() {
            return mActivatedOrders != null ? mActivatedOrders.size() : 0;
        }

        public int getReadyToActivOrdersCount() {
            return mReadyToActivOrders != null ? mReadyToActivOrders.size() : 0;

        }

        public int getReservedOrdersCount() {
            return mReservedOrders != null ? mReservedOrders.size() : 0;
        }

        @Override
        public int getCount() {
            // The sum of the three groups. getItem and getItemViewType rely on the same group
            // order.
            return mActivatedOrders.size() + mReadyToActivOrders.size() + mReservedOrders.size();
        }

        @Override
        public Order getItem(int position) {
            // With the counts used above, position 4 maps to reserved index 4 - 2 - 1 = 1.
            return position < mActivatedOrders.size() ? mActivatedOrders.get(position) :
                    (position < mActivatedOrders.size() + mReadyToActivOrders.size() ?
                            mReadyToActivOrders.get(position - mActivatedOrders.size()) :
                            mReservedOrders.get(position - mActivatedOrders.size() - mReadyToActivOrders.size()));
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when no recycled view is supplied. The ListView hands
            // back views of the matching type because the type count and the types are declared.
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.activated_list_row, null);

                    ActivatedOrderViewHolder viewHolder = new ActivatedOrderViewHolder();
                    bindActivatedOrderViewHolder(viewHolder, convertView);
                } else if (2 == getItemViewType(position)) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.ready_to_act_order_list_item, null);

                    ReadyToActViewHolder viewHolder = new ReadyToActViewHolder();
                    bindReadyToActOrderViewHolder(viewHolder, convertView);
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.reserved_order_list_item, null);

                    ReservedOrderViewHolder viewHolder = new ReservedOrderViewHolder();
                    bindReservedOrderViewHolder(viewHolder, convertView);
                }
            }

            Object obj = convertView.getTag();
            if (obj instanceof ActivatedOrderViewHolder) {
                final ActivatedOrderViewHolder activatedOrderViewHolder = (ActivatedOrderViewHolder) obj;
                setViewData(activatedOrderViewHolder, position);
            } else if (obj instanceof ReadyToActViewHolder) {
                final ReadyToActViewHolder viewHolder = (ReadyToActViewHolder) obj;
                setViewData(viewHolder, position);
            } else {
                final ReservedOrderViewHolder viewHolder = (ReservedOrderViewHolder) obj;
                setViewData(viewHolder, position);
            }

            return convertView;
        }

        private void setViewData(ActivatedOrderViewHolder viewHolder, final int position) {
            // The group header shows only on the first activated row, and the divider is hidden on
            // the last activated row.
            if (position == 0) {
                viewHolder.mHeaderLayoutView.setVisibility(View.VISIBLE);
                viewHolder.mHeaderTitleView.setText(R.string.actived_service);
            } else {
                viewHolder.mHeaderLayoutView.setVisibility(View.GONE);
            }

            if (position == mActivatedOrders.size() - 1) {
                viewHolder.mDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.mDividerView.setVisibility(View.VISIBLE);
            }

            final Order order = getItem(position);

            final OrderProduct product =  order.getProduct();
            CharSequence productName = product.getName();
            // When ProductUtil.isChinaLocale is true, the zh-CN name is used if present, falling
            // back to the default name.
            if (ProductUtil.isChinaLocale() && product.getNameLang() != null) {
                productName = product.getNameLang().getZhCN();
                if (TextUtils.isEmpty(productName)) {
                    productName = product.getName();
                }
            }
            viewHolder.mPackageNameView.setText(productName);
            viewHolder.mExpiredDateView.setText(TimeUtils.getStringFromUTC(order.getEndTime(), "yyyy/MM/dd, hh:mm a"));

            // -1 means the remaining value has not arrived yet, so the row shows a checking
            // message meanwhile.
            if (mRemainSizeOrTimeArray[position] != -1) {

                setRemainSizeOrTime(viewHolder, position, order);

            } else {
                viewHolder.mRemainView.setText(getString(R.string.checking_remain_time_or_size));
            }

            if (mRemainSizeOrTimeArray[position] == 0) {
                viewHolder.mOnOffSwitch.setVisibility(View.INVISIBLE);
            }


            final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
            final SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
            OrderSoftSimInfoUtils.OrderSoftSimInfo curActiveSoftSimInfo = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdaper);
            LogUtil.i(TAG, "set on off switch, " + (curActiveSoftSimInfo == null ? "当前未激活softsim" : curActiveSoftSimInfo) + ", orderId = " + order.getOrderId());
            boolean checked = false;
            // The switch is on only for the order whose soft SIM is active now.
            if (curActiveSoftSimInfo != null && order.getOrderId().equals(curActiveSoftSimInfo.mOrderId)) {
                LogUtil.v(TAG, "onoffSwitch, position = " + position + " checked");
                checked = true;
            }

            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            // An in-use notification for an order that is not active is out of date, so all such
            // notifications are removed.
            if (!checked && orderUtil.isInUseNoti(order.getOrderId())) {
                orderUtil.removeAllInUseNoti();
                orderUtil.removeAllInUseWarningNoti();
            }

            // This setChecked runs from code and is neither pressed nor dragged, so any listener
            // still attached from an earlier binding ignores it.
            viewHolder.mOnOffSwitch.setChecked(checked);

            final Switch onOffSwitch = viewHolder.mOnOffSwitch;

            viewHolder.mOnOffSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            try {
                                // Reads Switch's private mTouchMode by reflection. Value 2, which
                                // the log labels dragging, marks the switch tag true on release,
                                // so a drag counts as a user change. Returning false leaves normal
                                // touch handling in place, and reflection errors are ignored.
                                Field value = Switch.class.getDeclaredField("mTouchMode");
                                value.setAccessible(true);
                                final int touchMode = (Integer) value.get(onOffSwitch);
                                if (touchMode == 2) {
                                    LogUtil.v(TAG, "mOnOffSwitch onTouch, ACTION_UP touchMode = TOUCH_MODE_DRAGGING");
                                    onOffSwitch.setTag(true);
                                }
                            } catch (Exception e) {
                            }
                            break;
                    }
                    return false;
                }
            });

            viewHolder.mOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Turning on is refused in airplane mode, and the switch is set back off.
                    if (IsAirModeOn(getActivity()) && isChecked) {
                        postToast(R.string.flight_mode_on_warning, null);
                        onOffSwitch.setChecked(false);
                        sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                        return;
                    }

                    // A null tag makes the unboxing below throw; the exception is caught and the
                    // value stays false.
                    boolean isDragBefore = false;
                    try {
                        // the tag is set to true by the touch listener when the switch was dragged
                        isDragBefore = ((boolean) buttonView.getTag());
                    } catch (Exception e) {
                    }
                    // Changes made from code, such as a rebind or the reset after a cancelled
                    // dialog, are neither pressed nor dragged and are ignored here.
                    if (!buttonView.isPressed() && !isDragBefore) {
                        LogUtil.d(TAG, "mOnOffSwitch set check state by code, do not handle");
                        return;
                    }
                    OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                    if (!orderUtil.isAccountValid()) {
                        LogUtil.v(TAG, "mOnOffSwitch account is not valid");
                        postToast(R.string.login_error_retry, null);
                        loadData();
                        return;
                    }
                    // The drag mark is cleared, so the next change made from code is not taken for
                    // a drag.
                    buttonView.setTag(false);

                    LogUtil.d(TAG, "OnCheckedChangeListener check state : " + isChecked);

                    final boolean bChecked = isChecked;
                    if (bChecked) {
                        // Only turning on requires the device to be in a destination country of
                        // the product.
                        String strCountryList = getItem(position).getProduct().getCountryListJsonString();
                        if (!isMatchedOperator(strCountryList)) {
                            LogUtil.d(TAG, "on/off switch, check on, but destination is wrong, return");
                            onOffSwitch.setChecked(false);
                            postToast(R.string.activate_at_destination_details, null);
                            BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.LOCATION_ERROR);
                            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                            return;
                        }


                    }

                    if (isChecked) {
                        mTargetOrderProductId = OrderUtil.getInstance(getActivity()).getProductId(order.getOrderId());

                        final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
                        final SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
                        OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdaper);
                        // With a soft SIM already active, the order is switched in directly and
                        // may reuse that slot. Otherwise a slot is picked first.
                        if (info != null) {
                            LogUtil.i(TAG, "激活当前订单，当前已经有已激活的softsim, " + info);
                            activateOrderSoftSim(order.getOrderId(), true);

                        } else {
                            LogUtil.i(TAG, "激活当前订单，未发现已激活的softsim, ");

                            selectSimSlotForSwitch("action_enable_softsim", order.getOrderId());

                        }

                        mBaiDuMap.clear();
                        mBaiDuMap.put("switch", "1");
                        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.TURN_ON_ACTIVATED_PACKAGE, mBaiDuMap);
                    } else {
                        mBaiDuMap.clear();
                        mBaiDuMap.put("switch", "0");
                        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.TURN_ON_ACTIVATED_PACKAGE, mBaiDuMap);
                        // Turning off asks for confirmation first. Cancel or back sets the switch
                        // back, and the listener ignores that change because it comes from code.
                        Context context = getActivity();
                        String message = context.getString(R.string.dialog_disable_current_softsim_message);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.dialog_disable_current_softsim_title);
                        builder.setMessage(message);

                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaiDuBigDataSurvey.onEvent(getActivity(), BaiDuBigDataSurvey.CLOSE_S_ROAMING);
                                deactiveOrderSoftSim(order.getOrderId());
                                dialog.dismiss();
                            }
                        });

                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                BaiDuBigDataSurvey.onEvent(getActivity(), BaiDuBigDataSurvey.CANCEL4);
                                dialog.dismiss();
                                onOffSwitch.setChecked(!bChecked);

                            }
                        });

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                onOffSwitch.setChecked(!bChecked);
                            }
                        });

                        AlertDialog mAlertDialog = builder.create();
                        mAlertDialog.show();
                        mAlertDialog.setCancelable(true);

                    }

                }
            });


            // For non-renewable products the button is hidden but keeps its space.
            if (order.getProduct().getRenewable()) {
                viewHolder.mRenewButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mRenewButton.setVisibility(View.INVISIBLE);
            }
            viewHolder.mRenewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRenewDlg(order, product, position);
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.RENEW1);
                }
            });

            viewHolder.mDataUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.DETAIL_USAGE);
                    Intent intent = new Intent();
                    // Opens the system data usage screen by its explicit class name.
                    intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                    startActivity(intent);
                }
            });

        }

        public void showRenewDlg(Order order, OrderProduct product,final int position) {
            // Remembers the order and position so voice commands can act on the open dialog.
            tempPosition = position;
            tempOrder = order;
            renewDlg = new RenewDlg();
            renewDlg.showRenewDlg(order, product, position);
        }

        /**
         * Requires the renew dialog to be open. Sets the quantity as its plus button would (held
         * at 10 at most), with the total price.
         */
        public void setDays(int days) {
            // Sets the count to days - 1 so the plus step lands on days, subject to the cap. For
            // example, 4 gives 3 then 4, and 15 gives 14, then 15, capped to 10.
            renewQuantity = days - 1;
            changeDays(false, tempOrder.getProduct().getPrice(), mAlertView);
        }

        /**
         * Presses OK of the open renew dialog.
         */
        public void renewAction() {
            mAlertView.getRootView().findViewById(android.R.id.button1).performClick();
        }

        private void changeDays(boolean ifMinus, String price, View mAlertView) {
            // Minus stops at 1 and plus stops at 10. The label shows the count, and the price
            // shows price times count; for example, price "9.9" and count 3 give "29.7". A price
            // that is not a number is logged and the old total stays.
            if (ifMinus == true) {
                renewQuantity -= 1;
                if (renewQuantity <= 1)
                    renewQuantity = 1;
            } else {
                renewQuantity += 1;
                if (renewQuantity >= 10)
                    renewQuantity = 10;
            }
            TextView days = (TextView) mAlertView.findViewById(R.id.days_renew);
            TextView daysLayout_price = (TextView) mAlertView.findViewById(R.id.daysLayout_price_renew);
            days.setText("" + renewQuantity);
            try {
                BigDecimal priceBD = new BigDecimal(price);
                BigDecimal quantityBD = new BigDecimal(renewQuantity);
                BigDecimal totalPriceBD = priceBD.multiply(quantityBD);
                String totalPrice = totalPriceBD.toString();
                daysLayout_price.setText("\uffe5" + totalPrice);
            } catch (Exception e) {
                LogUtil.v(TAG, "changeDays:" + e.toString());
            }
        }

        private void renewButtonClickHandler(final int position, final Order mOrder,
                final boolean checkRenewLimit, final boolean checkRemain) {
            // Called in three stages chosen by the flags. With checkRenewLimit it checks that the
            // order is renewable; then, with checkRemain, it checks the remaining time; with both
            // false it checks payment and either renews or pays. Each stage first repeats the
            // activity, account, destination and network checks.
            if (getActivity() == null) {
                LogUtil.v(TAG, "renewButtonClickHandler, activity = null");
                mTargetAction = null;
                dismissInProgressDialog();
                return;
            }
            LogUtil.v(TAG, "renewButton clicked at position " + position);
            LogUtil.v(TAG, "renewButton clicked, renew order " + mOrder.getOrderId());

            final OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            String produceName = mOrder.getProduct().getName();
            if (produceName != null) {
                BigDataSurvey
                        .insertLog(getContext(), BigDataSurvey.RENEW_PACKAGE, produceName,
                                BigDataSurvey.INVALID_VALUE);
            }
            // An invalid account ends the renew and reloads, so login runs.
            if (!orderUtil.isAccountValid()) {
                LogUtil.v(TAG, "mRenewButton account is not valid");
                mTargetAction = null;
                postToast(R.string.login_error_retry, null);
                dismissInProgressDialog();
                loadData();
                return;
            }
            String strCountryList = getItem(position).getProduct().getCountryListJsonString();
            // A renew is refused outside the product's countries, and the help dialog explains
            // where payment works.
            if (!isMatchedOperator(strCountryList)) {
                LogUtil.d(TAG, "renew in non-destination, refused");
                mTargetAction = null;
                dismissInProgressDialog();
                showNonDestinationHelp();
                loadData();
                return;
            }
            final SoftsimAdapter softsimAdaper = ((MainApplication) getActivity()
                    .getApplication()).getSoftsimAdapter();
            final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils
                    .getInstance(getActivity());
            final OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils
                    .getCurActiveOrderSoftSimInfo(softsimAdaper);
            // The request needs Wi-Fi, or an active soft SIM whose slot has network.
            if (!orderUtil.wifiIsReady()
                    && (curActInfo == null || !orderUtil.networkIsReady(curActInfo.mSimSlot))) {
                LogUtil.v(TAG, "mRenewButton network is not ready");
                mTargetAction = null;
                dismissInProgressDialog();
                if (getActivity() != null) {
                    String msg = getActivity().getString(R.string.use_virtual_sim_or_wifi_mobile_data, getActivity().getString(R.string.app_name));
                    Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                    LinearLayout toastView = (LinearLayout) toast.getView();
                    TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
                    toastMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.toast_font_size));
                    toastMessage.setTextColor(getActivity().getColor(R.color.font_white));
                    toast.setGravity(Gravity.BOTTOM, 0, getResources().getInteger(R.integer.toast_ver_offset));
                    toast.show();
                }
            } else {
                // From here the action and the target order are recorded, and the progress dialog
                // stays up through the following stages.
                mTargetAction = "action_renew";
                mTargetOrderId = mOrder.getOrderId();
                showInProgressDialog(R.string.in_progress);
                if (checkRenewLimit) {
                    /**
                     * Check renew count to ensure current order can be renewed
                     */
                    LogUtil.d(TAG, "renewButtonClickHandler need check the renew limit");
                    // renewCount is used only in the refusal message.
                    boolean mRenewable = mOrder.isRenewable();
                    int renewCount = mOrder.getRenewCount();
                    LogUtil.d(TAG, "renewButtonClickHandler, renewable " + mRenewable);
                    LogUtil.d(TAG, "renewButtonClickHandler, renewCount " + renewCount);
                    if (mRenewable) {
                        /* order can be renewed  */
                        renewButtonClickHandler(position, mOrder, false, true);
                    } else {
                        /* order renew number exceeds renew limit */
                        mTargetAction = null;
                        dismissInProgressDialog();
                        if (getActivity() != null) {
                            new AlertDialog.Builder(getActivity()).setTitle(R.string.renew_order_failed).setMessage(getString(R.string.renew_times_exceed_max_times, renewCount)).setPositiveButton(R.string.dialog_text_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }
                } else if (checkRemain) {
                    LogUtil.d(TAG, "renewButtonClickHandler need check remain time!");
                    if (mGetRemainHandler != null) {
                        mGetRemainHandler.stopGetRemain();
                    }
                    mGetRemainHandler = new GetRemainHandler(getActivity(), mOrder, true);
                    mGetRemainHandler
                            .startGetRemain(new GetRemainHandler.GetRemainListener() {
                                @Override
                                public void onSuccess(Order order, getRemain getRemainStruct) {
                                    LogUtil.d(TAG, "renewButtonClickHandler succeed to get remain!");
                                    mRetryTimes = 0;
                                    int remainTime = getRemainStruct.getRemainTime();
                                    // A remaining time of 0, or of at least 5, passes; values 1 to
                                    // 4 are refused. For example, 3 shows the dialog saying the
                                    // order will expire and cannot be renewed.
                                    if (remainTime == 0 || remainTime >= 5) {
                                        /* order can be renewed */
                                        renewButtonClickHandler(position, order, false, false);
                                        return;
                                    }
                                    /*else tell user order will expired, so can't be renewed*/
                                    LogUtil.v(TAG, "renewButtonClickHandler cur remain time(" + remainTime + ") < 5");
                                    dismissInProgressDialog();
                                    mTargetAction = null;
                                    if (getActivity() != null) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle(R.string.renew_order_failed)
                                                .setMessage(getString(R.string.order_will_expired_cannot_renew))
                                                .setPositiveButton(R.string.dialog_text_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        BaiDuBigDataSurvey.onEvent(getActivity(), BaiDuBigDataSurvey.RENEW_IS_EXPIRED);
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                }

                                @Override
                                public void onFailure(Exception error) {
                                    LogUtil.d(TAG, "renewButtonClickHandler get remain failed, error = " + error.getMessage());
                                    // This stage is retried up to twice. After that the
                                    // remaining-time check is skipped and the flow moves on to the
                                    // payment stage.
                                    if (canHandleRetry()) {
                                        LogUtil.d(TAG, "renewButtonClickHandler get remain failed, retry");
                                        renewButtonClickHandler(position, mOrder, false, true);
                                        return;
                                    }
                                    mRetryTimes = 0;
                                    LogUtil.d(TAG, "renewButtonClickHandler get remain failed, bypass");
                                    renewButtonClickHandler(position, mOrder, false, false);
                                }
                            });
                } else {
                    mPaymentStatusHandler = new GetPaymentStatusHandler(getContext(), mTargetOrderId);
                    mPaymentStatusHandler
                            .startGetPaymentStatus(new GetPaymentStatusHandler.PaymentStatusListener() {
                                public void onSuccess(String paymentStatus) {
                                    mRetryTimes = 0;
                                    // "SUC" sends the renew request without billing. Any other
                                    // status starts payment with the current action, and the renew
                                    // then continues through doNextActionForBillingPaidOver when a
                                    // billing result event arrives.
                                    if ("SUC".equals(paymentStatus)) {
                                        LogUtil.v(TAG, "mRenewButton, " + mTargetOrderId + " already paid, renew directly");
                                        renewOrder(mTargetOrderId, mTargetOrderProductQuantity);
                                    } else {
                                        PaymentActUtil.getInstance()
                                                .payOrderAfterReserve(getActivity(), mTargetOrderId, mTargetOrderProductQuantity,
                                                        mTargetAction, false, new PaymentActUtil.PaymentStatusListener() {
                                                            @Override
                                                            public void onSuccess() {
                                                                LogUtil.i(TAG, "payOrderAfterReserve onSuccess");
                                                            }

                                                            @Override
                                                            public void onFailed() {
                                                                LogUtil.i(TAG, "payOrderAfterReserve onFailed");
                                                                mTargetAction = null;
                                                                dismissInProgressDialog();
                                                            }
                                                        });
                                    }
                                }

                                public void onFailure(Exception error) {
                                    LogUtil.v(TAG, "mRenewButton, failed to get payment status, error = " + error.getMessage());
                                    // A failed status check retries the whole stage while the
                                    // budget lasts, then falls back to payment.
                                    if (canHandleRetry()) {
                                        renewButtonClickHandler(position, mOrder, false, false);
                                        return;
                                    }
                                    mRetryTimes = 0;
                                    PaymentActUtil.getInstance()
                                            .payOrderAfterReserve(getActivity(), mTargetOrderId, mTargetOrderProductQuantity, mTargetAction, false, new PaymentActUtil.PaymentStatusListener() {
                                                @Override
                                                public void onSuccess() {
                                                    LogUtil.i(TAG, "payOrderAfterReserve onSuccess");
                                                }

                                                @Override
                                                public void onFailed() {
                                                    LogUtil.i(TAG, "payOrderAfterReserve onFailed");
                                                    mTargetAction = null;
                                                    dismissInProgressDialog();
                                                }
                                            });
                                }
                            });
                }
            }
        }

        private boolean canHandleRetry() {
            boolean retry = false;
            // Shared budget: mRetryTimes 0 and 1 allow a retry and count up, and 2 refuses.
            // Callers reset it to 0 when a flow ends.
            if (mRetryTimes < 2) {
                LogUtil.v(TAG, "canHandleRetry, have retried " + (mRetryTimes + 1) + " <= 2, can retry again!");
                mRetryTimes++;
                retry = true;
            } else {
                LogUtil.v(TAG, "canHandleRetry, have retried " + (mRetryTimes + 1) + " > 2, cannot retry!");
                retry = false;
            }
            return retry;
        }

        public Map<String, String> getOrderImsiMap() {
            return mOrderImsiMap;
        }

        private void activateOrderSoftSim(final String orderId, boolean canUsePreSimSlot) {
            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
            OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(orderId);
            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
            final OrderSoftSimInfoUtils.OrderSoftSimInfo curActSoftSimInfo = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdaper);
            // Without stored info for the order there is nothing to enable, and the rows are
            // rebound to reset the switch.
            if (info == null) {
                LogUtil.e(TAG, "激活失败，SP文件中查不到该订单信息");
                postToast(R.string.activate_order_failed, null);
                notifyDataSetChanged();
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                return;
            } else if (curActSoftSimInfo != null && curActSoftSimInfo.mOrderId.equalsIgnoreCase(orderId)) {
                LogUtil.d(TAG, "this order is current activated order.");
                dismissInProgressDialog();
                sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
                return;
            }
            int tmpSimSlot = -1;
            // Slot choice: the active soft SIM's slot when allowed, then the order's stored slot,
            // then 2. For example, when reuse is not allowed and the stored slot is -1, slot 2 is
            // used.
            if (canUsePreSimSlot && curActSoftSimInfo != null) {
                tmpSimSlot = curActSoftSimInfo.mSimSlot;
            }
            if (tmpSimSlot < 0) {
                tmpSimSlot = info.mSimSlot;
            }
            if (tmpSimSlot < 0) {
                tmpSimSlot = 2;
            }
            mTargetAction = "action_activate_order";
            final int simSlot = tmpSimSlot;
            final String IMSI = info.mImsi;
            showInProgressDialog(R.string.in_progress);
            // The active soft SIM is switched off first, and enabling follows whether that disable
            // succeeded or failed.
            if (curActSoftSimInfo != null) {
                LogUtil.v(TAG, "activateOrderSoftSim, curActSoftSimInfo = " + curActSoftSimInfo);
                doDisableSoftSIMAction(curActSoftSimInfo.mOrderId, curActSoftSimInfo.mImsi, curActSoftSimInfo.mSimSlot, new ActionListener() {
                    @Override
                    public void onActionDone() {
                        enableSoftSim(orderId, IMSI, simSlot);
                    }

                    @Override
                    public void onActionFailed(Exception e) {
                        enableSoftSim(orderId, IMSI, simSlot);
                    }
                });
                return;
            }
            LogUtil.v(TAG, "activateOrderSoftSim, curActSoftSimInfo = null");
            enableSoftSim(orderId, IMSI, simSlot);
        }

        private void enableSoftSim(String orderId, final String IMSI, final int simSlot) {
            showInProgressDialog(R.string.in_progress);
            doEnableSoftSIMAction(orderId, IMSI, simSlot, new ActionListener() {
                public void onActionDone() {
                    LogUtil.v(TAG, "activateOrderSoftSim, doEnableSoftSIMAction onActionDone");
                    // The action is cleared before switchDefaultNetwork, so that method can start
                    // its network wait when no network is up yet.
                    mTargetAction = null;
                    dismissInProgressDialog();
                    notifyOrderListDataChanged();
                    switchDefaultNetwork(simSlot);
                    sendBigDataRegisterNetwork(true, null);
                    sendBigDataNetworkInformation();
                    sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
                    notifyServiceEnabled();
                }

                public void onActionFailed(Exception error) {
                    LogUtil.v(TAG, "activateOrderSoftSim, doEnableSoftSIMAction onActionFailed, error = " + error);
                    mTargetAction = null;
                    postToast(R.string.activate_order_failed, error.getMessage());
                    dismissInProgressDialog();
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                    // A failed enable is rolled back by disabling the slot and IMSI just tried and
                    // clearing the current info. Errors during the rollback are printed.
                    try {
                        SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
                        OrderSoftSimInfoUtils.disableKeyguard(getContext());
                        softsimAdaper.disableSoftsim(simSlot, IMSI);
                        OrderSoftSimInfoUtils.getInstance(getContext()).clearCurrentSoftSimInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyOrderListDataChanged();
                    sendBigDataRegisterNetwork(false, error.getMessage());
                }
            });
        }

        private void deactiveOrderSoftSim(String orderId) {
            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils
                    .getInstance(getContext());
            OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils
                    .getOrderSoftSimInfoByOrderId(orderId);
            if (info == null) {
                LogUtil.e(TAG, "取消激活失败，SP文件中查不到该订单信息");
                postToast(R.string.deactive_order_failed, null);
                notifyDataSetChanged();
            } else {
                //try to read current active slot first before deactivate
                try{
                    SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication())
                            .getSoftsimAdapter();
                    // If the slot the adapter reports as active differs from the stored one, it
                    // replaces it, so the disable targets the slot actually in use. Errors while
                    // reading it are ignored.
                    int curSimSlot = softsimAdaper.getCurrentAcitiveSlot();
                    if (curSimSlot != -1 && curSimSlot != info.mSimSlot) {
                        info.mSimSlot = curSimSlot;
                        orderSoftSimInfoUtils.saveOrderSoftSimInfo(info);
                    }
                }
                catch(Exception e1){

                }
                // Both outcomes close the dialog, show a toast, clear the action and refresh the
                // list.
                mTargetAction = "action_deactivate_order";
                showInProgressDialog(R.string.in_progress);
                doDisableSoftSIMAction(orderId, info.mImsi, info.mSimSlot,
                        new ActionListener() {
                            @Override
                            public void onActionDone() {
                                LogUtil.v(TAG, "deactiveOrderSoftSim, doDisableSoftSIMAction onActionDone");
                                dismissInProgressDialog();
                                postToast(R.string.deactive_order_succeed, null);
                                mTargetAction = null;

                                notifyOrderListDataChanged();
                            }

                            @Override
                            public void onActionFailed(Exception error) {
                                LogUtil.v(TAG, "deactiveOrderSoftSim, doDisableSoftSIMAction onActionFailed, error = " + error);
                                dismissInProgressDialog();
                                postToast(R.string.deactive_order_failed, error.getMessage());
                                mTargetAction = null;

                                notifyOrderListDataChanged();
                            }
                        });
            }
        }

        private void selectSimSlotForSwitch(String targetAction, String targetOrderId) {
            Intent intent = new Intent(getContext(), VirtualSimSettingActivity.class);
            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils
                    .getInstance(getContext());
            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication())
                    .getSoftsimAdapter();
            OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils
                    .getCurActiveOrderSoftSimInfo(softsimAdaper);
            int slot = -1;
            if (curActInfo != null) {
                slot = curActInfo.mSimSlot;
            }
            // Records the action and the order, so later events and results know what to resume.
            mTargetAction = targetAction;
            mTargetOrderId = targetOrderId;
            if (curActInfo != null) {
                LogUtil.d(TAG, "use current active slot: " + slot);
                // With an active soft SIM, its slot is posted as the chosen slot.
                EventBus.getDefault().post(new PayForActiveSimSlotSelect(slot));
            } else {
                int emptySlot = getAvailableEmptySlot();
                if (emptySlot != -1) {
                    LogUtil.d(TAG, "empty slot found : " + emptySlot);
                    Intent _intent = new Intent();
                    // An empty slot skips the picker. Its zero-based index is fed straight into
                    // onActivityResult as an OK result, which adds one before storing it.
                    _intent.putExtra("key_activate_slot", emptySlot);
                    // request code 1000, result code -1 (RESULT_OK)
                    onActivityResult(1000, -1, _intent);
                } else {
                    intent.putExtra("extra_virtual_slot", slot);
                    // Started from the fragment with request code 1000, so the result reaches this
                    // fragment's onActivityResult.
                    startActivityForResult(intent, 1000);
                }
            }
        }

        private void renewOrder(String orderId, String quantity) {
            LogUtil.v(TAG, "start to request renewOrder, orderId = " + orderId + ", quantity =" + quantity);
            showInProgressDialog();

            // A renew still in flight is stopped first.
            if (null != mRenewOrderHandler) {
                mRenewOrderHandler.stopRenewOrder();
                mRenewOrderHandler = null;
            }

            // The stored billing receipt and signature are read and cleared before the request, so
            // only this request receives them.
            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            if (orderUtil != null) {
                String receit = orderUtil.getBillingPaymentReceit();
                orderUtil.clearBillingPaymentReceit();
                String signature = orderUtil.getBillingPaymentSignature();
                orderUtil.clearBillingPaymentSignature();
                mRenewOrderHandler = new RenewOrderHandler(getContext(), orderId,
                        quantity, receit, signature);
                mRenewOrderHandler.startRenewOrder(new RenewOrderHandler.RenewOrderListener() {
                    @Override
                    public void onSuccess(renewOrder response) {
                        LogUtil.d(TAG, "renewOrder onResponse" + response.toString());
                        postToast(R.string.renew_order_succeed, null);
                        mTargetAction = null;
                        mRetryTimes = 0;

                        OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                        if (orderUtil != null) {
                            orderUtil.notifyDataSetInvalidated();
                        }

                        dismissInProgressDialog();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        LogUtil.v(TAG, "renewOrder onFailure, error = " + error.getMessage());
                        // Failures retry the full request while the budget allows. After that, a
                        // toast is shown and the action ends.
                        if (canHandleRetry()) {
                            LogUtil.v(TAG, "renewOrder onActionFailed, retry it");
                            renewOrder(orderId, quantity);
                        } else {
                            mRetryTimes = 0;
                            postToast(R.string.renew_order_failed, error.getMessage());
                            dismissInProgressDialog();
                            mTargetAction = null;
                        }
                    }
                });
            }
        }

        private void setRemainSizeOrTime(ActivatedOrderViewHolder viewHolder, int position, Order order) {
            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils
                    .getInstance(getContext());
            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication())
                    .getSoftsimAdapter();
            OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils
                    .getCurActiveOrderSoftSimInfo(softsimAdaper);
            OrderUtil orderUtil = OrderUtil.getInstance(getContext());

            OrderProduct product = order.getProduct();
            if (product == null) {
                return;
            }

            String unit = product.getQuantityUnit();
            // The unit "TO" is size based. Any other unit, including none, is treated as time
            // based.
            if (!TextUtils.isEmpty(unit) && unit.equals("TO")) {
                // Size based
                LogUtil.i(TAG, "setRemainSizeOrTime " + order.getOrderId() + " is size based order");
                String sizeStr = ProductUtil.trimTrafficSize(mRemainSizeOrTimeArray[position]);
                String strTotal = String.format(getString(R.string.traffic_size_left),
                        sizeStr);

                // With a null holder nothing is displayed; only the texts are built.
                if (viewHolder != null) {
                    viewHolder.mRemainView.setText(highLightSizeBasedString(strTotal, sizeStr));

                    if (OrderUtil.getOrderTotalSize(order) != 0) {
                        // Integer percentage: a remaining 250 of a total of 1000 gives 25. A total
                        // of 0 sets the bar to 0 instead of dividing.
                        viewHolder.mProgressBar.setProgress(mRemainSizeOrTimeArray[position] * 100
                                / OrderUtil.getOrderTotalSize(order));
                    } else {
                        LogUtil.v(TAG, "bad progress for 0 total size");
                        viewHolder.mProgressBar.setProgress(0);
                    }
                }
            } else {
                // Time based
                LogUtil.i(TAG, "setRemainSizeOrTime " + order.getOrderId() + " is time based order");
                // ProductUtil supplies the hours and minutes, and the highlight spans are then
                // located in the formatted text.
                int Hour = ProductUtil.trimTimeHour(mRemainSizeOrTimeArray[position]);
                int Min = ProductUtil.trimTimeMin(mRemainSizeOrTimeArray[position]);
                String strTotal = String.format(getString(R.string.time_left),
                        Hour, Min);

                if (viewHolder != null) {
                    viewHolder.mRemainView.setText(
                            highLightTimeBasedString(strTotal, String.valueOf(Hour), String.valueOf(Min)));
                    if (mTotalTimeArray[position] > 0) {
                        // A remaining 5 of a total of 1000 truncates to 0 here and is raised to 1
                        // by the check below.
                        int progress = mRemainSizeOrTimeArray[position] * 100
                                / mTotalTimeArray[position];
                        // the progress cannot be 0 if the time left is more than 0
                        if (progress == 0 && mRemainSizeOrTimeArray[position] != 0) {
                            progress = 1;
                        }
                        viewHolder.mProgressBar.setProgress(progress);
                    } else {
                        LogUtil.v(TAG, "bad progress for 0 total time");
                        viewHolder.mProgressBar.setProgress(0);
                    }
                }
            }
        }

        public void cancelLoadRemain() {
            // Stops every remaining-usage handler and drops the list; loadRemain builds a fresh
            // one.
            if (null != mGetRemainHandlerList) {
                for (GetRemainHandler getRemainHandler : mGetRemainHandlerList) {
                    getRemainHandler.stopGetRemain();
                }
                mGetRemainHandlerList.clear();
                mGetRemainHandlerList = null;
            }
        }

        public void loadRemain(long delayMillis) {
            LogUtil.v(TAG, "load Remain now, delayMillis = " + delayMillis);
            // Previous loads are cancelled first, so each activated row has one request at a time.
            cancelLoadRemain();
            mGetRemainHandlerList = new ArrayList<GetRemainHandler>();
            if (mActivatedOrders != null) {
                for (int i = 0; i < mActivatedOrders.size(); i++) {
                    getRemainTimeOrSize(i, mActivatedOrders.get(i));
                }
            }
        }

        private void getRemainTimeOrSize(int pos, Order order) {
            if (null == mGetRemainHandlerList) {
                mGetRemainHandlerList = new ArrayList<GetRemainHandler>();
            }
            final int position = pos;
            final Order queryOrder = order;
            // Each handler is kept in the list so cancelLoadRemain can stop it.
            GetRemainHandler getRemainHandler = new GetRemainHandler(getContext(), queryOrder, false);
            mGetRemainHandlerList.add(getRemainHandler);
            getRemainHandler.startGetRemain(new GetRemainHandler.GetRemainListener() {
                @Override
                public void onSuccess(Order responseOrder, getRemain remain) {
                    // Results are written only while the fragment is attached, into the array slot
                    // for the row's position.
                    if (isAdded() && !isDetached()) {
                        OrderProduct product = order.getProduct();
                        if (product == null) {
                            LogUtil.v(TAG, "getRemainTimeOrSize failed, product = null");
                        } else {
                            String unit = product.getQuantityUnit();
                            // Size-based orders store the remaining size. Time-based orders store
                            // the remaining time and the total minutes for the progress bar.
                            if ("TO".equals(unit)) {
                                mRemainSizeOrTimeArray[position] = remain.getRemainSize();
                            } else {
                                mRemainSizeOrTimeArray[position] = remain.getRemainTime();
                                mTotalTimeArray[position] = OrderUtil.getTotalMinutes(remain.getBeginTime(), remain.getEndTime());
                            }
                            if (!isResumed()) {
                                setRemainSizeOrTime(null, position, queryOrder);
                            }
                            if (TextUtils.isEmpty(mTargetAction)) {
                                LogUtil.d(TAG, "no target action, we can update remain time now!");
                                notifyDataSetChanged();
                            } else {
                                LogUtil.d(TAG, "now doing action " + mTargetAction + ", cannot update remain time!!!");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    if (isAdded() && !isDetached()) {
                        try {
                            LogUtil.v(TAG, "getRemainTimeOrSize network error = " + error.getMessage());
                            // A token error cancels all other pending remaining-usage loads before
                            // handleNetworkError may start a re-login. Exceptions in this path are
                            // ignored.
                            if (isTokenClassifiedError(error.getMessage())) {
                                cancelLoadRemain();
                            }
                            handleNetworkError(error.getMessage(), queryOrder.getOrderId());
                        } catch (Exception ex) {

                        }
                    }
                }
            });
        }

        private void setViewData(ReadyToActViewHolder viewHolder, int position) {
            // The group header shows on the first ready row, whose position equals the activated
            // count.
            if (position == mActivatedOrders.size()) {
                viewHolder.mHeaderLayoutView.setVisibility(View.VISIBLE);
                viewHolder.mHeaderTitleView.setText(R.string.unactived_service);
            } else {
                viewHolder.mHeaderLayoutView.setVisibility(View.GONE);
            }

            // The divider is hidden only on the last row of the whole list.
            if (position == getCount() - 1) {
                viewHolder.mDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.mDividerView.setVisibility(View.VISIBLE);
            }

            Order order = getItem(position);
            final String orderId = order.getOrderId();
            OrderProduct product = order.getProduct();
            CharSequence productName = product.getName();
            if (ProductUtil.isChinaLocale() && (product.getNameLang() != null)) {
                productName = product.getNameLang().getZhCN();
                if (TextUtils.isEmpty(productName)) {
                    productName = product.getName();
                }
            }
            viewHolder.mPackageNameView.setText(productName);
            // The quantity string is parsed, so "3" shows as " × 3". A value that is not a number
            // throws here.
            viewHolder.mDayInfoView.setText(" × "
                    + Integer.valueOf(order.getQuantity()));

            String deadLine = TimeUtils.getStringFromUTC(order.getEndTime(), "yyyy/MM/dd");
            viewHolder.mActivateDeadlineView.setText(String.format(
                    getString(R.string.activate_deadline), deadLine));
            viewHolder.mActivateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.ACTIVATE1);

                    String strCountryList = getItem(position).getProduct()
                            .getCountryListJsonString();

                    // Outside the product's countries, activation is refused with an explanation.
                    if (!isMatchedOperator(strCountryList)) {
                        AlertDialog.Builder activateAlert = new AlertDialog.Builder(getContext());
                        activateAlert.setTitle(R.string.unable_activate_package);
                        activateAlert.setMessage(R.string.unable_activate_package_detail);
                        activateAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.CANNOT_ACTIVATE_IN_CHINA);
                                dialog.dismiss();
                            }
                        });
                        activateAlert.create().show();
                    } else {
                        // Records the target order, product, quantity and "action_set_activation"
                        // before picking a slot, because the later events read them.
                        mTargetOrderId = orderId;
                        mTargetOrderProductId = OrderUtil.getInstance(getActivity())
                                .getProductId(mTargetOrderId);
                        mTargetOrderProductQuantity = getItem(position).getQuantity();
                        mTargetAction = "action_set_activation";
                        selectSimSlot();
                    }
                }
            });
        }

        private void setViewData(final ReservedOrderViewHolder viewHolder, final int position) {
            if (position == mActivatedOrders.size() + mReadyToActivOrders.size()) {
                viewHolder.mHeaderLayoutView.setVisibility(View.VISIBLE);
                viewHolder.mHeaderTitleView.setText(R.string.reserved_order);
            } else {
                viewHolder.mHeaderLayoutView.setVisibility(View.GONE);
            }
            // set divider invisible for last item
            if (position == getCount() - 1) {
                viewHolder.mDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.mDividerView.setVisibility(View.VISIBLE);
            }

            final Order order = getItem(position);
            final String orderId = order.getOrderId();

            //set product name, localized for China locale if available.
            OrderProduct product = order.getProduct();
            CharSequence productName = product.getName();
            if(ProductUtil.isChinaLocale()) {
                if (product.getNameLang() != null) {
                    productName = product.getNameLang().getZhCN();
                    if(TextUtils.isEmpty(productName))
                        productName = product.getName();
                }
            }
            viewHolder.mPackageNameView.setText(productName);
            // use the quantity instead of product duration
            viewHolder.mDayInfoView.setText(" × " + Integer.valueOf(order.getQuantity()));
            String deadLine = TimeUtils.getStringFromUTC(order.getEndTime(), "yyyy/MM/dd");
            viewHolder.mActivateDeadlineView.setText(String.format(getString(R.string.pay_and_activate_deadline), deadLine));
            // The total is price times quantity, or "0" when either is not a number.
            String totalPrice = "0";

            try {
                BigDecimal price = new BigDecimal(order.getProduct().getPrice());
                BigDecimal quantity = new BigDecimal(order.getQuantity());
                BigDecimal prodTotalPrice = price.multiply(quantity);
                totalPrice = prodTotalPrice.toString();
            } catch (Exception e) {

            }
            viewHolder.mPriceView.setText("￥" + totalPrice);
            viewHolder.mOriginalPriceView.setVisibility(View.GONE);
            // The cancel button is hidden for orders that have a payment time or the status "CAN".
            if (!TextUtils.isEmpty(order.getPaymentTime())) {
                viewHolder.mCancelButton.setVisibility(View.INVISIBLE);
            } else if ("CAN".equalsIgnoreCase(order.getStatus())) {  // Set cancel button invisible when order status is CAN
                viewHolder.mCancelButton.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.mCancelButton.setVisibility(View.VISIBLE);
            }

            viewHolder.mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.CANCEL1);
                    final OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                    boolean isAccountValid = orderUtil.isAccountValid();
                    // With an invalid account nothing is cancelled, and a reload runs so login
                    // happens first.
                    if (!isAccountValid) {
                        LogUtil.v(TAG, "mCancelButton account is not valid");
                        postToast(R.string.login_error_retry, null);
                        loadData();
                        return;
                    }
                    showInProgressDialog();
                    mTargetAction = "action_cancel_order";

                    // A cancel still in flight is stopped first.
                    if (mCancelOrderHandler != null) {
                        mCancelOrderHandler.stopCancelOrder();
                    }

                    mCancelOrderHandler = new CancelOrderHandler(getActivity(), orderId);
                    mCancelOrderHandler.startCancelOrder(
                            new CancelOrderHandler.CancelOrderListener() {
                        @Override
                        public void onSuccess(cancelOrder response) {
                            LogUtil.d(TAG, "cancelOrder onResponse" + response.toString());
                            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
                            OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(orderId);
                            // On success, the order's soft SIM resource, stored info and virtual
                            // IMSI entry are removed when stored info exists.
                            if(info != null) {
                                removeImsiResource(info.mImsi);
                                orderSoftSimInfoUtils.removeOrderSoftSimInfo(info);
                                VirtualImsiUtils.removeVirtualImsiFromDB(info.mImsi);
                            }

                            mTargetAction = null;
                            OrderUtil.getInstance(getContext())
                                    .notifyDataSetInvalidated();
                            dismissInProgressDialog();
                            mRetryTimes = 0;
                            // Product counts are returned through cancelOrderProduct using the
                            // parsed quantity. A quantity that is not a number skips that step,
                            // and the success response is sent only when ProductUtil is available.
                            ProductUtil productUtil = ProductUtil.getInstance(getContext());
                            if (productUtil != null) {
                                try {
                                    int quantity = Integer.parseInt(order.getQuantity());
                                    productUtil.cancelOrderProduct(order.getProductId(), quantity);
                                } catch (Exception e) {
                                    // ignore exception when parse int value.
                                }
                                // Cancel order success,  Bixby fire positive notification to owner.
                                sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
                            }
                        }

                        @Override
                        public void onFailure(Exception error) {
                            LogUtil.e(TAG, "cancelOrder Network error = " + error.getMessage());
                            try {
                                LogUtil.e(TAG,
                                        "cancelOrder NetworkError occurred, error = "
                                                + error.getMessage());
                                mTargetAction = null;
                                // token classified errors are not retried
                                if (GetPaymentStatusHandler.isTokenClassifiedError(error.getMessage())) {
                                    mRetryTimes = 0;
                                }
                                else if (handleNetworkError(error.getMessage(), orderId)) {
                                }
                                else if (canHandleRetry()) {
                                    LogUtil.v(TAG, "cancelOrder error, retry it");
                                    // A retry clicks the cancel button again, which reruns the
                                    // whole click handler, including the account check. The
                                    // finally block still sends a failure response for this
                                    // attempt.
                                    viewHolder.mCancelButton.callOnClick();
                                    return;
                                } else {
                                    mRetryTimes = 0;
                                }

                                // Handled errors and exhausted retries both end with a toast and
                                // the dialog closed.
                                postToast(R.string.cancel_order_failed, error.getMessage());
                                dismissInProgressDialog();

                            } catch (Exception e) {
                                LogUtil.e(TAG,
                                        "cancelOrder exception happened, "
                                                + e.getMessage());
                                mTargetAction = null;
                                postToast(R.string.cancel_order_failed, e.getMessage());
                                dismissInProgressDialog();

                            } finally {
                                // Cancel order failed, Bixby fire negative notification to owner.
                                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                            }
                        }
                    });
                }
            });

            viewHolder.mPayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.PAY);
                    isRenew = false;//reset isRenew flag to ensure that the payment from this area has no impact on others
                    // Records the order and the quantity but leaves mTargetAction as it is.
                    // Payment starts with "action_init_payment".
                    mTargetOrderId = orderId;
                    mTargetOrderProductQuantity = getItem(position).getQuantity();
                    PaymentActUtil.getInstance().payOrderAfterReserve(getActivity(), mTargetOrderId, mTargetOrderProductQuantity,
                            "action_init_payment", true, new PaymentActUtil.PaymentStatusListener() {

                        @Override
                        public void onSuccess() {
                            LogUtil.i(TAG, "payOrder onSuccess");
                            // Pay order success, Bixby fire positive notification to owner.
                            sendBixByResponse(BixbyApi.ResponseResults.SUCCESS);
                        }

                        @Override
                        public void onFailed() {
                            LogUtil.e(TAG, "payOrder onFailed");
                            // Pay order failed, fire negative notification.
                            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);

                        }
                    });
                }//onClick
            });

        }//end of setViewData

        public boolean IsAirModeOn(Context context) {
            // Reads AIRPLANE_MODE_ON from Settings.System with a default of 0; only 1 counts as
            // on.
            return Settings.System.getInt(context.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        }

        private boolean isMatchedOperator(String in) {
            boolean bRet = false;

            String CountryName = OrderUtil.getInstance(getContext()).getNetworkISOCode();
            LogUtil.d(TAG, "isMatchedOperator , in : " + in + "  CountryName from ISO code :" + CountryName);

            // First test: the current network country code appearing anywhere in the product's
            // country list text. For example, "JP" in a list containing "JP" matches at once. This
            // is a substring test on the raw text.
            if(!TextUtils.isEmpty(CountryName)) {
                bRet = in.contains(CountryName);
                if(bRet) {
                    return bRet;
                }
            }

            int simSlots = (PlatformUtils.isSemDevice() ?
                    SemMultiSimManager.getInstance(getContext()).getSimSlotCount()
                    : SdlMultiSimManager.getInstance(getContext()).getSimSlotCount());
            // Otherwise each SIM slot's operator country is tried, and the first match stops the
            // loop. A slot without an operator number is skipped.
            for(int slot = 0; slot < simSlots; slot++) {
                String operatorNumeric = SimCardUtils.getGSMOperatorNumeric(getContext(), slot);
                LogUtil.d(TAG, "isMatchedOperator, operator numeric is :" + operatorNumeric);
                if(!TextUtils.isEmpty(operatorNumeric)) {
                    //mcc is the first three digits of the operatorNumeric
                    String mcc = operatorNumeric.substring(0, 3);
                    String countryCode = SimCardUtils.countryCodeForMcc(Integer.parseInt(mcc)).toUpperCase();
                    LogUtil.d(TAG, "isMatchedOperator, default mcc is : " + mcc + "  country code is " + countryCode);

                    // bRet is still false here, because a true value breaks the loop, so this is
                    // just the contains test.
                    if(bRet || (in.contains(countryCode))) {
                        bRet = true;
                    } else {
                        bRet = false;
                    }
                    if(bRet) {
                        break;
                    }
                }

            }
            LogUtil.d(TAG, "isMatchedOperator, exit : " + bRet);
            return bRet;
        }

        private void showNonDestinationHelp() {
            // The help link opens HelpActivity; OK only logs the event and closes the dialog.
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
            aBuilder.setTitle(R.string.pay_at_destination);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.non_destination_pay_prompt, null);
            aBuilder.setView(dialogView);
            TextView textView = (TextView) dialogView.findViewById(R.id.non_dest_help_link);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.PAYMENTS_INSTRUCTIONS);
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                }
            });
            aBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.AVAILABLE_TO_PAY);
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = aBuilder.create();
            dialog.show();
        }

        private boolean removeImsiResource(String imsi) {
            // Returns false when there is no adapter or no IMSI. Otherwise the removal result is
            // returned and logged under "IMSI_OP_REMOVE", with the IMSI and the result separated
            // by four spaces.
            boolean result = false;
            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
            if(softsimAdaper == null || TextUtils.isEmpty(imsi)) {
                LogUtil.v(TAG, "removeImsiResourcefromTA fail, softsimAdaper is null or imsi is null");
                return false;
            }
            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            result = softsimAdaper.removeImsiResource(imsi);
            //add log for each operation
            orderUtil.SaveImsiOpLog("IMSI_OP_REMOVE", (imsi + "    " + result));
            return result;
        }

        private void setPayButtonState(final ReservedOrderViewHolder viewHolder, Order order) {
            // Pay is enabled only when the upper-cased network country is in the product's country
            // list. Otherwise the button is dimmed to 0.6 alpha and disabled.
            List<String> targetCountries = order.getProduct().getCountryList();
            TelephonyManager tM = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String networkCountry = tM.getNetworkCountryIso().toUpperCase();
            LogUtil.v(TAG, "get network country iso = " + networkCountry);
            if (targetCountries != null && targetCountries.contains(networkCountry)) {
                viewHolder.mPayButton.setAlpha(1.0f);
                viewHolder.mPayButton.setEnabled(true);
            } else {
                viewHolder.mPayButton.setAlpha(0.6f);
                viewHolder.mPayButton.setEnabled(false);
            }
        }

        private void doBilling(String orderId, String orderProductQuantity, String mTargetOrderNextAct, signatureInfo pSignatureInfo) {
            // Passes the order id in two argument positions, together with the quantity, the flag
            // "N" and the signature. Every other argument is null.
            BillingUtils billingUtils = new BillingUtils(getActivity());
            LogUtil.d(TAG,"BillingUtils pSignatureInfo is "+pSignatureInfo);
            billingUtils.requestPayment(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    "N",
                    null,
                    null,
                    orderId,
                    orderProductQuantity,// quantity
                    orderId,
                    null,
                    null,
                    null,
                    pSignatureInfo,
                    null);
        }

        //when set Activation, need to enable soft sim first if network is not ready.
        public void setOrderActivation(final String orderId, final String quantity) {
            LogUtil.v(TAG, "start to request setActivation, orderId = "+orderId + ", quantity ="+quantity);
            // The dialog stays up until a request result, a timeout or a failure closes it.
            showInProgressDialog();
            final OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            if (orderUtil == null) {
                LogUtil.e(TAG, "error: orderUtil is null!!!!");
            } else if (orderUtil.networkIsReady()) {
                LogUtil.d(TAG, "network is ready, use default network to do activation.");
                // When the network is ready, the activation request goes out over the default
                // network.
                requestActivationAfterCheckNetwork(orderId, quantity);
            } else {
                LogUtil.d(TAG, "network is not ready, enable softsim before activate.");
                final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
                // When it is not, the order's own soft SIM is enabled first, and the guard service
                // watches it meanwhile.
                boolean result = orderSoftSimInfoUtils.softSimCardIsReady(orderId);
                if(!result) {
                    OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(orderId);
                    startGuardEnabledSoftSIM(getContext(), info.mImsi, info.mSimSlot);
                    doEnableSoftSIMAction(orderId, info.mImsi, info.mSimSlot, new ActionListener() {
                        @Override
                        public void onActionDone() {
                            LogUtil.v(TAG, "setOrderActivation, doEnableSoftSIMAction, onActionDone!");
                            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
                            OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdaper);
                            // The request goes out once Wi-Fi or the active soft SIM's slot has
                            // network.
                            if(orderUtil.wifiIsReady() || (curActInfo != null && orderUtil.networkIsReady(curActInfo.mSimSlot))) {
                                LogUtil.v(TAG, "setOrderActivation onActionDone network is ready");
                                requestActivationAfterCheckNetwork(orderId, quantity);
                            } else {
                                // switch data to the target slot and wait for the network, up to two minutes
                                switchDefaultNetwork(mTargetSimSlot);
                                // Otherwise the listener waits with a non-null action. On
                                // connectivity, doTargetAction runs mTargetAction; for
                                // "action_set_activation" that calls setOrderActivation again, now
                                // on the ready-network path. The wait ends after 120000 ms with a
                                // restore.
                                NetworkStateManager networkStateManager = NetworkStateManager.getInstance(getContext());
                                NetworkStateManager.NetworkStateListener networkStateListener =
                                        getNetworkStateListener(getContext(), -1, "action_activate_order");
                                networkStateManager.registerListener(networkStateListener);
                                networkStateManager.startListenNetworkState();

                                mHanlder.postDelayed(getPayForActiveWaitingRunnable(getContext(), null, networkStateListener), 120000L);

                                notifyServiceEnabled();
                            }

                        }
                        @Override
                        public void onActionFailed(Exception e) {
                            LogUtil.v(TAG, "setOrderActivation, doEnableSoftSIMAction, onActionFailed!");
                            // A failed enable shows the warning and rolls back to the original
                            // soft SIM. Both restore outcomes close the dialog, clear the action,
                            // stop the guard and refresh the list.
                            postToastOrDialog(R.string.activation_warning_title, R.string.set_activation_failed_refresh, e.getMessage());
                            //restore original sim
                            restoreOriginalSoftSim(new ActionListener() {
                                    @Override
                                    public void onActionDone() {
                                        dismissInProgressDialog();
                                        mTargetAction = null;
                                        stopGuardEnabledSoftSIM(getContext());
                                        notifyOrderListDataChanged();
                                    }

                                    @Override
                                    public void onActionFailed(Exception e) {
                                        dismissInProgressDialog();
                                        mTargetAction = null;
                                        stopGuardEnabledSoftSIM(getContext());
                                        notifyOrderListDataChanged();
                                    }

                            });
                        }
                    });
                } else {
                    // When the order's soft SIM card is already ready, no request is sent here and
                    // only the dialog closes.
                    LogUtil.v(TAG, "setOrderActivation, order "+orderId+" is enabled now");
                    dismissInProgressDialog();
                }

            }
        }

        private void bindActivatedOrderViewHolder(ActivatedOrderViewHolder viewHolder, View targetView) {
            viewHolder.mHeaderLayoutView = targetView.findViewById(R.id.headerLayout);
            viewHolder.mHeaderTitleView = (TextView) targetView.findViewById(R.id.title);
            viewHolder.mPackageNameView = (TextView) targetView.findViewById(R.id.package_name);
            viewHolder.mOnOffSwitch = (Switch) targetView.findViewById(R.id.on_off);
            viewHolder.mRemainView = (TextView) targetView.findViewById(R.id.remain_timeOrSize);
            viewHolder.mProgressBar = (ProgressBar) targetView.findViewById(R.id.progress);
            viewHolder.mRenewButton = (Button) targetView.findViewById(R.id.renew);
            viewHolder.mDataUsage = (Button) targetView.findViewById(R.id.data_usage);
            viewHolder.mExpiredDateView = (TextView) targetView.findViewById(R.id.expired_date);
            // For Russian, the data usage label is drawn 5 px smaller than its layout size.
            if (Locale.getDefault().getLanguage().equals("ru")) {
                float size = viewHolder.mDataUsage.getTextSize();
                viewHolder.mDataUsage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 5);
            }
            viewHolder.mDividerView = targetView.findViewById(R.id.divider);
            // The holder is stored as the tag, which getView reads to choose the binding.
            targetView.setTag(viewHolder);
        }

        private void bindReservedOrderViewHolder(ReservedOrderViewHolder viewHolder, View targetView) {
            viewHolder.mHeaderLayoutView = targetView.findViewById(R.id.headerLayout);
            viewHolder.mHeaderTitleView = (TextView) targetView.findViewById(R.id.title);
            viewHolder.mPackageNameView = (TextView) targetView.findViewById(R.id.packageName);
            viewHolder.mDayInfoView = (TextView) targetView.findViewById(R.id.dayInfo);
            viewHolder.mActivateDeadlineView = (TextView) targetView.findViewById(R.id.activate_deadline);
            viewHolder.mPriceView = (TextView) targetView.findViewById(R.id.price);
            viewHolder.mOriginalPriceView = (TextView) targetView.findViewById(R.id.originalPrice);
            viewHolder.mCancelButton = (Button) targetView.findViewById(R.id.cancel);
            viewHolder.mPayButton = (Button) targetView.findViewById(R.id.pay);
            viewHolder.mDividerView = targetView.findViewById(R.id.divider);
            targetView.setTag(viewHolder);
        }

        private void bindReadyToActOrderViewHolder(ReadyToActViewHolder viewHolder, View targetView) {
            viewHolder.mHeaderLayoutView = targetView.findViewById(R.id.headerLayout);
            viewHolder.mHeaderTitleView = (TextView) targetView.findViewById(R.id.title);
            viewHolder.mPackageNameView = (TextView) targetView.findViewById(R.id.packageName);
            viewHolder.mDayInfoView = (TextView) targetView.findViewById(R.id.dayInfo);
            viewHolder.mActivateDeadlineView = (TextView) targetView.findViewById(R.id.activate_deadline);
            viewHolder.mActivateButton = (Button) targetView.findViewById(R.id.activate);
            viewHolder.mDividerView = targetView.findViewById(R.id.divider);
            targetView.setTag(viewHolder);
        }

        private void requestActivationAfterCheckNetwork(final String orderId, final String quantity) {
            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            // The stored receipt and signature are read and cleared, so only this request receives
            // them.
            String receit = orderUtil.getBillingPaymentReceit();
            orderUtil.clearBillingPaymentReceit();
            String signature = orderUtil.getBillingPaymentSignature();
            orderUtil.clearBillingPaymentSignature();
            if (mSetActivationHandler != null) {
                mSetActivationHandler.stopSetActivation();
                mSetActivationHandler = null;
            }
            mSetActivationHandler = new SetActivationHandler(
                    getContext(), orderId, receit, signature);

            mSetActivationHandler.startSetActivation(new SetActivationHandler.SetActivationListener() {
                @Override
                public void onSuccess(final setActivation response) {

                    LogUtil.d(TAG, "setActivation, onResponse" + response.toString());
                    // Success ends this action before activateOrderSoftSim sets
                    // "action_activate_order" for the soft SIM switch.
                    mTargetAction = null;

                    OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                    orderUtil.notifyDataSetInvalidated();

                    dismissInProgressDialog();

                    postToast(R.string.activate_order_succeed, null);

                    // if network is not ready, need to switch network
                    if (!orderUtil.networkIsReady(mTargetSimSlot)) {
                        // If the chosen slot still lacks network, the switch is left to the next
                        // successful order list fetch.
                        mNeedSwitchNetwork = true;
                    }

                    // active soft SIM
                    activateOrderSoftSim(orderId, false);
                    mRetryTimes = 0;
                    stopGuardEnabledSoftSIM(getContext());
                }

                @Override
                public void onFailure(final Exception error) {
                    LogUtil.v(TAG, "setActivation Network error = " + error.getMessage());
                    // Retries go back through setOrderActivation, so the network check runs again;
                    // the shared budget allows two.
                    if (canHandleRetry()) {
                        LogUtil.v(TAG, "setActivation not token error, retry it");
                        setOrderActivation(orderId, quantity);
                    } else {
                        // After the last retry the action ends, the guard stops and the data is
                        // invalidated.
                        mRetryTimes = 0;
                        mTargetAction = null;
                        dismissInProgressDialog();
                        postToastOrDialog(R.string.activation_warning_title, R.string.set_activation_failed_refresh, error.getMessage());
                        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.CANCEL3);
                        stopGuardEnabledSoftSIM(getContext());
                        OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                        if (orderUtil != null) {
                            orderUtil.notifyDataSetInvalidated();
                        }
                    }
                }
            });
        }


        private class RenewDlg {

            public void showRenewDlg(final Order order, final OrderProduct product, final int position) {
                // Each dialog starts at one day.
                renewQuantity = 1;
                isRenew = true;
                final Context context = FragmentMyOrder.this.getActivity();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                mAlertView = inflater.inflate(R.layout.dialog_order_renew_confirm, null);
                View mMinusButton = mAlertView.findViewById(R.id.delete_button);
                View mAddButton = mAlertView.findViewById(R.id.add_button);
                TextView daysLayout_price = (TextView)mAlertView.findViewById(R.id.daysLayout_price_renew);

                // The price label starts at the unit price, and changeDays recomputes it after
                // each step.
                daysLayout_price.setText("\uffe5" + product.getPrice());

                mMinusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeDays(true, product.getPrice(), mAlertView);
                    }
                });
                mAddButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeDays(false, product.getPrice(), mAlertView);
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable, so the user must choose OK or Cancel.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.RENEW2);
                        // OK stores the count as the target quantity string and starts the renew
                        // at its first stage, the renewable check.
                        dialog.cancel();
                        mTargetOrderProductQuantity = renewQuantity + "";
                        renewButtonClickHandler(position, order, true, true);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.CANCEL5);
                        dialog.cancel();
                    }
                });
                builder.setView(mAlertView);
                AlertDialog mAlertDialog = builder.create();
                WindowManager.LayoutParams wmlp = mAlertDialog.getWindow().getAttributes();
                mAlertDialog.getWindow().setAttributes(wmlp);
                mAlertDialog.show();
            }

        }
    }
}
