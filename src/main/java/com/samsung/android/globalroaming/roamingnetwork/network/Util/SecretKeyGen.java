package com.samsung.android.globalroaming.roamingnetwork.network.Util;

import com.samsung.android.globalroaming.util.LogUtil;

/**
 * Supplies the key used for AES encryption from a native library.
 */
public class SecretKeyGen {
    /**
     * Resolved from the native library that the static block loads on first use.
     */
    public static native String getObfuscatedKey();
    static {
        System.loadLibrary("ObfuscatedKey");
        LogUtil.d("Load ObfuscatedKey.so");
    }
}
