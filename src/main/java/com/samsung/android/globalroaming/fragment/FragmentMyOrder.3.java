package com.samsung.android.globalroaming.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.Bind;

import com.samsung.android.globalroaming.R;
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
import com.samsung.android.globalroaming.fragmentevent.TurnOnOrderByBixByEvent;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.NetworkUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import de.greenrobot.event.Subscribe;

/**
 * Order list screen. It reacts to billing results, network readiness and Bixby commands by acting
 * on rows of the order list.
 */
public class FragmentMyOrder extends Fragment {

    private static final String TAG = LogUtil.customTagPrefix + ":FragmentMyOrder";

    // doTargetAction parameters
    private String mTargetAction;

    /**
     * Target order, quantity, chosen SIM slot and action are held across the billing and
     * network-wait steps. They are read when the action finally runs.
     */
    private String mTargetOrderId;
    private String mTargetOrderProductQuantity;
    /**
     * Set when an SPP refresh arrives while a target action is pending.
     */
    private boolean mNeedRefreshOrderList;
    private Handler mHanlder;
    private int mTargetSimSlot;

    /**
     * Outcome of restoring the original soft SIM. Exactly one method is called per restore.
     */
    interface ActionListener {
        void onActionDone();

        void onActionFailed(Exception e);
    }

