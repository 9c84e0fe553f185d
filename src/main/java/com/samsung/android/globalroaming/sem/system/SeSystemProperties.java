/*
 * Static wrappers that pass system property reads and writes straight through to
 * SemSystemProperties, with get(key, def) handing back a fallback value for the caller.
 */
package com.samsung.android.globalroaming.sem.system;

import android.os.SemSystemProperties;

import com.samsung.android.globalroaming.libinterface.system.ISystemProperties;

public class SeSystemProperties implements ISystemProperties {

    public static String get(String key) {
        return SemSystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SemSystemProperties.get(key, def);
    }

    public static void set(String key, String val) {
        SemSystemProperties.set(key, val);
    }

}
