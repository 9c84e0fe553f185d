package com.samsung.android.globalroaming.roamingnetwork.network.base;

import java.util.Map;

/**
 * An HTTP answer: status code, raw body and headers (header names are matched ignoring case).
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
