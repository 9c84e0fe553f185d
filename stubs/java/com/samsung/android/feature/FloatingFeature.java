// Stand-in for the older Samsung framework class FloatingFeature (the device's feature flags, used
// on devices without the Sem framework). Same flags as SemFloatingFeature: a system property of
// the flag's name, "true" = on, off by default.
package com.samsung.android.feature;

public class FloatingFeature {
    private static final FloatingFeature INSTANCE = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return INSTANCE;
    }

    public boolean getEnableStatus(String name) {
        return SemFloatingFeature.getInstance().getBoolean(name);
    }
}
