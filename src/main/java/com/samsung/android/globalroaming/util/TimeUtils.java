package com.samsung.android.globalroaming.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Server times are "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class TimeUtils {

    public static String DefaultFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * The UTC server time as local time in the given format (DefaultFormat when null). Text that is
     * not a server time comes back unchanged.
     */
    public static String getStringFromUTC(String utcTime, String format) {
        if (utcTime == null) {
            return null;
        }
        SimpleDateFormat utc = new SimpleDateFormat(DefaultFormat);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat(format == null ? DefaultFormat : format).format(utc.parse(utcTime));
        } catch (ParseException e) {
            LogUtil.e("getStringFromUTC, not a server time: " + utcTime);
            return utcTime;
        }
    }
}
