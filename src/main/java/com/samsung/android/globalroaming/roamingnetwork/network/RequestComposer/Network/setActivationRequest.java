/*
 * Builds the request that completes an activation for an order, using the same parameter type as
 * initActivationRequest. composeHeader writes the full set of eight headers: access key, user id,
 * access token, device uid, model, build incremental, service version and sppid. composeBody
 * always carries the order id and adds whichever payment fields are present. composeURL targets
 * the setActivation path on the base chosen by RoamingServerURL.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Network;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Network.initAndSetActivationParameterGen;

import java.util.HashMap;

public class setActivationRequest {
    private final String TAG = "setActivationRequest";

    private String body;
    private HashMap<String, String> headers;

    private ParameterGen mParam;
    private initAndSetActivationParameterGen mUIParam;

    public setActivationRequest(ParameterGen mParam, initAndSetActivationParameterGen mUIParam) {
        headers = new HashMap<>();
        this.mParam = mParam;
        this.mUIParam = mUIParam;
    }

    /**
     * Eight keys are written into the per-instance map; later calls overwrite the same entries and
     * return the same map.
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
        StringBuffer body = new StringBuffer();
        // orderId always comes first, so each optional field below can begin with "&" without
        // checking what precedes it.
        body.append("orderId=").append(mUIParam.getOrderId());
        // Each payment field is added only when non-null: order 42 with receipt "r" and no
        // signature gives orderId=42&paymentReceipt=r; with both null the body is just orderId=42.
        if(mUIParam.getPaymentReceipt() != null){
            body.append("&paymentReceipt=").append(mUIParam.getPaymentReceipt());
        }
        if(mUIParam.getPaymentSignature() != null){
            body.append("&paymentSignature=").append(mUIParam.getPaymentSignature());
        }

        // The whole body, receipt and signature included, is printed to standard output.
        System.out.println("setActivationRequestbody is " + body);
        return (body == null ? null : body.toString());
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/network/setActivation");

        System.out.println("setActivationRequesturl is " + URL);

        return URL.toString();
    }
}
