/*
 * Answers whether a named device feature is enabled by asking the platform FloatingFeature
 * singleton on each call, with nothing cached here.
 */
package com.samsung.android.globalroaming.sdl.phone;

import com.samsung.android.feature.FloatingFeature;
import com.samsung.android.globalroaming.libinterface.phone.IFloatingFeature;

public class SdlFloatingFeature implements IFloatingFeature {
    public static boolean isFeatureEnable(String FeatureString){
        return FloatingFeature.getInstance().getEnableStatus(FeatureString);
    }
}
