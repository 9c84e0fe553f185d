/*
 * Exercises My orders in MainActivity, order history and order detail end to end: helpers create
 * orders on the server through the app's own request handlers, mark them paid through
 * Device.server and activate them, then the list is opened and its rows, dialogs, toasts, soft-SIM
 * state, APN service requests and notifications are checked. Asynchronous work is driven by await,
 * which idles the main looper and answers any sign-in request MainActivity starts for result, and
 * the handler callbacks reach the test through the shared answer field. setUp signs in and places
 * the phone in Japan before every test; tearDown destroys whatever activity a test built.
 */
package com.samsung.android.globalroaming.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemProperties;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.activity.OrderDetailActivity;
import com.samsung.android.globalroaming.activity.OrderHistoryActivity;
import com.samsung.android.globalroaming.activity.VirtualSimSettingActivity;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Network.setActivation;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.initPayment;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.refundOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.renewOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.service.ApnUtilsService;
import com.samsung.android.globalroaming.util.BaiDuBigDataSurvey;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.AccountActivity;
import stub.Device;

/**
 * My orders in MainActivity against the roaming-server and soft-SIM stand-ins. Orders are
 * placed, paid and activated with the app's own request handlers, the way the store, the billing
 * server and an earlier activation leave them; the phone is at the destination, Japan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class MyOrdersTest {
    private MainApplication app;
    /**
     * Set by showMyOrders; tearDown uses it to take the activity down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Order list of the shown activity, read by row and rowText.
     */
    private ListView list;
    /**
     * Result slot for the request helpers: reset to null before each call, then filled with the
     * response or the exception, which the await conditions poll.
     */
    private Object answer;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Destination country for every test unless a test changes it.
        setNetworkCountry("jp");
        // A token and auth address are set before signing in, and the sign-in is waited for; main
        // is still null here, so await only idles the looper.
        ParameterGen.getParameterGen(app).setAccessToken("setup-token");
        ParameterGen.getParameterGen(app).setAuthUrl("https://account.localhost/");
        OrderUtil.getInstance(app).doSignIn();
        await(() -> OrderUtil.getInstance(app).ifSignedIn());
    }

    @After
    public void tearDown() {
        // Tests that never open My orders leave controller null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void setNetworkCountry(String iso) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso(iso);
    }

    private void setNetwork(int type) {
        // A negative type stands for no active network at all; any other type is reported as a
        // connected network of that type.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the app until done, answering the account app's requests as its stand-in does. */
    private void await(Callable<Boolean> done) throws Exception {
        // Twenty-second wall-clock deadline; the condition is checked before each round, so a
        // condition that is already true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // Only a request MainActivity started for result with the account app's package is
            // answered: it is taken off the queue, AccountActivity is built on a copy of the
            // intent, and its result code and intent are handed back to main as if the account app
            // had returned.
            ShadowActivity.IntentForResult asked = main == null ? null : shadowOf(main).peekNextStartedActivityForResult();
            if (asked != null && AccountActivity.PACKAGE.equals(asked.intent.getPackage())) {
                shadowOf(main).getNextStartedActivityForResult();
                Activity account = Robolectric.buildActivity(AccountActivity.class, new Intent(asked.intent)).setup().get();
                shadowOf(main).receiveResult(asked.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
            }
            // The short sleep lets the handlers' background work move on between looper runs.
            Thread.sleep(10);
        }
    }

    /** A reservation as the store leaves it: the order on the server, its profile in the soft SIM. */
    private String reserve(String productId, boolean keepProfile) throws Exception {
        answer = null;
        // One unit of the product is reserved; the listener puts the order id, key and profile
        // into answer, or the failure.
        new PreOrderNonceHandler(app, productId, 1).startPreOrderNonce(new PreOrderNonceHandler.PreOrderNonceListener() {
            public void onSuccess(String orderId, String key, String profile) { answer = new String[]{orderId, key, profile}; }
            public void onFailure(Exception e) { answer = e; }
        });
        await(() -> answer != null);
        String[] order = (String[]) answer;
        // Without keepProfile the order exists only on the server, with no key, IMSI or
        // order-to-IMSI record on the device; the first test relies on the app filling that in.
        if (keepProfile) {
            OrderUtil.getInstance(app).saveAesEncryptedSymKey(app, order[1]);
            // The profile yields the IMSI stored against the order id, which imsiOf later reads.
            String imsi = OrderUtil.getInstance(app).saveImsiResToTA(app, order[2]);
            OrderSoftSimInfoUtils.getInstance(app).saveOrderSoftSimInfo(new OrderSoftSimInfoUtils.OrderSoftSimInfo(order[0], imsi));
        }
        return order[0];
    }

    /** A payment opened for the order, and the billing server telling the roaming server it is paid. */
    private void pay(String orderId) throws Exception {
        answer = null;
        // Any answer, success or failure, ends the wait; the billing server's notice for the order
        // must then be accepted.
        new InitPaymentHandler(app, orderId).startInitPayment(new InitPaymentHandler.InitPaymentListener() {
            public void onSuccess(initPayment response) { answer = response; }
            public void onFailure(Exception e) { answer = e; }
        });
        await(() -> answer != null);
        assertTrue(Device.server.billingResult(orderId, true));
    }

    private void activateOnServer(String orderId) throws Exception {
        answer = null;
        new SetActivationHandler(app, orderId, null, null).startSetActivation(new SetActivationHandler.SetActivationListener() {
            public void onSuccess(setActivation response) { answer = response; }
            public void onFailure(Exception e) { answer = e; }
        });
        // Waits for a setActivation response specifically, so a failure is not taken as done and
        // only the deadline ends the wait.
        await(() -> answer instanceof setActivation);
    }

    private void renewOnServer(String orderId) throws Exception {
        // The renewal is paid through the same billing path before the renew request, which asks
        // for a quantity of one.
        pay(orderId);
        answer = null;
        new RenewOrderHandler(app, orderId, "1", null, null).startRenewOrder(new RenewOrderHandler.RenewOrderListener() {
            public void onSuccess(renewOrder response) { answer = response; }
            public void onFailure(Exception e) { answer = e; }
        });
        await(() -> answer instanceof renewOrder);
    }

    /** A user who has not logged in on this device yet opens My orders. */
    private void showMyOrders() throws Exception {
        // Dropping the token makes the app sign in again through the account app, which await
        // answers.
        ParameterGen.getParameterGen(app).setAccessToken(null);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.samsung.android.globalroaming.action.display.reserved.order")).setup();
        main = controller.get();
        list = (ListView) main.findViewById(R.id.order_list);
        // Done when the list has an adapter, or when the retry screen shows because loading was
        // not possible.
        await(() -> list.getAdapter() != null || main.findViewById(R.id.retryLayout).isShown());
    }

    /** Whether a progress dialog is up. */
    private static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any progress dialog still showing means a request is under way.
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    /** Taps OK on the dialog on top. */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A finger's tap: the view is pressed while it handles the click. */
    private static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** List row i, scrolled into view. */
    private View row(int i) {
        // setSelection scrolls the row into view; the ListView holds children only for visible
        // rows, so the child index is offset by the first visible position, e.g. row 3 with row 1
        // first visible is child 2.
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static List<String> texts(View v, List<String> out) {
        // Hidden views and their whole subtree are skipped, empty texts are left out, and children
        // are visited depth-first in layout order.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private String rowText(int i) {
        // Joined with " | ", so a section's first row reads like "Unpaid orders | Japan unlimited
        // data | ...", with its header first.
        return String.join(" | ", texts(row(i), new ArrayList<String>()));
    }

    /** The user picks a SIM slot in the chooser the app opened for result. */
    private void chooseSlot(int radio) {
        // Must follow an action that opened the slot chooser for result; the chooser is built on
        // that intent, the radio and OK are clicked, its confirmation dialog is accepted, and its
        // result goes back to main.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(VirtualSimSettingActivity.class, pick.intent).setup().get();
        chooser.findViewById(radio).performClick();
        chooser.findViewById(R.id.id_virtual_setting_ok).performClick();
        ok();
        shadowOf(main).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Whether the app asked ApnUtilsService for this action on this SIM slot. */
    private boolean apnRequested(String action, int slot) {
        // Drains the started-service queue up to the first match; consumed intents are gone, so a
        // later call sees only services started afterwards. A missing slot extra counts as 0.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction()) && i.getIntExtra(ApnUtilsService.EXTRA_SIMSLOT, 0) == slot) return true;
        }
        return false;
    }

    private static Menu menu(Activity activity) {
        // A fresh menu filled by the activity's own onCreateOptionsMenu, to check which items it
        // offers.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private String imsiOf(String orderId) {
        return OrderSoftSimInfoUtils.getInstance(app).getOrderSoftSimInfoByOrderId(orderId).mImsi;
    }

    @Test
    public void myOrdersSignsInShowsThreeSectionsAndTidiesTheSoftSim() throws Exception {
        // Five orders: Japan stays unpaid, Korea is paid with no profile on the device, Thailand
        // keeps its profile but is only recorded as unsynced, and two Hong Kong orders are paid
        // and activated, the second also switched on in slot 2 with 1048576 of traffic used.
        String unpaid = reserve("P263JP0001", true);
        String noProfile = reserve("P263KR0001", false);
        String paidUnsynced = reserve("P263TH0001", true);
        String data = reserve("P263HK0001", true);
        String ended = reserve("P263HK0001", true);
        for (String id : new String[]{noProfile, data, ended}) pay(id);
        activateOnServer(data);
        activateOnServer(ended);
        Device.softsim.enableSoftSIM(2, imsiOf(ended));
        OrderSoftSimInfoUtils.getInstance(app).saveOrderSoftSimInfo(new OrderSoftSimInfoUtils.OrderSoftSimInfo(ended, imsiOf(ended), 2));
        Device.server.useTraffic(ended, 1048576);
        PreferencesUtils.saveUnSyncOrderId(app, paidUnsynced);

        showMyOrders();
        // Opening the list turns off the soft SIM that was on, announced by this dialog; after OK
        // the wait lasts until no request runs, the profile-less order has an IMSI and no soft SIM
        // is active.
        assertEquals("Global Roaming turned off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ok();
        await(() -> !busy() && imsiOf(noProfile) != null && Device.softsim.getCurrentActiveIMSI() == null);

        // Five orders give four rows; each section's header is part of its first row's text, and
        // the unsynced Thailand order is listed among the paid ones.
        assertEquals(4, list.getCount());
        assertTrue(rowText(0).startsWith("Activated packages | Hong Kong 1GB | Data left: 1G"));
        assertTrue(rowText(1).startsWith("Paid packages, not activated | Korea unlimited data |  × 1 | Activate by "));
        assertTrue(rowText(2).startsWith("Thailand unlimited data |  × 1 | Activate by "));
        assertTrue(rowText(3).matches("Unpaid orders \\| Japan unlimited data \\|  × 1 \\| Pay and activate by .* \\| ￥25 \\| Cancel \\| Pay"));

        main.findViewById(R.id.btn_history).performClick();
        assertEquals(OrderHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Row 3 is the unpaid Japan order; its detail receives the order id as an extra and offers
        // no refund item.
        list.performItemClick(row(3), 3, 3);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid, detail.getStringExtra("arguments_order_id"));
        Activity unpaidDetail = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        assertNull(menu(unpaidDetail).findItem(R.id.action_refund));
    }

    @Test
    public void offlineMyOrdersOffersRetryThenShowsTheStoredList() throws Exception {
        reserve("P263JP0001", true);
        setNetwork(-1);
        showMyOrders();
        // With no network the retry screen shows this message.
        assertEquals("No network connection, or you are not signed in to your account.",
                ((TextView) main.findViewById(R.id.message)).getText().toString());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        main.findViewById(R.id.button_retry).performClick();
        await(() -> list.getAdapter() != null && list.getCount() == 1);
        controller.pause().stop().destroy();
        OrderUtil.clearInstance(); // the app starts again: its orders are only in the database now

        // Offline again after the restart, the list still comes up from what was stored.
        setNetwork(-1);
        showMyOrders();
        assertTrue(rowText(0).startsWith("Unpaid orders | Japan unlimited data"));
    }

    @Test
    public void aTokenErrorLogsInAgainAndATimeErrorAsksToSetTheClock() throws Exception {
        String orderId = reserve("P263JP0001", true);
        pay(orderId);
        activateOnServer(orderId);
        showMyOrders();
        // Time left appears once the activated row is loaded.
        await(() -> rowText(0).contains("Time left"));

        // An expired token makes the reload sign in again; done once a new, non-null token is in
        // place and the row is back.
        ParameterGen.getParameterGen(app).setAccessToken("expired-token");
        controller.pause().stop().restart().start().resume();
        await(() -> !"expired-token".equals(ParameterGen.getParameterGen(app).getAccessToken())
                && ParameterGen.getParameterGen(app).getAccessToken() != null && rowText(0).contains("Time left"));

        // Moving the server's clock makes the app report the device time as wrong, with both a
        // toast and a dialog.
        Device.server.advanceClock(60);
        controller.pause().stop().restart().start().resume();
        await(() -> ShadowToast.showedToast("The date and time of this device are wrong. Correct them and try again."));
        assertEquals("Wrong date and time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void activatingAPaidOrderAtTheDestinationTurnsItsSoftSimOnOnTheChosenSlot() throws Exception {
        String orderId = reserve("P263JP0001", true);
        pay(orderId);
        // With the network country cn the activate button is refused with a dialog, and no slot
        // chooser is opened.
        setNetworkCountry("cn");
        showMyOrders();

        row(0).findViewById(R.id.activate).performClick();
        assertEquals("Cannot activate the package", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ok();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // With the country cleared and the operator numeric property set, activation goes on to
        // the slot chooser; the right radio puts the soft SIM in slot 2.
        setNetworkCountry("");
        SystemProperties.set("gsm.operator.numeric", "44010,46001");
        row(0).findViewById(R.id.activate).performClick();
        chooseSlot(R.id.id_radio_right);
        await(() -> Device.softsim.getCurrentActiveSlot() == 2 && !busy());

        // The soft SIM carries the order's IMSI, an APN is added for slot 2, a toast and a
        // notification report it, and the row moves to the activated section with 23 h left.
        assertEquals(imsiOf(orderId), Device.softsim.getCurrentActiveIMSI());
        assertEquals("default,activated", SystemProperties.get("ril.softsim.status"));
        assertTrue(apnRequested(ApnUtilsService.ACTION_ADD_APN, 2));
        assertTrue(ShadowToast.showedToast("Package activated."));
        boolean noted = false;
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            noted |= "Package turned on.".equals(n.getNotification().extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(noted);
        await(() -> rowText(0).contains("Time left"));
        assertTrue(rowText(0).startsWith("Activated packages | Japan unlimited data | Time left: 23 h "));
    }

    @Test
    public void theSwitchTurnsAnActiveOrdersSoftSimOnAndOff() throws Exception {
        String orderId = reserve("P263JP0001", true);
        pay(orderId);
        activateOnServer(orderId);
        showMyOrders();
        // Activated on the server only, so the switch starts off.
        assertFalse(((Switch) row(0).findViewById(R.id.on_off)).isChecked());

        // Switching on opens the chooser; the left radio is slot 1.
        tap(row(0).findViewById(R.id.on_off));
        chooseSlot(R.id.id_radio_left);
        await(() -> Device.softsim.getCurrentActiveSlot() == 1 && !busy() && ((Switch) row(0).findViewById(R.id.on_off)).isChecked());
        assertTrue(apnRequested(ApnUtilsService.ACTION_ADD_APN, 1));

        // Switching off asks for confirmation, then clears the active IMSI and removes the APN on
        // slot 1.
        tap(row(0).findViewById(R.id.on_off));
        ok();
        await(() -> Device.softsim.getCurrentActiveIMSI() == null && !busy() && !((Switch) row(0).findViewById(R.id.on_off)).isChecked());
        assertEquals("deactivated,default", SystemProperties.get("ril.softsim.status"));
        assertTrue(apnRequested(ApnUtilsService.ACTION_DELETE_APN, 1));
        assertTrue(ShadowToast.showedToast("Package turned off."));
    }

    @Test
    public void renewTakesAQuantityAndRenewsOnceTheRenewalIsPaid() throws Exception {
        String orderId = reserve("P263JP0001", true);
        pay(orderId);
        activateOnServer(orderId);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        showMyOrders();

        row(0).findViewById(R.id.renew).performClick();
        AlertDialog renew = ShadowAlertDialog.getLatestAlertDialog();
        // Eleven taps on add and one on delete leave 9 in the dialog at 225, nine times the 25 a
        // single Japan unit costs.
        for (int i = 0; i < 11; i++) renew.findViewById(R.id.add_button).performClick();
        renew.findViewById(R.id.delete_button).performClick();
        assertEquals("9", ((TextView) renew.findViewById(R.id.days_renew)).getText().toString());
        assertEquals("\uffe5225", ((TextView) renew.findViewById(R.id.daysLayout_price_renew)).getText().toString());
        // Confirming before the renewal is paid ends in a payment failure toast.
        ok();
        await(() -> !busy());
        assertEquals("Payment failed.", ShadowToast.getTextOfLatestToast());

        // Once the billing notice for the order is accepted, a second renewal goes through and the
        // time left grows from 23 h to 47 h.
        assertTrue(Device.server.billingResult(orderId, true));
        row(0).findViewById(R.id.renew).performClick();
        ok();
        await(() -> ShadowToast.showedToast("Package renewed.") && !busy() && rowText(0).contains("Time left: 47 h"));
        assertTrue(rowText(0).startsWith("Activated packages | Japan unlimited data | Time left: 47 h"));
    }

    @Test
    public void renewIsRefusedAtTheRenewLimitAndInAPackagesLastMinutes() throws Exception {
        String limited = reserve("P263SG0001", true);
        String ending = reserve("P263AS0001", true);
        for (String id : new String[]{limited, ending}) {
            pay(id);
            activateOnServer(id);
        }
        // Singapore is renewed twice on the server to reach the limit, and the other order is set
        // through endIn to end in 3.
        renewOnServer(limited);
        renewOnServer(limited);
        Device.server.endIn(ending, 3);
        setNetworkCountry("sg");
        setNetwork(ConnectivityManager.TYPE_WIFI);
        showMyOrders();
        // The order of the two rows is not assumed, so the Singapore row is found by its text.
        int first = rowText(0).contains("Singapore") ? 0 : 1;

        row(first).findViewById(R.id.renew).performClick();
        ok();
        await(() -> !busy());
        assertEquals("A package can be renewed at most 2 times.", dialogMessage());
        ok();

        row(1 - first).findViewById(R.id.renew).performClick();
        ok();
        await(() -> !busy());
        assertEquals("This package expires soon and can no longer be renewed.", dialogMessage());
    }

    @Test
    public void anUnpaidOrderIsCancelledAfterALoginAgainOrGoesToPayment() throws Exception {
        String toCancel = reserve("P263JP0001", true);
        String toPay = reserve("P263KR0001", true);
        String imsi = imsiOf(toCancel);
        showMyOrders();
        assertEquals(2, list.getCount());

        // The cancel runs with an expired token and still succeeds once the app signs in again;
        // the cancelled order's IMSI resource leaves the soft SIM.
        ParameterGen.getParameterGen(app).setAccessToken("expired-token");
        int row = rowText(0).contains("Japan") ? 0 : 1;
        row(row).findViewById(R.id.cancel).performClick();
        await(() -> list.getCount() == 1 && !busy());
        assertFalse(Device.softsim.retrieveAllImsiResource().contains(imsi));
        assertTrue(rowText(0).contains("Korea unlimited data"));

        // Pay on the Korea order ends in a payment failure and leaves it among unpaid orders.
        row(0).findViewById(R.id.pay).performClick();
        await(() -> ShadowToast.showedToast("Payment failed.") && !busy());
        assertTrue(rowText(0).startsWith("Unpaid orders | Korea unlimited data"));
    }

    @Test
    public void aCancelThatKeepsFailingIsTriedThreeTimesThenReported() throws Exception {
        reserve("P263JP0001", true);
        showMyOrders();

        // The previous roaming.key value is kept so it can be put back once the failure is
        // reported.
        String key = System.getProperty("roaming.key");
        System.setProperty("roaming.key", "0000000000000000");
        row(0).findViewById(R.id.cancel).performClick();
        await(() -> ShadowToast.showedToast("Could not cancel the order.") && !busy());
        System.setProperty("roaming.key", key);
        int taps = 0;
        // Each cancel try logs one StatService event starting with CANCEL1, so three entries mean
        // three tries; the order stays in the list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatService")) {
            if (item.msg.startsWith("event " + BaiDuBigDataSurvey.CANCEL1 + " ")) taps++;
        }
        assertEquals(3, taps);
        assertEquals(1, list.getCount());
    }

    @Test
    public void historyShowsEndedOrdersAndTheDetailRefundsAPaidOne() throws Exception {
        Activity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        // Before any order exists, history shows its empty view.
        assertTrue(history.findViewById(R.id.id_history_order_empty_view).isShown());

        // Four orders: Hong Kong used after activation, Korea reserved and set to have already
        // ended, Thailand paid then refunded with the billing server confirming, and Japan paid
        // and left to refund from its detail.
        String used = reserve("P263HK0001", true);
        pay(used);
        activateOnServer(used);
        Device.server.useTraffic(used, 1048576);
        String overdue = reserve("P263KR0001", true);
        Device.server.endIn(overdue, -1);
        String refunded = reserve("P263TH0001", true);
        pay(refunded);
        answer = null;
        new RefundOrderHandler(app, refunded).startRefundOrder(new RefundOrderHandler.RefundOrderListener() {
            public void onSuccess(refundOrder response) { answer = response; }
            public void onFailure(Exception e) { answer = e; }
        });
        await(() -> answer instanceof refundOrder);
        Device.server.billingResult(refunded, true);
        String toRefund = reserve("P263JP0001", true);
        pay(toRefund);
        showMyOrders();

        // Row 0 is the paid Japan order; its detail offers refund, and confirming it finishes the
        // detail and opens history.
        list.performItemClick(row(0), 0, 0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(toRefund, ((TextView) detail.findViewById(R.id.detail_ordernumber)).getText().toString());
        assertNotNull(menu(detail).findItem(R.id.action_refund));
        shadowOf(detail).clickMenuItem(R.id.action_refund);
        ok();
        await(() -> detail.isFinishing());

        // History is built from the intent the detail started; its rows run Refunding Japan,
        // Refunded Thailand, Expired South Korea, then the used order as Finished.
        history = Robolectric.buildActivity(OrderHistoryActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        String rows = String.join(" | ", texts(history.findViewById(R.id.id_history_order_list), new ArrayList<String>()));
        assertTrue(rows, rows.matches("Daily × 1 \\| Refunding \\| Japan \\| Order number: \\| " + toRefund + " .*"
                + "\\| Refunded \\| Thailand .*\\| Expired \\| South Korea .*\\| Finished \\| .*" + used + " .*"));
    }
}
