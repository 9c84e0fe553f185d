/*
 * Checks that BillingUtils.requestPayment does not reach a package that has the billing app's
 * name, service and action but a different signature. Phone-state permission and a device id are
 * set first, so the signature is the only thing that differs from a usable billing app. The test
 * counts the bound service connections, requests a payment and drains the main looper. It then
 * expects no new binding and no activity started for a result.
 */
package com.samsung.android.globalroaming.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BillingUtilsTest {
    @Test
    public void paymentIsNotRequestedFromABillingAppWithoutTheGenuineCertificate() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // a package under the billing app's name, answering its action, but signed by someone else
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo impostor = new PackageInfo();
        impostor.packageName = "com.sec.android.app.billing";
        impostor.signatures = new Signature[] {new Signature("30820102")};
        pm.installPackage(impostor);
        ComponentName service = new ComponentName("com.sec.android.app.billing", "com.sec.android.app.billing.Service");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.sec.android.app.billing.action.BILLING"));

        // A baseline count, because the application may already hold connections before the
        // request.
        int bound = shadowOf(activity.getApplication()).getBoundServiceConnections().size();

        new BillingUtils(activity).requestPayment("https://billing.invalid/", "en", "460", "01", "N",
                null, null, "N", null, null, "ORD-1", "1", null, null, null, null, null, "user");
        // Runs any binding or callback work posted to the main looper before the connection count
        // is compared.
        ShadowLooper.idleMainLooper();

        assertEquals(bound, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
