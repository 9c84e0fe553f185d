package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

/**
 * key and imsiResource are Base64 text; imsiResource may be empty, and the profile is then
 * fetched on its own.
 */
public class preOrderNonce extends ResponseStruct {
    private String orderId;
    private String key;
    private String imsiResource;

    public String getOrderId() {
        return orderId;
    }

    public String getKey() {
        return key;
    }

    public String getImsiResource() {
        return imsiResource;
    }

    @Override
    public String toString() {
        return "preOrderNonce{" +
                "orderId='" + orderId + '\'' +
                ", key='" + key + '\'' +
                ", imsiResource='" + imsiResource + '\'' +
                "} " + super.toString();
    }
}
