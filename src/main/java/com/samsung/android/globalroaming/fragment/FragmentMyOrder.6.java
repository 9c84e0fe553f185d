package com.samsung.android.globalroaming.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.TimeUtils;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class FragmentMyOrder extends Fragment {

    private static final String TAG = LogUtil.customTagPrefix + ":FragmentMyOrder";

    private String mTargetOrderProductId;
    private Map<String, String> mBaiDuMap;

    private class OrderListAdapter extends BaseAdapter {

        private int renewQuantity = 1;
        private int[] mRemainSizeOrTimeArray;

        private List<Order> mActivatedOrders;
        private List<Order> mReadyToActivOrders;
        private List<Order> mReservedOrders;

        View mAlertView;
        private RenewDlg renewDlg;
        Order tempOrder;
        int tempPosition;

        class ActivatedOrderViewHolder {


            ProgressBar mProgressBar;
            TextView mPackageNameView;
            Button mRenewButton;
            TextView mRemainView, mExpiredDateView;
            Button mDataUsage;
            Switch mOnOffSwitch;

            View mHeaderLayoutView;
            TextView mHeaderTitleView;

            View mDividerView;

        }

        class ReservedOrderViewHolder {

            TextView mDayInfoView;
            TextView mPackageNameView;
            Button mPayButton;
            Button mCancelButton;
            TextView mActivateDeadlineView;
            TextView mOriginalPriceView;
            TextView mPriceView;

            View mHeaderLayoutView;
            TextView mHeaderTitleView;

            View mDividerView;

        }

        class ReadyToActViewHolder {
            TextView mDayInfoView;
            TextView mPackageNameView;
            Button mActivateButton;
            TextView mActivateDeadlineView;

            View mHeaderLayoutView;
            TextView mHeaderTitleView;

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
            // Unlike the count getters above, this assumes all three lists are non-null.
            return mActivatedOrders.size() + mReadyToActivOrders.size() + mReservedOrders.size();
        }

        @Override
        public Order getItem(int position) {
            // Rows are laid out as all activated orders, then ready-to-activate ones, then
            // reserved ones. With 2, 3 and 4 orders, position 4 maps to ready-to-activate index 2
            // and position 6 to reserved index 1.
            return position < mActivatedOrders.size() ? mActivatedOrders.get(position) :
                    (position < mActivatedOrders.size() + mReadyToActivOrders.size() ?
                            mReadyToActivOrders.get(position - mActivatedOrders.size()) :
                            mReservedOrders.get(position - mActivatedOrders.size() - mReadyToActivOrders.size()));
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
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

            // The branch is chosen by the holder stored as the row's tag, so a recycled row is
            // refilled by the same kind of holder that built it.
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
            // Activated orders come first, so only position 0 shows the section header.
            if (position == 0) {
                viewHolder.mHeaderLayoutView.setVisibility(View.VISIBLE);
                viewHolder.mHeaderTitleView.setText(R.string.actived_service);
            } else {
                viewHolder.mHeaderLayoutView.setVisibility(View.GONE);
            }

            // The divider is hidden under the last activated row, where the next section's header
            // starts.
            if (position == mActivatedOrders.size() - 1) {
                viewHolder.mDividerView.setVisibility(View.GONE);
            } else {
                viewHolder.mDividerView.setVisibility(View.VISIBLE);
            }

            final Order order = getItem(position);

            final OrderProduct product =  order.getProduct();
            CharSequence productName = product.getName();
            // In a China locale the zh-CN name is preferred, falling back to the default name when
            // it is missing or empty.
            if (ProductUtil.isChinaLocale() && product.getNameLang() != null) {
                productName = product.getNameLang().getZhCN();
                if (TextUtils.isEmpty(productName)) {
                    productName = product.getName();
                }
            }
            viewHolder.mPackageNameView.setText(productName);
            viewHolder.mExpiredDateView.setText(TimeUtils.getStringFromUTC(order.getEndTime(), "yyyy/MM/dd, hh:mm a"));

            // Activated rows share positions with their list indexes, so this array is indexed by
            // position directly. -1 means the remaining amount is still being checked.
            if (mRemainSizeOrTimeArray[position] != -1) {

                setRemainSizeOrTime(viewHolder, position, order);

            } else {
                viewHolder.mRemainView.setText(getString(R.string.checking_remain_time_or_size));
            }

            // Nothing remains on this order, so the switch is hidden.
            if (mRemainSizeOrTimeArray[position] == 0) {
                viewHolder.mOnOffSwitch.setVisibility(View.INVISIBLE);
            }


            final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
            final SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
            OrderSoftSimInfoUtils.OrderSoftSimInfo curActiveSoftSimInfo = orderSoftSimInfoUtils.getCurActiveOrderSoftSimInfo(softsimAdaper);
            LogUtil.i(TAG, "set on off switch, " + (curActiveSoftSimInfo == null ? "当前未激活softsim" : curActiveSoftSimInfo) + ", orderId = " + order.getOrderId());
            boolean checked = false;
            if (curActiveSoftSimInfo != null && order.getOrderId().equals(curActiveSoftSimInfo.mOrderId)) {
                LogUtil.v(TAG, "onoffSwitch, position = " + position + " checked");
                checked = true;
            }

            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            // If this order is not the active soft SIM but still has an in-use notification, all
            // in-use and in-use warning notifications are cleared.
            if (!checked && orderUtil.isInUseNoti(order.getOrderId())) {
                orderUtil.removeAllInUseNoti();
                orderUtil.removeAllInUseWarningNoti();
            }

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
                                // Reads the Switch's private touch mode by reflection; mode 2 is
                                // treated as dragging.
                                Field value = Switch.class.getDeclaredField("mTouchMode");
                                value.setAccessible(true);
                                final int touchMode = (Integer) value.get(onOffSwitch);
                                if (touchMode == 2) {
                                    LogUtil.v(TAG, "mOnOffSwitch onTouch, ACTION_UP touchMode = TOUCH_MODE_DRAGGING");
                                    // Marks a drag release so the checked-change listener treats
                                    // the change as made by the user. If reflection fails, the
                                    // exception is swallowed and the mark is not set.
                                    onOffSwitch.setTag(true);
                                }
                            } catch (Exception e) {
                            }
                            break;
                    }
                    // Returning false lets the Switch still handle the touch itself.
                    return false;
                }
            });

            viewHolder.mOnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // This check runs before the user-or-code filter below, so any change to on,
                    // even one made by code, is reverted and reported to Bixby as a failure.
                    if (IsAirModeOn(getActivity()) && isChecked) {
                        postToast(R.string.flight_mode_on_warning, null);
                        onOffSwitch.setChecked(false);
                        sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                        return;
                    }

                    boolean isDragBefore = false;
                    // A tag that is null or not a Boolean throws here and leaves isDragBefore
                    // false.
                    try {
                        // the tag is set to true by the touch listener when the switch was dragged
                        isDragBefore = ((boolean) buttonView.getTag());
                    } catch (Exception e) {
                    }
                    // Changes that are neither pressed nor dragged come from setChecked calls,
                    // including the reverts made by this listener and its dialog.
                    if (!buttonView.isPressed() && !isDragBefore) {
                        LogUtil.d(TAG, "mOnOffSwitch set check state by code, do not handle");
                        return;
                    }
                    OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                    // With an invalid account the data is reloaded rather than the switch being
                    // reverted here.
                    if (!orderUtil.isAccountValid()) {
                        LogUtil.v(TAG, "mOnOffSwitch account is not valid");
                        postToast(R.string.login_error_retry, null);
                        loadData();
                        return;
                    }
                    // Clears the drag mark so later changes made by code are ignored again.
                    buttonView.setTag(false);

                    LogUtil.d(TAG, "OnCheckedChangeListener check state : " + isChecked);

                    final boolean bChecked = isChecked;
                    // The destination is checked only when turning on; turning off needs no
                    // location match.
                    if (bChecked) {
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
                        // When a soft SIM is already active, activation goes straight to this
                        // order. Otherwise a SIM slot is chosen first.
                        if (info != null) {
                            LogUtil.i(TAG, "激活当前订单，当前已经有已激活的softsim, " + info);
                            activateOrderSoftSim(order.getOrderId(), true);

                        } else {
                            LogUtil.i(TAG, "激活当前订单，未发现已激活的softsim, ");

                            selectSimSlotForSwitch("action_enable_softsim", order.getOrderId());

                        }

                        // mBaiDuMap is shared across events, so it is cleared before each report.
                        // "1" records on and "0" records off.
                        mBaiDuMap.clear();
                        mBaiDuMap.put("switch", "1");
                        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.TURN_ON_ACTIVATED_PACKAGE, mBaiDuMap);
                    } else {
                        mBaiDuMap.clear();
                        mBaiDuMap.put("switch", "0");
                        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.TURN_ON_ACTIVATED_PACKAGE, mBaiDuMap);
                        // Turning off asks for confirmation. Only OK actually deactivates.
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
                                // Restores the switch to on. Since this is neither pressed nor
                                // dragged, the listener ignores it.
                                onOffSwitch.setChecked(!bChecked);

                            }
                        });

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                // Back or an outside tap also restores the switch, the same as
                                // Cancel.
                                onOffSwitch.setChecked(!bChecked);
                            }
                        });

                        AlertDialog mAlertDialog = builder.create();
                        mAlertDialog.show();
                        mAlertDialog.setCancelable(true);

                    }

                }
            });


            if (order.getProduct().getRenewable()) {
                viewHolder.mRenewButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                // order can be renewed.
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
                    // Opens the Settings data usage screen by explicit package and class name.
                    intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                    startActivity(intent);
                }
            });

        }

        /**
         * Keeps the order and position so renewAction can act on them after the dialog closes.
         */
        public void showRenewDlg(Order order, OrderProduct product,final int position) {
            tempPosition = position;
            tempOrder = order;
            renewDlg = new RenewDlg();
            renewDlg.showRenewDlg(order, product, position);
        }

        /**
         * Requires mAlertView to be set before this is called.
         */
        public void setDays(int days) {
            TextView t4 = (TextView) mAlertView.findViewById(R.id.days_renew);
            t4.setText(""+days);
        }

        public void renewAction() {
            renewButtonClickHandler(tempPosition, tempOrder, true, true);
        }

        /**
         * renewQuantity is held between 1 and 10. The minus and plus buttons stop at those bounds.
         */
        private void changeDays(boolean ifMinus, String price, View mAlertView) {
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
                // BigDecimal keeps the decimal price exact, so "12.50" × 3 gives "37.50". A price
                // that is not numeric throws and is caught, leaving the day count updated but the
                // total price text unchanged.
                BigDecimal priceBD = new BigDecimal(price);
                BigDecimal quantityBD = new BigDecimal(renewQuantity);
                BigDecimal totalPriceBD = priceBD.multiply(quantityBD);
                String totalPrice = totalPriceBD.toString();
                // The total is prefixed with the fullwidth yen/yuan sign.
                daysLayout_price.setText("\uffe5" + totalPrice);
            } catch (Exception e) {
                LogUtil.v(TAG, "changeDays:" + e.toString());
            }
        }

    }
}
