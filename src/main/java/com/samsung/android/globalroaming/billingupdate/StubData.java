package com.samsung.android.globalroaming.billingupdate;

import org.json.JSONObject;

/**
 * The update server's answer about this app; empty fields when the check failed.
 */
public class StubData {
    private final String versionCode;
    private final String versionName;
    private final String downloadURI;
    private final String signature;

    StubData(JSONObject json) {
        versionCode = json == null ? "" : json.optString("versionCode");
        versionName = json == null ? "" : json.optString("versionName");
        downloadURI = json == null ? "" : json.optString("downloadURI");
        signature = json == null ? "" : json.optString("signature");
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadURI() {
        return downloadURI;
    }

    /**
     * SHA-256 of the release's APK, in hex.
     */
    public String getSignature() {
        return signature;
    }
}
