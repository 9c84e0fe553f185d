/*
 * Builds the request that starts a network activation for an order. composeHeader sends only four
 * headers: access key, account GUID, access token and sppid, with no device model, build or
 * service-version entries. composeBody pairs the hashed device id from ParameterGen with the order
 * id from initAndSetActivationParameterGen. composeURL points at the initActivation path on the
 * base from RoamingServerURL. setActivationRequest uses the same parameter type for the follow-up
 * call.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Network;

import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Network.initAndSetActivationParameterGen;

import java.util.HashMap;

public class initActivationRequest {
    private final String TAG = "initActivationRequest";

    private String body;
    private HashMap<String, String> headers;

    private ParameterGen mParam;
    private initAndSetActivationParameterGen mUIParam;

    public initActivationRequest(ParameterGen mParam, initAndSetActivationParameterGen mUIParam) {
        headers = new HashMap<>();

        this.mParam = mParam;
        this.mUIParam = mUIParam;

    }

    /**
     * The map is created once in the constructor, so repeated calls refill the same four keys in
     * the same object.
     */
    public HashMap<String,String> composeHeader(){
        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-userid", mParam.getAccountGUID());
        headers.put("x-gr-accesstoken", mParam.getAccessToken());
        headers.put("x-gr-sppid", mParam.getSppId());
        Log.d(TAG,"headers is " + headers.keySet());

        return headers;
    }

    public String composeBody() {
        StringBuffer body = new StringBuffer();
        // With getHashedIMEI() returning "abc" and order id "42" the body is
        // deviceUid=abc&orderId=42; a null value is appended as the text "null".
        body.append("deviceUid=").append(mParam.getHashedIMEI()).append("&")
                .append("orderId=").append(mUIParam.getOrderId());

        System.out.println("initActivationRequestbody is " + body);
        return (body == null ? null : body.toString());
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/network/initActivation");

        // The finished URL is printed to standard output rather than the Android log.
        System.out.println("initActivationRequestURL is " + URL);
        return URL.toString();
    }
}
