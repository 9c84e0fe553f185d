/*
 * Builds the payment status query for one order. composeHeader writes the eight standard headers.
 * composeBody always returns null. composeURL always appends the order id to the getPaymentStatus
 * path. It takes the same parameter type as cancelOrderRequest, which sends the order id in a body
 * instead.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getOrderList_getRemain_cancelOrderParameterGen;

import java.util.HashMap;

public class getPaymentStatusRequest {
    /**
     * The tag omits the "Request" suffix used by the class name.
     */
    private final String TAG = "getPaymentStatus";

    private String body;
    private HashMap<String, String> headers;

    private ParameterGen mParam;
    private getOrderList_getRemain_cancelOrderParameterGen mUIParam;

    public getPaymentStatusRequest(ParameterGen mParam, getOrderList_getRemain_cancelOrderParameterGen mUIParam) {
        headers = new HashMap<>();
        this.mParam = mParam;
        this.mUIParam = mUIParam;
    }

    /**
     * Same eight headers as the other order composers, written into one map created by the
     * constructor.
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

    public String composeBody() {
        // The buffer is never created, so the method always returns null.
        StringBuffer body = null;

        return (body == null ? null : body.toString());
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        // The order id is appended with no presence check: id 42 gives
        // ...getPaymentStatus?orderId=42, while a null id becomes orderId=null.
        URL.append("gr-api/order/getPaymentStatus?orderId=").append(mUIParam.getOrderId());

        System.out.println("getPaymentStatusURL is " + URL);
        return URL.toString();
    }
}
