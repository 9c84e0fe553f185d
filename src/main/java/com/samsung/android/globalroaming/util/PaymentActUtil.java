/*
 * Drives the payment step for activating a reserved roaming order, through one process-wide
 * instance. payOrderAfterReserve checks device state, airplane mode, the account, stored soft SIM
 * info and the network. It then calls doInitPaymentActivation, which fetches an IMSI profile only
 * when none is stored and passes on to initPaymentActivation. That method reports an already-paid
 * order, asks the server for the payment status, or starts an init-payment request whose signature
 * feeds doBilling. The target order id, quantity and action are static fields shared across calls,
 * while the dialog, wake lock, retry counter and listener live on the instance.
 */
package com.samsung.android.globalroaming.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.account.SamsungAccountHelper;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.activity.ServiceListActivity;
import com.samsung.android.globalroaming.billing.BillingUtils;
import com.samsung.android.globalroaming.fragment.GetImsiProfileHandler;
import com.samsung.android.globalroaming.fragment.GetPaymentStatusHandler;
import com.samsung.android.globalroaming.fragment.GetRemainHandler;
import com.samsung.android.globalroaming.fragment.InitPaymentHandler;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.initPayment;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.signatureInfo;

import java.util.List;

public class PaymentActUtil {
    private static final String TAG = LogUtil.customTagPrefix + ":PaymentActUtil";

    /**
     * Values for the target action passed into payOrderAfterReserve; within this class only
     * ACTION_RENEW and ACTION_SET_ACTIVATION_WITHOUT_PAY change behaviour.
     */
    public static final String ACTION_SET_ACTIVATION = "action_set_activation";
    public static final String ACTION_SET_ACTIVATION_WITHOUT_PAY = "action_set_activation_without_pay";
    public static final String ACTION_CANCEL_ORDER = "action_cancel_order";
    public static final String ACTION_ACTIVATE_ORDER = "action_activate_order";
    public static final String ACTION_DEACTIVATE_ORDER = "action_deactivate_order";
    public static final String ACTION_INIT_PAYMENT = "action_init_payment";
    public static final String ACTION_ENABLE_SOFTSIM = "action_enable_softsim";
    public static final String ACTION_RENEW = "action_renew";

    /**
     * Retry counter shared by the payment-status query and the init-payment request; it is reset
     * to 0 on success and whenever a phase gives up, so each phase gets its own two retries.
     */
    private int mRetryTimes;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    /**
     * Static, so the target order, quantity and action outlive clearInstance and are seen by
     * whatever instance getInstance returns next.
     */
    private static String mTargetAction;
    private static String mTargetOrderId;
    private static String mTargetOrderProductQuantity;
    private InitPaymentHandler mInitPaymentHandler;
    private GetPaymentStatusHandler mPaymentStatusHandler;
    private GetImsiProfileHandler mGetImsiProfileHandler;
    private List<GetImsiProfileHandler> mGetImsiProfileHandlerList;
    private GetRemainHandler mGetRemainHandler;
    private signatureInfo mSignatureInfo;

    /**
     * 180 * 1000 = 180000 ms, three minutes; it is passed as the wake lock timeout so the lock
     * lapses even if no finishing path releases it.
     */
    private static final int WAITING_TIME_MILLIS = 180 * 1000;
    private PowerManager.WakeLock mWakeLock = null;
    private static volatile PaymentActUtil sPaymentUtil = null;

    public interface PaymentStatusListener {
        void onSuccess();

        void onFailed();
    }

    private PaymentStatusListener mPaymentListener;

    private PaymentActUtil() {
    }

    /**
     * Double-checked locking; the volatile field makes the instance built inside the synchronized
     * block visible to threads that read it without the lock.
     */
    public static PaymentActUtil getInstance() {

        if (sPaymentUtil == null) {
            synchronized (PaymentActUtil.class) {
                if (sPaymentUtil == null) {
                    sPaymentUtil = new PaymentActUtil();
                }
            }
        }
        return sPaymentUtil;
    }

    /**
     * Drops the instance so the next getInstance builds a new one with empty dialog, wake lock and
     * handler fields; the static target fields are not cleared.
     */
    public static void clearInstance() {
        sPaymentUtil = null;
    }

