/*
 * Holds three texts for a signature: the base string, the signature and a time stamp. All are
 * read-only through getters and printed in full by toString.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

public class signatureInfo {
    private String baseString;
    private String signature;
    private String timeStamp;

    public String getBaseString() {
        return baseString;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "signatureInfo{" +
                "baseString='" + baseString + '\'' +
                ", signature='" + signature + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                '}';
    }
}
