package com.samsung.android.globalroaming.billingupdate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.samsung.android.globalroaming.update.UpdateUtil;
import com.samsung.android.globalroaming.util.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Updating the app through the app store: check, download address, download, install. The
 * network steps run in the background; the listener hears the result on the main thread.
 */
public class StubUtil {

    private static final String TAG = LogUtil.customTagPrefix + ":StubUtil";
    private static final String STORE_PACKAGE_NAME = "com.sec.android.app.samsungapps";
    private static final String STORE_CLASS_NAME = "com.sec.android.app.samsungapps.Main";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private interface Step {
        void run() throws Exception;
    }

    private static void inBackground(final Step step, final Runnable onFailure) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    step.run();
                } catch (Exception e) {
                    LogUtil.e(TAG, "update step failed: " + e);
                    sMainHandler.post(onFailure);
                }
            }
        }).start();
    }

    public static <T extends Context & StubListener> void checkUpdate(final T host) {
        inBackground(new Step() {
            @Override
            public void run() throws Exception {
                JSONObject json = UpdateUtil.requestUpdateInfo(host);
                final StubData data = new StubData(json);
                final boolean available = json.getInt("update") != 0;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (available) {
                            host.onUpdateAvailable(data);
                        } else {
                            host.onUpdateNotNecessary(data);
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                host.onUpdateCheckFail(new StubData(null));
            }
        });
    }

    /**
     * Fails when the server names no download address for the offered release.
     */
    public static void getDownloadUrl(final Context context, final StubListener listener) {
        inBackground(new Step() {
            @Override
            public void run() throws Exception {
                final StubData data = new StubData(UpdateUtil.requestUpdateInfo(context));
                if (TextUtils.isEmpty(data.getDownloadURI())) {
                    throw new Exception("no download address offered");
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetDownloadUrlSuccess(data);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onGetDownloadUrlFail(new StubData(null));
            }
        });
    }

    /**
     * Downloads the APK to a temporary file and keeps it only when its SHA-256 matches signature.
     */
    public static void downloadAPK(final String uri, final String signature, final StubListener listener) {
        inBackground(new Step() {
            @Override
            public void run() throws Exception {
                InputStream in = new URL(uri).openStream();
                final File apk = File.createTempFile("update", ".apk");
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                OutputStream out = new FileOutputStream(apk);
                try {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        digest.update(buffer, 0, n);
                    }
                } catch (Exception e) {
                    apk.delete();
                    throw e;
                } finally {
                    in.close();
                    out.close();
                }
                if (!String.format("%064x", new BigInteger(1, digest.digest())).equalsIgnoreCase(signature)) {
                    apk.delete();
                    throw new Exception("APK does not match its signature");
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadApkSuccess(apk.getAbsolutePath());
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onDownloadApkFail();
            }
        });
    }

    public static void installApkNormally(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens this app's page in the app store.
     */
    public static void callGalaxyApps(Context context) {
        Intent intent = new Intent();
        intent.setClassName(STORE_PACKAGE_NAME, STORE_CLASS_NAME);
        intent.putExtra("directcall", true);
        intent.putExtra("CallerType", 1);
        intent.putExtra("GUID", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no app store: " + e);
        }
    }
}
