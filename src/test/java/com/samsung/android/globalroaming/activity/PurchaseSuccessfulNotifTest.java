package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.samsung.android.globalroaming.billing.BillingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.Device;
import stub.StartRun;

/**
 * The purchase-done screen as the main screen opens it on a paid billing result. No billing
 * app here pays, so the result is handed to the main screen as the billing app would send it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class PurchaseSuccessfulNotifTest {
    private final StartRun host = new StartRun(StartRun.OPEN);

    @Test
    public void paidPurchaseShowsTheScreenWhoseCheckOrderLeadsToMyOrders() throws Exception {
        String out = host.run("tap hot3", "tap btn_reserver_buy", "tap Store", (Runnable) () ->
                shadowOf(host.created(MainActivity.class)).callOnActivityResult(BillingUtils.REQUEST_CODE_FOR_PAYMENT, 1,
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
