package com.samsung.android.globalroaming.fragment;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.OrderDetailActivity;
import com.samsung.android.globalroaming.activity.OrderHistoryActivity;
import com.samsung.android.globalroaming.fragmentevent.ShowTimeAnomalyEvent;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.signatureInfo;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.spp.SppPushHelper;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.sdk.bixby.BixbyApi;

import de.greenrobot.event.EventBus;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the user's current orders. It logs in before fetching when needed, reloads on data,
 * network and SIM state changes, and maps server error codes to re-login or refresh.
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
     * 3 * 60 * 1000 = 180000 ms, which is three minutes.
     */
    private static final int WAITING_TIME_MILLIS = 3 * 60 * 1000;
    /**
     * 2 * 60 * 1000 = 120000 ms, which is two minutes.
     */
    private static final long SOFTSIM_ACTION_TIMEOUT_MILLIS = 2 * 60 * 1000;

    private static final String ACTION_RENEW = "action_renew";
    private static final String ACTION_SET_ACTIVATION = "action_set_activation";
    private static final String ACTION_INIT_PAYMENT = "action_init_payment";
    private static final String ACTION_CANCEL_ORDER = "action_cancel_order";
    private static final String ACTION_ACTIVATE_ORDER = "action_activate_order";
    private static final String ACTION_DEACTIVATE_ORDER = "action_deactivate_order";
    public static final String ACTION_ENABLE_SOFTSIM = "action_enable_softsim";

    public static final int REQUEST_CODE_ENABLE_SOFTSIM = 1000;
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isRenew = false;

    @Bind(R.id.order_list) ListView mListView;
    @Bind(R.id.emptyView) TextView mEmptyView;

    @Bind(R.id.contentContainer) View mContentContainer;
    @Bind(R.id.progressContainer) View mProgressContainer;

    @Bind(R.id.retryLayout) View mRetryLayout;
    @Bind(R.id.message) TextView mRetryMsgView;
    @Bind(R.id.message_disable_tip) TextView mRetryDisableTipMsgView;
    @Bind(R.id.button_retry) Button mBtnRetry;

    @Bind(R.id.btn_history) TextView mBtnHistory;

    private NetworkStateManager.NetworkStateListener mNetworkStateListener;
    private NetworkStateManager.NetworkStateListener mLoadRemainNetworkStateListener;
    private GetOrderListHandler mGetOrderListHandler;
    private GetImsiProfileHandler mGetImsiProfileHandler;
    private List<GetImsiProfileHandler> mGetImsiProfileHandlerList;
    private LoginAccountHandler mLoginAccountHandler;
    private GetPaymentStatusHandler mPaymentStatusHandler;
    private CancelOrderHandler mCancelOrderHandler;
    private GetRemainHandler mGetRemainHandler;
    private InitPaymentHandler mInitPaymentHandler;

    private SIMStateManager.SIMStateListener mSIMStateListener;

    private ProgressDialog mProgressDialog;

    private SetActivationHandler mSetActivationHandler = null;
    private RenewOrderHandler mRenewOrderHandler = null;

    private Runnable mPayForActiveWaitingRunnable;
    private Runnable mSoftSIMActionTimeOutRunnable;

    private int mRetryTimes;

    private String mPrevImsi;
    private String mPrevOrderId;
    private String mTargetAction;
    private String mTargetOrderId;
    private String mTargetOrderProductId;
    private String mTargetOrderProductQuantity;

    private OrderDataSetObserver mOrderDataSetObserver = new OrderDataSetObserver();

    private PowerManager.WakeLock mWakeLock = null;
    /**
     * 60 * 1000 = 60000 ms, which is one minute.
     */
    private final long WAKE_LOCK_TIME_MS = 60 * 1000;

    /**
     * This matches case 1004 in handleNetworkError and isTokenClassifiedError.
     */
    private final String ERR_INVALID_TOKEN = "1004";
    private Map<String, String> mBaiDuMap = new HashMap<>();
    private signatureInfo mSignatureInfo;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * posted runnables run there.
     */
    private Handler mHanlder = new Handler();
    private boolean mNeedRefreshOrderList = false;
    private int mTargetSimSlot = -1;
    private boolean mNeedSwitchNetwork = false;
    private int mPrevSimSlot = -1;
    private boolean mHandlingTokenError = false;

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
        // This must run before ButterKnife.unbind, because unbinding clears mListView.
        OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter != null) {
            adapter.cancelLoadRemain();
        }

        ButterKnife.unbind(this);
        // This pairs with the EventBus registration in onCreateView.
        EventBus.getDefault().unregister(this);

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

        // Any failure here is only printed, so the rest of the teardown still runs.
        try {
            OrderUtil.getInstance(getContext()).unregisterDataSetObserver(mOrderDataSetObserver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mHanlder.removeCallbacks(mPayForActiveWaitingRunnable);
        mHanlder.removeCallbacks(mSoftSIMActionTimeOutRunnable);

        NetworkStateManager networkStateManager = NetworkStateManager.getInstance(getContext());
        // This unregisters the listener that onActivityCreated registered.
        networkStateManager.unregisterListener(mLoadRemainNetworkStateListener);

        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items must be Order instances, or this cast fails.
                Order order = (Order) mListView.getAdapter().getItem(position);
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.putExtra("arguments_order_id", order.getOrderId());
                getContext().startActivity(intent);
            }
        });

        mListView.setEmptyView(mEmptyView);

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // This pairs with the unregistration in onDestroyView. Any data change or invalidation
        // triggers loadData.
        OrderUtil.getInstance(getContext()).registerDataSetObserver(mOrderDataSetObserver);

        // If the data can't be loaded, the retry view is shown and a failure is reported to Bixby.
        if (canLoadData()) {
            showContent(false);
            loadData();
        } else {
            showRetry(R.string.device_not_connect_network_or_not_sign_in);
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            BaiDuBigDataSurvey.onEvent(
                    getContext(), BaiDuBigDataSurvey.RETRY1);
        }
        mRetryTimes = 0;

        NetworkStateManager networkStateManager = NetworkStateManager.getInstance(getContext());
        mLoadRemainNetworkStateListener = new NetworkStateManager.NetworkStateListener() {
            @Override
            public void stateChanged() {
                // The network listener can fire after the fragment is detached, so it checks first
                // and does nothing.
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

                // When logged in, or while an action is in progress, only the remaining data is
                // refreshed, starting at index 0. Otherwise a full loadData runs, which logs in
                // first.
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

    private boolean canLoadData() {
        boolean bValidAccount = OrderUtil.getInstance(getContext()).isAccountValid();
        NetworkUtil networkUtil = new NetworkUtil(getContext());
        boolean bOnline = networkUtil.checkConnectivity();
        // Either a valid account or connectivity is enough to attempt a load.
        return bValidAccount || bOnline;
    }

    private void loadData() {
        OrderUtil orderUtil = OrderUtil.getInstance(getActivity());
        // Login runs only when the network is ready and the account is not logged in. In every
        // other case, including a network that is not ready, orders are fetched directly.
        if (orderUtil != null && orderUtil.networkIsReady() && !orderUtil.ifLogInAccount()) {
            // Log in to the account first, then fetch the orders.
            if (mLoginAccountHandler != null) {
                // Any login already in flight is stopped, so only one LoginAccountHandler is
                // active at a time.
                mLoginAccountHandler.stopLoginAccount();
            }
            // The handler gets the application context, not the activity.
            mLoginAccountHandler = new LoginAccountHandler(getActivity().getApplicationContext());
            mLoginAccountHandler.startLoginAccount(new LoginAccountHandler.LoginAccountListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG, "mLoginAccountHandler onSuccess");
                    // The token-error flag is cleared on both success and failure, so a later
                    // token error can start a new re-login.
                    mHandlingTokenError = false;
                    doGetOrder();
                }

                @Override
                public void onFailure(Exception e) {
                    LogUtil.d(TAG, "mLoginAccountHandler Exception " + e.getMessage());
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
        if (context == null) {
            LogUtil.v(TAG, "startSIMStateListen, context = null");
            return;
        }
        // The listener is created once and reused, so stopSIMStateListen unregisters the same
        // instance that was registered.
        if (mSIMStateListener == null) {
            mSIMStateListener = new SIMStateManager.SIMStateListener() {
                @Override
                public void stateChanged(String softSimStatus) {
                    LogUtil.v(TAG, "sim state changed, should notify the adapter to refresh listview");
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
        postToast(resId, false, extraMsg);
    }

    private void postToast(int resId, boolean bShort, String extraMsg) {
        if (getActivity() == null) {
            return;
        }
        int duration = bShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        String msg = getString(resId);
        // The code suffix is added only when TOAST_EXTRA_MSG is on and extraMsg is non-empty, for
        // example "...(code:1005)".
        if (LogUtil.TOAST_EXTRA_MSG && !TextUtils.isEmpty(extraMsg)) {
            msg = msg + "(code:" + extraMsg + ")";
        }
        Toast toast = Toast.makeText(getContext(), msg, duration);
        // This relies on the toast's default view being a LinearLayout that holds
        // android.R.id.message. A different layout would make the cast or lookup fail.
        TextView msgView = (TextView) ((LinearLayout) toast.getView()).findViewById(android.R.id.message);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.toast_font_size));
        msgView.setTextColor(getResources().getColor(R.color.font_white));
        toast.setGravity(Gravity.BOTTOM, 0, getResources().getInteger(R.integer.toast_ver_offset));
        toast.show();
    }

    private boolean validateToken(String errCode) {
        boolean bRet = false;
        // Only "1004" clears the access token and auth URL here and returns true. The other token
        // codes (1100, 1101) return false.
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
        // The re-login is posted to the UI thread. Once the fragment has no activity, nothing
        // happens.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doLogInAccount();
            }
        });
    }

    // Returns true if the error was handled here.
    private boolean handleNetworkError(String errorCode, String orderId) {
        // An empty error code or order id is reported as not handled. A non-numeric code is
        // treated the same way below.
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
        switch (errCode) {
            case 1004:
            case 1100:
            case 1101:
                // The mHandlingTokenError guard allows only one re-login at a time. The flag is
                // set here and cleared by the login callbacks in loadData or by the account
                // observer in doLogInAccount. While an action is pending, token errors fall
                // through and return false, so the caller handles them.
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
                // Error 1005 posts the time-anomaly event and shows a toast, but still returns
                // false so the caller goes on with its own handling.
                EventBus.getDefault().post(new ShowTimeAnomalyEvent(0));
                Toast.makeText(getActivity(), getString(R.string.invalid_time_to_request), Toast.LENGTH_LONG).show();
                break;
            case 5001:
            case 7100:
                // A refresh during a pending action is deferred by setting mNeedRefreshOrderList,
                // which notifyOrderListDataChanged consumes later. With no action pending,
                // invalidating the data reaches OrderDataSetObserver and reloads at once.
                if (!TextUtils.isEmpty(mTargetAction)) {
                    LogUtil.v(TAG, "handleNetworkError, now is in action of " + mTargetAction
                            + ", need refresh order list later");
                    mNeedRefreshOrderList = true;
                    return true;
                }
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
        boolean isTokenError = false;
        LogUtil.v(TAG, "isTokenClassifiedError, errorCode = " + errorCode);
        try {
            // Integer.parseInt throws on null or non-numeric input. That exception is caught, so
            // such codes count as non-token errors.
            int errCode = Integer.parseInt(errorCode);
            LogUtil.v(TAG, "isTokenClassifiedError, errCode = " + errCode);
            switch (errCode) {
                // These are the same three codes that handleNetworkError treats as token errors.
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
        // The pending flag is cleared before invalidating, so a refresh deferred during an action
        // runs only once.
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
        // Without an SPP id the account can't log in. The code asks for SPP registration and shows
        // the retry view instead of logging in.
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
            // The observer unregisters itself on its first call, so it reacts to a single
            // account-state change. It is registered before doLoginAccount starts so that change
            // can't be missed.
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
}
