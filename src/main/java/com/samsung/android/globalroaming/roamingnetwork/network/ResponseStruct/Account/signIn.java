/*
 * Response type that adds one userId string to the inherited fields. It has no setter, and
 * toString prints userId before the superclass text.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Account;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

public class signIn extends ResponseStruct {
    private String userId;

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "signIn{" +
                "userId='" + userId + '\'' +
                "} " + super.toString();
    }
}
