/*
 * Drives KeepLinkingService through two start commands on one service instance under Robolectric.
 * The first, with ACTION_FOREGROUND, is expected to show a foreground notification with id 10
 * titled from the app's title string and to bind mConnection; the second, with ACTION_BACKGROUND,
 * is expected to leave the foreground and drop the notification while the binding stays.
 * Device.App prepares the services the binding reaches before the app starts.
 */
package com.samsung.android.softsim.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stub.Device;

/**
 * The SDK's keep-alive service, started with its intent: it binds the soft-SIM service and
 * goes to the foreground or back on its actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class KeepLinkingServiceTest {

    @Test
    public void holdsTheSoftSimBindingInTheForegroundUntilToldBackground() {
        ServiceController<KeepLinkingService> controller = Robolectric.buildService(KeepLinkingService.class,
                new Intent(KeepLinkingService.ACTION_FOREGROUND)).create().startCommand(0, 1);
        KeepLinkingService service = controller.get();
        // Runs queued main-looper work, so anything the service posted to the main thread has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(10, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(service.getString(com.samsung.android.globalroaming.R.string.title),
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(service.getApplication()).getBoundServiceConnections().contains(service.mConnection));

        // Same controller and service instance with a new intent and start id 2, as a second
        // startService would deliver.
        controller.withIntent(new Intent(KeepLinkingService.ACTION_BACKGROUND)).startCommand(0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(service).getLastForegroundNotification());
        // Checked again after the move to the background: the binding is expected to outlive the
        // foreground state.
        assertTrue(shadowOf(service.getApplication()).getBoundServiceConnections().contains(service.mConnection));
    }
}
