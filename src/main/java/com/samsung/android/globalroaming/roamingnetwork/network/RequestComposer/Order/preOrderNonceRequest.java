/*
 * Composes a pre-order call that identifies the device with certificates and a nonce. Headers
 * carry account, device and service identifiers; the body joins five name=value pairs with
 * ampersands in a fixed order; the URL is the same preOrder path used by the RSA-key form of this
 * request, so what sets the two apart is what they send, not where they send it.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.preOrderNonceParameterGen;

import java.util.HashMap;

public class preOrderNonceRequest {
    private final String TAG = "preOrderRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;
    private ParameterGen mParam;
    private preOrderNonceParameterGen mUIParam;

    public preOrderNonceRequest(ParameterGen Param,preOrderNonceParameterGen uiparam) {
        this.mParam = Param;
        this.mUIParam = uiparam;
    }


    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey",mParam.getAccessKey());
        headers.put("x-gr-userid",mParam.getAccountGUID());
        headers.put("x-gr-accesstoken",mParam.getAccessToken());
        headers.put("x-gr-deviceuid",mParam.getHashedIMEI());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion",Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion",mParam.getVersion());
        headers.put("x-gr-sppid",mParam.getSppId());
        // only header names are logged, the values carry credentials
        Log.d(TAG, "headers is " + headers.keySet());
        return headers;
    }

    public String composeBody() {
        // Every field is appended whatever its value, giving for example
        // productId=P1&quantity=1&deviceRootCert=R&serviceCert=S&Random=N; values go in as
        // returned, with no encoding added here.
        StringBuffer body = new StringBuffer();
        body.append("productId=");
        body.append(mUIParam.getProductId());
        body.append("&");
        body.append("quantity=");
        body.append(mUIParam.getQuantity());
        body.append("&");
        body.append("deviceRootCert=");
        body.append(mUIParam.getDeviceRootCert());
        body.append("&");
        body.append("serviceCert=");
        body.append(mUIParam.getServiceCert());
        body.append("&");
        // The nonce is sent under the key Random, so the field name on the wire differs from the
        // getter name.
        body.append("Random=");
        body.append( mUIParam.getNonce());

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
