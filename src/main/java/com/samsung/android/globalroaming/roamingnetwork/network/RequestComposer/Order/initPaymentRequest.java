/*
 * Prepares a payment-initialisation call for an existing order: headers identify the account and
 * device, the body is a single form-style field holding the order ID, and the URL is a fixed path
 * under the server base. It takes the same parameter type as the remaining-balance query but reads
 * only the order ID from it. Nothing is kept between compose calls except the header map.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderList_getRemain_cancelOrderParameterGen;

import java.util.HashMap;

public class initPaymentRequest {
    private final String TAG = "initPaymentRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;
    private ParameterGen mParam;
    private getOrderList_getRemain_cancelOrderParameterGen mUIParam;

    public initPaymentRequest(ParameterGen Param,getOrderList_getRemain_cancelOrderParameterGen uiparam) {
        this.mParam = Param;
        this.mUIParam = uiparam;
    }


    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey",mParam.getAccessKey());
        headers.put("x-gr-userid",mParam.getAccountGUID());
        headers.put("x-gr-accesstoken",mParam.getAccessToken());
        headers.put("x-gr-deviceuid",mParam.getHashedIMEI());
        // Build.MODEL and Build.VERSION.INCREMENTAL come from the Android platform, so these two
        // headers describe the running device rather than anything held in the parameter objects.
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
        // A null order ID is written as the text null, because StringBuffer.append renders a null
        // reference that way, giving orderId=null.
        body.append(mUIParam.getOrderId());

        System.out.println("initPaymentRequestbody is " + body);
        if (body == null)
            return null;
        return body.toString();
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/order/initPayment");

        System.out.println("initPaymentRequestURL is " + URL);
        return URL.toString();
    }
}
