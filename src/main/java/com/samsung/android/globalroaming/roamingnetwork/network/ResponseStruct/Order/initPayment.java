/*
 * Adds one signatureInfo value to the inherited result code and message. toString prints it under
 * the label mSignature and appends the parent's text.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

public class initPayment extends ResponseStruct {
    signatureInfo signatureInfo;

    public signatureInfo getmSignature() {
        return signatureInfo;
    }

    public void setmSignature(signatureInfo mSignature) {
        this.signatureInfo = mSignature;
    }

    @Override
    public String toString() {
        return "initPayment{" +
                "mSignature=" + signatureInfo +
                "} " + super.toString();
    }
}