    public String getTargetAction() {
        LogUtil.d(TAG, "mTargetAction=" + mTargetAction);
        return mTargetAction;
    }

    /**
     * Entry point. The listener must be non-null, because every early exit calls its onFailed.
     * mProgressDialog is reset so that a dialog is built for this call's context rather than
     * reused from an earlier one.
     */
    public void payOrderAfterReserve(Context context, String orderId, String quantity, String targetaction,
            boolean checkPaymentStatus, PaymentStatusListener listener) {
        LogUtil.v(TAG, "++++ payOrderAfterReserve ++++  orderId=" + orderId + "; quantity=" + quantity
                + "need checkPaymentStatus=" + checkPaymentStatus);
        LogUtil.d(TAG, "context=" + context);
        mContext = context;
        mProgressDialog = null;
        mPaymentListener = listener;

        // On builds whose type is not "eng", a sys scope status of "Custom" (compared ignoring
        // case) stops the payment with a toast and onFailed before any state is stored.
        if (!Build.TYPE.equals("eng")) {
            LogUtil.d(
                    "current sys scope status is " + CommonUtilsEnv.getSysScopeStatus());
            if ("Custom".equalsIgnoreCase(CommonUtilsEnv.getSysScopeStatus())) {
                LogUtil.e("current device is root, can't pay for activate");
                Toast.makeText(mContext, "current device is root, can't pay for activate", Toast.LENGTH_LONG).show();
                mPaymentListener.onFailed();
                return;
            }
        }

        if (IsAirModeOn(mContext)) {
            postToast(R.string.flight_mode_on_warning, null);
            mPaymentListener.onFailed();
        } else {
            OrderUtil orderUtil = OrderUtil.getInstance(mContext);
            if (!orderUtil.isAccountValid()) {
                LogUtil.v(TAG, "account is not valid");
                postToast(R.string.login_error_retry, null);
                mPaymentListener.onFailed();
            } else {
                // The target fields are written only after the account check passes, so a rejected
                // call leaves the previous targets unchanged.
                mTargetOrderId = orderId;
                mTargetOrderProductQuantity = quantity;
                mTargetAction = targetaction;

                LogUtil.d(TAG, "pay for active start");
                sendBigDataActive(mTargetOrderId);

                OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(mContext);
                OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils
                        .getOrderSoftSimInfoByOrderId(mTargetOrderId);
                // The order must already have soft SIM info stored under its id; the wake lock is
                // taken only once that holds.
                if (mContext != null && info != null) {
                    acquireWakeLock(WAITING_TIME_MILLIS); // 3 mins for activate process
                    if (orderUtil.networkIsReady()) {
                        // initPaymentActivation with network ready
                        LogUtil.v(TAG, "1.1 initPaymentActivationAfterSimSlotSelection network is ready");
                        doInitPaymentActivation(checkPaymentStatus);
                    } else {

                        LogUtil.v(TAG, "1.2 initPaymentActivationAfterSimSlotSelection network is not ready");
                        if (mContext != null) {
                            int duration = Toast.LENGTH_LONG; // short=0 or long=1
                            // The message is formatted with the app name and styled the same way
                            // postToast styles its toasts.
                            String msg = mContext.getResources().getString(R.string.use_virtual_sim_or_wifi_mobile_data,
                                    mContext.getResources().getString(R.string.app_name));
                            Toast toast = Toast.makeText(mContext, msg, duration);
                            LinearLayout linearLayout = (LinearLayout) toast.getView();
                            TextView msgView = (TextView) linearLayout.findViewById(android.R.id.message);
                            msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                    mContext.getResources().getInteger(R.integer.toast_font_size));
                            msgView.setTextColor(mContext.getResources().getColor(R.color.font_white));
                            toast.setGravity(Gravity.BOTTOM, 0,
                                    mContext.getResources().getInteger(R.integer.toast_ver_offset));
                            toast.show();
                        }

                        // reset
                        releaseWakeLock();
                        dismissInProgressDialog();
                        mPaymentListener.onFailed();
                    }
                } else {
                    LogUtil.e(TAG, "not attached with activity, or target info = null");
                    // A renew action gets its own failure text; any other action, including null,
                    // gets the generic pay failure text.
                    if ((mTargetAction != null) && mTargetAction.equals(ACTION_RENEW)) {
                        postToast(R.string.renew_order_failed, null);
                    } else {
                        postToast(R.string.pay_order_failed, null);
                    }
                    mPaymentListener.onFailed();
                }
            }
        }
    }

    /**
     * A stored, non-empty IMSI for the target order skips the server profile fetch; otherwise the
     * profile is fetched, stored and then the same initPaymentActivation call is made.
     */
    private void doInitPaymentActivation(boolean checkPaymentStatus) {
        LogUtil.v(TAG, "++doInitPaymentActivation, start++");
        showInProgressDialog(R.string.in_progress);

        OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(mContext);
        OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils
                .getOrderSoftSimInfoByOrderId(mTargetOrderId);
        String imsi = null;
        if (info != null) {
            imsi = info.mImsi;
            LogUtil.i(TAG, "doInitPaymentActivation, find target order info, " + info);
        } else {
            LogUtil.e(TAG, "not find the softsiminfo from sp for order = " + mTargetOrderId);
        }

        if (!TextUtils.isEmpty(imsi)) { // since imsi has stored, no need to get
            // from server again.
            initPaymentActivation(mTargetOrderId, mTargetAction, mTargetOrderProductQuantity, checkPaymentStatus);
        } else { // get profile from server
            LogUtil.v(TAG, "doInitPaymentActivation, empty imsi!");
            // Stops any earlier profile fetches before a new handler replaces
            // mGetImsiProfileHandler.
            stopGetImsiProfile(); // stop previous tasks
            mGetImsiProfileHandler = new GetImsiProfileHandler(mContext, mTargetOrderId);
            mGetImsiProfileHandler.startGetImsiProfile(new GetImsiProfileHandler.GetImsiProfileListener() {
                @Override
                public void onSuccess(String profileKey, String profileResource) {
                    // Reads the current static targets when the callback runs, then saves the
                    // returned key and IMSI resource and stores the resulting IMSI content as this
                    // order's soft SIM info before continuing.
                    final String orderId = mTargetOrderId;
                    final String nextAction = mTargetAction;
                    final String quantity = mTargetOrderProductQuantity;
                    OrderUtil orderUtil = OrderUtil.getInstance(mContext);
                    MainApplication application = (MainApplication) mContext.getApplicationContext();
                    orderUtil.saveAesEncryptedSymKey(application, profileKey);
                    String imsicontent = orderUtil.saveImsiResToTA(application, profileResource);

                    // store imsi into sp according to target orderid.
                    OrderSoftSimInfoUtils.OrderSoftSimInfo newSoftSimInfo = new OrderSoftSimInfoUtils.OrderSoftSimInfo(
                            mTargetOrderId,
                            imsicontent);
                    orderSoftSimInfoUtils.saveOrderSoftSimInfo(newSoftSimInfo);

                    initPaymentActivation(orderId, nextAction, quantity, checkPaymentStatus);
                }

                @Override
                public void onFailure(Exception error) {

                    if ((mTargetAction != null) && mTargetAction.equals(ACTION_RENEW)) {
                    }

                    // reset
                    releaseWakeLock();
                    dismissInProgressDialog();
                    postToast(R.string.pay_order_failed, error.getMessage());
                    mPaymentListener.onFailed();
                }
            });
        }
    }

    /**
     * Three outcomes. For ACTION_SET_ACTIVATION_WITHOUT_PAY it reports success at once. With
     * checkPayment it queries the status first. Otherwise it starts init payment. The status
     * branch recurses into this method with checkPayment false when the order still needs paying.
     */
    private void initPaymentActivation(String orderId, String nextAction, String quantity, boolean checkPayment) {
        LogUtil.v(TAG, "+++ initPaymentActivation +++  checkPayment=" + checkPayment);
        // Already-paid activation: no server call is made, the targets are set to the given values
        // and the listener gets onSuccess.
        if (!TextUtils.isEmpty(nextAction) && nextAction.equals(ACTION_SET_ACTIVATION_WITHOUT_PAY)) {
            LogUtil.v(TAG, "initPaymentActivation, order " + orderId + " is already paid.");
            mTargetAction = nextAction;
            mTargetOrderId = orderId;
            mTargetOrderProductQuantity = quantity;

            releaseWakeLock();
            dismissInProgressDialog();
            mPaymentListener.onSuccess();
        } else if (checkPayment) {
            LogUtil.v(TAG, "initPaymentActivation should check paymentstatus");
            mPaymentStatusHandler = new GetPaymentStatusHandler(mContext, orderId);
            mPaymentStatusHandler.startGetPaymentStatus(new GetPaymentStatusHandler.PaymentStatusListener() {
                @Override
                public void onSuccess(String paymentStatus) {
                    mRetryTimes = 0;
                    // Only the exact status "SUC" counts as paid; any other status, including
                    // null, falls through to an init-payment request.
                    if ("SUC".equals(paymentStatus)) {
                        LogUtil.v(TAG, "order " + orderId + " is already paid");
                        mTargetAction = nextAction;
                        mTargetOrderId = orderId;
                        mTargetOrderProductQuantity = quantity;

                        releaseWakeLock();
                        dismissInProgressDialog();
                        mPaymentListener.onSuccess();

                    } else {
                        LogUtil.v(TAG, "order " + orderId + " need to pay");
                        initPaymentActivation(orderId, nextAction, quantity, false);
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    LogUtil.v(TAG, "failed to get payment status for initpayment, error =" + error.getMessage());
                    // Example: three status failures in a row. canHandleRetry moves the counter
                    // 0→1 and 1→2 and the query repeats; the third failure sees 2, resets the
                    // counter to 0 and proceeds to init payment without a status check.
                    if (canHandleRetry()) {
                        initPaymentActivation(orderId, nextAction, quantity, true);
                    } else {
                        mRetryTimes = 0;

                        // continue to initPaymentActivation
                        initPaymentActivation(orderId, nextAction, quantity, false);
                    }
                }
            });
        } else {

            // Stops any earlier init-payment request before the field is replaced with a new
            // handler.
            if (mInitPaymentHandler != null) {
                mInitPaymentHandler.stopInitPayment();
            }

            mInitPaymentHandler = new InitPaymentHandler(mContext, orderId);
            mInitPaymentHandler.startInitPayment(new InitPaymentHandler.InitPaymentListener() {
                @Override
                public void onSuccess(initPayment response) {
                    // The wake lock is released as soon as init payment succeeds; the billing step
                    // that may follow runs without it.
                    releaseWakeLock();

                    LogUtil.d(TAG, "startInitPayment, onResponse" + response.toString());

                    mTargetAction = nextAction;
                    mTargetOrderId = orderId;
                    mTargetOrderProductQuantity = quantity;

                    mRetryTimes = 0;

                    // The signature from the response is needed by doBilling and is also cached on
                    // the hosting activity when the context is MainActivity or
                    // ServiceListActivity.
                    mSignatureInfo = response.getmSignature();

                    // cache payment data in the hosting activity.
                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).setPaymentData(mTargetOrderId, mTargetOrderProductQuantity,
                                mSignatureInfo);
                    } else if (mContext instanceof ServiceListActivity) {
                        ((ServiceListActivity) mContext).setPaymentData(mTargetOrderId, mTargetOrderProductQuantity,
                                mSignatureInfo);
                    }

                    // start samsung account payment check
                    if (!(PreferencesUtils.getPersistBoolean(mContext, "key_pay_protection_disabled", true))) {
                        SamsungAccountHelper samsungAccountHelper = new SamsungAccountHelper(mContext);
                        samsungAccountHelper.confirmSA_popup();
                        dismissInProgressDialog();
                    } else {
                        // pay for service now.
                        doBilling(mTargetOrderId, mTargetOrderProductQuantity, mSignatureInfo);
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    LogUtil.v(TAG, "startInitPayment, network error = " + error.getMessage());
                    // Same budget as the status query: up to two more attempts, then a failure
                    // toast, released wake lock, hidden dialog, cleared target action and
                    // onFailed.
                    if (canHandleRetry()) {
                        LogUtil.v(TAG, "initPaymentActivation failed, retry it");
                        initPaymentActivation(orderId, nextAction, quantity, false);
                    } else {
                        mRetryTimes = 0;
                        postToast(R.string.pay_order_failed, error.getMessage());
                        releaseWakeLock();

                        // reset
                        dismissInProgressDialog();
                        mTargetAction = null;

                        mPaymentListener.onFailed();
                    }
                }
            });
        }
    }

    /**
     * mContext must be an Activity because it is cast for BillingUtils. The order id doubles as
     * the order name. When the id or quantity is null the method returns without requesting
     * payment or notifying the listener.
     */
    public void doBilling(String orderId, String orderQuantity, signatureInfo pSignatureInfo) {
        BillingUtils billingUtils = new BillingUtils((Activity) mContext);
        String orderName = orderId;
        if (orderId != null && orderQuantity != null) {
            LogUtil.d(TAG, "BillingUtils orderId= " + orderId);
            LogUtil.d(TAG, "BillingUtils pSignatureInfo is " + pSignatureInfo);
            // Without a genuine billing client nothing would be requested and no result would
            // come back: the payment ends here and the order stays unpaid.
            if (!billingUtils.validateUpClient()) {
                dismissInProgressDialog();
                postToast(R.string.pay_order_failed, null);
                mPaymentListener.onFailed();
                return;
            }

            // The dialog is shown again because the account-popup path hides it before billing may
            // be reached.
            showInProgressDialog(R.string.in_progress);

            billingUtils.requestPayment(null, null, null, null, null, null, null, "N", null, null, orderName,
                    orderQuantity, orderId, null, null, null, pSignatureInfo, null);
        }
    }

    /**
     * if need retry, return true and update mRetryTimes. else return false.
     * */

    private boolean canHandleRetry() {
        // Returns true while fewer than two retries have been used and counts the new one.
        // Example: counter 0 gives true and becomes 1, 1 gives true and becomes 2, 2 gives false
        // and the counter is left for the caller to reset.
        boolean canRetry = true;
        if (mRetryTimes < 2) {
            LogUtil.v(TAG, "canHandleRetry, have retried " + (mRetryTimes + 1) + " <= "
                    + 2 +
                    ", can retry again!");
            ++mRetryTimes;
            canRetry = true;
        } else {
            LogUtil.v(TAG, "canHandleRetry, have retried " + (mRetryTimes + 1) + " > " + 2
                    +
                    ", cannot retry!");
            canRetry = false;
        }
        return canRetry;
    }

    private void stopGetImsiProfile() {
        // Stops every handler in the list, then clears and drops the list; the single current
        // handler is stopped and dropped as well.
        if (mGetImsiProfileHandlerList != null) {
            for (GetImsiProfileHandler getImsiProfileHandler : mGetImsiProfileHandlerList)
                getImsiProfileHandler.stopGetImsiProfile();
            mGetImsiProfileHandlerList.clear();
            mGetImsiProfileHandlerList = null;
        }

        if (mGetImsiProfileHandler != null) {
            mGetImsiProfileHandler.stopGetImsiProfile();
            mGetImsiProfileHandler = null;
        }
    }

    /**
     * The first call builds an indeterminate, non-cancelable dialog with the in-progress text.
     * Later calls reuse it, reset the message and show it again only when it is hidden and the
     * activity (mContext is cast to Activity) is not finishing.
     */
    private void showInProgressDialog() {
        if (mContext != null) {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(mContext, null,
                        mContext.getResources()
                                .getString(R.string.in_progress),
                        true,
                        false);
            } else {
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.in_progress));
                if (!mProgressDialog.isShowing() && !(((Activity) mContext).isFinishing())) {
                    mProgressDialog.show();
                }
            }
        }
    }

    /**
     * Any exception from setting the message is swallowed, leaving the dialog with the in-progress
     * text set just before.
     */
    private void showInProgressDialog(int resId) {
        if (mContext != null) {
            showInProgressDialog();

            try {
                mProgressDialog.setMessage(mContext.getResources().getString(resId));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the shared dialog and sets the restore message from a fixed string resource.
     */
    private void showRestoreProgressDialog(int resId) {
        if (mContext != null) {
            showInProgressDialog();

            try {
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.operation_failed_now_restore));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only hides the dialog and keeps the object, so a later showInProgressDialog can reuse it.
     */
    public void dismissInProgressDialog() {
        if (mContext != null && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void postToast(int resId, String extraMsg) {
        postToast(resId, false, extraMsg);
    }

    /**
     * Toasts are long unless bShort is set. Example: with TOAST_EXTRA_MSG on, a message "Payment
     * failed" and extraMsg "500" become "Payment failed(code:500)"; an empty extraMsg adds
     * nothing.
     */
    private void postToast(int resId, boolean bShort, String extraMsg) {
        if (mContext != null) {
            int duration = (bShort) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG; // short=0
                                                                              // or
                                                                              // long=1
            String msg = mContext.getResources().getString(resId);

            if (LogUtil.TOAST_EXTRA_MSG && !TextUtils.isEmpty(extraMsg)) {
                msg = msg + "(code:" + extraMsg + ")";
            }

            Toast toast = Toast.makeText(mContext, msg, duration);
            // Styles the message view inside the toast with font size, color and bottom offset
            // taken from resources.
            LinearLayout linearLayout = (LinearLayout) toast.getView();
            TextView msgView = (TextView) linearLayout.findViewById(android.R.id.message);
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    mContext.getResources().getInteger(R.integer.toast_font_size));
            msgView.setTextColor(mContext.getResources().getColor(R.color.font_white));
            toast.setGravity(Gravity.BOTTOM, 0, mContext.getResources().getInteger(R.integer.toast_ver_offset));
            toast.show();
        }
    }

    // return true when airplane mode on, and return false when airplane mode
    // off.
    private boolean IsAirModeOn(Context context) {
        // Reads the airplane-mode setting with a default of 0; only the value 1 counts as on, so a
        // missing setting reads as off.
        int isAirMode = 0;
        boolean result = false;
        isAirMode = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        if (isAirMode == 1) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private void acquireWakeLock(long timeinms) {
        // Creates and acquires a lock only when none is held by this instance, so repeated calls
        // keep the first lock and its timeout.
        if (mWakeLock == null) {
            LogUtil.d(TAG, "acquireWakeLock, expired after : " + timeinms / 1000 + " secs");
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            mWakeLock.acquire(timeinms);
            // Once the lock is not reference counted, a single release frees it however many times
            // acquire ran.
            mWakeLock.setReferenceCounted(false);
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            LogUtil.d(TAG, "releaseWakeLock");
            // The timed acquire may already have lapsed, hence the isHeld check; the field is
            // cleared either way so the next acquire creates a new lock.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }

    /**
     * Logs the pay-active event with "product name/network ISO code". For example, product "Europe
     * 7" in area "fr" gives "Europe 7/fr"; a null order id logs nothing.
     */
    private void sendBigDataActive(String orderId) {
        if (orderId != null) {
            OrderUtil orderUtil = OrderUtil.getInstance(mContext);
            if (orderUtil != null) {
                String productName = orderUtil.getOrder(orderId).getProduct().getName();
                String targetArea = SimCardUtils.getNetworkISOCode(mContext);
                String info = productName + "/" + targetArea;

                BigDataSurvey.insertLog(mContext, BigDataSurvey.PAY_ACTIVE, info, BigDataSurvey.INVALID_VALUE);
            }
        }
    }

    /**
     * Logs a success or failure event for network registration, with the network ISO code as its
     * info.
     */
    private void sendBigDataRegisterNetwork(boolean bSuccess) {
        String targetArea = SimCardUtils.getNetworkISOCode(mContext);
        if (bSuccess) {
            BigDataSurvey.insertLog(mContext, BigDataSurvey.REGISTRY_NETWORK_SUCCESS, targetArea,
                    BigDataSurvey.INVALID_VALUE);
        } else {
            BigDataSurvey.insertLog(mContext, BigDataSurvey.REGISTRY_NETWORK_FAIL, targetArea,
                    BigDataSurvey.INVALID_VALUE);
        }
    }

}
