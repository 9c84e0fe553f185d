/*
 * Callbacks for the billing update flow: update-check outcomes and download-URL outcomes carry
 * StubData, and the APK download reports a file path or a failure.
 */
package com.samsung.android.globalroaming.billingupdate;

public interface StubListener {
    void onUpdateAvailable(StubData stubData);

    void onUpdateCheckFail(StubData stubData);

    void onNoMatchingApplication(StubData stubData);

    void onUpdateNotNecessary(StubData stubData);

    void onGetDownloadUrlSuccess(StubData stubData);

    void onGetDownloadUrlFail(StubData stubData);

    void onDownloadApkSuccess(String path);

    void onDownloadApkFail();
}
