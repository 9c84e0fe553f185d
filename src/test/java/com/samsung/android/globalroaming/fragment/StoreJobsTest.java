/*
 * Runs store flows through a StartRun host as a new user would: scripts of steps such as "tap id",
 * "type view text", "screen", "back", "launch", "push ...", "broadcast ...", Runnables and
 * Suppliers. Each run returns a text transcript, and the tests cut it into parts by splitting on
 * "> screen\n" or "> tap btn_reserver_buy\n", or by using StartRun.after. Runnables change the
 * app, network or server state at a fixed point in the script, or read views from host.created.
 * reserveElsewhere and fetchCatalogue call handlers directly with the same looper-idling wait. The
 * results are then checked in the transcript, in OrderUtil and the database, and in Device.server
 * and Device.softsim.
 */
package com.samsung.android.globalroaming.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartRun.after;
import static stub.StartRun.assertShows;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.PackageDetailActivity;
import com.samsung.android.globalroaming.activity.ServiceListActivity;
import com.samsung.android.globalroaming.billing.BillingUtils;
import com.samsung.android.globalroaming.db.DbManager;
import com.samsung.android.globalroaming.db.XutilDBEnv;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.OrderProduct;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support.OpenScreenAdvertise;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.util.OrderSoftSimInfoUtils;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.PreferencesUtils;
import com.samsung.android.widget.SemIndexScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stub.AccountActivity;
import stub.Device;
import stub.StartRun;

