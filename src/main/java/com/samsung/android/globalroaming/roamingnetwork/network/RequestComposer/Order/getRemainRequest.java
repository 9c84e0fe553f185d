/*
 * Builds the pieces of a remaining-balance query for one order: a fixed set of identification
 * headers, no body, and a URL that carries the order ID as a query parameter. The constructor only
 * stores the two parameter objects, and each compose method reads their getters when it runs, so
 * the three calls can be made in any order and pick up current values.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderList_getRemain_cancelOrderParameterGen;

import java.util.HashMap;

public class getRemainRequest {
    private final String TAG = "getRemainRequest";
    /**
     * The map is reused across calls: composeHeader writes the same eight keys each time, so a
     * second call overwrites the values and returns the same map instance.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;
    private ParameterGen mParam;
    private getOrderList_getRemain_cancelOrderParameterGen mUIParam;

    public getRemainRequest(ParameterGen Param,getOrderList_getRemain_cancelOrderParameterGen uiparam) {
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

    // GET request, no body is sent
    public String composeBody() {
        StringBuffer body = null;
        if (body == null)
            return null;
        return body.toString();
    }

    /**
     * The order ID is appended as returned, with no encoding added here; for an ID of 42 the
     * result is the server base followed by gr-api/network/getRemain?orderId=42.
     */
    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/network/getRemain?");

        URL.append("orderId=");
        URL.append(mUIParam.getOrderId());
        System.out.println("getRemainRequestURL is " + URL);
        return URL.toString();
    }
}
