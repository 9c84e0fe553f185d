/*
 * Base for response types, holding the numeric result code and message that each subclass
 * inherits. Several subclasses here append this class's toString text to their own.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct;

public class ResponseStruct {
    /**
     * Stays 0 until setResultCode runs.
     */
    private int resultCode;
    private String resultMessage;


    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String message) {
        this.resultMessage = message;
    }

    @Override
    public String toString() {
        return "ResponseStruct{" +
                "resultCode=" + resultCode +
                ", resultMessage='" + resultMessage + '\'' +
                '}';
    }
}
