/*
 * Clicks the buttons of SamsungBillingHelper twice: once with no billing package installed, and
 * once with a package that has its name, service and action but a different signature. With
 * nothing installed, only Install starts an activity: the app store's main screen, with the
 * billing package passed as GUID. With the look-alike package, Install starts nothing. Bind adds
 * no service connection in either state, measured against a count taken after setup.
 */
package com.samsung.android.globalroaming.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.samsung.android.globalroaming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import stub.Device;

/**
 * The billing test screen on a phone without the genuine billing app: its buttons find it
 * missing or not valid, and nothing is bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class SamsungBillingHelperTest {

    @Test
    public void buttonsFindNoGenuineBillingClient() {
        SamsungBillingHelper screen = Robolectric.buildActivity(SamsungBillingHelper.class).setup().get();
        // A baseline taken after setup, so connections made while the screen starts are not
        // counted against Bind.
        int bound = shadowOf(screen.getApplication()).getBoundServiceConnections().size();

        // not installed: Install opens its page in the app store
        screen.findViewById(R.id.CheckInstallUPClient).performClick();
        // Check and Validate start no activity; the null after the store intent shows that
        // Install's intent was the only one queued.
        screen.findViewById(R.id.ValidateUpClient).performClick();
        screen.findViewById(R.id.InstallUpClient).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main"), store.getComponent());
        assertEquals("com.sec.android.app.billing", store.getStringExtra("GUID"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.BindUPService).performClick();
        // Runs any posted bind work before the connection count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bound, shadowOf(screen.getApplication()).getBoundServiceConnections().size());

        // installed under its name but signed by someone else: not installed again, and not bound
        ShadowPackageManager pm = shadowOf(screen.getPackageManager());
        PackageInfo impostor = new PackageInfo();
        impostor.packageName = "com.sec.android.app.billing";
        impostor.signatures = new Signature[] {new Signature("30820102")};
        pm.installPackage(impostor);
        ComponentName service = new ComponentName("com.sec.android.app.billing", "com.sec.android.app.billing.Service");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.sec.android.app.billing.action.BILLING"));
        // Install now starts nothing, since a package is found under the billing app's name.
        screen.findViewById(R.id.InstallUpClient).performClick();
        screen.findViewById(R.id.ValidateUpClient).performClick();
        screen.findViewById(R.id.BindUPService).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(bound, shadowOf(screen.getApplication()).getBoundServiceConnections().size());
        // Unbind is clicked with nothing bound; the test passes only if it doesn't throw.
        screen.findViewById(R.id.UnbindUPService).performClick();
    }
}
