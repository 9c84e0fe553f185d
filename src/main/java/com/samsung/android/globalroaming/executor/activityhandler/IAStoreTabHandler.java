/*
 * Turns Bixby interim states into actions on the roaming app's MainActivity and reports each
 * outcome back to Bixby. getActvityStateListener records the activity and returns a listener. For
 * each state with a non-empty id, the listener saves the rule id, sequence number, landing and
 * last flags, and the state id in the IAContactManager singleton, then calls the MainActivity
 * method matching the id. Some states answer SUCCESS at once. The others wait until sendResponse
 * is called, which reads the saved state id to decide whether to forward the result through the
 * executor mediator. The mainActivity field is shared by the listener and sendResponse, so
 * getActvityStateListener must run with a MainActivity before either can act.
 */
package com.samsung.android.globalroaming.executor.activityhandler;

import android.app.Activity;
import android.text.TextUtils;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.executor.IAActivityInterface;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.util.LogUtil;
import com.samsung.android.globalroaming.util.ProductUtil;
import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.ParamFilling;
import com.samsung.android.sdk.bixby.data.Parameter;
import com.samsung.android.sdk.bixby.data.ScreenStateInfo;
import com.samsung.android.sdk.bixby.data.State;

import java.util.Iterator;
import java.util.List;

/**
 * Bridges Bixby state delivery and responses for the main screen; one instance keeps a single
 * activity reference used by both entry points.
 */
public class IAStoreTabHandler implements IAActivityInterface {

    /**
     * Tag passed to every LogUtil call so this handler's log lines can be filtered.
     */
    private String TAG = "IASRoaming-IAStoreTabHandler";
    /**
     * Set only by getActvityStateListener. Listeners read this field each time they run rather
     * than keeping their own copy, so a later call with another MainActivity changes the activity
     * that every earlier listener and sendResponse act on.
     */
    private MainActivity mainActivity;

