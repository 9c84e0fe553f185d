/*
 * Follows one push message from the push client to its notification. SppPushHelper is resumed and
 * registered, then the Device push client delivers a type 1 JSON message addressed to the app's
 * package. The test finds the PushMsgHandler intent the receiver started and replays it into a
 * handler built by Robolectric, because started services are only recorded, not run. It then
 * checks the expiry notification with id 1001.
 */
package com.samsung.android.globalroaming.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.globalroaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.Device;

@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class PushMsgReceiverTest {

    @Test
    public void overdueMessageFromThePushClientPostsNotification1001() {
        Application app = RuntimeEnvironment.getApplication();
        SppPushHelper helper = new SppPushHelper(app, new PushInterface.PushServiceListener() {
            @Override
            public void ServiceIsReady(boolean isReady) {
            }
        });
        helper.mPushService.onResume();
        // Idling runs whatever onResume posted to the main looper before registration begins.
        shadowOf(Looper.getMainLooper()).idle();
        helper.registerSpp();
        assertTrue(Device.push.deliver(app.getPackageName(), "{\"type\":\"1\",\"orderId\":\"ORD-7\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = null;
        // Drains every recorded service start and keeps the last one aimed at PushMsgHandler;
        // starts of other services are skipped.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && PushMsgHandler.class.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        assertNotNull(started);
        PushMsgHandler handler = Robolectric.buildService(PushMsgHandler.class, started).create().get();
        // Called directly, so the handler's work runs on the test thread before the notification
        // is read.
        handler.onHandleIntent(started);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1001);
        assertNotNull(notification);
        // No stored order has this id, so the order id stands in for the product name.
        assertEquals(app.getString(R.string.your_order_has_expired, "ORD-7"),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
