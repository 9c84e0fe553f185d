package com.samsung.android.globalroaming.fragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getRemain;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.BigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PaymentActUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.softsim.adapter.SoftsimAdapter;
import java.util.Map;

public class FragmentMyOrder extends Fragment {
    private static final String TAG = LogUtil.customTagPrefix + ":"
            + FragmentMyOrder.class.getSimpleName();

    private String mTargetOrderProductQuantity;
    private String mTargetOrderId;
    /**
     * Holds the action that is in progress: "action_renew" or "action_activate_order", and null
     * once it ends. Every early exit in the renew flow clears it before returning.
     */
    private String mTargetAction;

    private GetRemainHandler mGetRemainHandler;
    private GetPaymentStatusHandler mPaymentStatusHandler;

    /**
     * This retry budget is shared by the remain check and the payment status check. It goes back
     * to 0 after any success, and also once the budget runs out.
     */
    private int mRetryTimes;

    interface ActionListener {
        void onActionDone();

        void onActionFailed(Exception error);
    }

    /**
     * Adapter for the order list. The renew and activate flows below are driven from it and keep
     * their progress in the fragment's fields.
     */
    private class OrderListAdapter extends BaseAdapter {
        private Map<String, String> mOrderImsiMap;

        /**
         * Renew runs in three stages, each re-entering this method with the flags moved on. The
         * renew limit stage passes (false, true), the remain check passes (false, false), and
         * (false, false) reaches the payment status stage. Calling it with both flags false skips
         * straight to payment.
         */
        private void renewButtonClickHandler(final int position, final Order mOrder,
                final boolean checkRenewLimit, final boolean checkRemain) {
            // Later steps cast getActivity().getApplication(), so a detached fragment has to stop
            // here.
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
            if (!orderUtil.isAccountValid()) {
                LogUtil.v(TAG, "mRenewButton account is not valid");
                mTargetAction = null;
                postToast(R.string.login_error_retry, null);
                dismissInProgressDialog();
                // Reloading the list lets it reflect the account state.
                loadData();
                return;
            }
            String strCountryList = getItem(position).getProduct().getCountryListJsonString();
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
            // Renew goes ahead when Wi-Fi is ready, or when an active soft SIM reports its slot's
            // network as ready. With no active soft SIM, only Wi-Fi lets it through.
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
                mTargetAction = "action_renew";
                // The payment stage reads the order id from this field instead of from mOrder.
                mTargetOrderId = mOrder.getOrderId();
                showInProgressDialog(R.string.in_progress);
                if (checkRenewLimit) {
                    /**
                     * Check renew count to ensure current order can be renewed
                     */
                    LogUtil.d(TAG, "renewButtonClickHandler need check the renew limit");
                    boolean mRenewable = mOrder.isRenewable();
                    int renewCount = mOrder.getRenewCount();
                    LogUtil.d(TAG, "renewButtonClickHandler, renewable " + mRenewable);
                    LogUtil.d(TAG, "renewButtonClickHandler, renewCount " + renewCount);
                    // Only the server's renewable flag decides this. renewCount is used just for
                    // the refusal message.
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
                    // Stop any earlier remain request, so a retry or a second click leaves only
                    // one running.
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
                                    // A value of 0, or 5 and above, lets renew continue. Values 1
                                    // to 4 are refused, and so is any negative value.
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
                                    // A retry repeats this same remain stage.
                                    if (canHandleRetry()) {
                                        LogUtil.d(TAG, "renewButtonClickHandler get remain failed, retry");
                                        renewButtonClickHandler(position, mOrder, false, true);
                                        return;
                                    }
                                    // Once retries run out, the remain check is skipped rather
                                    // than failing the renew. Resetting the counter first gives
                                    // the payment stage its own full budget.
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
                                    // "SUC" means the order is already paid, so it is renewed
                                    // without a new payment. Any other status, null included, goes
                                    // through payment.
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
                                                            }
                                                        });
                                    }
                                }

                                public void onFailure(Exception error) {
                                    LogUtil.v(TAG, "mRenewButton, failed to get payment status, error = " + error.getMessage());
                                    // A retry re-enters with both flags false, so only the payment
                                    // status request is repeated.
                                    if (canHandleRetry()) {
                                        renewButtonClickHandler(position, mOrder, false, false);
                                        return;
                                    }
                                    mRetryTimes = 0;
                                    if (curActInfo != null && curActInfo.mSimSlot != -1) {
                                        int softSimSlot = curActInfo.mSimSlot;
                                    }
                                    // When the status cannot be read, renew falls back to payment
                                    // instead of stopping.
                                    PaymentActUtil.getInstance()
                                            .payOrderAfterReserve(getActivity(), mTargetOrderId, mTargetOrderProductQuantity, mTargetAction, false, new PaymentActUtil.PaymentStatusListener() {
                                                @Override
                                                public void onSuccess() {
                                                    LogUtil.i(TAG, "payOrderAfterReserve onSuccess");
                                                }

                                                @Override
                                                public void onFailed() {
                                                    LogUtil.i(TAG, "payOrderAfterReserve onFailed");
                                                }
                                            });
                                }
                            });
                }
            }
        }

        /**
         * Allows two retries after the first attempt, three attempts in all. This check itself
         * increments the counter. Example: calls with mRetryTimes at 0, 1 and 2 return true, true,
         * false.
         */
        private boolean canHandleRetry() {
            boolean retry = false;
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

        /**
         * Activates the order's soft SIM. Any currently active soft SIM is disabled first, and the
         * result is reported to Bixby.
         */
        private void activateOrderSoftSim(final String orderId, boolean canUsePreSimSlot) {
            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
            OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(orderId);
            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
            final OrderSoftSimInfoUtils.OrderSoftSimInfo curActSoftSimInfo = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdaper);
            // The order has no stored soft SIM info, so there is no IMSI or slot to enable.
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
            // The slot is chosen in order of priority. First comes the active soft SIM's slot when
            // canUsePreSimSlot is set, then the order's stored slot, then 2. Example: with
            // canUsePreSimSlot false and a stored slot of -1, the slot is 2.
            int tmpSimSlot = -1;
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
            if (curActSoftSimInfo != null) {
                LogUtil.v(TAG, "activateOrderSoftSim, curActSoftSimInfo = " + curActSoftSimInfo);
                // The order is enabled whether or not disabling the current soft SIM succeeds.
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
                // Enabling happens from the disable callback, so the direct call below must not
                // run as well.
                return;
            }
            LogUtil.v(TAG, "activateOrderSoftSim, curActSoftSimInfo = null");
            enableSoftSim(orderId, IMSI, simSlot);
        }

        /**
         * Enables the soft SIM on the chosen slot. On failure it tries to undo a partial enable.
         */
        private void enableSoftSim(String orderId, final String IMSI, final int simSlot) {
            showInProgressDialog(R.string.in_progress);
            doEnableSoftSIMAction(orderId, IMSI, simSlot, new ActionListener() {
                public void onActionDone() {
                    LogUtil.v(TAG, "activateOrderSoftSim, doEnableSoftSIMAction onActionDone");
                    mTargetAction = null;
                    dismissInProgressDialog();
                    // On success, the list is refreshed before default data switches to the new
                    // slot and the result is reported.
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
                    // This rolls back the slot and clears the stored current soft SIM info. Any
                    // exception here is caught, including one from a detached activity, so the
                    // failure stats below are still sent.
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
    }
}
