package com.samsung.android.globalroaming.billing;

import android.app.Activity;

/**
 * The billing client checks under the names SamsungBillingHelper calls; the logic is
 * BillingUtils'.
 */
public class SamsungBillingConditionChecker extends BillingUtils {

    public SamsungBillingConditionChecker(Activity activity) {
        super(activity);
    }

    public boolean isInstalledUPClient() {
        return checkInstallUpClient();
    }

    public void installUPClient() {
        installUpClient();
    }

    public boolean isValidInstalledUPClient() {
        return validateUpClient();
    }
}