    /**
     * Handles the billing result for the pending target action. 1 means paid: the payment is
     * reported, then the action runs now or once the network is up. Any other code takes the
     * failure path, and only 3 is reported as an unpaid payment.
     */
    private void doNextActionForBillingPaidOver(int resultCode) {
        // Without an adapter nothing happens, not even the progress dialog.
        OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
        if (adapter != null) {
            showInProgressDialog(R.string.billing_waiting_warning);

            LogUtil.v(TAG, "doNextActionForBillingPaidOver, resultCode = " + resultCode);
            switch (resultCode) {
                case 1:
                    OrderUtil orderUtil = OrderUtil.getInstance(this.getContext());
                    sendBigDataPayment(orderUtil, mTargetOrderId, true);
                    // When the network is ready the action runs at once. Otherwise a network
                    // listener and a timeout are both armed.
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
                        // 180000 ms is 3 minutes. If the network listener has not fired by then,
                        // the waiting runnable unregisters it and restores the original soft SIM.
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
                        if (mTargetAction.equals("action_renew")) {
                            // Cleared before the dialog goes away so a later SPP refresh event is
                            // applied at once instead of being deferred.
                            mTargetAction = null;
                            dismissInProgressDialog();
                            // Result code 2 ends the flow silently, without a failure toast.
                            if (resultCode != 2){
                                postToast(R.string.renew_order_failed, "[billing " + resultCode + ")");
                            }
                        } else if (mTargetAction.equals("action_set_activation")) {
                            // need restore original softSIM for payment failed/cancel
                            if (resultCode != 2) {
                                showRestoreProgressDialog(R.string.do_pay_for_active);
                            }
                            // Both callbacks do the same cleanup, so the screen ends in the same
                            // state whether or not the restore succeeded.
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

    /**
     * Runs the pending action for the target order and quantity. A null or unknown action does
     * nothing.
     */
    private void doTargetAction() {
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

        // While an action is pending, the list is not refreshed mid-flow. The flag records that a
        // refresh is still owed.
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

        // Billing results for activation share the generic billing handler.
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

        // All three target fields must already be set. A slot choice that arrives without a
        // pending order is ignored.
        if (TextUtils.isEmpty(mTargetOrderId) || TextUtils.isEmpty(mTargetOrderProductQuantity) || TextUtils.isEmpty(mTargetAction)) {
            LogUtil.v(TAG, "onEvent PayForActiveSimSlotSelect, empty target info!");
            return;
        }

        mTargetSimSlot = event.getSimSlot();

        OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
        OrderSoftSimInfoUtils.OrderSoftSimInfo orderSoftSimInfo = orderSoftSimInfoUtils.getOrderSoftSimInfoByOrderId(mTargetOrderId);
        if (orderSoftSimInfo != null) {
            // The chosen slot is saved on the order's soft SIM info first. Activation then starts
            // for that same order and quantity.
            orderSoftSimInfo.mSimSlot = event.getSimSlot();
            orderSoftSimInfoUtils.saveOrderSoftSimInfo(orderSoftSimInfo);

            adapter.setOrderActivation(mTargetOrderId, mTargetOrderProductQuantity);
        } else {
            LogUtil.e(TAG, "onEvent PayForActiveSimSlotSelect, no mTargetOrderId!");
        }
    }

    @Subscribe
    public void onEvent(FragmentMyOrderHandlePayForActivate event) {
        LogUtil.v(TAG, "onEvent FragmentMyOrderHandlePayForActivate jdoe do nothing!!!!!!!!");
    }

    /**
     * Select commands only acknowledge: FAILURE for a null event, SUCCESS otherwise.
     */
    @Subscribe
    public void onEvent(SelectActivatedOrderByBixByEvent event) {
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
            // Logs null when there is no adapter.
            LogUtil.v(TAG, "getReservedOrdersCount:" + (adapter == null ? null : adapter.getReservedOrdersCount()));
            // The command needs at least one reserved order and an index no larger than the
            // reserved count.
            if (adapter != null && adapter.getReservedOrdersCount() != 0
                    && event.getOrderIndex() <= adapter.getReservedOrdersCount()) {
                // Reserved orders follow the activated and ready-to-activate rows, and the order
                // index is 1-based. Example: 2 activated, 1 ready, index 3 gives position 2 + 1 +
                // 3 - 1 = 5.
                int position = adapter.getActivatedOrdersCount() + adapter.getReadyToActivOrdersCount() + event.getOrderIndex() - 1;
                LogUtil.v(TAG, "click listview position:" + position);
                mListView.smoothScrollToPosition(position);
                View view = mListView.getChildAt(position);
                if (view != null) {
                    // Rebinds the existing row view for this position so the button found below
                    // belongs to the target order.
                    View orderView = adapter.getView(position, view, mListView);
                    View tmp = orderView.findViewById(R.id.cancel);
                    // Only failures send a Bixby response here. On success the click handler takes
                    // over.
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
                // Same layout as the cancel handler: reserved rows come after activated and
                // ready-to-activate rows, and the index is 1-based.
                int position = adapter.getActivatedOrdersCount() + adapter.getReadyToActivOrdersCount() + event.getOrderIndex() - 1;
                LogUtil.v(TAG, "click listview position:" + position);
                mListView.smoothScrollToPosition(position);
                View view = mListView.getChildAt(position);
                if (view != null) {
                    View orderView = adapter.getView(position, view, mListView);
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
            // The command needs at least one activated order and an index within the activated
            // count.
            if (adapter != null && adapter.getActivatedOrdersCount() != 0
                    && event.getOrderIndex() <= adapter.getActivatedOrdersCount()) {
                // Activated orders are the first rows, so index 1 maps to position 0.
                int position = event.getOrderIndex() - 1;
                LogUtil.v(TAG, "click listview position:" + position);
                mListView.smoothScrollToPosition(position);
                View view = mListView.getChildAt(position);
                if (view != null) {
                    View orderView = adapter.getView(position, view, mListView);
                    // setChecked fires the switch's change listener only if the state actually
                    // changes. An already checked switch triggers nothing.
                    Switch tmp = (Switch) orderView.findViewById(R.id.on_off);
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
            // that is logged above.
            if (adapter != null && adapter.getReadyToActivOrdersCount() != 0
                    && event.getOrderIndex() <= adapter.getReadyToActivOrdersCount()) {
                int position = event.getOrderIndex() - 1;
                LogUtil.v(TAG, "click listview position:" + position);
                mListView.smoothScrollToPosition(position);
                View view = mListView.getChildAt(position);
                if (view != null) {
                    View orderView = adapter.getView(position, view, mListView);
                    Button tmp = (Button) orderView.findViewById(R.id.renew);
                    // setPressed only changes the pressed state; it does not invoke the button's
                    // click listener.
                    tmp.setPressed(true);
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
                View view = mListView.getChildAt(position);
                if (view != null) {
                    View orderView = adapter.getView(position, view, mListView);
                    Button tmp = (Button) orderView.findViewById(R.id.activate);
                    tmp.setPressed(true);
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
     * Applies the requested days to the adapter. At least one activated order is required.
     */
    public void onEvent(RenewOrderQuantityByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            LogUtil.v(TAG, "onEvent RenewOrderQuantityByBixByEvent");
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            if (adapter != null && adapter.getActivatedOrdersCount() != 0) {
                adapter.setDays(event.getDays());
            } else {
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            }
        }
    }

    /**
     * Runs the renew action on the adapter. At least one activated order is required.
     */
    public void onEvent(RenewOrderActionByBixByEvent event) {
        if (event == null) {
            sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
        } else {
            LogUtil.v(TAG, "onEvent RenewOrderActionByBixByEvent");
            OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
            if (adapter != null && adapter.getActivatedOrdersCount() != 0) {
                adapter.renewAction();
            } else {
                sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
            }
        }
    }

    private NetworkStateManager.NetworkStateListener mNetworkStateListener;
    private Runnable mPayForActiveWaitingRunnable;

    /**
     * Builds the listener that waits for connectivity and stores it in mNetworkStateListener. Any
     * earlier listener is unregistered first, so this field tracks at most one. A null context
     * returns null.
     */
    private NetworkStateManager.NetworkStateListener getNetworkStateListener(final Context context, final int simslot, final String action) {
        if (context == null) {
            return null;
        } else {
            final NetworkStateManager networkStateManager = NetworkStateManager.getInstance(context);

            if (mNetworkStateListener != null) {
                try {
                    // A failure to unregister the old listener is ignored so the new one can still
                    // be built.
                    networkStateManager.unregisterListener(mNetworkStateListener);
                } catch (Exception e) {
                    // nothing
                }
            }

            mNetworkStateListener = new NetworkStateManager.NetworkStateListener() {
                @Override
                public void stateChanged() {
                    NetworkUtil networkUtil = new NetworkUtil(context);
                    boolean bConnected = networkUtil.checkConnectivity();
                    LogUtil.v(TAG, "network state is changed, enable = " + bConnected);
                    if (bConnected) {
                        // Unregisters itself and cancels the 3-minute timeout. Otherwise the
                        // timeout would still restore the original soft SIM after the action had
                        // gone ahead.
                        networkStateManager.unregisterListener(this);
                        mHanlder.removeCallbacks(mPayForActiveWaitingRunnable);

                        showInProgressDialog(R.string.registered_network);
                        LogUtil.v(TAG, "mNetworkStateListener, network is ready, do action = " + action);
                        if (action != null) {
                            // "action_init_payment" only waits for the network; no target action
                            // is run for it.
                            if (!action.equals("action_init_payment")) {
                                doTargetAction();
                            }
                        } else {
                            // With no action, the "registered" message stays up for 2000 ms (2 s)
                            // before the dialog is dismissed.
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

    /**
     * Builds the timeout runnable for the pay-for-activate wait. Any runnable still queued from an
     * earlier wait is cancelled first, so only one timeout is pending. A null context returns
     * null.
     */
    private Runnable getPayForActiveWaitingRunnable(final Context context, final SIMStateManager.SIMStateListener simStateListener, final NetworkStateManager.NetworkStateListener networkStateListener) {
        if (context == null) {
            return null;
        } else {
            if (mPayForActiveWaitingRunnable != null) {
                mHanlder.removeCallbacks(mPayForActiveWaitingRunnable);
                mPayForActiveWaitingRunnable = null;
            }

            if (mPayForActiveWaitingRunnable == null) {
                mPayForActiveWaitingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The wake lock is released before anything else, so it is freed whether
                        // or not the restore succeeds.
                        releaseWakeLock();
                        try {
                            // Either listener may be null or already unregistered; errors here are
                            // ignored so the timeout still finishes.
                            SIMStateManager.getInstance(context).unregisterListener(simStateListener);
                            NetworkStateManager.getInstance(context).unregisterListener(networkStateListener);
                        } catch (Exception e) {
                            // nothing
                        }

                        // With no pending action and the network up, there is nothing to roll
                        // back, so the dialog is simply dismissed.
                        if (TextUtils.isEmpty(mTargetAction)) {
                            OrderUtil orderUtil = OrderUtil.getInstance(context);
                            boolean networkEnabled = orderUtil.networkIsReady();
                            if (networkEnabled) {
                                dismissInProgressDialog();
                                return;
                            }
                        }

                        // Otherwise the wait has failed: the original soft SIM is restored and the
                        // user is told the wait took too long.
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

    @Bind(R.id.order_list) ListView mListView;
}
