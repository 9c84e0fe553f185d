/*
 * Drives assistant states through the StartRun host, which runs a script of commands (assistant
 * states with parameters, taps, waits, screen dumps, back) and returns everything it printed; each
 * test then checks the text that follows a given command. The single assistant's recorded
 * responses and speech requests are emptied around every test, and the support property is
 * switched on for the whole class. The Runnable helpers act as script steps that change things
 * mid-run: one marks an order paid, the other moves the phone to a new network country.
 */
package com.samsung.android.globalroaming.executor.activityhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartRun.after;
import static stub.StartRun.assertShows;
import static stub.StartRun.opened;

import android.app.Activity;
import android.app.Application;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.executor.IAContactManager;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.sdk.bixby.BixbyApi;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.Device;
import stub.StartRun;

/**
 * The assistant's states on each screen, delivered by the start host (as `./start --assistant`
 * does) to the listener the screen registered; the host prints the screen and the app's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class IAHandlersTest {
    /**
     * Prefix of the activity class names the host prints after "->" when a screen is started.
     */
    private static final String PKG = "com.samsung.android.globalroaming.activity.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartRun host = new StartRun();

    @BeforeClass
    public static void assistantOn() {
        // Set once for the whole class as a JVM system property, and removed after the last test.
        System.setProperty("bixby.supported", "true");
    }

    @AfterClass
    public static void assistantOff() {
        System.clearProperty("bixby.supported");
    }

    /** The assistant is one per process: what a test heard stays out of the next. */
    @Before
    public void forget() {
        // createInstance hands back the one per-process assistant here, so clearing its lists
        // empties what earlier steps recorded.
        BixbyApi assistant = BixbyApi.createInstance(app, null);
        assistant.responses.clear();
        assistant.nlgRequests.clear();
    }

    @After
    public void tearDown() {
        // Clears the recordings again and switches the Android support property off for whatever
        // runs next.
        forget();
        SystemProperties.set("bixby.supported", "false");
    }

    /** The unpaid order of that product gets paid, as the billing server would tell the roaming server. */
    private Runnable pay(final String productId) {
        // Returned as a Runnable so the host runs it as one step of the script, at the point where
        // it is placed among the commands.
        return () -> {
            // Only the first order with this product id is paid; the billing call must be
            // accepted, and a missing order fails the step.
            for (Order order : OrderUtil.getInstance(app).getAllOrders()) {
                if (productId.equals(order.getProductId())) {
                    assertTrue(Device.server.billingResult(order.getOrderId(), true));
                    return;
                }
            }
            throw new AssertionError("no order for " + productId);
        };
    }

    /** The phone is now on a network of that country, as each of the app's contexts sees it. */
    private Runnable networkCountry(final String iso) {
        return () -> {
            // Each context has its own TelephonyManager, so the country is set on the
            // application's and on every activity the host has opened so far.
            shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso(iso);
            for (Activity a : host.activities) {
                shadowOf(a.getSystemService(TelephonyManager.class)).setNetworkCountryIso(iso);
            }
        };
    }

    @Test
    public void guideScreenAsksForTheAgreementAndAnswersWithIt() throws Exception {
        // The skip button leads to the agreement; the assistant's state is answered only after
        // Agree is tapped.
        String out = host.run("assistant SRoamingGuideScreen", "tap start_skip_btn", "tap Agree");

        assertShows(after(out, "assistant SRoamingGuideScreen"),
                "assistant asked to say: SRoamingGuideScreen[screen GuidePages.IsRequired=yes]");
        // Before the tap the assistant is only asked to speak, with no SUCCESS or FAILURE yet.
        assertFalse(after(out, "assistant SRoamingGuideScreen").contains("assistant got"));
        assertShows(after(out, "tap Agree"), "assistant got: SUCCESS", "-> " + PKG + "MainActivity");
    }

    @Test
    public void settingsFindTheirPreferencesForCustomerServiceAndTheVirtualSimCard() throws Exception {
        // back returns from the customer-service screen, so the virtual SIM card state arrives on
        // the settings screen.
        String out = host.run(opened("assistant SRoamingSettings", "assistant SettingsCallCustomerService", "screen", "back",
                "assistant SettingsVirtualSIMcard"));

        assertShows(after(out, "assistant SRoamingSettings"), "-> " + PKG + "SettingsActivity", "assistant got: SUCCESS");
        assertShows(after(out, "assistant SettingsCallCustomerService"), "assistant got: SUCCESS");
        assertShows(after(out, "screen"), "#dial_number_chn");
        // no virtual SIM card is on, so the preference is off: the assistant hears why
        assertShows(after(out, "assistant SettingsVirtualSIMcard"), "assistant got: FAILURE",
                "assistant asked to say: SettingsVirtualSIMcard[screen RoamingService.IsEnabled=no]");
    }

    @Test
    public void aboutChecksForUpdatesAndAnswersThatNoneIsKnown() throws Exception {
        // wait 1 gives the update check time to finish, so the later screen dump shows its
        // outcome.
        String out = host.run(opened("assistant SRoamingSettings", "assistant SRoamingSettingsAbout",
                "assistant SRoamingCheckForUpdates", "wait 1", "screen"));

        assertShows(after(out, "assistant SRoamingSettingsAbout"), "-> " + PKG + "AboutActivity", "assistant got: SUCCESS");
        assertShows(after(out, "assistant SRoamingCheckForUpdates"), "assistant got: FAILURE",
                "assistant asked to say: SRoamingCheckForUpdates[screen UpdateVersion.Available=no]");
        assertShows(after(out, "screen"), "#about_update_status \"" + app.getString(R.string.about_latest_version) + "\"");
    }

    @Test
    public void storeTabSearchShowsThePackagesOfTheSpokenCountry() throws Exception {
        // The spoken country filters the store list: the Japan offer and the multi-country Asia
        // package stay, the Korea-only package goes.
        String out = host.run(opened("assistant ServiceSearchResult CountryName=Japan", "screen"));

        assertShows(after(out, "assistant ServiceSearchResult CountryName=Japan"), "assistant got: SUCCESS");
        assertShows(after(out, "screen"), "\"Japan first-day offer\"", "\"Asia 7 regions\"");
        assertFalse(after(out, "screen").contains("\"Korea unlimited data\""));
    }

    @Test
    public void theListScreenKeepsStoreTabStatesToItself() throws Exception {
        String out = host.run(opened("assistant ServiceListMultiArea", "assistant ServiceListMoreCountries", "screen"));

        assertShows(after(out, "assistant ServiceListMultiArea"), "-> " + PKG + "ServiceListActivity", "assistant got: SUCCESS");
        // the list screen's handler takes the state and acts on none: no other list, no answer
        String taken = after(out, "assistant ServiceListMoreCountries");
        // An ignored state prints nothing new: no screen change, no answer, and no note that no
        // screen took it.
        assertFalse(taken, taken.contains("->") || taken.contains("assistant got") || taken.contains("(no screen"));
        assertShows(after(out, "screen"), "\"" + app.getString(R.string.service_list_title_packages) + "\"");
        // The manager still records the ignored state as the current one.
        assertEquals("ServiceListMoreCountries", IAContactManager.getInstance(app).getCurrentStateId());
    }

    @Test
    public void unpaidRowsAnswerOnTheReservedTab() throws Exception {
        // Korea is reserved first and Thailand second, with back leaving the store between the
        // two.
        String out = host.run(opened("tap South Korea", "tap btn_reserver_buy", "wait 1", "tap Store", "back",
                "tap Thailand", "tap btn_reserver_buy", "wait 1", "tap Store",
                "assistant SRoamingReservedTab", "assistant Cancel Country=Korea PackageNumber=2", "wait 1", "screen"));

        assertShows(after(out, "assistant SRoamingReservedTab"), "assistant got: SUCCESS");
        // the newest reservation is the first row: the second is Korea's
        assertShows(after(out, "assistant Cancel Country=Korea PackageNumber=2"), "assistant got: SUCCESS");
        // Only Thailand's reservation is left on the My orders tab, and no Korea row remains.
        assertShows(after(out, "screen"), "TabView \"My orders\" [selected]", "\"Thailand unlimited data\"");
        assertFalse(after(out, "screen").contains("Korea"));
    }

    @Test
    public void paidRowsActivateAndRenewAsTheirButtonsWould() throws Exception {
        // Each pay step follows a wait so the reservation exists on the server before it is marked
        // paid; the country is then set to Korea for the activations.
        String out = host.run(opened("tap South Korea", "tap btn_reserver_buy", "wait 2", pay("P263KR0001"),
                "tap Store", "back", "tap Thailand", "tap btn_reserver_buy", "wait 2", pay("P263TH0001"),
                networkCountry("kr"),
                // Korea's is the first paid row: it is activated on the slot the user picks
                "assistant Active PackageNumber=1", "tap id_radio_right", "tap id_virtual_setting_ok", "tap OK", "wait 5",
                // now Thailand's is the first paid row, below Korea's activated one
                "assistant Active PackageNumber=1", "screen", "back",
                "assistant StartRenew PackageNumber=1", "assistant RenewQuantityOption PackageNumber=3", "screen",
                "assistant Renew", "screen"));

        assertShows(after(out, "tap OK"), "assistant got: SUCCESS", "toast: " + app.getString(R.string.activate_order_succeed));
        // The index picks the first, second or third screen dump; the first shows Korea's package
        // switched on and the alert refusing the second activation.
        assertShows(after(out, "screen", 0), "\"Korea unlimited data\"\n    Switch #on_off [checked]",
                "#alertTitle \"" + app.getString(R.string.unable_activate_package) + "\"");
        assertShows(after(out, "assistant StartRenew PackageNumber=1"), "assistant got: SUCCESS");
        assertShows(after(out, "assistant RenewQuantityOption PackageNumber=3"), "assistant got: SUCCESS");
        // The quantity option sets the renew count to 3, shown with its price on the renew screen.
        assertShows(after(out, "screen", 1), "#days_renew \"3\"", "#daysLayout_price_renew \"\uffe560\"");
        assertShows(after(out, "assistant Renew"), "assistant got: SUCCESS");
        // Once renewed, the third dump no longer has the renew count field.
        assertFalse(after(out, "screen", 2).contains("#days_renew"));
    }
}
