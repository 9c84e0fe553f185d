/*
 * Reads this app's own package info, both to report its version name and to ask the update server
 * which release is offered for the installed version code. requestUpdateInfo builds the query URL
 * from the server base and the version code, sends the access key as a header, reads the whole
 * body into memory and parses it as JSON. It throws on a non-2xx status or a non-zero resultCode,
 * and the finally block disconnects on success and failure alike.
 */
package com.samsung.android.globalroaming.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateUtil {

    /**
     * Flag 0 asks for no extra package fields; NameNotFoundException becomes "" in
     * getAppVersionName and is passed on by requestUpdateInfo.
     */
    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * This app's version name, "" when unknown.
     */
    public static String getAppVersionName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Asks the server which release is offered for this app's version code. The answer holds
     * "update": 0 none, 1 critical, 2 normal, and the offered "versionCode" and "versionName".
     * Runs on the calling thread; any failure or a non-zero resultCode throws.
     */
    public static JSONObject requestUpdateInfo(Context context) throws Exception {
        URL url = new URL(RoamingServerURL.getServerURLS() + "gr-api/support/checkUpdate?versionCode="
                + packageInfo(context).versionCode);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("x-gr-accesskey", ParameterGen.getParameterGen(context).getAccessKey());
            // Integer division groups status codes, e.g. 204 / 100 = 2 passes while 304 / 100 = 3
            // throws.
            if (conn.getResponseCode() / 100 != 2) {
                throw new Exception("checkUpdate answered HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Each read returns the byte count actually filled, so only those n bytes are copied,
            // until -1 marks end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (json.getInt("resultCode") != 0) {
                throw new Exception("checkUpdate resultCode " + json.getInt("resultCode"));
            }
            return json;
        } finally {
            conn.disconnect();
        }
    }
}
