/*
 * Builds the order list request. composeHeader writes the eight standard headers. composeBody
 * always returns null, so there is no body. composeURL adds an optional order id and an optional
 * language as query parameters on the getOrderList path. The URL branches decide which parameter
 * gets "?" and which gets "&".
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderListOnlyParameterGen;

import java.util.HashMap;

public class getOrderListRequest {
    private final String TAG = "getOrderListRequest";

    private String body;
    private HashMap<String, String> headers;

    private ParameterGen mParam;
    private getOrderListOnlyParameterGen mUIParam;

    public getOrderListRequest(ParameterGen mParam, getOrderListOnlyParameterGen mUIParam) {
        headers = new HashMap<>();
        this.mParam = mParam;
        this.mUIParam = mUIParam;
    }

    /**
     * Eight keys in the per-instance map; repeated calls overwrite them and return the same
     * object.
     */
    public HashMap<String,String> composeHeader(){
        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-userid", mParam.getAccountGUID());
        headers.put("x-gr-accesstoken", mParam.getAccessToken());
        headers.put("x-gr-deviceuid", mParam.getHashedIMEI());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion", mParam.getVersion());
        headers.put("x-gr-sppid", mParam.getSppId());
        Log.d(TAG,"headers is " + headers.keySet());
        return headers;
    }

    /**
     * The buffer starts as null and is never created, so this always returns null.
     */
    public String composeBody() {
        StringBuffer body = null;

        return (body == null ? null : body.toString());
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/order/getOrderList");

        // Each query parameter is optional; whichever one is present first takes "?", and a second
        // one takes "&".
        if(mUIParam.getOrderId() != null){
            URL.append("?orderId=").append(mUIParam.getOrderId());
        }
        // Cases: orderId 5 with lang "en" gives ?orderId=5&lang=en; lang only gives ?lang=en;
        // neither leaves the bare getOrderList path.
        if(mUIParam.getLang() != null){
            if(mUIParam.getOrderId() != null){
                URL.append("&lang=").append(mUIParam.getLang());
            }else{
                URL.append("?lang=").append(mUIParam.getLang());
            }
        }


        // Unlike the sibling composers, this URL is not printed before returning.
        return URL.toString();
    }
}
