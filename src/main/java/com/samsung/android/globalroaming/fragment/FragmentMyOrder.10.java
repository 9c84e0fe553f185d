package com.samsung.android.globalroaming.fragment;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Network.setActivation;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderUtil;
import java.util.List;
import java.util.Locale;

public class FragmentMyOrder extends Fragment {
    private static final String TAG = LogUtil.customTagPrefix + ":FragmentMyOrder";
    /**
     * Set to true when the renew dialog opens.
     */
    public static boolean isRenew = false;
    private SetActivationHandler mSetActivationHandler;
    private String mTargetAction;
    private int mTargetSimSlot;
    private boolean mNeedSwitchNetwork;
    private String mTargetOrderProductQuantity;
    /**
     * Reset to 0 after a successful activation and after a failure that is not retried.
     */
    private int mRetryTimes;

    private class OrderListAdapter extends BaseAdapter {

        private List<Order> mActivatedOrders;

        private List<Order> mReadyToActivOrders;

        @Override
        public int getViewTypeCount() {
            // Must stay equal to the number of distinct values getItemViewType returns (0, 1 and
            // 2), because each type must be below this count.
            return 3;
        }

        // 0: activated orders, 2: orders ready to activate, 1: the remaining (reserved) orders
        @Override
        public int getItemViewType(int position) {
            // Rows run activated orders first, then ready-to-activate orders, then the rest. With
            // 2 activated and 3 ready, positions 0-1 give type 0, 2-4 give type 2, and 5 onward
            // give type 1. Both lists must be non-null here.
            return position < mActivatedOrders.size() ? 0
                    : position < mActivatedOrders.size() + mReadyToActivOrders.size()
                    ? 2 : 1;
        }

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
            // Only for Russian, shrinks the data usage label by 5 px. getTextSize is in pixels, so
            // the unit is set to px; 42 px becomes 37 px. Each call subtracts again from the
            // current size.
            if (Locale.getDefault().getLanguage().equals("ru")) {
                float size = viewHolder.mDataUsage.getTextSize();
                viewHolder.mDataUsage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 5);
            }
            viewHolder.mDividerView = targetView.findViewById(R.id.divider);
            // The holder is kept as the view's tag, so a recycled row can reuse it without
            // repeating the lookups.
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

        /**
         * Sends the activation for one order, consuming the stored billing receipt and signature.
         */
        private void requestActivationAfterCheckNetwork(final String orderId, final String quantity) {
            OrderUtil orderUtil = OrderUtil.getInstance(getContext());
            // The receipt and signature are each read before being cleared, so this request takes
            // the stored values and a later request starts without them.
            String receit = orderUtil.getBillingPaymentReceit();
            orderUtil.clearBillingPaymentReceit();
            String signature = orderUtil.getBillingPaymentSignature();
            orderUtil.clearBillingPaymentSignature();
            // Any running handler is stopped before being replaced, so only one activation request
            // is active at a time.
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
                    mTargetAction = null;

                    OrderUtil orderUtil = OrderUtil.getInstance(getContext());
                    orderUtil.notifyDataSetInvalidated();

                    dismissInProgressDialog();

                    postToast(R.string.activate_order_succeed, null);

                    // if network is not ready, need to switch network
                    if (!orderUtil.networkIsReady(mTargetSimSlot)) {
                        mNeedSwitchNetwork = true;
                    }

                    // active soft SIM
                    activateOrderSoftSim(orderId, false);
                    // Resets the retry count after success, so the next activation starts from
                    // zero retries.
                    mRetryTimes = 0;
                    stopGuardEnabledSoftSIM(getContext());
                }

                @Override
                public void onFailure(final Exception error) {
                    LogUtil.v(TAG, "setActivation Network error = " + error.getMessage());
                    // On the retry path, the dialog, mTargetAction and mRetryTimes are left as
                    // they are, and the same order and quantity are requested again.
                    if (canHandleRetry()) {
                        LogUtil.v(TAG, "setActivation not token error, retry it");
                        setOrderActivation(orderId, quantity);
                    } else {
                        // Final failure: clears the retry count and target action and closes the
                        // progress dialog before the warning is shown.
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

            /**
             * Every time the dialog opens, the quantity restarts at 1.
             */
            public void showRenewDlg(final Order order, final OrderProduct product, final int position) {
                renewQuantity = 1;
                // isRenew is static and shared by all instances. Nothing here sets it back to
                // false.
                isRenew = true;
                final Context context = FragmentMyOrder.this.getActivity();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                // Kept in a field so the plus and minus listeners pass this dialog's view to
                // changeDays.
                mAlertView = inflater.inflate(R.layout.dialog_order_renew_confirm, null);
                View mMinusButton = mAlertView.findViewById(R.id.delete_button);
                View mAddButton = mAlertView.findViewById(R.id.add_button);
                TextView daysLayout_price = (TextView)mAlertView.findViewById(R.id.daysLayout_price_renew);

                // Prefixes the unit price with the fullwidth yen/yuan sign.
                daysLayout_price.setText("\uffe5" + product.getPrice());

                mMinusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // true comes from the minus button and false from the add button.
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
                // The dialog closes only through OK or Cancel, and each logs its own survey event.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BaiDuBigDataSurvey.onEvent(getContext(), BaiDuBigDataSurvey.RENEW2);
                        dialog.cancel();
                        // renewQuantity is read when OK is clicked, so it includes any plus and
                        // minus changes made in the dialog.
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
        /**
         * Shared by the adapter and the renew dialog. It is reset to 1 each time the dialog is
         * shown.
         */
        private int renewQuantity = 1;
        View mAlertView;
    }
}
