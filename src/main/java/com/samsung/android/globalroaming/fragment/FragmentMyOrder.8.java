package com.samsung.android.globalroaming.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.activity.VirtualSimSettingActivity;
import com.samsung.android.globalroaming.fragmentevent.PayForActiveSimSlotSelect;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getRemain;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.renewOrder;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.TimeUtils;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's orders: activated ones with their remaining data or time, and ones still
 * waiting for activation. Activate, deactivate and renew run asynchronously and share the target
 * fields below.
 */
public class FragmentMyOrder extends Fragment {
    private static final String TAG = LogUtil.customTagPrefix + ":FragmentMyOrder";

    private String mTargetOrderId;
    private String mTargetOrderProductId;
    private String mTargetOrderProductQuantity;
    private RenewOrderHandler mRenewOrderHandler;
    /**
     * Null or empty while no action runs. While set, incoming remain results are stored but do not
     * refresh the list, so rows are not rebound mid-action.
     */
    private String mTargetAction = null;
    /**
     * Consecutive renew attempts. Reset to 0 once a renew ends, whether it succeeds or finally
     * fails.
     */
    private int mRetryTimes = 0;

    interface ActionListener {
        void onActionDone();

        void onActionFailed(Exception e);
    }

    /**
     * Activated orders take positions 0 to mActivatedOrders.size() - 1, and rows waiting for
     * activation follow. The two int arrays are indexed by that same position, so they must hold
     * at least one slot per activated order.
     */
    private class OrderListAdapter extends BaseAdapter {
        private List<Order> mActivatedOrders;

        private List<GetRemainHandler> mGetRemainHandlerList;
        private int[] mRemainSizeOrTimeArray;
        private int[] mTotalTimeArray;

        /**
         * Deactivates the soft SIM recorded for orderId. If nothing is recorded, it only shows the
         * failure toast and redraws.
         */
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
                    int curSimSlot = softsimAdaper.getCurrentAcitiveSlot();
                    // -1 means no slot is active, so the stored slot is kept. Otherwise the live
                    // slot wins and is saved, so the disable call targets the slot actually in
                    // use. Any failure reading it leaves the stored slot unchanged.
                    if (curSimSlot != -1 && curSimSlot != info.mSimSlot) {
                        info.mSimSlot = curSimSlot;
                        orderSoftSimInfoUtils.saveOrderSoftSimInfo(info);
                    }
                }
                catch(Exception e1){

                }
                // Set before the async disable starts, so remain callbacks hold their refresh.
                // Both outcomes clear it and then refresh the list themselves.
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

