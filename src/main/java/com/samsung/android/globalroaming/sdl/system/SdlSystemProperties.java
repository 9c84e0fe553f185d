/*
 * Static wrappers that pass property reads and writes straight to android.os.SystemProperties. The
 * one-argument get returns whatever that call gives for an unset key.
 */
package com.samsung.android.globalroaming.sdl.system;

import android.os.SystemProperties;

import com.samsung.android.globalroaming.libinterface.system.ISystemProperties;

/**
 * Static pass-throughs to SystemProperties, the sdl twin of SeSystemProperties.
 */
public class SdlSystemProperties implements ISystemProperties {

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void set(String key, String val) {
        SystemProperties.set(key, val);
    }

}
