package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.globalroaming.billing.BillingUtils;
import com.samsung.android.globalroaming.fragment.SIMStateManager;
import com.samsung.android.globalroaming.util.OrderUtil;
import com.samsung.android.globalroaming.util.ProductUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import stub.Device;
import stub.Start;

/**
 * The purchase-done screen (J20) as the main screen opens it on a paid billing result. No billing
 * app here pays, so the result is handed to the main screen as the billing app would send it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class PurchaseSuccessfulNotifTest {
    private static final String[] OPEN = {"tap start_skip_btn", "tap Agree", "wait 1"};

    private Application app;
    private final Map<Class<?>, Activity> created = new HashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // what an earlier test's app left in the singletons
        SIMStateManager.getInstance(app).clear();
        OrderUtil.clearInstance();
        ProductUtil.clearInstance();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.put(a.getClass(), a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    private String run(Object... steps) throws Exception {
        final Deque<Object> left = new ArrayDeque<>(Arrays.asList(OPEN));
        left.addAll(Arrays.asList(steps));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new Start().run(new BufferedReader(new StringReader("")) {
                @Override
                public String readLine() {
                    while (left.peek() instanceof Runnable) {
                        ((Runnable) left.poll()).run();
                    }
                    return (String) left.poll();
                }
            }, new PrintStream(out, true, "UTF-8"));
        } finally {
            System.out.println(out.toString("UTF-8")); // the transcript, for a failure's report
        }
        return out.toString("UTF-8");
    }

    @Test
    public void paidPurchaseShowsTheScreenWhoseCheckOrderLeadsToMyOrders() throws Exception {
        String out = run("tap hot3", "tap btn_reserver_buy", "tap Store", (Runnable) () ->
                shadowOf(created.get(MainActivity.class)).callOnActivityResult(BillingUtils.REQUEST_CODE_FOR_PAYMENT, 1,
                        new Intent().putExtra("PAYMENT_RECEITE", "receipt-1").putExtra("SIGNATURE", "signature-1")),
                "wait 0", "screen", "tap check_order", "screen");

        String[] screens = out.split("> screen\n");
        assertTrue(out, screens[0].contains("-> " + PurchaseSuccessfulNotif.class.getName()));
        assertTrue(screens[1], screens[1].contains("activity " + PurchaseSuccessfulNotif.class.getName()));
        assertTrue(screens[1], screens[1].contains("#check_order"));
        assertTrue(screens[2], screens[2].contains("TabView \"My orders\" [selected]"));
        assertTrue(screens[2], screens[2].contains("\"Thailand unlimited data\""));
    }
}
