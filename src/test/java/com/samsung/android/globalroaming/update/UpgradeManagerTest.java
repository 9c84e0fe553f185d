/*
 * Runs the update check service once against a server that has published a release, then waits for
 * the launcher badge broadcast. A persisted preference is set and the static new-version flag is
 * reset first, because a static field keeps its value across tests in the same class loader. The
 * check answers on its own thread, so the loop both sleeps and idles the main looper.
 */
package com.samsung.android.globalroaming.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.globalroaming.service.CheckNewService;
import com.samsung.android.globalroaming.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.Device;

@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class UpgradeManagerTest {

    /**
     * Returns the first recorded badge count broadcast, or null if none has been sent yet.
     */
    private static Intent badge(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void theDailyCheckFindsANewReleaseOnTheServerAndBadgesTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.server.publishRelease(100001, "1.0.01", false);
        PreferencesUtils.putPersistBoolean(app, "key_start_data_flow_never_pop", true);
        UpgradeManager.bHasNewVersion = false;

        Robolectric.buildService(CheckNewService.class).create().startCommand(0, 1);
        // the check runs on its own thread; its answer comes back through the main looper
        Intent badge = null;
        // Waits up to 500 rounds of 20 ms, about ten seconds, before badge is used.
        for (int i = 0; i < 500 && badge == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            badge = badge(app);
        }

        // The badge count must be 1, and the static flag must now report a new version.
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        assertTrue(UpgradeManager.isNewVersionAvailable());
    }
}