/**
 * Store jobs run from the start host as a new user would, against the roaming-server
 * stand-in: the user skips the intro and agrees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class StoreJobsTest {
    /**
     * The application from the Robolectric runtime, used to format expected strings and to reach
     * singletons, services and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh host per test; its activities list collects every activity the run creates, and
     * created(Class) returns one of them.
     */
    private final StartRun host = new StartRun(StartRun.OPEN);

    /**
     * Runs the app from its launcher (see StartRun.run). At the end the user closes the app, whose
     * screens then release what they hold for the process.
     */
    private String run(Object... steps) throws Exception {
        // Appends a step that finishes every created activity and then a "wait 0" step, so the
        // closing screens can release what they hold before the transcript is returned.
        List<Object> all = new ArrayList<>(Arrays.asList(steps));
        all.add((Runnable) () -> {
            for (Activity a : host.activities) {
                a.finish();
            }
        });
        all.add("wait 0");
        return host.run(all.toArray());
    }

    /**
     * Formats the expected transcript line for a toast; for example,
     * toast(R.string.preorder_too_many_warning, 10) formats that resource with 10.
     */
    private String toast(int resId, Object... args) {
        return "toast: " + app.getString(resId, args);
    }

    /** A reservation made on this device outside the store screens. */
    private void reserveElsewhere(String productId) {
        // A one-element array, so the anonymous listener can change a value the enclosing method
        // can still read.
        final boolean[] done = {false};
        new PreOrderNonceHandler(app, productId, 1).startPreOrderNonce(new PreOrderNonceHandler.PreOrderNonceListener() {
            public void onSuccess(String orderId, String key, String profile) { done[0] = true; }
            public void onFailure(Exception e) { throw new AssertionError(e); }
        });
        await(done);
    }

    /** Lets the app's own handlers run until one of them answers. */
    private static void await(boolean[] done) {
        // The deadline is 20 seconds; the thread yields rather than sleeps between main-looper
        // idles.
        long end = System.currentTimeMillis() + 20000;
        while (!done[0]) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * Returns the first order in OrderUtil's local order list with this product id and throws an
     * AssertionError if there is none; called from steps, so it reads the list as it stands at
     * that point of the run.
     */
    private Order order(String productId) {
        for (Order order : OrderUtil.getInstance(app).getAllOrders()) {
            if (productId.equals(order.getProductId())) {
                return order;
            }
        }
        throw new AssertionError("no order for " + productId);
    }

    @Test
    public void storeHomeShowsTheCatalogueAndItsSearchOpensACountrysPackages() throws Exception {
        final int[] slides = {0};
        // The Runnable runs after the first screen step, so it counts the slideshow children on
        // the MainActivity that is showing then.
        String out = run("screen", (Runnable) () -> slides[0] = ((ViewGroup) host.created(MainActivity.class)
                .findViewById(R.id.layout_slideshow)).getChildCount(), "tap viewPager", "back",
                "type store_intro_search_view Atlantis", "type store_intro_search_view Japan", "screen");

        // 8 hot countries (the Japan promotion in place of its original), 4 packages, the server's 3 ads
        assertShows(after(out, "screen"), "#hot1\n", "\"Japan\"", "\"￥9.9\"", "#hot8\n", "\"Australia\"", "\"￥40\"",
                "#package1\n", "\"Europe 3 countries\"", "#package4\n");
        // One slide for each of the server's 3 ads.
        assertEquals(3, slides[0]);
        // the banner shown opens its page
        assertShows(after(out, "tap viewPager"), "-> com.samsung.android.globalroaming.activity.WebViewActivity");
        // Searching for Atlantis finds no product and shows the not-found toast with the search
        // text.
        assertShows(out, toast(R.string.find_product_failed, "Atlantis"));
        // lastIndexOf selects the final screen, taken after the Japan search, which lists Japan's
        // 2 packages with the promotion's original price.
        assertShows(out.substring(out.lastIndexOf("> screen")), "#title \"2 packages\"",
                "#packageName \"Japan first-day offer\"", "#daysLayout_originalPrice \"￥25\"", "\"Asia 7 regions\"");
    }

    @Test
    public void adsTheServerWithdrewLeaveTheStoreHomeAndTheSplash() throws Exception {
        final int[] slides = {0};
        // The server withdraws its ads, then the user leaves, launches again and skips the intro
        // before the slideshow is counted.
        run((Runnable) () -> Device.server.withdrawAds(), "back", "launch", "tap Skip", (Runnable) () -> slides[0] =
                ((ViewGroup) host.created(MainActivity.class).findViewById(R.id.layout_slideshow)).getChildCount());

        // After the withdrawal, the banner count, the slideshow and the stored splash ads all drop
        // to none, apart from one default slide.
        assertEquals(0, new RetrieveAllAdvertiseHandler(app).getTopBannerCount());
        // the default picture alone
        assertEquals(1, slides[0]);
        assertEquals(0, XutilDBEnv.getDb().findAll(OpenScreenAdvertise.class).size());
    }

    @Test
    public void theExpiredOffersPackageListShowsItUnavailableUntilItsOrderIsCancelled() throws Exception {
        // The Supplier is evaluated at its turn, after the reservation exists, so the push step
        // carries the real order id.
        String out = run("tap hot1", "tap btn_reserver_buy", (Supplier<String>) () -> "push type=1 orderId=" + order("P263JP0002").getOrderId(),
                "tap Japan first-day offer has expired.", "screen", "tap My orders", "tap Cancel", "tap Store", "screen");

        // The first screen, taken while the expired offer's order is still open, shows the empty
        // view and no list.
        assertShows(after(out, "screen", 0), "#emptyView \"No package available.\"");
        assertFalse(after(out, "screen", 0).contains("#list"));
        // After the order is cancelled in My orders, the same package list shows the offer again
        // and no empty view.
        assertShows(after(out, "screen", 1), "#title \"1 packages\"", "#packageName \"Japan first-day offer\"");
        assertFalse(after(out, "screen", 1).contains("#emptyView"));
    }

    @Test
    public void storeHomeOffersRetryUntilTheServerAnswersInTime() throws Exception {
        // The server is stopped before launch, so the first screen shows the network error with a
        // retry button.
        Device.server.stop();
        String out = run("screen", (Runnable) () -> {
            try {
                // Restarts the server and puts the address that start returns into the
                // roaming.server.url system property; the clock is then moved ahead by 60.
                System.setProperty("roaming.server.url", Device.server.start());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            Device.server.advanceClock(60);
        }, "tap button_retry", "screen", (Runnable) () -> Device.server.advanceClock(-60), "back", "tap button_retry", "screen");

        // screens[0] is the transcript before the first screen step; screens[n] runs from the nth
        // screen step up to the next one.
        String[] screens = out.split("> screen\n");
        assertShows(screens[1], "#message \"" + app.getString(R.string.network_error_retry) + "\"", "#button_retry");
        // a server clock an hour away: the time warning and the time settings dialog
        assertShows(screens[1].substring(screens[1].indexOf("> tap button_retry")), toast(R.string.invalid_time_to_request));
        assertShows(screens[2], "#alertTitle \"" + app.getString(R.string.title_setting_time_dialog) + "\"");
        // With the clock moved back by 60 and the dialog closed, the second retry loads the whole
        // store home.
        assertShows(screens[3], "#hot1\n", "#package4\n");
    }

    @Test
    public void catalogueIsReadFromTheDatabaseWhileItsVersionIsCurrentAndReplacedWhenNot() throws Exception {
        // A run with no steps still launches, gets through the intro and closes, and this leaves
        // the catalogue and its version stored.
        run();
        ParameterGen param = ParameterGen.getParameterGen(app);
        String version = param.getProductVersion();

        assertEquals("25", fetchCatalogue().get("P263JP0001").getPrice());
        // a stored row changed since: kept while the server's version is the stored one
        DbManager db = XutilDBEnv.getDb();
        // Edits the stored row directly in the database, so a later price of 99 can only come from
        // the database.
        Product stored = db.findByColumn(Product.class, "id", "P263JP0001");
        stored.setPrice("99");
        db.update(stored, "price");
        // The version is unchanged, so the handler reads from the database and returns the edited
        // price.
        assertEquals("99", fetchCatalogue().get("P263JP0001").getPrice());
        // A stored version of "old" no longer matches the server's, so the catalogue is fetched
        // again: the price returns to 25 and the stored version returns to the server's.
        param.setProductVersion("old");
        assertEquals("25", fetchCatalogue().get("P263JP0001").getPrice());
        assertEquals(version, param.getProductVersion());
    }

    /**
     * Runs the catalogue handler directly and keys the products by id; a repeated id keeps the
     * last product.
     */
    private Map<String, Product> fetchCatalogue() {
        final Map<String, Product> catalogue = new HashMap<>();
        final boolean[] done = {false};
        new RetrieveAllProductsHandler(app).startRetrieveAllProducts(new RetrieveAllProductsHandler.RetrieveAllProductsListener() {
            public void onSuccess(List<Product> products) {
                for (Product p : products) catalogue.put(p.getId(), p);
                done[0] = true;
            }
            public void onFailure(Exception e) { throw new AssertionError(e); }
        });
        await(done);
        return catalogue;
    }

    @Test
    public void moreButtonsOpenTheFullPackageAndCountryLists() throws Exception {
        final View[] indexBar = {null};
        String out = run("tap all_feature_packages_list_more", "screen", "type all_feature_packages_search_view Asia",
                "tap Asia 7 regions", "screen", "back", "back",
                "tap service_list_more", "screen", (Runnable) () -> {
                    // The index bar is taken as the last child of the country list's container.
                    ViewGroup box = (ViewGroup) host.created(ServiceListActivity.class).findViewById(R.id.container);
                    indexBar[0] = box.getChildAt(box.getChildCount() - 1);
                }, "type service_list_search_view Hong", "screen", "tap China Hong Kong SAR China", "screen");

        String[] screens = out.split("> screen\n");
        // multi-area packages by feature position; the one found opens its package list
        assertTrue(screens[1], screens[1].matches("(?s).*\"Europe 3 countries\".*\"Asia 7 regions\".*\"Singapore 2GB 3 days\".*"));
        assertShows(screens[2], "#title \"1 packages\"", "#packageName \"Asia 7 regions\"", "#btn_reserver_buy");
        // countries under their letters, each with its cheapest price, beside the index bar
        assertShows(screens[3], "#title \"A\"\n    AppCompatTextView #countryName \"Australia\"\n    AppCompatTextView #price \"￥40/1 day\"",
                "#title \"J\"\n    AppCompatTextView #countryName \"Japan\"\n    AppCompatTextView #price \"￥9.9/1 day\"");
        assertTrue(indexBar[0] instanceof SemIndexScrollView && indexBar[0].getVisibility() == View.VISIBLE);
        assertShows(screens[4], "#countryName \"China Hong Kong SAR China\"");
        // Filtering by "Hong" leaves only matching countries, so Australia is gone.
        assertFalse(screens[4], screens[4].contains("Australia"));
        assertShows(screens[5], "#title \"2 packages\"", "\"Asia 7 regions\"", "\"Hong Kong 1GB\"");
    }

    @Test
    public void packageListKeepsTheQuantityWithinOneToTenAndTotalsThePrice() throws Exception {
        // The quantity starts at 1 with a daily price of ￥32. Two adds give 3 days at ￥96, and
        // three deletes stop at 1 day, ￥32. Ten adds stop at 10 days, ￥320, and the attempt past
        // 10 shows the limit toast.
        List<Object> steps = new ArrayList<>(Arrays.asList("tap package2", "tap add_button", "tap add_button", "screen",
                "tap delete_button", "tap delete_button", "tap delete_button", "screen"));
        for (int i = 0; i < 10; i++) {
            steps.add("tap add_button");
        }
        steps.addAll(Arrays.asList("screen", "tap view_more", "screen"));
        final int[] logo = {-1};
        // Read after view_more has opened PackageDetailActivity.
        steps.add((Runnable) () -> logo[0] = host.created(PackageDetailActivity.class).findViewById(R.id.logo_263_layout).getVisibility());
        steps.add("tap ok");
        String out = run(steps.toArray());

        String[] screens = out.split("> screen\n");
        assertShows(screens[1], "#days \"3 days\"", "#daysLayout_price \"￥96\"");
        assertShows(screens[2], "#days \"1 day\"", "#daysLayout_price \"￥32\"");
        // The limit toast can fall on either side of the third screen step, so both parts are
        // searched.
        assertShows(screens[2] + screens[3], toast(R.string.order_sets_not_more_than_sets, 10));
        assertShows(screens[3], "#days \"10 days\"", "#daysLayout_price \"￥320\"");
        assertShows(screens[4], "#detail_package_name \"Asia 7 regions\"", "#detail_price \"￥32/1 day\"",
                "#detail_description \"Asia 7 regions package\"", "#tv_country_list \"Japan, South Korea, Thailand, Singapore");
        assertEquals(View.VISIBLE, logo[0]);
    }

    @Test
    public void reserveAndBuyLeavesTheOrderUnpaidInMyOrdersWhenBillingCannotPay() throws Exception {
        // The persisted flag is set to false before launch; the run is then expected to have
        // started AccountActivity.ACTIONS[2].
        PreferencesUtils.putPersistBoolean(app, "key_pay_protection_disabled", false);
        final Order[] order = {null};
        String out = run("tap hot1", "tap btn_reserver_buy", "screen", "tap Store", "screen", (Runnable) () -> {
            order[0] = order("P263JP0002");
            // had billing paid, its result would come back to the main screen like this
            shadowOf(host.created(MainActivity.class)).callOnActivityResult(BillingUtils.REQUEST_CODE_FOR_PAYMENT, 1,
                    new Intent().putExtra("PAYMENT_RECEITE", "receipt-1").putExtra("SIGNATURE", "signature-1"));
        }, "screen");

        // Billing could not pay, so the reserved order keeps status "ORD".
        assertEquals("ORD", order[0].getStatus());
        List<String> actions = new ArrayList<>();
        for (Activity a : host.activities) {
            actions.add(a.getIntent().getAction());
        }
        assertTrue(actions.contains(AccountActivity.ACTIONS[2])); // the account password was confirmed
        // The soft SIM record for the order holds an IMSI that Device.softsim lists among its
        // resources.
        String imsi = OrderSoftSimInfoUtils.getInstance(app).getOrderSoftSimInfoByOrderId(order[0].getOrderId()).mImsi;
        assertTrue(Device.softsim.retrieveAllImsiResource().contains(imsi));
        assertShows(after(out, "tap btn_reserver_buy"), toast(R.string.pay_order_failed));
        String[] screens = out.split("> screen\n");
        assertShows(screens[1], "\"My orders\" [selected]", "#title \"Unpaid orders\"",
                "#packageName \"Japan first-day offer\"", "#pay \"Pay\"");
        // the promotion is used up on this device: its original is on sale again
        assertShows(screens[2], "\"Japan unlimited data\"");

        // the paid branch keeps the receipt and signature for activation and opens the purchase screen
        assertShows(screens[3], "-> com.samsung.android.globalroaming.activity.PurchaseSuccessfulNotif");
        // The receipt is stored Base64-encoded without line wraps, the signature is stored as
        // given, and the order id joins the list of unsynced orders.
        assertEquals(Base64.encodeToString("receipt-1".getBytes(), Base64.NO_WRAP), OrderUtil.getInstance(app).getBillingPaymentReceit());
        assertEquals("signature-1", OrderUtil.getInstance(app).getBillingPaymentSignature());
        assertTrue(PreferencesUtils.getUnSycOrderList(app).contains(order[0].getOrderId()));
    }

    @Test
    public void reserveAndBuyIsStoppedByTheLocalGates() throws Exception {
        final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The real network info is saved so it can be restored after the offline tap.
        final NetworkInfo network = cm.getActiveNetworkInfo();
        // The first buy tap runs with no active network; the next tap restores it but adds ten
        // ordered orders; the last tap runs with the soft SIM package removed.
        String out = run("tap hot2", (Runnable) () -> shadowOf(cm).setActiveNetworkInfo(null), "tap btn_reserver_buy",
                (Runnable) () -> {
                    shadowOf(cm).setActiveNetworkInfo(network);
                    List<Order> held = new ArrayList<>();
                    // Ten local orders with status ORDER_STATUS_ORDERED reach the pre-order limit,
                    // and the toast is formatted with 10.
                    for (int i = 0; i < 10; i++) {
                        Order o = new Order();
                        o.setStatus(OrderUtil.ORDER_STATUS_ORDERED);
                        o.setProduct(new OrderProduct());
                        held.add(o);
                    }
                    OrderUtil.getInstance(app).setAllOrders(held);
                }, "tap btn_reserver_buy",
                (Runnable) () -> shadowOf(app.getPackageManager()).removePackage("com.samsung.android.softsim"),
                "tap btn_reserver_buy", "screen");

        String[] taps = out.split("> tap btn_reserver_buy\n");
        assertShows(taps[1], toast(R.string.network_error_retry));
        assertShows(taps[2], toast(R.string.preorder_too_many_warning, 10));
        assertShows(taps[3], app.getString(R.string.unable_to_open_this_application));
        // None of the three gated taps reserved anything, so the soft SIM lists no IMSI.
        assertEquals("", Device.softsim.retrieveAllImsiResource()); // no pre-order reached the soft SIM
    }

    @Test
    public void aFirstPurchaseFromTheCountryListSignsInThereAndEndsUnpaidInMyOrders() throws Exception {
        // The first purchase starts from the country list; after the broadcast signs the user out,
        // a second purchase starts from the main screen.
        String out = run("tap service_list_more", "tap France", "tap btn_reserver_buy", "screen",
                "broadcast android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED",
                "tap Store", "tap hot2", "tap btn_reserver_buy");

        // the list's screen asked for the sign-in and took its result: the unpaid order, no dialog left
        assertShows(after(out, "tap btn_reserver_buy"), toast(R.string.pay_order_failed));
        assertShows(after(out, "screen"), "activity com.samsung.android.globalroaming.activity.MainActivity",
                "\"My orders\" [selected]", "#packageName \"France unlimited data\"", "#pay \"Pay\"");
        // No dialog window is left on the screen after the first purchase.
        assertFalse(after(out, "screen").contains("\nwindow "));
        // signed out, the main screen asks for the next sign-in itself again
        assertShows(after(out, "tap btn_reserver_buy", 1), toast(R.string.pay_order_failed));
    }

    @Test
    public void preOrderSignsInAgainOnTokenErrorsAndKeepsThePerDeviceAndDailyLimits() throws Exception {
        // The reservations are: a first one as an unknown user, one with an expired token, one of
        // the promotion already reserved elsewhere, two more from a hot offer and from the full
        // package list, and a last one past the daily limit.
        String out = run("tap hot2", "tap btn_reserver_buy",
                (Runnable) () -> ParameterGen.getParameterGen(app).setAccessToken("expired"),
                "tap Store", "tap btn_reserver_buy",
                (Runnable) () -> reserveElsewhere("P263JP0002"),
                "tap Store", "back", "tap hot1", "tap btn_reserver_buy",
                "back", "tap hot2", "tap btn_reserver_buy",
                "tap Store", "back", "tap all_feature_packages_list_more", "tap Asia 7 regions", "tap btn_reserver_buy", "screen",
                "tap Store", "tap hot2", "tap btn_reserver_buy");

        // taps[n] is the transcript from the nth buy tap up to the next one.
        String[] taps = out.split("> tap btn_reserver_buy\n");
        // the first as an unknown user, the second with an expired token: both sign in again and go on
        assertShows(taps[1], toast(R.string.pay_order_failed));
        assertShows(taps[2], toast(R.string.pay_order_failed));
        // Signing in again after the token error stored a new access token.
        assertNotEquals("expired", ParameterGen.getParameterGen(app).getAccessToken());
        // the promotion was reserved on this device elsewhere: the server's remain for it is 0
        assertShows(taps[3], toast(R.string.promotion_purchase_limited_msg));
        // The hot-offer and full-list purchases each end in the payment-failed toast.
        assertShows(taps[4] + taps[5], toast(R.string.pay_order_failed));
        // a purchase from the full lists ends in My orders too
        assertShows(taps[5], "activity com.samsung.android.globalroaming.activity.MainActivity", "\"My orders\" [selected]",
                "#packageName \"Asia 7 regions\"");
        // a sixth reservation today (counting the one made elsewhere) is refused by the server
        assertShows(taps[6], toast(R.string.reserve_up_to_max));
    }
}
