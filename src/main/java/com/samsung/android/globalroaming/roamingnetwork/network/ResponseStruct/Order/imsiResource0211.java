/*
 * Wraps a single imsi text, with a getter and a toString for logging.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

public class imsiResource0211 {
    private String imsi;

    public String getImsi() {
        return imsi;
    }

    @Override
    public String toString() {
        return "imsiResource0211{" +
                "imsi='" + imsi + '\'' +
                '}';
    }
}
