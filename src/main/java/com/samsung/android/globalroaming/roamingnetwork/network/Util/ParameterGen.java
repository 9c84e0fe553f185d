/*
 * Builds values used for network requests from one process-wide instance. On creation it reads the
 * device id, opens a private preferences file and fetches an AES key from SecretKeyGen.
 * getAccessKey encrypts a GMT-stamped string with that key, and getHashedIMEI gives an MD5 hex of
 * the device id. Tokens, URLs, versions and ids are saved and read through the preferences file.
 * Static helpers read the baseband and package version numbers.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.samsung.android.globalroaming.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class for generate Parameters for Network Request
 */

public class ParameterGen {

    private final String TAG = "ParameterGen";
    private Context mContext;
    /**
     * Read once in the constructor and used for both encryption and decryption in getAccessKey.
     */
    private String ObfuscatedKey;
    private TelephonyManager tm;
    private String mCountryCode;
    private String mOrderId;
    private String mQuantity;
    /**
     * Backs every persisted value; setters use apply, so a read right after a set already sees the
     * new value in memory.
     */
    private SharedPreferences sp;

    /**
     * Captured once at construction; getHashedIMEI hashes this copy.
     */
    String rawIMEI;

    private static ParameterGen sInstance;


    private ParameterGen(Context ctx) {
        mContext = ctx;
        tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        rawIMEI = tm.getDeviceId();
        sp = mContext.getSharedPreferences("Param", Context.MODE_PRIVATE);
        ObfuscatedKey = SecretKeyGen.getObfuscatedKey();
        LogUtil.d("ParameterGen" + "Android Version is " + Build.VERSION.RELEASE);
        LogUtil.d("ParameterGen" + "AP Version is " + Build.VERSION.INCREMENTAL);
        LogUtil.d("ParameterGen" + "Display Version is " + Build.DISPLAY);
        LogUtil.d("ParameterGen" + "CP Version is " + getBaseband_Ver());
        LogUtil.d("ParameterGen" + "APK Version is " + getVersion());
    }

    /**
     * Lazily creates the shared instance; only the first caller's context is kept until
     * releaseParameterGen clears the reference.
     */
    public static synchronized ParameterGen getParameterGen(Context ctx) {
        if (sInstance == null) {
            sInstance = new ParameterGen(ctx);
        }
        return sInstance;
    }
    /**
     * Clears just the static reference; holders of the old object keep it, and the next
     * getParameterGen builds a fresh one that rereads the device id and key.
     */
    public void releaseParameterGen() {
        synchronized (ParameterGen.class) {
            if (sInstance != null) {
                sInstance = null;
            }
        }
        System.out.println("releaseParameterGen");
    }

