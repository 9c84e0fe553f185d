/*
 * Assembles the request pieces for fetching the full country list from the roaming server. Headers
 * come from ParameterGen and the device build. The URL is the server base URL plus a fixed path
 * with no query string. Only the constructor arguments and the build constants feed the output, so
 * composeHeader and composeURL can be called in any order.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Product;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product.retrieveAllParameterGen;

import java.util.HashMap;

public class RetrieveAllCountriesRequest {

    private final String TAG = "RetrieveAllCountriesRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;

    private ParameterGen mParam;
    private retrieveAllParameterGen mUIParam;


    public RetrieveAllCountriesRequest(ParameterGen param, retrieveAllParameterGen uiparam) {
        this.mParam = param;
        this.mUIParam = uiparam;
    }

    /**
     * Five headers, without the x-gr-deviceuid that the product availability and product list
     * requests send; the same instance map is filled and returned on each call.
     */
    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion", mParam.getVersion());
        headers.put("x-gr-sppid", mParam.getSppId());
        Log.d("RetrieveAllCountriesRequest", "headers is " + headers.keySet());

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
        // The URL ends at this path, so every call yields the same string as long as the server
        // base URL stays the same.
        URL.append("gr-api/product/retrieveAllCountries");

        System.out.println("RetrieveAllCountriesRequesturl is " + URL);
        return URL.toString();
    }
}
