/*
 * Runs the first screens the way a new user meets them, through StartRun. StartRun replays text
 * steps such as tap, screen, back, wait, launch, open and push, interleaved with Runnables. Its
 * transcript marks each started activity with "-> " and dumps the view tree at each "screen".
 * Preferences, the ad table and the server persist across the run calls within one test, so later
 * runs see the flags and ads that earlier ones stored. opened(...) puts the intro and agreement
 * steps before the given steps, as the checks on "tap Agree" show. Where timing matters, the tests
 * drive the main looper themselves.
 */
package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartRun.after;
import static stub.StartRun.assertShows;
import static stub.StartRun.opened;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.fragmentevent.FragmentActionSPPRefreshMyOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.OpenScreenAdvertise;
import com.samsung.android.globalroaming.util.PreferencesUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stub.Device;
import stub.StartRun;

/**
 * The first screens, run from the start host as a new user would run them: intro and agreement,
 * the terms texts, the splash screens, the main screen with its intents and links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class StartJobsTest {
    /**
     * Package prefix for the activity class names that the transcript prints.
     */
    private static final String PKG = "com.samsung.android.globalroaming.activity.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * No prefix steps, so each run starts from a plain launch.
     */
    private final StartRun host = new StartRun();

    /**
     * Quoted, to match how the transcript prints view text.
     */
    private String text(int resId) {
        return "\"" + app.getString(resId) + "\"";
    }

    private boolean flag(String key) {
        return PreferencesUtils.getPersistBoolean(app, key, false);
    }

    /**
     * skip is a View visibility constant. Skip stays VISIBLE on page 1 and becomes INVISIBLE on
     * page 2, the last page.
     */
    private void assertPage(int page, int skip) {
        Activity start = host.created(StartingActivity.class);
        assertEquals(page, ((ViewPager) start.findViewById(R.id.start_view_pager)).getCurrentItem());
        assertEquals(skip, start.findViewById(R.id.start_skip_btn).getVisibility());
    }

    /**
     * Starts MainActivity from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
     * setClass changes the given intent and returns it, so its action and extras are kept.
     */
    private Runnable startMain(final Intent intent) {
        return () -> app.startActivity(intent.setClass(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void firstStartShowsTheIntroThenTheAgreementWhoseLinksOpenTheTexts() throws Exception {
        // The pages' texts are compared as sets, so the order in which the pager holds its
        // children does not matter. There are three pages, with one indicator view each.
        String out = host.run("screen", (Runnable) () -> {
                    Activity start = host.created(StartingActivity.class);
                    ViewGroup pager = start.findViewById(R.id.start_view_pager);
                    List<String> pages = new ArrayList<>();
                    for (int i = 0; i < pager.getChildCount(); i++) {
                        pages.add(((TextView) pager.getChildAt(i).findViewById(R.id.starting_text)).getText().toString());
                    }
                    assertEquals(new HashSet<>(Arrays.asList(app.getString(R.string.easily_access_internet),
                            app.getString(R.string.convenience_and_value), app.getString(R.string.travel_companion))),
                            new HashSet<>(pages));
                    assertEquals(3, ((ViewGroup) start.findViewById(R.id.indicator)).getChildCount());
                }, "tap start_enter_btn", (Runnable) () -> assertPage(1, View.VISIBLE),
                "tap start_enter_btn", (Runnable) () -> assertPage(2, View.INVISIBLE),
                "tap start_enter_btn", "screen", "tap id_terms", "screen", "tap Navigate up", "tap id_privacy", "screen",
                "back", "tap Agree", "wait 1",
                // Settings' About entry lies below the host's screen, which does not scroll
                (Runnable) () -> app.startActivity(new Intent(app, AboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)),
                "wait 0", "tap about_open_source", "screen");

        assertShows(after(out, "screen", 0), text(R.string.easily_access_internet), "#start_skip_btn");
        // Enter on the last page (which hides Skip) opens the agreement
        assertShows(after(out, "screen", 1), "#id_terms", "#id_privacy", "#button1 \"Agree\"", "#button2 \"Disagree\"");
        assertShows(after(out, "screen", 2), "activity " + PKG + "TermsConditionActivity",
                text(R.string.terms_condition_title), "\"Terms and Conditions\\n");
        // Navigate up from the terms screen goes back to StartingActivity, where the privacy link
        // is tapped next.
        assertShows(after(out, "tap Navigate up", 0), "-> " + PKG + "StartingActivity");
        assertShows(after(out, "screen", 3), text(R.string.privacy_policy_title), "\"Privacy Policy\\n");
        // Agree leads through WelcomeActivity0 to MainActivity and stores both flags.
        assertShows(after(out, "tap Agree", 0), "-> " + PKG + "WelcomeActivity0", "-> " + PKG + "MainActivity");
        assertTrue(flag("key_start_page_show") && flag("key_start_data_flow_never_pop"));
        assertShows(after(out, "screen", 4), text(R.string.open_source_license), "\"Open Source Licenses\\n");
    }

    /**
     * Three runs against the same preferences. Each run starts with the flags the one before left
     * behind.
     */
    @Test
    public void startingScreenFollowsTheTwoStoredFlags() throws Exception {
        // neither flag: the intro; Disagree leaves and keeps only the intro's flag
        String out = host.run("tap start_skip_btn", "tap Disagree");
        // Disagree finishes the agreement and leaves no screen, yet the intro's flag set by Skip
        // stays stored.
        assertShows(out, "(the app has no screen left)");
        assertTrue(flag("key_start_page_show"));
        assertFalse(flag("key_start_data_flow_never_pop"));

        // the intro's flag: the agreement alone
        out = host.run("screen", "tap Agree", "back");
        assertShows(after(out, "screen", 0), "#id_terms");
        // With only the intro's flag set, neither the pager nor its Skip button appears.
        assertFalse(out.contains("#start_view_pager") || out.contains("#start_skip_btn"));
        assertShows(out, "-> " + PKG + "MainActivity");

        // both: straight on to the splash, without intro or agreement (its stored ad skipped)
        out = host.run("tap Skip", "screen");
        // With both flags set, StartingActivity is never started, and the splash's Skip leads
        // straight to MainActivity.
        assertFalse(out.contains("-> " + PKG + "StartingActivity"));
        assertShows(out, "-> " + PKG + "MainActivity");
        assertFalse(out.contains("#id_terms"));
    }

    @Test
    public void splashShowsAStoredAdForItsTimeAndGoesWhereSkipOrTheAdLeads() throws Exception {
        // the first start has no stored ad: the plain splash, whose refresh stores the server's ads;
        // the next start shows one of them, and Skip goes on before its time is up
        String out = host.run(opened("back", "launch", "screen", "tap Skip", "back"));
        assertShows(after(out, "tap Agree"), "-> " + PKG + "WelcomeActivity0\n-> " + PKG + "MainActivity");
        assertShows(after(out, "back"), "(the app has no screen left)");
        assertShows(after(out, "launch"), "-> " + PKG + "OpenScreenActivity");
        assertShows(after(out, "screen"), "#iv_ad_image", "#tv_ad_skip \"Skip\"");
        assertShows(after(out, "tap Skip"), "-> " + PKG + "MainActivity");
        DbManager db = XutilDBEnv.getDb();
        List<OpenScreenAdvertise> ads = db.findAll(OpenScreenAdvertise.class);
        // Both of the server's ads are stored.
        assertEquals(2, ads.size());

        // one of them, with its image, until its display time (5 s) is up
        long shown = SystemClock.uptimeMillis();
        OpenScreenActivity splash = Robolectric.buildActivity(OpenScreenActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.iv_ad_image);
        // The image loads asynchronously. This polls up to 500 times at 10 ms and idles the looper
        // each time until a drawable is set.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        // The subtraction removes time already spent, so the clock stands 4900 ms after shown,
        // just before the 5 s display time ends. At 5100 ms, just after it, the splash must be
        // finishing and must have started MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(shown + 4900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(shown + 5100 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // an http ad opens the web page; sroaming://myorder opens My orders
        splash = Robolectric.buildActivity(OpenScreenActivity.class).setup().get();
        splash.findViewById(R.id.iv_ad_image).performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Either of the two ads may be chosen, so the URL may end in welcome or in go_abroad, on
        // any local port.
        assertTrue(web.getStringExtra("webviewactivity_extra_url").matches("http://127\\.0\\.0\\.1:\\d+/gr-api/content/(welcome|go_abroad)"));
        assertTrue(web.getBooleanExtra("Open_Screen", false));

        OpenScreenAdvertise ad = ads.get(0);
        // newContenturl is private, so reflection sets it before the ad is saved back.
        java.lang.reflect.Field url = OpenScreenAdvertise.class.getDeclaredField("newContenturl");
        url.setAccessible(true);
        url.set(ad, "sroaming://myorder");
        db.saveBindingIdDeleteOldandCreateNew(Arrays.asList(ad));
        splash = Robolectric.buildActivity(OpenScreenActivity.class).setup().get();
        splash.findViewById(R.id.iv_ad_image).performClick();
        assertEquals(MainActivity.ACTION_DISPLAY_RESERVED_ORDER, shadowOf(splash).getNextStartedActivity().getAction());

        // a stored list left empty: the plain splash
        db.delete(db.findAll(OpenScreenAdvertise.class).get(0));
        splash = Robolectric.buildActivity(OpenScreenActivity.class).create().get(); // finishes in onCreate
        // With no ad to show, the splash starts WelcomeActivity0.
        assertEquals(WelcomeActivity0.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenKeepsABackStackPerTabAndOffersSettingsUpdateNoticesAndNetworkState() throws Exception {
        final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The connected network info is kept so it can be restored after the lost-network step.
        final android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        String out = host.run(opened("screen", "tap hot2", "screen", "tap My orders", "screen", "tap Store", "screen",
                "back", "screen", "tap Settings", "back",
                (Runnable) () -> {
                    // Clears the active network and calls onLost on every registered callback, so
                    // the main screen reacts as if the connection dropped. The next Runnable does
                    // the reverse with onAvailable.
                    shadowOf(cm).setActiveNetworkInfo(null);
                    for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) {
                        c.onLost(null);
                    }
                }, "wait 0", "screen",
                (Runnable) () -> {
                    shadowOf(cm).setActiveNetworkInfo(connected);
                    for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) {
                        c.onAvailable(null);
                    }
                }, "wait 0", "screen", "back"));

        // the server's notices are newer than any seen: the settings button's badge
        assertShows(after(out, "screen", 0), "#new_icon");
        // The server has no newer release yet, so no update dialog appears.
        assertFalse(out.contains(app.getString(R.string.a_new_version_is_available)));
        assertShows(after(out, "screen", 1), "TabView \"Store\" [selected]", "#packageName \"Korea unlimited data\"");
        assertShows(after(out, "screen", 2), "TabView \"My orders\" [selected]");
        // each tab keeps its place: Store comes back on the package list, and Back walks its stack
        assertShows(after(out, "screen", 3), "#packageName \"Korea unlimited data\"");
        assertShows(after(out, "screen", 4), "TabView \"Store\" [selected]", "#hot1");
        assertShows(after(out, "tap Settings", 0), "-> " + PKG + "SettingsActivity");
        assertShows(after(out, "screen", 5), "#layout_network_error_bar");
        assertFalse(after(out, "screen", 6).contains("#layout_network_error_bar"));
        // The third back, the run's last step, leaves the app.
        assertShows(after(out, "back", 2), "(the app has no screen left)");

        // the next start, with a newer release on the server: the update dialog
        Device.server.publishRelease(100001, "1.0.01", false);
        // After the launch's Skip, the update dialog shows, and Cancel dismisses it.
        out = host.run("tap Skip", "screen", "tap Cancel", "screen");
        assertShows(after(out, "screen", 0), "\"" + app.getString(R.string.a_new_version_is_available) + "\"");
        assertFalse(after(out, "screen", 1).contains(app.getString(R.string.a_new_version_is_available)));
    }

    public static class Refreshes {
        final List<String> orderIds = new ArrayList<>();

        @Subscribe
        public void onEvent(FragmentActionSPPRefreshMyOrder event) {
            orderIds.add(event.getOrderId());
        }
    }

    @Test
    public void mainScreenTakesTheIntentsItHandlesWhileRunning() throws Exception {
        Refreshes refreshes = new Refreshes();
        // Registered only for this run and unregistered afterwards, so events from other tests are
        // not recorded.
        EventBus.getDefault().register(refreshes);
        // Each startMain reaches the already running MainActivity. The overdue intent selects
        // Store with the product's package, the renew intent selects My orders, and the search
        // intent fills the search box.
        String out = host.run(opened(
                startMain(new Intent(MainActivity.ACTION_DISPLAY_RESERVED_ORDER)), "wait 0", "screen",
                startMain(new Intent(MainActivity.ACTION_SPP_ORDER_OVERDUE).putExtra(MainActivity.EXTRA_PRODUCTID, "P263KR0001")), "wait 0", "screen",
                startMain(new Intent(MainActivity.ACTION_SPP_ORDER_RENEW).putExtra(MainActivity.EXTRA_ORDERID, "ORD1")), "wait 0", "screen",
                "push type=1 orderId=ORD2", // overdue, while the app runs: My orders refreshes it
                "wait 0", "tap Store", "back",
                startMain(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Japan")), "wait 0", "screen"));
        EventBus.getDefault().unregister(refreshes);

        assertShows(after(out, "screen", 0), "TabView \"My orders\" [selected]");
        assertShows(after(out, "screen", 1), "TabView \"Store\" [selected]", "\"Korea unlimited data\"");
        assertShows(after(out, "screen", 2), "TabView \"My orders\" [selected]");
        // Only the pushed ORD2 posted a refresh; the ORD1 renew intent posted none.
        assertEquals(Arrays.asList("ORD2"), refreshes.orderIds);
        assertShows(after(out, "screen", 3), "#search_src_text \"Japan\"");
        // one main screen took them all
        assertEquals(2, out.split("-> " + PKG + "MainActivity\n", -1).length);
    }

    @Test
    public void linksReachTheMainScreenThroughTheStartingScreen() throws Exception {
        // Each sroaming link is opened while the app runs and goes through the starting screen to
        // MainActivity. A className outside the app's package opens nothing.
        String out = host.run(opened("open sroaming://main", "screen", "open sroaming://packagelist?countryName=KR", "screen",
                "open sroaming://bannerDetail?url=http://127.0.0.1:1/page", "back",
                "open sroaming://activity?className=" + PKG + "SettingsActivity", "back",
                "open sroaming://activity?className=android.app.Activity", "open sroaming://myorder", "screen",
                "open sroaming://product_detail?countryName=KR&id=P263KR0001", "screen", "back", "back"));

        assertShows(after(out, "screen", 0), "TabView \"Store\" [selected]", "#hot1");
        assertShows(after(out, "screen", 1), "TabView \"Store\" [selected]", "\"Korea unlimited data\"");
        assertShows(after(out, "screen", 2), "TabView \"My orders\" [selected]");
        assertShows(after(out, "open sroaming://bannerDetail?url=http://127.0.0.1:1/page", 0), "-> " + PKG + "WebViewActivity");
        // The bannerDetail url parameter reaches WebViewActivity unchanged, as its extra.
        assertEquals("http://127.0.0.1:1/page", host.created(WebViewActivity.class).getIntent().getStringExtra("webviewactivity_extra_url"));
        assertShows(after(out, "open sroaming://activity?className=" + PKG + "SettingsActivity", 0), "-> " + PKG + "SettingsActivity");
        // only the app's own screens; the running app's links skip the splash
        assertFalse(after(out, "open sroaming://activity?className=android.app.Activity", 0).contains("-> "));
        assertFalse(after(out, "open sroaming://myorder", 0).contains("OpenScreenActivity"));
        assertShows(after(out, "screen", 3), "activity " + PKG + "PackageDetailActivity", "#detail_package_name \"Korea unlimited data\"");
        // Back from the detail returns to My orders, whose Back leaves
        assertShows(after(out, "back", 2), "-> " + PKG + "MainActivity");
        assertShows(after(out, "back", 3), "(the app has no screen left)");
    }

    @Test
    public void deniedPermissionsCloseTheMainScreen() throws Exception {
        // With both permissions denied, the main screen opens the permission guide dialog, and its
        // Cancel closes the app.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        String out = host.run(opened("screen", "tap Cancel"));

        assertShows(after(out, "screen", 0), "activity com.samsung.android.globalroaming.util.PermissionUtil$PermissionGuideDialogActivity", "#permission_request_description");
        assertShows(after(out, "tap Cancel", 0), "(the app has no screen left)");
    }
}
