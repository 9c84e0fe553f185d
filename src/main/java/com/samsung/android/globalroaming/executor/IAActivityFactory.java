/*
 * Picks the handler object that answers assistant callbacks for the activity currently shown.
 * create reads the activity out of the reference and tests it with instanceof against five
 * activity classes, returning a new handler on every call. A null reference, a cleared reference
 * or any other activity gives null.
 */
package com.samsung.android.globalroaming.executor;

import android.app.Activity;

import com.samsung.android.globalroaming.activity.AboutActivity;
import com.samsung.android.globalroaming.activity.MainActivity;
import com.samsung.android.globalroaming.activity.ServiceListActivity;
import com.samsung.android.globalroaming.activity.SettingsActivity;
import com.samsung.android.globalroaming.activity.StartingActivity;
import com.samsung.android.globalroaming.executor.activityhandler.IAAboutHandler;
import com.samsung.android.globalroaming.executor.activityhandler.IAGuidePagesHandler;
import com.samsung.android.globalroaming.executor.activityhandler.IAServiceListHandler;
import com.samsung.android.globalroaming.executor.activityhandler.IASettingHandler;
import com.samsung.android.globalroaming.executor.activityhandler.IAStoreTabHandler;

import java.lang.ref.Reference;

public class IAActivityFactory {
    public static IAActivityInterface create(final Reference<Activity> weakActivity) {

        // A cleared weak reference returns null from get, which is handled the same as passing no
        // reference.
        Activity activity = weakActivity != null ? weakActivity.get() : null;
        if (activity == null) {
            return null;
        }

        // instanceof also matches subclasses, so if one of these activities extends another, the
        // earlier branch wins.
        if (activity instanceof MainActivity) {
            return new IAStoreTabHandler();
        } else if (activity instanceof SettingsActivity) {
            return new IASettingHandler();
        } else if (activity instanceof ServiceListActivity) {
            return new IAServiceListHandler();
        } else if (activity instanceof StartingActivity) {
            return new IAGuidePagesHandler();
        } else if (activity instanceof AboutActivity) {
            return new IAAboutHandler();
        }
        return null;
    }
}
