/*
 * Response type holding two strings, key and imsiResource, with getters and no setters. toString
 * prints both values in quotes, followed by the superclass text.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

/**
 * Both values are Base64 text; the getter for imsiResource is named getmIMSIResource.
 */
public class getImsiProfileNonce extends ResponseStruct {
    private String key;
    private String imsiResource;

    public String getKey() {
        return key;
    }

    public String getmIMSIResource() {
        return imsiResource;
    }

    @Override
    public String toString() {
        return "getImsiProfileNonce{" +
                "key='" + key + '\'' +
                ", imsiResource='" + imsiResource + '\'' +
                "} " + super.toString();
    }
}
