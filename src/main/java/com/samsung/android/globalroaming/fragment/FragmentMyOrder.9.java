package com.samsung.android.globalroaming.fragment;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.HelpActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.billing.BillingUtils;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.cancelOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.signatureInfo;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PaymentActUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.SimCardUtils;
import com.samsung.android.globalroaming.util.TimeUtils;
import com.samsung.android.globalroaming.util.VirtualImsiUtils;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.softsim.adapter.SoftsimAdapter;
import java.math.BigDecimal;
import java.util.List;

/**
 * Fragment that lists the user's orders and handles cancelling, paying for and activating them.
 */
public class FragmentMyOrder extends Fragment {
    private static final String TAG = LogUtil.customTagPrefix + ":FragmentMyOrder";

    /**
     * This field is static, so it is shared across fragment instances and is not tied to any
     * single order.
     */
    public static boolean isRenew = false;

    private int mTargetSimSlot;
    private CancelOrderHandler mCancelOrderHandler;
    private String mTargetAction;
    private String mTargetOrderId;
    private String mTargetOrderProductQuantity;
    /**
     * This counter is shared by all cancel attempts. It is cleared on success, on token-classified
     * errors and when no retry is allowed.
     */
    private int mRetryTimes;
    private Handler mHanlder;

    interface ActionListener {
        public void onActionDone();
        public void onActionFailed(Exception e);
    }

   private class OrderListAdapter extends BaseAdapter {
        private List<Order> mActivatedOrders;
        private List<Order> mReadyToActivOrders;

        class ReservedOrderViewHolder {
            View mHeaderLayoutView;
            TextView mHeaderTitleView;
            TextView mPackageNameView;
            TextView mDayInfoView;
            TextView mActivateDeadlineView;
            TextView mPriceView;
            TextView mOriginalPriceView;
            Button mPayButton;
            Button mCancelButton;
            View mDividerView;
        }

