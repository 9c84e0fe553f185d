/*
 * Exercises the app's request handlers (sign-in, catalogue, reservation, cancellation, payment)
 * under Robolectric against the server that Device.App starts. Every handler answers through a
 * listener, and the tests read that answer after it arrives. The helpers start a handler, store
 * its answer in the shared fields result and failure, and then poll with await until a condition
 * holds. Each poll idles the main looper so that callbacks posted there are delivered. The tests
 * that reserve, cancel or pay call signIn first.
 */
package com.samsung.android.globalroaming.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.MainApplication;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.Order;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.cancelOrder;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getOrderList;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.initPayment;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.XXXRequestGenerator;
import com.samsung.android.globalroaming.util.OrderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stub.Device;

/**
 * The app's own request handlers against the roaming-server stand-in that Device.App starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class ServerHandlersTest {
    private MainApplication app;
    private ParameterGen param;
    /**
     * Payload of the latest successful callback, packed as an array whose layout depends on the
     * helper that set it; for reserve it is orderId, key, profile.
     */
    private Object[] result;
    /**
     * Exception passed to the most recent onFailure of any helper's listener.
     */
    private Exception failure;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Releases the parameter, request-generator and order singletons before new ones are
        // built, so that an account GUID or orders from an earlier test cannot carry over.
        ParameterGen.getParameterGen(app).releaseParameterGen();
        XXXRequestGenerator.getRequestGenerator(null).releaseXXXRequestGenerator();
        OrderUtil.clearInstance();
        param = ParameterGen.getParameterGen(app);
        // The account token and auth URL are set on the fresh ParameterGen, before any test signs
        // in.
        param.setAccessToken("account-token");
        param.setAuthUrl("https://account.example/");
    }

    /**
     * The condition is checked before the deadline, so a condition that is already true returns at
     * once. Otherwise each round idles the main looper and then sleeps 10 ms, and the test fails
     * with "no answer" after 15 seconds.
     */
    private void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("no answer");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void signIn() throws Exception {
        OrderUtil.getInstance(app).doSignIn();
        // Sign-in counts as finished only once a GUID is stored; if sign-in fails the GUID stays
        // null and await times out.
        await(() -> param.getAccountGUID() != null);
    }

    /**
     * Returns the new order id, or null when the listener reported a failure (then failure is
     * set); result keeps the key and profile for the caller.
     */
    private String reserve(String productId) throws Exception {
        result = null;
        failure = null;
        new PreOrderNonceHandler(app, productId, 1).startPreOrderNonce(new PreOrderNonceHandler.PreOrderNonceListener() {
            public void onSuccess(String orderId, String key, String profile) { result = new Object[]{orderId, key, profile}; }
            public void onFailure(Exception e) { failure = e; }
        });
        // Both fields were reset above, so only this reservation's answer ends the wait.
        await(() -> result != null || failure != null);
        return result == null ? null : (String) result[0];
    }

    /**
     * Fetches the whole order list and picks the order by id, returning null if it is absent; the
     * wait ends only on success.
     */
    private Order order(String orderId) throws Exception {
        result = null;
        new GetOrderListHandler(app).startGetOrderList(new GetOrderListHandler.GetOrderListListener() {
            public void onSuccess(getOrderList list) { result = list.getOrderList().toArray(); }
            public void onFailure(Exception e) { failure = e; }
        });
        await(() -> result != null);
        for (Object o : result) if (((Order) o).getOrderId().equals(orderId)) return (Order) o;
        return null;
    }

    @Test
    public void signInStoresTheServersUserId() throws Exception {
        signIn();

        assertTrue(OrderUtil.getInstance(app).ifSignedIn());
        // The GUID that the server assigns starts with "GR".
        assertTrue(param.getAccountGUID().startsWith("GR"));
    }

    @Test
    public void aServerClockFarFromTheDevicesIsATimeAnomaly() throws Exception {
        // Moves the server's clock 60 ahead of the device's, so that its answers fall outside the
        // time the app accepts.
        Device.server.advanceClock(60);

        OrderUtil.getInstance(app).doSignIn();
        // Waits for a toast rather than a GUID, because the GUID stays null on this path.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.invalid_time_to_request), ShadowToast.getTextOfLatestToast());
        assertFalse(OrderUtil.getInstance(app).ifSignedIn());
        assertNull(param.getAccountGUID());
    }

    @Test
    public void theCatalogueComesWithItsVersionAndPromotions() throws Exception {
        new RetrieveAllProductsHandler(app).startRetrieveAllProducts(new RetrieveAllProductsHandler.RetrieveAllProductsListener() {
            public void onSuccess(List<Product> products) { result = products.toArray(); }
            public void onFailure(Exception e) { failure = e; }
        });
        await(() -> result != null);

        // The catalogue has 12 products, and the last one (index 11) is a promotion that points
        // back to P263JP0001 as its original.
        assertEquals(12, result.length);
        Product promotion = (Product) result[11];
        assertTrue(promotion.isPromotion());
        assertEquals("P263JP0001", promotion.getOriginProductId());
        assertEquals("日本首日特惠", promotion.getNameLang().getZhCN());
        // Fetching the catalogue also stores the server's catalogue version in ParameterGen.
        assertFalse(param.getProductVersion().isEmpty());
    }

    @Test
    public void aReservationBringsAProfileTheSoftSimReadsAndALimitedPromotionIsRefusedTheSecondTime() throws Exception {
        signIn();

        String orderId = reserve("P263JP0002");
        OrderUtil orders = OrderUtil.getInstance(app);
        // result[1] is the key and result[2] is the profile from the reservation; the IMSI read
        // from the profile starts with 45400.
        assertTrue(orders.saveAesEncryptedSymKey(app, (String) result[1]));
        assertTrue(orders.saveImsiResToTA(app, (String) result[2]).startsWith("45400"));
        assertEquals("ORD", order(orderId).getStatus());

        // A second reservation of the same limited promotion fails: reserve returns null and
        // failure holds ERR_EXCEED_LIMITED_PRODUCT.
        assertNull(reserve("P263JP0002"));
        assertTrue(failure instanceof PreOrderNonceHandler.ERR_EXCEED_LIMITED_PRODUCT);
    }

    @Test
    public void aCancelledReservationShowsInTheOrderList() throws Exception {
        signIn();
        final String orderId = reserve("P263KR0001");

        // Cleared so that the wait below is ended by the cancel answer and not by the leftover
        // array from reserve.
        result = null;
        new CancelOrderHandler(app, orderId).startCancelOrder(new CancelOrderHandler.CancelOrderListener() {
            public void onSuccess(cancelOrder response) { result = new Object[]{response}; }
            public void onFailure(Exception e) { failure = e; }
        });
        await(() -> result != null || failure != null);

        assertNull(failure);
        // After cancellation, the order list reports the order with status "CAN".
        assertEquals("CAN", order(orderId).getStatus());
    }

    @Test
    public void anOrderIsPaidOnlyAfterABillingResultReachedTheServer() throws Exception {
        signIn();
        final String orderId = reserve("P263TH0001");
        result = null;
        new InitPaymentHandler(app, orderId).startInitPayment(new InitPaymentHandler.InitPaymentListener() {
            // Only the signature is kept; the test needs nothing more than a non-null result.
            public void onSuccess(initPayment response) { result = new Object[]{response.getmSignature().getSignature()}; }
            public void onFailure(Exception e) { failure = e; }
        });
        await(() -> result != null);
        // After init payment and before any billing result, the status is "INI".
        assertEquals("INI", paymentStatus(orderId));

        // Reports a successful billing for the order straight to the server; the status then reads
        // "SUC" and the order gains a payment time.
        Device.server.billingResult(orderId, true);

        assertEquals("SUC", paymentStatus(orderId));
        assertFalse(order(orderId).getPaymentTime().isEmpty());
    }

    /**
     * Asks the server for the order's payment status and returns the status string once the
     * listener delivers it.
     */
    private String paymentStatus(String orderId) throws Exception {
        result = null;
        new GetPaymentStatusHandler(app, orderId).startGetPaymentStatus(new GetPaymentStatusHandler.PaymentStatusListener() {
            public void onSuccess(String status) { result = new Object[]{status}; }
            public void onFailure(Exception e) { failure = e; }
        });
        await(() -> result != null);
        return (String) result[0];
    }
}
