// Stand-in for the Samsung framework class SemFloatingFeature, the device's feature flags. A flag
// is on when the system property of its name is "true"; every flag is off by default.
package com.samsung.android.feature;

import android.os.SystemProperties;

public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String name) {
        return "true".equals(SystemProperties.get(name));
    }
}
