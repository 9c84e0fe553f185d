/*
 * Drives the About screen from the Settings entry. A click on the About preference starts
 * AboutActivity, which must show the installed version and an empty update status. Then
 * Device.server publishes a newer release and checkVersionUpdate runs on the existing Settings
 * screen. The check answers on another thread, so the test pumps the main looper until the new
 * About screen shows the update status and an alert dialog.
 */
package com.samsung.android.globalroaming.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.update.UpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Device;

@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class AboutActivityTest {

    private static String text(AboutActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAboutShowsTheVersionAndCheckUpdateFindsTheNewRelease() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This flag is static, so it is cleared here so the first About screen starts with no
        // known update, whatever ran earlier in the process.
        UpgradeManager.bHasNewVersion = false;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment preferences = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        preferences.findPreference(app.getString(R.string.title_about_preference))
                .performClick(preferences.getPreferenceScreen());

        Intent intent = shadowOf(settings).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // Expects the about_version format filled with 1.0.00. The status stays empty while the
        // server has no newer release.
        assertEquals(app.getString(R.string.about_version, "1.0.00"), text(about, R.id.about_version));
        assertEquals("", text(about, R.id.about_update_status));

        Device.server.publishRelease(100001, "1.0.01", false);
        settings.checkVersionUpdate();
        // checkVersionUpdate starts another About screen itself, and that intent builds the second
        // screen, whose status the check fills in later.
        about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // the check runs on its own thread; its answer comes back through the main looper
        String expected = app.getString(R.string.a_new_version_is_available);
        // Polls up to 500 rounds of 20 ms, about 10 s in all. Each round idles the main looper so
        // the posted answer can run, and the loop stops as soon as the status matches; the assert
        // below reports it if it never does.
        for (int i = 0; i < 500 && !expected.equals(text(about, R.id.about_update_status)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, text(about, R.id.about_update_status));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
