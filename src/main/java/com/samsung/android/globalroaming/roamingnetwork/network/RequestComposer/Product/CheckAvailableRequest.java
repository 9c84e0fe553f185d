/*
 * Assembles the request pieces for asking the roaming server whether one product is available.
 * composeHeader fills identity headers from the ParameterGen and the device build. composeURL
 * joins the server base URL, the checkAvailable path and the product id taken from
 * CheckAvailableParameterGen. The two compose methods read only the constructor arguments, so they
 * can be called in any order.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Product;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product.CheckAvailableParameterGen;

import java.util.HashMap;

public class CheckAvailableRequest {

    private final String TAG = "CheckAvailableRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;

    private ParameterGen mParam;
    private CheckAvailableParameterGen mUIParam;


    public CheckAvailableRequest(ParameterGen param, CheckAvailableParameterGen uiparam) {
        this.mParam = param;
        this.mUIParam = uiparam;
    }

    /**
     * Writes into the instance's own headers map and returns that same map, so a second call
     * overwrites the same six keys instead of adding new ones, and every caller holds one shared
     * map object.
     */
    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-deviceuid", mParam.getHashedIMEI());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion", mParam.getVersion());
        headers.put("x-gr-sppid", mParam.getSppId());
        // Only the key set is logged, so header values such as the access key do not appear in the
        // log.
        Log.d("CheckAvailableRequest", "headers is " + headers.keySet());
        return headers;
    }

    public String composeBody() {
        StringBuffer body = null;

        if(body==null){
            return null;
        }else{
            return body.toString();
        }
    }

    public String composeURL() {

        StringBuffer URL = new StringBuffer();

        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/product/checkAvailable");
        // productId is always the only query parameter and always takes '?'; if getProductId
        // returns null, string concatenation yields "productId=null".
        URL.append("?productId="+ mUIParam.getProductId());

        System.out.println("CheckAvailableRequesturl is " + URL);
        return URL.toString();
    }

}
