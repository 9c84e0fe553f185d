/*
 * Drives the whole app through StartRun, a scripted host whose steps are strings (taps,
 * broadcasts, push messages, travel, waits, provider queries) or Runnable and Supplier lambdas run
 * between them. It returns a transcript that the tests search with assertShows and after. Most
 * tests first reserve and buy a product, then call ordered, which waits until the order list
 * contains the product, optionally pays it through the server, and records its soft SIM profile in
 * slot 1; enable then switches that profile on. Results are read back through shadows of the
 * telephony, notification, activity and dialog services, through the APN provider, and through the
 * Device server, push client and soft SIM.
 */
package com.samsung.android.globalroaming.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartRun.after;
import static stub.StartRun.assertShows;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.activity.SettingsActivity;
import com.samsung.android.globalroaming.fragment.InitPaymentHandler;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.initPayment;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.spp.SppPushHelper;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.VirtualImsiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stub.Device;
import stub.StartRun;

/**
 * Background jobs run from the start host: push messages, system broadcasts and
 * the services they start, the content providers, the update check. The user has skipped the intro
 * and agreed; the outside parties are the stand-ins of stub.Device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class BackgroundJobsTest {
    private static final Uri CARRIERS = Telephony.Carriers.CONTENT_URI;
    /**
     * preferredApn reads the APN column of the single row this URI returns, while apnRows counts
     * every row of CARRIERS.
     */
    private static final Uri PREFERRED_APN = Uri.parse("content://telephony/carriers/preferapn");

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit builds a new instance for each test, so neither the host nor its activities list
     * carries over between tests.
     */
    private final StartRun host = new StartRun(StartRun.OPEN);

    /**
     * Checks the condition for up to 30 seconds, idling the main looper between checks so that
     * callbacks posted there can make it true. On timeout it fails the test with "timed out"
     * instead of returning.
     */
    private static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * The order the store's reserve-and-buy left unpaid for the product (paid afterwards through
     * the server when asked), with its profile in the soft SIM for slot 1 and the order list
     * stored; the app's record names it the current soft SIM. Returns the order id.
     */
    private String ordered(String productId, boolean paid) {
        // The order list fills in asynchronously after the purchase step. This polls until an
        // order with the product id appears; a null list counts as empty, and if several orders
        // match, the last one in the list wins.
        final OrderUtil orders = OrderUtil.getInstance(app);
        final String[] id = {null};
        await(() -> {
            for (Order order : orders.getAllOrders() == null ? new ArrayList<Order>() : orders.getAllOrders()) {
                id[0] = productId.equals(order.getProductId()) ? order.getOrderId() : id[0];
            }
            return id[0] != null;
        });
        final String orderId = id[0];
        // Payment: the payment is initialised through InitPaymentHandler, the server is told the
        // billing succeeded, and the order list is fetched again. The wait ends only when the
        // stored order shows a non-empty payment time.
        if (paid) {
            final boolean[] opened = {false};
            new InitPaymentHandler(app, orderId).startInitPayment(new InitPaymentHandler.InitPaymentListener() {
                public void onSuccess(initPayment payment) { opened[0] = true; }
                public void onFailure(Exception e) { throw new AssertionError(e); }
            });
            await(() -> opened[0]);
            assertTrue(Device.server.billingResult(orderId, true));
            orders.doGetAllOrders("test");
            await(() -> !orders.getOrder(orderId).getPaymentTime().isEmpty());
        }
        // the user picked slot 1 when turning it on
        OrderSoftSimInfoUtils info = OrderSoftSimInfoUtils.getInstance(app);
        String imsi = imsi(orderId);
        // Slot 1 is recorded three times: in the order's own record, and as the current IMSI and
        // the current slot that the app reads as the active soft SIM.
        info.saveOrderSoftSimInfo(new OrderSoftSimInfoUtils.OrderSoftSimInfo(orderId, imsi, 1));
        info.saveCurrentImsi(imsi);
        info.saveCurrentSimslot(1);
        return orderId;
    }

    private String imsi(String orderId) {
        // Reads the IMSI from the stored record, so after the server reissues a profile it returns
        // the new IMSI rather than the old one.
        return OrderSoftSimInfoUtils.getInstance(app).getOrderSoftSimInfoByOrderId(orderId).mImsi;
    }

    /** Turns the order's soft SIM on through the app's own enable action. */
    private void enable(String orderId) {
        final boolean[] done = {false};
        // Uses the app's static enable action for slot 1 and the order's IMSI, then waits for the
        // callback. The failure callback fails the test.
        OrderSoftSimInfoUtils.sDoEnableSoftSIMAction(((MainApplication) app).getSoftsimAdapter(), imsi(orderId), 1,
                new OrderSoftSimInfoUtils.ActionListener() {
                    public void onActionDone() { done[0] = true; }
                    public void onActionFailed(Exception e) { throw new AssertionError(e); }
                });
        await(() -> done[0]);
    }

    /** The phone is now on a network of that country. */
    private void networkCountry(String iso) {
        // Only sets the country code the shadow TelephonyManager reports. No broadcast is sent, so
        // app code sees the new code only the next time it asks.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso(iso);
    }

    private Notification notification(int id) {
        // Returns null if no notification with this id has been posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null", so a failing assertion shows that value
        // instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private String preferredApn() {
        try (Cursor c = app.getContentResolver().query(PREFERRED_APN, null, null, null, null)) {
            // Null when the preferred-APN query returns no row.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(Telephony.Carriers.APN)) : null;
        }
    }

    private int apnRows() {
        try (Cursor c = app.getContentResolver().query(CARRIERS, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void pushMessagesPostTheirNotificationsAndAnImsiUpdateSwapsTheActiveProfile() throws Exception {
        final String[] id = {null, null};
        String image = System.getProperty("roaming.server.url") + "gr-api/image/summer_japan.png";
        // After the purchase, the lambda records the order and its original IMSI, enables the
        // profile and has the server reissue it. The pushes then follow as types 2, 3, 11 and 10.
        // The Suppliers put off reading the order id until the first lambda has set it.
        host.run("tap hot1", "tap btn_reserver_buy", (Runnable) () -> {
                    id[0] = ordered("P263JP0002", false);
                    id[1] = imsi(id[0]);
                    enable(id[0]);
                    Device.server.reissueProfile(id[0]);
                }, (Supplier<String>) () -> "push type=2 orderId=" + id[0], (Supplier<String>) () -> "push type=3 orderId=" + id[0],
                "push type=11 destination=sroaming://main title=Sale content=Japan imgUrl=" + image,
                (Supplier<String>) () -> "push type=10 orderId=" + id[0], "wait 3");

        // registration: MainActivity keeps the push id the push client gave the app id
        assertEquals(Device.push.getRegId(SppPushHelper.SPP_APP_ID),
                app.getSharedPreferences("Param", 0).getString("SppId", null));
        // The expiry warning with the product name is on 1001 and the data warning on 1000. The
        // type 11 message, whose content was Japan, is on 2000 with the fetched image as its
        // picture.
        assertEquals(app.getString(R.string.your_order_going_to_be_expired, "Japan first-day offer"), text(notification(1001)));
        assertEquals(app.getString(R.string.data_about_run_out), text(notification(1000)));
        Notification admin = notification(2000);
        assertEquals("Japan", text(admin));
        assertNotNull(admin.extras.get(Notification.EXTRA_PICTURE));
        // type 10: the server's new profile replaces the old one and is on again in slot 1
        String newImsi = imsi(id[0]);
        // After the type 10 push, the stored IMSI must differ from the one captured before the
        // reissue and be active in slot 1. The old IMSI must be gone from the soft SIM.
        assertNotEquals(id[1], newImsi);
        assertEquals(newImsi, Device.softsim.getCurrentActiveIMSI());
        assertEquals(1, Device.softsim.getCurrentActiveSlot());
        assertFalse(Device.softsim.retrieveAllImsiResource().contains(id[1]));
    }

    @Test
    public void bootAfterASimUnlockReEnablesThePaidSoftSimWithItsApnUntilShutdown() throws Exception {
        final String[] id = {null};
        // Subscription 1's TelephonyManager, whose SIM state the script flips from PIN required to
        // ready.
        final TelephonyManager slot1 = app.getSystemService(TelephonyManager.class).createForSubscriptionId(1);
        // Snapshots taken between steps: the active IMSI after boot; the active IMSI and preferred
        // APN once the SIM is ready; and the preferred APN after the APN table has been wiped and
        // the reset broadcast sent.
        final Object[] seen = new Object[4];
        String out = host.run("tap hot1", "tap btn_reserver_buy", (Runnable) () -> {
                    id[0] = ordered("P263JP0002", true);
                    networkCountry("jp");
                    shadowOf(slot1).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
                }, "broadcast android.intent.action.BOOT_COMPLETED", "wait 1",
                (Runnable) () -> {
                    seen[0] = Device.softsim.getCurrentActiveIMSI();
                    shadowOf(slot1).setSimState(TelephonyManager.SIM_STATE_READY);
                }, "broadcast android.intent.action.SIM_STATE_CHANGED ss=READY", "wait 5",
                (Runnable) () -> {
                    seen[1] = Device.softsim.getCurrentActiveIMSI();
                    seen[2] = preferredApn();
                    // a CSC reset wipes the APN table
                    app.getContentResolver().delete(ContentUris.withAppendedId(CARRIERS, 1), null, null);
                }, "broadcast android.intent.action.CSC_CONNECTION_RESET_DONE", "wait 4",
                (Runnable) () -> seen[3] = preferredApn(),
                "broadcast android.intent.action.ACTION_SHUTDOWN", "wait 1");

        // A boot while the physical SIM waits for its PIN must not enable the soft SIM. Only the
        // later SIM-ready broadcast does, in slot 1 with the globaldata APN.
        assertNull("enabled while the SIM was locked", seen[0]);
        assertEquals(imsi(id[0]), seen[1]);
        assertEquals(1, Device.softsim.getCurrentActiveSlot());
        assertEquals("globaldata", seen[2]);
        // The reset broadcast has to write the APN again after its row was deleted.
        assertEquals("globaldata", seen[3]);
        assertEquals(0, apnRows()); // the shutdown took the APN away again
        // The shutdown clears the boot-handled flag; the transcript serves as the failure message.
        assertFalse(out, OrderUtil.getInstance(app).isHandledBootCompleted());

        // the guard of a half-enabled soft SIM turns it off when the app's task goes
        OrderOpGuardService guard = Robolectric.buildService(OrderOpGuardService.class,
                new Intent(OrderOpGuardService.ACTION_START_GURAD_ENABLE_SOFTSIM)
                        .putExtra(OrderOpGuardService.EXTRA_SIMSLOT, 1).putExtra(OrderOpGuardService.EXTRA_IMSI, imsi(id[0])))
                .create().startCommand(0, 1).get();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(new ArrayList<>());
        guard.onTaskRemoved(null);
        assertNull(Device.softsim.getCurrentActiveIMSI());
    }

    @Test
    public void anApnAddIsRetriedUntilTheSoftSimsApnIsKnown() throws Exception {
        final String[] id = {null};
        final int[] rows = {-1};
        host.run("tap hot1", "tap btn_reserver_buy", (Runnable) () -> {
                    id[0] = ordered("P263JP0002", false);
                    // Asks for the APN of slot 1 while no soft SIM is on. After 7 seconds nothing
                    // may have been added; once the profile is enabled, a retry must add
                    // globaldata within the next 4 seconds.
                    ApnUtilsService.addApn(app, 1);
                }, "wait 7", (Runnable) () -> {
                    rows[0] = apnRows();
                    // the soft SIM comes up meanwhile
                    Device.softsim.enableSoftSIM(1, imsi(id[0]));
                }, "wait 4");

        assertEquals(0, rows[0]);
        assertEquals("globaldata", preferredApn());
    }

    @Test
    public void spnUpdateInANewCountryRecommendsItsCheapestPackageAndTheReservedOrder() throws Exception {
        String welcome = app.getString(R.string.noti_recommend_welcome_use, app.getString(R.string.app_name));
        // Buys the Asia product, travels to Hong Kong on network 45400, signs the account out,
        // leaves the app, taps the recommendation notification, skips, and prints the screen.
        String out = host.run("tap package2", "tap btn_reserver_buy", (Runnable) () -> ordered("P263AS0001", false),
                "travel hk 45400 CSL", "wait 2", "broadcast android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED",
                "back", "tap " + welcome, "tap Skip", "screen");

        // Hong Kong: the Asia pass (32) is cheaper than Hong Kong 1GB (38)
        assertShows(out, "notification 1003: " + welcome + " | "
                + app.getString(R.string.noti_recommend_area_package, "Asia 7 regions", "32") + "\n");
        // The reserved order's notice is on 1000, and the sign-out broadcast has cleared the
        // stored access token.
        assertEquals(app.getString(R.string.noti_package_could_enable), text(notification(1000)));
        assertNull(ParameterGen.getParameterGen(app).getAccessToken());
        // its tap, once the app has closed, opens the app on the store
        assertShows(after(out, "tap " + welcome), "-> com.samsung.android.globalroaming.activity.OpenScreenActivity");
        assertShows(after(out, "screen"), "TabView \"Store\" [selected]");
    }

    @Test
    public void autoEnablerRuleKeepsTheSoftSimInItsAreaAndOffersToTurnItOffAbroadOrBackHome() throws Exception {
        final String[] id = {null};
        final Dialog[] dialog = new Dialog[2];
        // Each travel step changes the network country and operator code. The latest dialog is
        // captured one second after each arrival.
        host.run("tap hot1", "tap btn_reserver_buy", (Runnable) () -> {
                    id[0] = ordered("P263JP0002", false);
                    enable(id[0]);
                }, "travel jp 44010", "wait 1",
                (Runnable) () -> dialog[0] = ShadowDialog.getLatestDialog(), "travel us 310260", "wait 1",
                (Runnable) () -> dialog[1] = ShadowDialog.getLatestDialog(), "travel cn 46000", "wait 1");

        // In Japan, the order's own country, no dialog may be showing; getLatestDialog is null
        // when no dialog was ever created.
        assertTrue("a dialog in the order's area", dialog[0] == null || !dialog[0].isShowing());
        // outside the order's countries: the offer to turn it off, the soft SIM still on meanwhile
        assertTrue(dialog[1].isShowing());
        assertEquals(app.getString(R.string.disable_service_reminder_dialog_content, app.getString(R.string.app_name)),
                shadowOf((AlertDialog) dialog[1]).getMessage().toString());
        // back in the homeland: the reminder too
        assertEquals(app.getString(R.string.back_to_homeland_close_sroaming, app.getString(R.string.app_name)),
                text(notification(1000)));
        // The soft SIM stays on until the positive button is clicked. Idling the main looper
        // afterwards lets the disable finish.
        assertEquals(imsi(id[0]), Device.softsim.getCurrentActiveIMSI());
        ((AlertDialog) dialog[1]).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Device.softsim.getCurrentActiveIMSI());
    }

    @Test
    public void providersAnswerPackagesForACountryAndTheVirtualImsis() throws Exception {
        String provider = "query content://com.samsung.android.globalroaming.provider/PackageInfoProvider";
        String virtual = "query content://com.samsung.android.globalroaming.softsim.provider/VirtualImsi";
        // Queries the package provider for JP, for HK and for no country, then the virtual IMSI
        // provider before and after one IMSI is added to its database.
        String out = host.run("wait 2", provider + " JP", provider + " HK", provider, virtual,
                (Runnable) () -> VirtualImsiUtils.addVirtualImsiToDB("454000000000042"), virtual);

        // Splitting on the echoed query prefix puts the five answers at indexes 1 to 5; index 0
        // holds what came before the first query.
        String[] answers = out.split("> query ");
        // promotions first, then by price; only products for the country
        assertShows(answers[1], "P263JP0002 | Japan first-day offer | PO | true | false | 25 | 9.9 | JP | \n"
                + "false | P263JP0001 | Japan unlimited data | PO | false | false |  | 25 | JP | \n"
                + "false | P263AS0001 | Asia 7 regions | PO | false | false |  | 32 | JP;KR;TH;SG;HK;MO;TW | \n(3 rows)");
        // Hong Kong gets two rows, with the Asia pass listed before the Hong Kong product.
        assertShows(answers[2], "| P263AS0001 |", "(2 rows)");
        assertTrue(answers[2].indexOf("P263AS0001") < answers[2].indexOf("P263HK0001"));
        // A query without a country returns zero rows. The virtual IMSI provider returns no cursor
        // at all until an IMSI is stored.
        assertShows(answers[3], "(0 rows)");
        assertShows(answers[4], "(no cursor)");
        assertShows(answers[5], "_id | imsi\n1 | 454000000000042\n(1 rows)");
    }

    @Test
    public void aCriticalUpdateIsOfferedAtStartAndItsStorePageClosesTheApp() throws Exception {
        // The true flag marks this release critical. Tapping OK then sends an intent for the store
        // page, which no installed app handles, and the app closes.
        Device.server.publishRelease(100001, "1.0.01", true);
        String out = host.run("screen", "tap OK");

        assertShows(out, app.getString(R.string.a_new_version_is_available));
        assertShows(out.substring(out.indexOf("> tap OK")), "intent (no app here): ", "com.sec.android.app.samsungapps",
                "(the app has no screen left)");
    }

    @Test
    public void aNormalUpdateCanBeDeclinedAndSettingsMarksTheNewVersion() throws Exception {
        // The same release without the critical flag: Cancel leaves the app open, and tapping
        // title opens settings, the last activity the host started.
        Device.server.publishRelease(100001, "1.0.01", false);
        String out = host.run("screen", "tap Cancel", "tap title");
        Activity settings = host.activities.get(host.activities.size() - 1);

        assertShows(out, app.getString(R.string.a_new_version_is_available));
        assertFalse(out, out.contains("(the app has no screen left"));
        // the About entry carries the new-version mark
        assertTrue(settings instanceof SettingsActivity);
        // The settings activity's first fragment; its About preference must carry the new_version
        // widget layout.
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        assertEquals(R.layout.new_version,
                prefs.findPreference(app.getString(R.string.title_about_preference)).getWidgetLayoutResource());
    }
}
