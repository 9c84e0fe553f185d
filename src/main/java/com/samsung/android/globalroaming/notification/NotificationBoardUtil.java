/*
 * Static helpers that collect device details, namely the OS version label, a CSC code read from a
 * system file, the SIM's MCC and MNC and the app's version name, and attach them to an HTTP
 * connection as request headers. setNotirequestHeader gets its Context from CommonUtilsEnv.app, so
 * that must be set before it is called. Most getters return an empty string, and the version
 * getter returns "0.0", when their source is unavailable.
 */
package com.samsung.android.globalroaming.notification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.samsung.android.globalroaming.util.CommonUtilsEnv;
import com.samsung.android.globalroaming.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class NotificationBoardUtil {

	public static String getAndroidVersion() {
		// Prefixes the platform release string with "Android-".
		return "Android-" + Build.VERSION.RELEASE;
	}

	public static final String CSC_PATH = "/system/csc/sales_code.dat";

	public static String getCSC() {
		String csc = "";
		InputStream is = null;
		try {
			// Open the CSC file
			File cscdatfile = new File(CSC_PATH);
			if (!cscdatfile.exists() || !cscdatfile.isFile()) {
				LogUtil.d("getCSC() : CSC file does not exist or is not file.");
			} else {
				// Reads up to 20 bytes in a single read and keeps the first three characters of
				// the decoded buffer as the code.
				byte[] data = new byte[20];
				is = new FileInputStream(cscdatfile);
				if (is.read(data) > 0) {
					csc = new String(data).substring(0, 3);
				}
			}
			// Closes the stream on the normal path; any exception is logged, the stream is closed,
			// and csc is returned with whatever value it held, empty unless the read had finished.
			if (is != null) {
				is.close();
			}
		} catch (Exception e) {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e1) {
					// ignore close failure
				}
			}
			LogUtil.e("getCSC() : Failed to get CSC code.");
			e.printStackTrace();
		}

		return csc;
	}

	public static String getMCC(Context c) {
		TelephonyManager telMgr = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mcc = "";
		if (telMgr != null) {
			String simOperator = null;
			// Only PHONE_TYPE_NONE and default exist, so every phone type takes the same path: the
			// MCC is the first three characters of the SIM operator string, e.g. "12345" gives
			// "123".
			switch (telMgr.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_NONE:
			default:
				simOperator = telMgr.getSimOperator();
				if (simOperator == null || simOperator.length() == 0)
					mcc = "";
				else
					mcc = simOperator.substring(0, 3);
				break;
			}
		}
		return mcc;
	}

	public static String getMNC(Context c) {
		String mnc = "";
		TelephonyManager telMgr = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null) {
			String simOperator = telMgr.getSimOperator();
			if (simOperator == null || simOperator.length() == 0)
				mnc = "";
			else
				mnc = simOperator.substring(3);
		}
		return mnc;
	}

	/**
	 * Adds six x- headers whose values are computed on each call, including a fresh read of the
	 * CSC file.
	 */
	public static void setNotirequestHeader(HttpURLConnection connection) {
		connection.addRequestProperty("x-model", Build.MODEL);
		connection.addRequestProperty("x-sa-client-version",
				getAppVersion(CommonUtilsEnv.app));
		connection.addRequestProperty("x-os-version", getAndroidVersion());
		connection.addRequestProperty("x-mcc",
				getMCC(CommonUtilsEnv.app));
		connection.addRequestProperty("x-mnc",
				getMNC(CommonUtilsEnv.app));
		connection.addRequestProperty("x-csc", getCSC());
	}

	public static String getAppVersion(Context context) {
		// Stays "0.0" if the package lookup throws NameNotFoundException.
		String versionName = "0.0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