        private void setViewData(final ReservedOrderViewHolder viewHolder, final int position) {
            // The header appears only on the row whose position equals the combined count of
            // activated and ready-to-activate orders. This assumes reserved orders come after
            // those two groups, so the first reserved order carries the header.
            if (position == mActivatedOrders.size() + mReadyToActivOrders.size()) {
                viewHolder.mHeaderLayoutView.setVisibility(View.VISIBLE);
                viewHolder.mHeaderTitleView.setText(R.string.reserved_order);
            } else {
                // Rows are reused through the view holder, so the header must be hidden explicitly
                // here or a recycled row would keep it.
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
            // If price or quantity is null or not a decimal number, the BigDecimal constructor
            // throws and the row shows "0". For example, price "12.50" times quantity "3" gives
            // "37.50", because the scale of the price is kept.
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
            // The cancel button is hidden for paid orders and for orders with status CAN, compared
            // without regard to case. It is made invisible rather than gone, so the row layout
            // keeps its space.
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
                    if (!isAccountValid) {
                        LogUtil.v(TAG, "mCancelButton account is not valid");
                        postToast(R.string.login_error_retry, null);
                        loadData();
                        return;
                    }
                    showInProgressDialog();
                    mTargetAction = "action_cancel_order";

                    // A single handler field is shared by every row. Any earlier cancel request is
                    // stopped first so that only one request is in flight.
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
                            // Soft SIM resources are released only when this order has stored soft
                            // SIM info. The IMSI is removed from the adapter before the stored
                            // record and the virtual IMSI entry are deleted.
                            if(info != null) {
                                removeImsiResource(info.mImsi);
                                orderSoftSimInfoUtils.removeOrderSoftSimInfo(info);
                                VirtualImsiUtils.removeVirtualImsiFromDB(info.mImsi);
                            }

                            mTargetAction = null;
                            OrderUtil.getInstance(getContext())
                                    .notifyDataSetInvalidated();
                            dismissInProgressDialog();
                            // The retry counter is cleared on success so the next cancel starts
                            // with a full set of retries.
                            mRetryTimes = 0;
                            ProductUtil productUtil = ProductUtil.getInstance(getContext());
                            // The Bixby SUCCESS response is sent only when a ProductUtil instance
                            // exists. A quantity that fails to parse skips the local product
                            // cancel but still reports success.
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
                                    // Retrying re-runs the whole click path, including the account
                                    // check, a new progress dialog and a new handler. The return
                                    // skips the toast and dialog dismissal, but the finally block
                                    // still runs, so each retried attempt also sends a Bixby
                                    // FAILURE response.
                                    viewHolder.mCancelButton.callOnClick();
                                    return;
                                } else {
                                    mRetryTimes = 0;
                                }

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
                    // isRenew is static, so this reset affects every instance of the fragment.
                    isRenew = false;//reset isRenew flag to ensure that the payment from this area has no impact on others
                    mTargetOrderId = orderId;
                    // The orderId was captured when this row was bound, but the quantity is read
                    // by position at click time. Both refer to the same order only while the list
                    // has not changed since binding.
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
            // A value of 1 means airplane mode is on; if the setting is missing, it defaults to 0
            // and is treated as off.
            return Settings.System.getInt(context.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        }

        private boolean isMatchedOperator(String in) {
            boolean bRet = false;

            String CountryName = OrderUtil.getInstance(getContext()).getNetworkISOCode();
            LogUtil.d(TAG, "isMatchedOperator , in : " + in + "  CountryName from ISO code :" + CountryName);

            if(!TextUtils.isEmpty(CountryName)) {
                // This is a plain substring test on the input, so a list such as "CN,HK" matches
                // either code. The network ISO code is not uppercased here, while the per-slot
                // codes below are.
                bRet = in.contains(CountryName);
                if(bRet) {
                    return bRet;
                }
            }

            // The slot count comes from whichever multi-SIM manager matches the platform, and
            // every slot is checked until one matches.
            int simSlots = (PlatformUtils.isSemDevice() ?
                    SemMultiSimManager.getInstance(getContext()).getSimSlotCount()
                    : SdlMultiSimManager.getInstance(getContext()).getSimSlotCount());
            for(int slot = 0; slot < simSlots; slot++) {
                String operatorNumeric = SimCardUtils.getGSMOperatorNumeric(getContext(), slot);
                LogUtil.d(TAG, "isMatchedOperator, operator numeric is :" + operatorNumeric);
                if(!TextUtils.isEmpty(operatorNumeric)) {
                    //mcc is the first three digits of the operatorNumeric
                    String mcc = operatorNumeric.substring(0, 3);
                    String countryCode = SimCardUtils.countryCodeForMcc(Integer.parseInt(mcc)).toUpperCase();
                    LogUtil.d(TAG, "isMatchedOperator, default mcc is : " + mcc + "  country code is " + countryCode);

                    // Because of the break below, bRet is always false on entry here. The result
                    // is therefore just whether the input contains this slot's country code.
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
            boolean result = false;
            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
            // Returns false without writing an operation log when there is no adapter or the IMSI
            // is null or empty. Otherwise every removal attempt is logged together with its
            // result.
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
            List<String> targetCountries = order.getProduct().getCountryList();
            TelephonyManager tM = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getNetworkCountryIso returns a lowercase code, so it is uppercased to match the
            // product's country list. A null country list always leaves the button dimmed and
            // disabled.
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
            BillingUtils billingUtils = new BillingUtils(getActivity());
            LogUtil.d(TAG,"BillingUtils pSignatureInfo is "+pSignatureInfo);
            // requestPayment takes its arguments by position. orderId is passed in two of those
            // positions, and the quantity goes between them.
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
            showInProgressDialog();
            final OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            if (orderUtil == null) {
                LogUtil.e(TAG, "error: orderUtil is null!!!!");
            } else if (orderUtil.networkIsReady()) {
                LogUtil.d(TAG, "network is ready, use default network to do activation.");
                requestActivationAfterCheckNetwork(orderId, quantity);
            } else {
                LogUtil.d(TAG, "network is not ready, enable softsim before activate.");
                final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
                // If the order's soft SIM is already ready, this branch only dismisses the dialog
                // and sends no activation request.
                boolean result = orderSoftSimInfoUtils.softSimCardIsReady(orderId);
                if(!result) {
                    // Stored soft SIM info for this order is dereferenced without a null check, so
                    // it must exist when the soft SIM is not ready.
                    OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(orderId);
                    // The guard is started before the soft SIM is enabled. Both failure outcomes
                    // below stop it again.
                    startGuardEnabledSoftSIM(getContext(), info.mImsi, info.mSimSlot);
                    doEnableSoftSIMAction(orderId, info.mImsi, info.mSimSlot, new ActionListener() {
                        @Override
                        public void onActionDone() {
                            LogUtil.v(TAG, "setOrderActivation, doEnableSoftSIMAction, onActionDone!");
                            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
                            OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdaper);
                            // Either Wi-Fi or network on the slot of the currently active soft SIM
                            // is enough to send the activation request right away.
                            if(orderUtil.wifiIsReady() || (curActInfo != null && orderUtil.networkIsReady(curActInfo.mSimSlot))) {
                                LogUtil.v(TAG, "setOrderActivation onActionDone network is ready");
                                requestActivationAfterCheckNetwork(orderId, quantity);
                            } else {
                                // switch data to the target slot and wait for the network, up to two minutes
                                switchDefaultNetwork(mTargetSimSlot);
                                NetworkStateManager networkStateManager = NetworkStateManager.getInstance(getContext());
                                NetworkStateManager.NetworkStateListener networkStateListener =
                                        getNetworkStateListener(getContext(), -1, "action_activate_order");
                                networkStateManager.registerListener(networkStateListener);
                                networkStateManager.startListenNetworkState();

                                // 120000 ms is the two-minute wait. The same listener is handed to
                                // the timeout runnable.
                                mHanlder.postDelayed(getPayForActiveWaitingRunnable(getContext(), null, networkStateListener), 120000L);

                                notifyServiceEnabled();
                            }

                        }
                        @Override
                        public void onActionFailed(Exception e) {
                            LogUtil.v(TAG, "setOrderActivation, doEnableSoftSIMAction, onActionFailed!");
                            // The user sees the failure before the original SIM is restored. Both
                            // restore outcomes run identical cleanup, so the dialog is dismissed
                            // and the guard stopped either way.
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
                    LogUtil.v(TAG, "setOrderActivation, order "+orderId+" is enabled now");
                    dismissInProgressDialog();
                }

            }
        }
    }
}
