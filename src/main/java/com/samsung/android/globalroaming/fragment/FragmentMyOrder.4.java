package com.samsung.android.globalroaming.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.activity.VirtualSimSettingActivity;
import com.samsung.android.globalroaming.annotation.LoopListenSIMState;
import com.samsung.android.globalroaming.fragmentevent.PayForActiveSimSlotSelect;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.sdl.phone.SdlMultiSimManager;
import com.samsung.android.globalroaming.sem.phone.SemMultiSimManager;
import com.samsung.android.globalroaming.service.ApnUtilsService;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PlatformUtils;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.globalroaming.util.SimCardUtils;
import com.samsung.android.globalroaming.util.SyncSettingUtil;
import com.samsung.android.globalroaming.util.VirtualImsiUtils;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.softsim.adapter.SoftsimAdapter;

import de.greenrobot.event.EventBus;
import java.util.List;

public class FragmentMyOrder extends Fragment {
    private static final String TAG = LogUtil.customTagPrefix + ":FragmentMyOrder";
    private GetImsiProfileHandler mGetImsiProfileHandler;
    private List<GetImsiProfileHandler> mGetImsiProfileHandlerList;
    @Bind(R.id.order_list)
    ListView mListView;
    private String mPrevImsi;
    private String mPrevOrderId;
    private Runnable mSoftSIMActionTimeOutRunnable;
    /**
     * "action_renew" makes restoreOriginalSoftSim skip the restore.
     */
    private String mTargetAction;
    private String mTargetOrderId;
    private String mTargetOrderProductId;
    private Handler mHanlder;
    /**
     * Holds the 1-based slot of the softsim to restore, with -1 meaning none.
     */
    private int mPrevSimSlot;

    interface ActionListener {
        void onActionDone();

        void onActionFailed(Exception e);
    }

