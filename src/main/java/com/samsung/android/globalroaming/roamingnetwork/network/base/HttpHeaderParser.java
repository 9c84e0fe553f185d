/*
 * Helpers that read a response's charset, and wrap its body and headers as the cache entry passed
 * to Response.success.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.base;

import java.util.Map;

public class HttpHeaderParser {

    /**
     * Returns the charset named in the Content-Type header; UTF-8 (the JSON default) when none is
     * given.
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // Splits on the first = only. So " charset=utf-8" from "text/html; charset=utf-8"
                // gives ["charset", "utf-8"] and returns "utf-8". A bare parameter such as
                // "text/html" gives one element and is skipped.
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return "UTF-8";
    }

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
