/*
 * Static helpers that format bytes as hex and convert between strings and bytes. They also look up
 * the installed version name of the package com.samsung.android.softsim and test the platform API
 * level. None of the helpers keep any state.
 */
package com.samsung.android.softsim.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
    /**
     * Returns the text "NULL" for a null array, whereas the two-argument overload returns null.
     */
    public static String bytesToHex(byte[] bytes) {

        StringBuilder sb = new StringBuilder();
        if (bytes == null)
            return "NULL";

        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }


    /**
     * A newline follows byte i when (i & div) equals div. With div 31 that holds for i = 31, 63,
     * 95 and so on, so each line carries 32 bytes.
     */
    public static String bytesToHex(byte[] bytes, int div) {
        if (bytes == null)
            return null;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i]));
            if ((i & div) == div)
                sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * DataOutputStream.writeBytes keeps only the low byte of each char, so characters above 0xFF
     * lose their high bits.
     */
    public static byte[] getBytesFromString(String s) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] buf = null;
        try {
            dos.writeBytes(s);
            buf = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buf;
    }

    /**
     * Decodes with the platform default charset. The char buffer is sized to the byte count, which
     * is enough when every char comes from at least one byte. Reading stops when the buffer is
     * full or read returns no more chars.
     */
    public static String getStringFromBytes(byte[] bytes) {
        ByteArrayInputStream baos = new ByteArrayInputStream(bytes);
        InputStreamReader isr = new InputStreamReader(baos);

        char[] buf = new char[bytes.length];
        int len = 0;
        try {
            int n;
            while (len < buf.length && (n = isr.read(buf, len, buf.length - len)) > 0)
                len += n;
        }catch (IOException e) {
            e.printStackTrace();
        }
        return new String(buf, 0, len);
    }

    /**
     * Returns null when context is null or the package is not installed.
     */
    public static String getServiceVerisonName(Context context) {

        String verName = null;

        if (context == null)
            return verName;

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo("com.samsung.android.softsim", 0);
            verName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return verName;
    }

    /**
     * True only on API levels above 23.
     */
    public static boolean isSemDevice() {
        return (Build.VERSION.SDK_INT > 23)? true:false;
    }
}
