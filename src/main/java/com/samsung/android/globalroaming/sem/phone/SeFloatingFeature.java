package com.samsung.android.globalroaming.sem.phone;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.globalroaming.libinterface.phone.IFloatingFeature;

public class SeFloatingFeature implements IFloatingFeature {

    /**
     * Reads a boolean floating feature.
     *
     * @param featureName name of the feature
     * @return boolean value of the feature
     */

    public static boolean isFeatureEnable(String featureName) {
        // Each call asks the shared SemFloatingFeature instance; nothing is cached here.
        return SemFloatingFeature.getInstance().getBoolean(featureName);
    }



}
