package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

/**
 * Response type that adds one status string to the inherited fields, readable only through
 * getStatus. toString puts the status before the superclass text.
 */
public class getPaymentStatus extends ResponseStruct {
    private String status;

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "getPaymentStatus{" +
                "status='" + status + '\'' +
                "} " + super.toString();
    }
}