    /*
     * Return executor state listener of Main activity
     *
     * @param activity - current activity
     */
    @Override
    public BixbyApi.InterimStateListener getActvityStateListener(Activity activity) {

        // A non-MainActivity argument leaves the field as it was, so a MainActivity stored by an
        // earlier call is still used.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }

        // A new listener object is built on every call; only its onStateReceived does any work.
        BixbyApi.InterimStateListener mStateListener = new BixbyApi.InterimStateListener() {

            @Override
            public void onStateReceived(State state) {

                // mainActivity stays null unless the handler was given a MainActivity
                if (mainActivity != null) {
                    LogUtil.i(TAG, "########################");
                    LogUtil.i(TAG, "ruleId :  " + state.getRuleId());
                    LogUtil.i(TAG, "seqNum :  " + state.getSeqNum());
                    LogUtil.i(TAG, "isLastState :  " + state.isLastState());
                    LogUtil.i(TAG, "isLandingState :  " + state.isLandingState());
                    LogUtil.i(TAG, "getAppName :  " + state.getAppName());
                    LogUtil.i(TAG, "########################");
                    // The state id chooses the action below, and the parameters carry the spoken
                    // slot values such as CountryName or PackageNumber.
                    String stateId = state.getStateId();
                    List<com.samsung.android.sdk.bixby.data.Parameter> parameters = state.getParameters();
                    LogUtil.d(TAG, "stateId :  " + stateId);
                    LogUtil.d(TAG, "parameters :  " + parameters);
                    // A null or empty state id skips both the bookkeeping and the dispatch, so
                    // nothing is stored and no response is sent for that state.
                    if (!TextUtils.isEmpty(stateId)) {
                        // The state data is stored before the switch runs so that a response sent
                        // later, through sendResponse or the fragment, finds this state's id and
                        // rule. An unknown id is stored too, so a later sendResponse falls to its
                        // default case.
                        IAContactManager.getInstance(mainActivity).setmCurrentRuleId(state.getRuleId());
                        IAContactManager.getInstance(mainActivity).setmIsLastState(state.isLastState());
                        IAContactManager.getInstance(mainActivity).setmIsLandingState(state.isLandingState());
                        IAContactManager.getInstance(mainActivity).setmCurrentSeqNum(state.getSeqNum());
                        IAContactManager.getInstance(mainActivity).setCurrentStateId(stateId);

                        // String switch matching is exact and case-sensitive, unlike the slot-name
                        // checks below, which ignore case.
                        switch (stateId) {

                            // This case, the cases that open a screen or list (up to
                            // SRoamingSettings) and CrossBillingClient answer SUCCESS here; the My
                            // orders cases are answered by the fragment through sendResponse.
                            case "SRoamingStoreTab":
                                LogUtil.d(TAG, "go here");
                                IAContactManager.getInstance(mainActivity)
                                        .executorResponse(BixbyApi.ResponseResults.SUCCESS);

                                break;

                            case "ServiceListMoreCountries":
                                // The screen is opened first, then SUCCESS is reported straight
                                // away without waiting on any later callback.
                                mainActivity.showServicelistMoreCountries();
                                IAContactManager.getInstance(mainActivity)
                                        .executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;

                            case "ServiceListMultiArea":
                                mainActivity.showServicelistMultiArea();
                                IAContactManager.getInstance(mainActivity)
                                        .executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;

                            case "ServiceSearchResult":
                                // A null or empty parameter list, or a list with no CountryName
                                // slot whose value is non-null, opens no search and sends no
                                // response for this state.
                                if (parameters != null) {

                                    if (parameters.size() > 0) {
                                        Iterator<Parameter> iter = parameters.iterator();

                                        while (iter.hasNext()) {
                                            Parameter parameter = iter.next();
                                            if (parameter.getSlotValue() != null) {
                                                String parameterValue = parameter.getSlotValue();
                                                String parameterName = parameter.getSlotName();

                                                LogUtil.d(TAG, "parameter :  " + parameter.getSlotValue());
                                                LogUtil.d(TAG, "parameterValue :  " + parameterValue);
                                                LogUtil.d(TAG, "parameterName :  " + parameterName);

                                                if ("CountryName".equalsIgnoreCase(parameterName)) {
                                                    // The package list takes the short name ("JP"); a
                                                    // spoken name ("Japan") is mapped to it.
                                                    mainActivity.searchService(ProductUtil.getShortCountryName(parameterValue));
                                                    IAContactManager.getInstance(mainActivity)
                                                            .executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                                    // This break leaves only the while loop; the switch
                                                    // ends at the break that follows.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;

                            case "SRoamingSettings":
                                // Opens the settings screen and answers SUCCESS right away, the
                                // last of the cases that answer immediately.
                                mainActivity.startSettingActivity();
                                IAContactManager.getInstance(mainActivity)
                                        .executorResponse(BixbyApi.ResponseResults.SUCCESS);

                                break;

                            case "SRoamingReservedTab":
                                // A new My orders list answers once it has loaded; one made before
                                // is only shown again, so the answer is sent here.
                                boolean made = mainActivity.getSupportFragmentManager()
                                        .findFragmentById(R.id.order_myorder_container) != null;
                                // The fragment lookup runs before showReservedTab so that made
                                // records whether the My orders list already existed when this
                                // state arrived.
                                mainActivity.showReservedTab();
                                if (made) {
                                    IAContactManager.getInstance(mainActivity)
                                            .executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                }
                                break;

                            case "SelectActivatedPackage":
                                // The three select cases only change the selection on the activity
                                // and send nothing here; their ids are in sendResponse's
                                // forwarding list, so the answer comes when sendResponse is
                                // called.
                                mainActivity.selectActivatedOrder();
                                break;

                            case "SelectInactivePackage":
                                mainActivity.selectInactivatedOrder();
                                break;

                            case "SelectUnpaidforPackage":
                                mainActivity.selectReservedOrder();
                                break;

                            // The package-number cases below share one shape. Only the value of
                            // the first slot named PackageNumber (any case) is parsed with
                            // Integer.parseInt, and it supplies the number.
                            case "Cancel":
                                // With a null or empty parameter list, both ifs fail and control
                                // falls through to the default package number of 1 below.
                                if (parameters != null) {
                                    if (parameters.size() > 0) {
                                        Iterator<Parameter> iter = parameters.iterator();

                                        while (iter.hasNext()) {
                                            Parameter parameter = iter.next();
                                            if (parameter.getSlotValue() != null) {
                                                String parameterValue = parameter.getSlotValue();
                                                String parameterName = parameter.getSlotName();

                                                LogUtil.d(TAG, "parameter :  " + parameter.getSlotValue());
                                                LogUtil.d(TAG, "parameterValue :  " + parameterValue);
                                                LogUtil.d(TAG, "parameterName :  " + parameterName);

                                                if ("PackageNumber".equalsIgnoreCase(parameterName)) {
                                                    // parseInt throws NumberFormatException for a value
                                                    // that is not a plain integer; nothing here catches
                                                    // it, so it leaves onStateReceived.
                                                    mainActivity.cancelReservedOrder(Integer.parseInt(parameterValue));
                                                    // Ends the while loop only, after the first matching
                                                    // slot has been used.
                                                    break;
                                                }
                                            }
                                        }
                                        // This break leaves the switch once a non-empty list was
                                        // scanned, so the fallback of 1 is skipped. A non-empty
                                        // list with no usable PackageNumber slot therefore cancels
                                        // nothing. For example, [PackageNumber="3"] gives
                                        // cancelReservedOrder(3), [] gives cancelReservedOrder(1),
                                        // and [CountryName="Japan"] makes no call.
                                        break;
                                    }
                                }
                                // Reached only when parameters is null or empty, as the first
                                // package is the default.
                                mainActivity.cancelReservedOrder(1);
                                break;


                            // Same flow as Cancel, calling buyReservedOrder. A slot named
                            // "packagenumber" with value "2" gives buyReservedOrder(2), because
                            // the name match ignores case.
                            case "Buy":
                                if (parameters != null) {
                                    if (parameters.size() > 0) {
                                        Iterator<Parameter> iter = parameters.iterator();

                                        while (iter.hasNext()) {
                                            Parameter parameter = iter.next();
                                            if (parameter.getSlotValue() != null) {
                                                String parameterValue = parameter.getSlotValue();
                                                String parameterName = parameter.getSlotName();

                                                LogUtil.d(TAG, "parameter :  " + parameter.getSlotValue());
                                                LogUtil.d(TAG, "parameterValue :  " + parameterValue);
                                                LogUtil.d(TAG, "parameterName :  " + parameterName);

                                                if ("PackageNumber".equalsIgnoreCase(parameterName)) {
                                                    mainActivity.buyReservedOrder(Integer.parseInt(parameterValue));
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                mainActivity.buyReservedOrder(1);
                                break;

                            // Same flow as Cancel, calling turnOnActivatedOrder with the parsed
                            // number, or with 1 when there are no parameters.
                            case "On":
                                if (parameters != null) {
                                    if (parameters.size() > 0) {
                                        Iterator<Parameter> iter = parameters.iterator();

                                        while (iter.hasNext()) {
                                            Parameter parameter = iter.next();
                                            if (parameter.getSlotValue() != null) {
                                                String parameterValue = parameter.getSlotValue();
                                                String parameterName = parameter.getSlotName();

                                                LogUtil.d(TAG, "parameter :  " + parameter.getSlotValue());
                                                LogUtil.d(TAG, "parameterValue :  " + parameterValue);
                                                LogUtil.d(TAG, "parameterName :  " + parameterName);

                                                if ("PackageNumber".equalsIgnoreCase(parameterName)) {
                                                    mainActivity.turnOnActivatedOrder(Integer.parseInt(parameterValue));
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                mainActivity.turnOnActivatedOrder(1);
                                break;

                            // Same flow as Cancel, calling activeOrder; a non-empty list without a
                            // PackageNumber slot activates nothing.
                            case "Active":
                                if (parameters != null) {
                                    if (parameters.size() > 0) {
                                        Iterator<Parameter> iter = parameters.iterator();

                                        while (iter.hasNext()) {
                                            Parameter parameter = iter.next();
                                            if (parameter.getSlotValue() != null) {
                                                String parameterValue = parameter.getSlotValue();
                                                String parameterName = parameter.getSlotName();

                                                LogUtil.d(TAG, "parameter :  " + parameter.getSlotValue());
                                                LogUtil.d(TAG, "parameterValue :  " + parameterValue);
                                                LogUtil.d(TAG, "parameterName :  " + parameterName);

                                                if ("PackageNumber".equalsIgnoreCase(parameterName)) {
                                                    mainActivity.activeOrder(Integer.parseInt(parameterValue));
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                mainActivity.activeOrder(1);
                                break;

                            // Same flow as Cancel, calling renewOrder; the Renew state later
                            // confirms what this state started.
                            case "StartRenew":
                                if (parameters != null) {
                                    if (parameters.size() > 0) {
                                        Iterator<Parameter> iter = parameters.iterator();

                                        while (iter.hasNext()) {
                                            Parameter parameter = iter.next();
                                            if (parameter.getSlotValue() != null) {
                                                String parameterValue = parameter.getSlotValue();
                                                String parameterName = parameter.getSlotName();

                                                LogUtil.d(TAG, "parameter :  " + parameter.getSlotValue());
                                                LogUtil.d(TAG, "parameterValue :  " + parameterValue);
                                                LogUtil.d(TAG, "parameterName :  " + parameterName);

                                                if ("PackageNumber".equalsIgnoreCase(parameterName)) {
                                                    mainActivity.renewOrder(Integer.parseInt(parameterValue));
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                mainActivity.renewOrder(1);
                                break;

                            // Same flow as Cancel, but the parsed PackageNumber value goes to
                            // renewOrderQuantity, with 1 used when there are no parameters.
                            case "RenewQuantityOption":
                                if (parameters != null) {
                                    if (parameters.size() > 0) {
                                        Iterator<Parameter> iter = parameters.iterator();

                                        while (iter.hasNext()) {
                                            Parameter parameter = iter.next();
                                            if (parameter.getSlotValue() != null) {
                                                String parameterValue = parameter.getSlotValue();
                                                String parameterName = parameter.getSlotName();

                                                LogUtil.d(TAG, "parameter :  " + parameter.getSlotValue());
                                                LogUtil.d(TAG, "parameterValue :  " + parameterValue);
                                                LogUtil.d(TAG, "parameterName :  " + parameterName);

                                                if ("PackageNumber".equalsIgnoreCase(parameterName)) {
                                                    mainActivity.renewOrderQuantity(Integer.parseInt(parameterValue));
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                mainActivity.renewOrderQuantity(1);
                                break;

                            // Renew confirms the renew dialog that StartRenew opened; it needs no
                            // package number.
                            case "Renew":
                                mainActivity.renewOrderAction();
                                break;

                            // Answers SUCCESS here, and its id is also in sendResponse's
                            // forwarding list, so a later sendResponse call while it is the
                            // current state forwards that result as well.
                            case "CrossBillingClient":
                                IAContactManager.getInstance(mainActivity)
                                        .executorResponse(BixbyApi.ResponseResults.SUCCESS);
                                break;

                            default:
                                // The state id has already been stored above, so an unknown id
                                // still replaces the current state id in IAContactManager.
                                LogUtil.d(TAG, "No action!");
                                break;
                        }
                    }
                }
            }

            // Rule cancellation is ignored; the stored rule and state data stay in
            // IAContactManager until the next state overwrites them.
            @Override
            public void onRuleCanceled(String s) {

            }

            // Returning false means this listener handles no parameter filling.
            @Override
            public boolean onParamFillingReceived(ParamFilling paramFilling) {
                return false;
            }

            // Returns no screen state information.
            @Override
            public ScreenStateInfo onScreenStatesRequested() {
                return null;
            }
        };
        // The caller registers this listener; it acts only if mainActivity is non-null when a
        // state arrives.
        return mStateListener;
    }

    /**
     * Forwards a result to the executor mediator, but only when the current state id saved by the
     * listener is one that expects a delayed answer. Relies on mainActivity having been set by
     * getActvityStateListener.
     */
    @Override
    public void sendResponse(BixbyApi.ResponseResults result) {
        // The id comes from the IAContactManager singleton, written by the listener's last state
        // that had a non-empty id.
        String currentId = IAContactManager.getInstance(mainActivity).getCurrentStateId();
        LogUtil.d(TAG, "sendResponse,currentId" + currentId);
        // Only the ids listed here forward the response. Other states handled by the listener,
        // such as ServiceListMultiArea, drop it and only log.
        switch (currentId) {
            case "SRoamingReservedTab":
            case "SelectActivatedPackage":
            case "SelectInactivePackage":
            case "SelectUnpaidforPackage":
            case "Active":
            case "StartRenew":
            case "RenewQuantityOption":
            case "Renew":
            case "Cancel":
            case "Buy":
            case "On":
            case "CrossBillingClient":
                // An IllegalStateException from the mediator is caught and only logged with the
                // state id, so this call returns normally in those cases.
                try {
                    LogUtil.d(TAG, "executorResponse: " + result);
                    IAContactManager.getInstance(mainActivity).
                            getExecutorMediator().sendResponse(result);
                } catch (IllegalStateException e) {
                    LogUtil.d(TAG, "executorResponse IllegalStateException State id :" + currentId);
                }
                break;
            // Forwards without the try block used for the group above, so an IllegalStateException
            // from the mediator leaves this method here.
            case "SRoamingStoreTab":
                IAContactManager.getInstance(mainActivity).
                        getExecutorMediator().sendResponse(result);
                break;
            default:
                // States such as ServiceListMoreCountries, ServiceSearchResult and
                // SRoamingSettings end here, and so does any unknown id; the result is dropped.
                LogUtil.d(TAG, "Illegal State:No match state ID, no response!");
                break;
        }

    }
}