    public String getAccessKey() {
        String accessKey = null;
        String reStoreencrypt = null;
        // The time is formatted in GMT, so the plaintext is global-roaming| followed by the time
        // as yyyy-MM-dd HH:mm:ss, whatever the device time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone pst = TimeZone.getTimeZone("GMT");
        dateFormat.setTimeZone(pst);
        String Time = dateFormat.format(new Date());
        LogUtil.d("ParameterGen" + "getAccessKey, Time is " + Time);
        String Needencrypt = "global-roaming|" + Time;
        LogUtil.d("ParameterGen" + "getAccessKey, Needencrypt is " + Needencrypt);
        try {
            // If encryption throws, accessKey stays null and null is returned.
            accessKey = AESUtil.encrypt(Needencrypt,ObfuscatedKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The decrypted value is only logged as a round-trip check and never returned.
            reStoreencrypt = AESUtil.decrypt(accessKey, ObfuscatedKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("ParameterGen" + "getAccessKey, reStoreencrypt is " + reStoreencrypt);
        return accessKey;
    }

    public String getHashedIMEI() {
        // A null rawIMEI makes getBytes in getMD5 throw NullPointerException, which its catch does
        // not cover.
        return getMD5(rawIMEI);
    }

    public void setAccessToken(String accessToken) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("accessToken", accessToken);
        editor.apply();
    }

    public void setProductVersion(String productVersion) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("productVersion", productVersion);
        editor.apply();
    }

    public void setAdvertiseVersion(String advertiseVersion) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("advertiseVersion", advertiseVersion);
        editor.apply();
    }
    public void setScreenAdvertiseVersion(String advertiseVersion) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("screenAdvertiseVersion", advertiseVersion);
        editor.apply();
    }

    public void setAdvertiseUrl(String advertiseUrl) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("advertiseUrl", advertiseUrl);
        editor.apply();
    }
    public void setScreenAdvertiseUrl(String screenAdvertiseUrl) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("screenAdvertiseUrl", screenAdvertiseUrl);
        editor.apply();
    }

    public void setAuthUrl(String authUrl) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("authUrl", authUrl);
        editor.apply();
    }

    public void setAccountGUID(String userId) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userId", userId);
        editor.apply();
    }

    /**
     * Each getter returns null for a key that was never stored.
     */
    public String getProductVersion() {
        return sp.getString("productVersion", null);
    }

    public String getAccessToken() {
        return sp.getString("accessToken", null);
    }

    public String getAdvertiseVersion() {
        return sp.getString("advertiseVersion", null);
    }
    public String getScreenAdvertiseVersion() {return sp.getString("screenAdvertiseVersion", null);}

    public String getAdvertiseUrl() {
        return sp.getString("advertiseUrl", null);
    }
    public String getScreenAdvertiseUrl() {
        return sp.getString("screenAdvertiseUrl", null);
    }

    public String getAuthUrl() {
        return sp.getString("authUrl", null);
    }

    public String getAccountGUID() {
        return sp.getString("userId", null);
    }

    public String getCountryCode() {
        return new String("not implement");
    }

    public String getSppId() {
        return sp.getString("SppId", null);
    }

    public String getOrderId() {
        return new String("not implement");
    }

    public String getRsaPublic() {
        return new String("not implement");
    }

    public String getQuantity() {
        return new String("not implement");
    }

    public void setCountryCode(String CountryCode) {
        mCountryCode = CountryCode;
    }

    public void setSppId(String SppId) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SppId", SppId);
        editor.apply();
    }

    public void setOrderId(String OrderId) {
        mOrderId = OrderId;
    }

    public void setRsaPublic(String RsaPublic) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("RsaPublic", RsaPublic);
        editor.apply();
    }

    /**
     * Produces lowercase hex of the 16-byte digest, 32 chars; masking with 0xff stops sign
     * extension, e.g. byte -1 gives ff, and byte 10 gives a, padded to 0a. Returns an empty string
     * if MD5 or UTF-8 is unavailable.
     */
    public String getMD5(String info){
        String s="";
        try{
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(info.getBytes("UTF-8"));
            byte[] encryption = md5.digest();

            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < encryption.length; i++) {
                if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
                    strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xff & encryption[i]));
                }
            }
            s=strBuf.toString();
        }
        catch(NoSuchAlgorithmException | UnsupportedEncodingException ignored){
        }

        return s;
    }


    /**
     * Calls SystemProperties.get through reflection; gives no message when the baseband property
     * is unset and an empty string if the reflective call fails.
     */
    public static String getBaseband_Ver() {
        String Version = "";
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Method m = cl.getMethod("get", new Class[] { String.class,
                    String.class });
            Object result = m.invoke(null, new Object[] { "gsm.version.baseband",
                    "no message" });
            Version = (String) result;
        } catch (Exception e) {}
        return Version;
    }

    // get Version Name in AndroidManifest.xml
    public String getVersion() {
        // Stays null if the package lookup throws.
        String strVersion = null;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            strVersion = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strVersion;
    }

    // get Version Code in AndroidManifest.xml
    public static String getVersionCode(Context context) {
        String sVersion = null;
        // getPackageInfo runs twice here, once for the null check and once for the value.
        if (getPackageInfo(context) != null) {
            // Uses the first four digits as a.b.c; e.g. 1203005 gives 1203, a=1, b=203/100=2,
            // c=203%100=3, so 1.2.3. A versionCode under four digits makes substring throw.
            String s = String.valueOf(getPackageInfo(context).versionCode).substring(0, 4);
            int temp = Integer.valueOf(s);
            int a = temp / 1000;
            int b = (temp % 1000) / 100;
            int c = (temp % 1000) % 100;
            sVersion = a + "." + b + "." + c;
        }
        return sVersion;
    }
    /**
     * Returns null if the lookup throws, which makes getVersionCode return null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

}
