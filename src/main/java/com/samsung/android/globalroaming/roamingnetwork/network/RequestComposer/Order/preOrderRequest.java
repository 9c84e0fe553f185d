/*
 * Composes the RSA-key form of the pre-order call: headers identify the account and device, the
 * body sends product, quantity and an RSA public key, and the URL points at the same preOrder path
 * as the nonce-based form. The constructor only stores the two parameter objects, and each compose
 * method reads them when it is called.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order;

import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.preOrderParameterGen;

import java.util.HashMap;

public class preOrderRequest {
    private final String TAG = "preOrderRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;
    private ParameterGen mParam;
    private preOrderParameterGen mUIParam;

    public preOrderRequest(ParameterGen Param,preOrderParameterGen uiparam) {
        this.mParam = Param;
        this.mUIParam = uiparam;
    }


    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey",mParam.getAccessKey());
        headers.put("x-gr-userid",mParam.getAccountGUID());
        headers.put("x-gr-accesstoken",mParam.getAccessToken());
        headers.put("x-gr-deviceuid",mParam.getHashedIMEI());

        // This header set differs from the other order requests here: it has no device model,
        // build or service version, and instead X-Forwarded-Proto is fixed to https.
        headers.put("X-Forwarded-Proto", "https");
        headers.put("x-gr-sppid",mParam.getSppId());
        // only header names are logged, the values carry credentials
        Log.d(TAG, "headers is " + headers.keySet());
        return headers;
    }

    public String composeBody() {
        StringBuffer body = new StringBuffer();
        body.append("productId=");
        body.append(mUIParam.getProductId());
        body.append("&");
        body.append("quantity=");
        body.append(mUIParam.getQuantity());
        body.append("&");
        // Example: product P1, quantity 2 and key K give productId=P1&quantity=2&rsaPublic=K, with
        // each value appended as returned and no encoding added here.
        body.append("rsaPublic=");
        body.append(mUIParam.getRsaPublic());
        System.out.println("preOrderRequestbody is " + body);
        if (body == null)
            return null;
        return body.toString();
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/order/preOrder");

        System.out.println("preOrderRequestURL is " + URL);
        return URL.toString();
    }
}
