/*
 * Builds a profile request whose inputs all travel in the query string: order id, device root
 * certificate, service certificate and a nonce. composeHeader sends the full eight-entry header
 * set. composeBody returns an empty string. It shares the getImsiProfile path with
 * getImsiProfileRequest, but sends more headers and a different set of query parameters.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Order;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order.getImsiProfileNonceParameterGen;

import java.util.HashMap;

public class getImsiProfileNonceRequest {
    /**
     * The tag text matches getImsiProfileRequest's, so log lines from both classes appear under
     * one tag.
     */
    private final String TAG = "getImsiProfileRequest";

    private String body;
    private HashMap<String, String> headers;

    private ParameterGen mParam;
    private getImsiProfileNonceParameterGen mUIParam;

    public getImsiProfileNonceRequest(ParameterGen mParam, getImsiProfileNonceParameterGen mUIParam) {
        headers = new HashMap<>();
        this.mParam = mParam;
        this.mUIParam = mUIParam;
    }

    /**
     * Eight keys written into the per-instance map; later calls overwrite them in place.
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
     * Returns "" from an empty buffer, not null, unlike getOrderListRequest,
     * getPaymentStatusRequest and getRandomRequest, which return null.
     */
    public String composeBody() {
        StringBuffer body = new StringBuffer();

        return (body == null ? null : body.toString());
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        // Parameters are appended in a fixed order as returned, e.g. order 7, root cert A, service
        // cert B, nonce N give ?orderId=7&deviceRootCert=A&serviceCert=B&Random=N; the nonce key
        // is spelled "Random".
        URL.append("gr-api/order/getImsiProfile?orderId=");
        URL.append(mUIParam.getOrderId())
                .append("&deviceRootCert=").append(mUIParam.getDeviceRootCert())
                .append("&serviceCert=").append(mUIParam.getServiceCert())
                .append("&Random=").append(mUIParam.getNonce());


        System.out.println("getImsiProfileRequestURL is " + URL);
        return URL.toString();
    }
}