        /**
         * Picks the slot in one of three ways. It reuses the slot of the currently active order,
         * takes a free slot directly, or asks the user in VirtualSimSettingActivity.
         */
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
            // Stored before any of the three paths runs, because each path can hand over to code
            // that reads them.
            mTargetAction = targetAction;
            mTargetOrderId = targetOrderId;
            if (curActInfo != null) {
                LogUtil.d(TAG, "use current active slot: " + slot);
                EventBus.getDefault().post(new PayForActiveSimSlotSelect(slot));
            } else {
                // Taking a free slot feeds onActivityResult with the same request code and extras
                // the settings activity would return, so both paths finish through one handler.
                int emptySlot = getAvailableEmptySlot();
                if (emptySlot != -1) {
                    LogUtil.d(TAG, "empty slot found : " + emptySlot);
                    Intent _intent = new Intent();
                    _intent.putExtra("key_activate_slot", emptySlot);
                    // request code 1000, result code -1 (RESULT_OK)
                    onActivityResult(1000, -1, _intent);
                } else {
                    // slot is still -1 here, because curActInfo is null on this path.
                    intent.putExtra("extra_virtual_slot", slot);
                    startActivityForResult(intent, 1000);
                }
            }
        }

        /**
         * Sends the renew request, retrying while canHandleRetry() allows. Each retry re-enters
         * this method.
         */
        private void renewOrder(String orderId, String quantity) {
            LogUtil.v(TAG, "start to request renewOrder, orderId = " + orderId + ", quantity =" + quantity);
            showInProgressDialog();

            // Only one renew request is kept in flight. The earlier handler is stopped before a
            // new one starts.
            if (null != mRenewOrderHandler) {
                mRenewOrderHandler.stopRenewOrder();
                mRenewOrderHandler = null;
            }

            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            if (orderUtil != null) {
                // The stored receipt and signature are read and then cleared, so each stored value
                // is handed to only one request.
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
                            // Invalidates cached order data so the renewed order is reloaded.
                            orderUtil.notifyDataSetInvalidated();
                        }

                        dismissInProgressDialog();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        LogUtil.v(TAG, "renewOrder onFailure, error = " + error.getMessage());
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

        /**
         * Fills one activated row. A unit of "TO" means size based. Any other unit, including null
         * or empty, is treated as time based.
         */
        private void setRemainSizeOrTime(ActivatedOrderViewHolder viewHolder, int position, Order order) {
            OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils
                    .getInstance(getContext());
            SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication())
                    .getSoftsimAdapter();
            OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils
                    .getCurActiveOrderSoftSimInfo(softsimAdaper);
            OrderUtil orderUtil = OrderUtil.getInstance(getContext());

            String mOrderId = null;
            if (curActInfo != null) {
                mOrderId = curActInfo.mOrderId;
            }

            OrderProduct product = order.getProduct();
            if (product == null) {
                return;
            }

            String unit = product.getQuantityUnit();
            if (!TextUtils.isEmpty(unit) && unit.equals("TO")) {
                // Size based
                LogUtil.i(TAG, "setRemainSizeOrTime " + order.getOrderId() + " is size based order");
                String sizeStr = ProductUtil.trimTrafficSize(mRemainSizeOrTimeArray[position]);
                String strTotal = String.format(getString(R.string.traffic_size_left),
                        sizeStr);

                // viewHolder is null when called for an order whose row is not bound. Then only
                // the strings are built.
                if (viewHolder != null) {
                    viewHolder.mRemainView.setText(highLightSizeBasedString(strTotal, sizeStr));

                    if (OrderUtil.getOrderTotalSize(order) != 0) {
                        // Integer percentage of the order's total size, for example 300 remaining
                        // of 1000 gives 30.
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
                int Hour = ProductUtil.trimTimeHour(mRemainSizeOrTimeArray[position]);
                int Min = ProductUtil.trimTimeMin(mRemainSizeOrTimeArray[position]);
                String strTotal = String.format(getString(R.string.time_left),
                        Hour, Min);

                if (viewHolder != null) {
                    viewHolder.mRemainView.setText(
                            highLightTimeBasedString(strTotal, String.valueOf(Hour), String.valueOf(Min)));
                    if (mTotalTimeArray[position] > 0) {
                        // Integer division truncates, for example 5 of 600 minutes gives 500 / 600
                        // = 0. The check below raises that to 1.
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

        /**
         * Stops every pending remain query. The list is set to null, so the next query creates a
         * fresh one.
         */
        public void cancelLoadRemain() {
            if (null != mGetRemainHandlerList) {
                for (GetRemainHandler getRemainHandler : mGetRemainHandlerList) {
                    getRemainHandler.stopGetRemain();
                }
                mGetRemainHandlerList.clear();
                mGetRemainHandlerList = null;
            }
        }

        /**
         * Cancels queries from an earlier load first, so stale results cannot overwrite the
         * arrays. It then starts one query per activated order.
         */
        public void loadRemain(long delayMillis) {
            LogUtil.v(TAG, "load Remain now, delayMillis = " + delayMillis);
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
            // Captured for the callbacks. position ties each result back to its slot in the
            // arrays.
            final int position = pos;
            final Order queryOrder = order;
            GetRemainHandler getRemainHandler = new GetRemainHandler(getContext(), queryOrder, false);
            mGetRemainHandlerList.add(getRemainHandler);
            getRemainHandler.startGetRemain(new GetRemainHandler.GetRemainListener() {
                @Override
                public void onSuccess(Order responseOrder, getRemain remain) {
                    // Results that arrive after the fragment has left its activity are dropped,
                    // because getString and the adapter need it attached.
                    if (isAdded() && !isDetached()) {
                        OrderProduct product = order.getProduct();
                        if (product == null) {
                            LogUtil.v(TAG, "getRemainTimeOrSize failed, product = null");
                        } else {
                            String unit = product.getQuantityUnit();
                            // Must match the unit rule in setRemainSizeOrTime. Only time-based
                            // orders record a total, measured in minutes between the begin and end
                            // times.
                            if ("TO".equals(unit)) {
                                mRemainSizeOrTimeArray[position] = remain.getRemainSize();
                            } else {
                                mRemainSizeOrTimeArray[position] = remain.getRemainTime();
                                mTotalTimeArray[position] = OrderUtil.getTotalMinutes(remain.getBeginTime(), remain.getEndTime());
                            }
                            if (!isResumed()) {
                                setRemainSizeOrTime(null, position, queryOrder);
                            }
                            // While an action runs, the value is stored but the list is not
                            // redrawn. The next refresh shows it.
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
                            // A token-type error affects every query, so all remaining queries are
                            // cancelled instead of each one reporting the same error.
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

        class ActivatedOrderViewHolder {
            ProgressBar mProgressBar;
            TextView mPackageNameView;
            TextView mExpiredDateView;
            TextView mRemainView;
            TextView mHeaderTitleView;

            View mHeaderLayoutView;
            View mDividerView;
            Switch mOnOffSwitch;
            Button mRenewButton;
            Button mDataUsage;

        }

        class ReadyToActViewHolder {
            TextView mPackageNameView;
            TextView mDayInfoView;
            TextView mActivateDeadlineView;
            TextView mHeaderTitleView;
            Button mActivateButton;

            View mHeaderLayoutView;
            View mDividerView;
        }

        private void setViewData(ReadyToActViewHolder viewHolder, int position) {
            // The first row after the activated orders carries the section header, so the header
            // appears only once.
            if (position == mActivatedOrders.size()) {
                viewHolder.mHeaderLayoutView.setVisibility(View.VISIBLE);
                viewHolder.mHeaderTitleView.setText(R.string.unactived_service);
            } else {
                viewHolder.mHeaderLayoutView.setVisibility(View.GONE);
            }

            // The last row overall has no divider below it.
            if (position == getCount() - 1) {
                viewHolder.mDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.mDividerView.setVisibility(View.VISIBLE);
            }

            Order order = getItem(position);
            final String orderId = order.getOrderId();
            OrderProduct product = order.getProduct();
            CharSequence productName = product.getName();
            // With a Chinese locale, the zh-CN name is preferred when present and not empty.
            // Otherwise the default name is used.
            if (ProductUtil.isChinaLocale() && (product.getNameLang() != null)) {
                productName = product.getNameLang().getZhCN();
                if (TextUtils.isEmpty(productName)) {
                    productName = product.getName();
                }
            }
            viewHolder.mPackageNameView.setText(productName);
            // Integer.valueOf parses the quantity string, so "3" shows as " × 3". A non-numeric
            // value throws NumberFormatException.
            viewHolder.mDayInfoView.setText(" × "
                    + Integer.valueOf(order.getQuantity()));

            String deadLine = TimeUtils.getStringFromUTC(order.getEndTime(), "yyyy/MM/dd");
            viewHolder.mActivateDeadlineView.setText(String.format(
                    getString(R.string.activate_deadline), deadLine));
            viewHolder.mActivateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.ACTIVATE1);

                    // The item is read again at click time, using the position this row was bound
                    // with.
                    String strCountryList = getItem(position).getProduct()
                            .getCountryListJsonString();

                    // If the package's country list does not match the current operator, only an
                    // explanatory dialog is shown and no state changes.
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
                        // Order, product and quantity are recorded before selectSimSlot starts the
                        // activation flow.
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
    }
}
