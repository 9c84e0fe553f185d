/*
 * Response type that adds one random string, readable only through getRandom. toString shows the
 * string in quotes, followed by the superclass text.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

public class getRandom extends ResponseStruct {
    /** A nonce the server accepts once. */
    private String random;

    public String getRandom() {
        return random;
    }

    @Override
    public String toString() {
        return "getRandom{" +
                "random='" + random + '\'' +
                "} " + super.toString();
    }
}