    /**
     * This disables the target order's softsim, then re-enables the one held in mPrevOrderId,
     * mPrevImsi and mPrevSimSlot. Failures along the way are logged and still end in
     * listener.onActionDone().
     */
    private void restoreOriginalSoftSim(final ActionListener listener) {
        // A renew keeps the current softsim, so nothing is disabled or restored.
        if (!TextUtils.isEmpty(mTargetAction) && mTargetAction.equals("action_renew")) {
            LogUtil.v(TAG, "restoreOriginalSoftSim, action_renew, no need to restore original softsim");
            listener.onActionDone();
        } else if (!TextUtils.isEmpty(mTargetOrderId)) {
            final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
            if (orderSoftSimInfoUtils != null) {
                OrderSoftSimInfoUtils.OrderSoftSimInfo info = orderSoftSimInfoUtils
                        .getOrderSoftSimInfoByOrderId(mTargetOrderId);
                if (info != null) {
                    doDisableSoftSIMAction(mTargetOrderId, info.mImsi, info.mSimSlot, new ActionListener() {
                        @Override
                        public void onActionDone() {
                            LogUtil.v(TAG, "restoreOriginalSoftSim, disablesoftsim done");
                            // All three previous values must be set, with -1 meaning no previous
                            // slot.
                            if (!TextUtils.isEmpty(mPrevOrderId) && !TextUtils.isEmpty(mPrevImsi)
                                    && mPrevSimSlot != -1) {
                                LogUtil.d(TAG, "restoreOriginalSoftSim, prev order id : " + mPrevOrderId
                                        + "  prev imsi :" + mPrevImsi + " prev simslot : " + mPrevSimSlot);
                                doEnableSoftSIMAction(mPrevOrderId, mPrevImsi, mPrevSimSlot, new ActionListener() {
                                    @Override
                                    public void onActionDone() {
                                        switchDefaultNetwork(mPrevSimSlot);
                                        // Clearing the previous values keeps a second restore from
                                        // enabling the same softsim again.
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
                                        // The caller is released before the cleanup below, and any
                                        // error from that cleanup is swallowed.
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
                            // A failed disable skips re-enabling the previous softsim.
                            listener.onActionDone();
                        }
                    });
                } else {
                    LogUtil.v(TAG, "restoreOriginalSoftSim, target order info not exist");
                    listener.onActionDone();
                }
            }
        } else {
            LogUtil.v(TAG, "restoreOriginalSoftSim, mTargetOrderId is empty");
            listener.onActionDone();
        }
    }

    /**
     * Slot choice runs in this order: the slot of the active softsim, then the first slot
     * getAvailableEmptySlot finds, and otherwise the user picks one in VirtualSimSettingActivity
     * under request code 20.
     */
    private void selectSimSlot() {
        Intent intent = new Intent(getActivity(), VirtualSimSettingActivity.class);
        OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(getContext());
        SoftsimAdapter softsimAdaper = ((MainApplication) getActivity().getApplication()).getSoftsimAdapter();
        OrderSoftSimInfoUtils.OrderSoftSimInfo curActInfo = orderSoftSimInfoUtils
                .getCurActiveOrderSoftSimInfo(softsimAdaper);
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
                // getAvailableEmptySlot returns a 0-based index, but this event carries the same
                // 1-based numbering as curActInfo.mSimSlot above, so index 1 is posted as 2.
                EventBus.getDefault().post(new PayForActiveSimSlotSelect(emptySlot + 1));
            } else {
                // This is only reached when curActInfo is null, so slot is always -1 here.
                intent.putExtra("extra_virtual_slot", slot);
                getActivity().startActivityForResult(intent, 20);
            }
        }
    }

    /**
     * Returns the 0-based index of the first slot whose getSimState is 1. It returns -1 when no
     * slot matches or the slot count is 0.
     */
    private int getAvailableEmptySlot() {
        int slotCount;
        if (PlatformUtils.isSemDevice()) {
            slotCount = SemMultiSimManager.getInstance(getContext()).getSimSlotCount();
        } else {
            slotCount = SdlMultiSimManager.getInstance(getContext()).getSimSlotCount();
        }
        int avail = -1;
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

    /**
     * Stops every pending IMSI profile request and drops the references, so a second call does
     * nothing.
     */
    private void stopGetImsiProfile() {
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
        switch (requestCode) {
            // The adapter, the target order and the target action must all be present. Otherwise
            // Bixby gets FAILURE and nothing is activated.
            case 1000: {
                OrderListAdapter adapter = (OrderListAdapter) mListView.getAdapter();
                if (adapter == null) {
                    LogUtil.v(TAG, "onEvent PayForActiveSimSlotSelect, adapter = null!");
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                    return;
                }
                if (TextUtils.isEmpty(mTargetOrderId) || TextUtils.isEmpty(mTargetAction)) {
                    LogUtil.v(TAG, "REQUEST_CODE_ENABLE_SOFTSIM, empty target info!");
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    int simSlot = data.getIntExtra("key_activate_slot", -1);
                    // A missing extra defaults to -1 and is rejected.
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
                    // The picker returns a 0-based slot index, but stored softsim info keeps slots
                    // 1-based. Picker index 0 is saved as slot 1, and switchDefaultNetwork and the
                    // sync calls subtract 1 again.
                    info.mSimSlot = simSlot + 1;
                    orderSoftSimInfoUtils.saveOrderSoftSimInfo(info);
                    adapter.activateOrderSoftSim(mTargetOrderId, false);
                } else {
                    // On cancel, Bixby gets FAILURE, the list is refreshed and nothing is
                    // activated.
                    sendBixByResponse(BixbyApi.ResponseResults.FAILURE);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    private String getSppId() {
        SharedPreferences settings = getContext().getSharedPreferences("Param", Context.MODE_PRIVATE);
        // Returns null when no SppId has been stored.
        return settings.getString("SppId", null);
    }

    private void switchDefaultNetwork(int simSlot) {
        // simSlot is 1-based here. The sync and the network switch take a 0-based index, while
        // addDefaultApn gets the 1-based value unchanged, so slot 2 syncs and switches to index 1.
        SyncSettingUtil.doSyncOnSoftSimReady(getActivity(), simSlot - 1);
        SimCardUtils.switchNetworkTo(getContext(), simSlot - 1);

        addDefaultApn(simSlot);
        // The user is made to wait only when no target action is pending and the network is not
        // ready. They get a progress dialog and a network listener, with a waiting runnable after
        // 2 * 60 * 1000 = 120000 ms.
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
        // "no imsi" is treated like an empty IMSI, and -1 marks an unset slot. Such input is
        // reported through onActionFailed without touching the softsim.
        if (TextUtils.isEmpty(imsi) || imsi.equals("no imsi") || simSlot == -1) {
            LogUtil.d(TAG,
                    "doDisableSoftSIMAction, wrong imsi or simSlot, imsi = " + imsi + ", simSlot="
                            + simSlot + ", orderId = " + orderId);
            listener.onActionFailed(new Exception("null imsi or simslot"));
            return;
        }
        LogUtil.d(TAG, "doDisableSoftSIMAction now, imsi = " + imsi + ", simSlot = " + simSlot);
        Activity activity = getActivity();
        // Unlike doEnableSoftSIMAction, a missing host activity counts as done here, so a restore
        // chain keeps going.
        if (activity == null) {
            LogUtil.d(TAG, "doDisableSoftSIMAction host activity is null");
            listener.onActionDone();
            return;
        }
        LogUtil.d(TAG, "call disable keyguard from doDisableSoftSIMAction ");
        OrderSoftSimInfoUtils.disableKeyguard(getContext());
        final MainApplication application = (MainApplication) activity.getApplication();
        final boolean result = application.getSoftsimAdapter().disableSoftsim(simSlot, imsi);
        if (!result) {
            LogUtil.v(TAG, "doDisableSoftSIMAction, disableSoftsim returns false");
            listener.onActionFailed(new Exception("disableSoftsim returns false"));
        } else {
            final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(activity);
            // Stored softsim info is cleared only after disableSoftsim returns true. On false it
            // is left as it was.
            orderSoftSimInfoUtils.clearCurrentSoftSimInfo();

            SyncSettingUtil.doSyncOnSoftSimRemoved(getActivity(), simSlot - 1);
            // The sync above uses the 0-based index, while the APN helper gets the 1-based slot.
            ApnUtilsService.deleteApn(getActivity(), simSlot);
            final SIMStateManager simStateManager = SIMStateManager.getInstance(getContext());
            SIMStateManager.SIMStateListener simStateListener = new SIMStateManager.SIMStateListener() {
                @Override
                @LoopListenSIMState(loopListen = false, onlyLoop = true)
                public void stateChanged(final String softSimStatus) {
                    LogUtil.v(TAG, "doDisableSoftSIMAction, softsim status is " + softSimStatus);
                    if ("off".equals(softSimStatus)) {
                        LogUtil.v(TAG, "doDisableSoftSIMAction, softsim status is off now");
                        // This cancels the pending timeout only if mSoftSIMActionTimeOutRunnable
                        // is the runnable posted below.
                        mHanlder.removeCallbacks(mSoftSIMActionTimeOutRunnable);
                        // Unregistering here keeps later "off" states from reporting done a second
                        // time.
                        simStateManager.unregisterListener(this);
                        listener.onActionDone();
                    }
                }

                @Override
                public void onStopListen() {
                    simStateManager.unregisterListener(this);
                    listener.onActionDone();
                    LogUtil.v(TAG, "doDisableSoftSIMAction, onStopListen()");
                }
            };
            simStateManager.registerListener(simStateListener);
            // If "off" never arrives, the timeout runnable runs after 1 * 60 * 1000 = 60000 ms.
            mHanlder.postDelayed(getSoftSIMActionTimeOutRunnable(simStateListener, listener), 1 * 60 * 1000);
        }
    }

    private void doEnableSoftSIMAction(String orderId, final String imsi, final int simSlot, final ActionListener listener) {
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
            listener.onActionFailed(new Exception("host activity is null"));
            return;
        }
        LogUtil.d(TAG, "call disable keyguard from doEnableSoftSIMAction ");
        OrderSoftSimInfoUtils.disableKeyguard(getContext());

        /*** Start ***/
        /*** 3G/4G Mode setting ***/
        MainApplication application = (MainApplication) activity.getApplication();
        LogUtil.d(TAG, "3g/4g set network mode to softsim...");

        String countryName = OrderUtil.getInstance(getContext()).getNetworkISOCode();
        LogUtil.d(TAG, "3g/4g country:" + countryName);

        LogUtil.d(TAG, "3g/4g orderId:" + orderId);

        Order order = OrderUtil.getInstance(getActivity()).getOrder(orderId);
        LogUtil.d(TAG, "3g/4g order:" + order);

        String productId = OrderUtil.getInstance(getActivity()).getProductId(orderId);
        LogUtil.d(TAG, "3g/4g productId:" + productId);

        // This falls back to the product id kept for the target order when the stored order yields
        // none.
        if (productId == null || productId.length() == 0) {
            LogUtil.d(TAG, "3g/4g set mTargetOrderProductId..");
            productId = mTargetOrderProductId;
        }

        String mode = ProductUtil.getModeByCountry(productId, countryName);
        LogUtil.d(TAG, "3g/4g mode:" + mode);

        // Without a mode for this product and country, setNetworkMode is not called.
        if (mode != null && !mode.equalsIgnoreCase("")) {
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo packInfo;
            String versionName = "";

            try {
                packInfo = packageManager.getPackageInfo("com.samsung.android.softsim", 0);
                versionName = packInfo.versionName;
                LogUtil.d(TAG, "3g/4g versionName:" + versionName);
            } catch (Exception e) {
                LogUtil.d(TAG, "3g/4g get softsim version error:");
            }

            final String minVersionName = "3.4.0";
            // Versions are compared as plain strings, character by character, and only strictly
            // greater ones pass. "3.5.0" sets the mode, "3.4.0" does not, and the empty name left
            // by a failed lookup never does.
            if (versionName.compareTo(minVersionName) > 0) {
                LogUtil.d(TAG, "3g/4g set network mode to softsim:" + countryName + "," + mode);
                application.getSoftsimAdapter().setNetworkMode(mode);
            }
        }

        /*** End ***/
        /*** 3G/4G Mode setting ***/

        final boolean result = application.getSoftsimAdapter().enableSoftsim(simSlot, imsi);
        if (!result) {
            LogUtil.v(TAG, "doEnableSoftSIMAction, enablesoftsim returns false");
            listener.onActionFailed(new Exception("enablesoftsim returns false"));
        } else {
            final OrderSoftSimInfoUtils orderSoftSimInfoUtils = OrderSoftSimInfoUtils.getInstance(activity);
            // The IMSI and the 1-based slot are recorded only after enableSoftsim returns true.
            orderSoftSimInfoUtils.saveCurrentImsi(imsi);
            orderSoftSimInfoUtils.saveCurrentSimslot(simSlot);
            VirtualImsiUtils.addVirtualImsiToDB(imsi);
            final SIMStateManager simStateManager = SIMStateManager.getInstance(getContext());
            SIMStateManager.SIMStateListener simStateListener = new SIMStateManager.SIMStateListener() {
                @Override
                @LoopListenSIMState(loopListen = false, onlyLoop = true)
                public void stateChanged(String softSimStatus) {
                    LogUtil.v(TAG, "doEnableSoftSIMAction, softsim status changed, it is " + softSimStatus);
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
            // Enabling waits twice as long as disabling: 2 * 60 * 1000 = 120000 ms.
            mHanlder.postDelayed(getSoftSIMActionTimeOutRunnable(simStateListener, listener),
                    2 * 60 * 1000);
        }
    }
}
