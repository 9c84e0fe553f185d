/*
 * Exercises the app's request queue end to end against a real HTTP server on a free loopback port.
 * Each test puts a status and body for a path into answers, queues a request built by
 * randomRequest, then pumps the main looper until a listener stores a result in delivered. The
 * server handler records the last exchange and its body, so a test can check what went over the
 * wire. The success and error listeners both write to the same AtomicReference, so each assertion
 * casts it to the type it expects: a parsed getRandom, a NetworkError, a ParseError, or for the
 * image test a Bitmap.
 */
package com.samsung.android.globalroaming.roamingnetwork.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order.getRandom;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ImageLoader;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Network;
import com.samsung.android.globalroaming.roamingnetwork.network.base.NetworkError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.ParseError;
import com.samsung.android.globalroaming.roamingnetwork.network.base.RequestQueue;
import com.samsung.android.globalroaming.roamingnetwork.network.base.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * The request layer against a small loopback HTTP server: each path answers with a fixed status
 * and body, and the server records what it received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestQueueTest {
    private HttpServer server;
    private String base;
    private RequestQueue queue;
    /**
     * Keyed by request path. Each value is {Integer status, String or byte[] body}, read by the
     * server handler on the server's own thread.
     */
    private final Map<String, Object[]> answers = new HashMap<>();
    /**
     * Volatile because the server thread writes these and the test thread reads them after
     * delivery. They hold only the most recent request.
     */
    private volatile HttpExchange received;
    private volatile byte[] receivedBody;
    /**
     * Set by both the success and the error listener, so any non-null value ends waitForDelivery
     * whichever way the request went.
     */
    private final AtomicReference<Object> delivered = new AtomicReference<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port. The base URL is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole request body is drained before answering, so a request without a body
            // leaves an empty array rather than null.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            receivedBody = body.toByteArray();
            received = exchange;
            Object[] answer = answers.get(exchange.getRequestURI().getPath());
            // Byte bodies such as the PNG go out unchanged. Strings are encoded as UTF-8 so that
            // the declared length matches the bytes written.
            byte[] out = answer[1] instanceof byte[] ? (byte[]) answer[1] : ((String) answer[1]).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders((Integer) answer[0], out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        queue = Network.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Method codes 0 and 1 are passed through as they stand; the tests expect the server to see
     * them as GET and POST. Both listener slots point at delivered.set.
     */
    private GsonRequestfor263<getRandom> randomRequest(int method, String path, Map<String, String> headers, String body) {
        return new GsonRequestfor263<>(method, base + path, headers, body, getRandom.class,
                delivered::set, delivered::set);
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time because
     * results are posted there. On timeout it returns quietly and leaves the following assertions
     * to fail.
     */
    private void waitForDelivery() throws InterruptedException {
        for (int i = 0; i < 500 && delivered.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getAnswerIsParsedAndDeliveredOnMainThreadWithoutBodyOrNullHeaders() throws Exception {
        answers.put("/gr-api/order/getRandom", new Object[]{200, "{\"resultCode\":0,\"random\":\"n-1\"}"});
        Map<String, String> headers = new HashMap<>();
        // A header with a null value must be left out of the request rather than sent, which the
        // last assertion checks.
        headers.put("x-gr-sppid", null);
        headers.put("x-gr-userid", "u1");
        // An empty body string on a GET must produce a request with no body bytes.
        queue.add(randomRequest(0, "gr-api/order/getRandom", headers, ""));
        waitForDelivery();

        assertEquals("n-1", ((getRandom) delivered.get()).getRandom());
        assertEquals("GET", received.getRequestMethod());
        assertEquals(0, receivedBody.length);
        assertEquals("u1", received.getRequestHeaders().getFirst("x-gr-userid"));
        assertFalse(received.getRequestHeaders().containsKey("x-gr-sppid"));
    }

    @Test
    public void postSendsFormBody() throws Exception {
        answers.put("/gr-api/order/cancelOrder", new Object[]{200, "{\"resultCode\":0}"});
        // The form body is sent already URL-encoded. The test checks only what the server received
        // and the form content type the request set.
        queue.add(randomRequest(1, "gr-api/order/cancelOrder", new HashMap<String, String>(), "orderId=O%201"));
        waitForDelivery();

        assertEquals("POST", received.getRequestMethod());
        assertEquals("orderId=O%201", new String(receivedBody, "UTF-8"));
        assertTrue(received.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void errorStatusReachesListenerWithServerResultCode() throws Exception {
        // The status is 401 with a JSON body. The error's message is expected to be the body's
        // resultCode as text, not the HTTP status and not resultMessage.
        answers.put("/gr-api/order/getRandom", new Object[]{401, "{\"resultCode\":1003,\"resultMessage\":\"token\"}"});
        queue.add(randomRequest(0, "gr-api/order/getRandom", new HashMap<String, String>(), null));
        waitForDelivery();

        assertEquals("1003", ((NetworkError) delivered.get()).getMessage());
    }

    @Test
    public void malformedBodyGivesParseError() throws Exception {
        // The JSON is cut off after the last key, so parsing must fail even though the status is
        // 200.
        answers.put("/gr-api/order/getRandom", new Object[]{200, "{\"resultCode\":0,\"random\":"});
        queue.add(randomRequest(0, "gr-api/order/getRandom", new HashMap<String, String>(), null));
        waitForDelivery();

        assertTrue(delivered.get() instanceof ParseError);
    }

    @Test
    public void noServerGivesErrorWithoutResponse() throws Exception {
        // With the server stopped, the connection fails before any HTTP response exists, so the
        // error carries neither a network response nor a message.
        server.stop(0);
        queue.add(randomRequest(0, "gr-api/order/getRandom", new HashMap<String, String>(), null));
        waitForDelivery();

        NetworkError error = (NetworkError) delivered.get();
        assertNull(error.networkResponse);
        assertNull(error.getMessage());
    }

    @Test
    public void cancelledTagDeliversNothing() throws Exception {
        answers.put("/gr-api/order/getRandom", new Object[]{200, "{\"resultCode\":0,\"random\":\"n-2\"}"});
        GsonRequestfor263<getRandom> request = randomRequest(0, "gr-api/order/getRandom", new HashMap<String, String>(), null);
        request.setTag("handler-1");
        queue.add(request);
        queue.cancelAll("handler-1");
        // Keeps waiting while the main looper has nothing queued, for up to about five seconds, so
        // that any delivery the queue did post is run by the idle() below before the null check.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(delivered.get());
    }

    @Test
    public void imageLoaderShowsLoadedImageInView() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 PNG made with ImageIO; the view must later show a bitmap of exactly that size.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        answers.put("/ad.png", new Object[]{200, png.toByteArray()});
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Map<String, Bitmap> cache = new HashMap<>();
        ImageLoader loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
                // This is the only place the image test sets delivered, so waitForDelivery ends
                // once the loader has cached the decoded bitmap.
                delivered.set(bitmap);
            }
        });
        // Both size limits and both placeholder resource ids are 0. The 4 by 3 size is expected to
        // reach the view unchanged.
        loader.get(base + "ad.png", ImageLoader.getImageListener(view, 0, 0), 0, 0, ImageView.ScaleType.FIT_XY);
        waitForDelivery();

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(3, shown.getHeight());
    }
}
