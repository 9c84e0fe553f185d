/*
 * Prepares an order renewal call that can carry proof of payment. Headers identify the account,
 * device and service; the body always has orderId and quantity and adds the payment receipt and
 * signature only when they are present; the URL is a fixed renewOrder path under the server base.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.renewOrderParameterGen;

import java.util.HashMap;

public class renewOrderRequest {
    private final String TAG = "renewOrderRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;
    private ParameterGen mParam;
    private renewOrderParameterGen mUIParam;

    public renewOrderRequest(ParameterGen Param,renewOrderParameterGen uiparam) {
        this.mParam = Param;
        this.mUIParam = uiparam;
    }


    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey",mParam.getAccessKey());
        headers.put("x-gr-userid",mParam.getAccountGUID());
        headers.put("x-gr-accesstoken",mParam.getAccessToken());
        headers.put("x-gr-deviceuid",mParam.getHashedIMEI());

        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion",mParam.getVersion());
        headers.put("x-gr-sppid",mParam.getSppId());
        // only header names are logged, the values carry credentials
        Log.d(TAG, "headers is " + headers.keySet());
        return headers;
    }

    public String composeBody() {
        StringBuffer body = new StringBuffer();
        body.append("orderId=");
        body.append(mUIParam.getOrderId());
        body.append("&");
        body.append("quantity=");
        body.append(mUIParam.getQuantity());
        // The two payment fields are optional and independent: each is added with its own leading
        // ampersand only when non-null, so an empty string still produces an empty field while
        // null leaves the field out.
        if(mUIParam.getPaymentReceipt() != null)
        {
            body.append("&");
            body.append("paymentReceipt=");
            body.append(mUIParam.getPaymentReceipt());
        }
        // Example: order 7, quantity 2, no receipt and signature S give
        // orderId=7&quantity=2&paymentSignature=S; when both are set, the receipt always comes
        // before the signature.
        if(mUIParam.getPaymentSignature() != null)
        {
            body.append("&");
            body.append("paymentSignature=");
            body.append(mUIParam.getPaymentSignature());
        }

        System.out.println("renewOrderRequestbody is " + body);
        if (body == null)
            return null;
        return body.toString();
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        // The path is appended straight after the base, with no separator added here.
        URL.append("gr-api/order/renewOrder");

        System.out.println("renewOrderRequestURL is " + URL);
        return URL.toString();
    }
}
