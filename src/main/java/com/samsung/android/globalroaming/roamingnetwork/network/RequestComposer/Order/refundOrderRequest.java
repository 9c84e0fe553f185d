/*
 * Prepares a refund call for one order: identification headers, a body holding only orderId, and a
 * fixed refund path under the server base. Its structure matches the payment-initialisation
 * composer and differs only in the parameter type, the path and the log tags.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.refundOrderParameterGen;

import java.util.HashMap;

public class refundOrderRequest {
    private final String TAG = "refundOrderRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;
    private ParameterGen mParam;
    private refundOrderParameterGen mUIParam;

    public refundOrderRequest(ParameterGen Param,refundOrderParameterGen uiparam) {
        this.mParam = Param;
        this.mUIParam = uiparam;
    }


    /**
     * Each call refills the shared header map with eight entries, all from the ParameterGen except
     * the two Build fields, and returns that same map, so a caller that changes the returned map
     * changes what later calls return until those keys are written again.
     */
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
        StringBuffer body = new StringBuffer();
        // For order ID 9 the body is orderId=9; a null ID becomes orderId=null.
        body.append("orderId=");
        body.append(mUIParam.getOrderId());

        System.out.println("refundOrderRequestbody is " + body);
        if (body == null)
            return null;
        return body.toString();
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/order/refundOrder");

        System.out.println("refundOrderRequestURL is " + URL);
        return URL.toString();
    }
}
