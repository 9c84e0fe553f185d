/*
 * Assembles the request pieces for fetching the product list from the roaming server.
 * composeHeader sends the same six identity headers as the availability request. composeURL
 * appends up to four optional filters from retrieveAllParameterGen, in a fixed order: device
 * model, country, language, version. The separator logic depends on that order, so reordering or
 * adding a filter means updating every later null check.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Product;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product.retrieveAllParameterGen;

import java.util.HashMap;

public class RetrieveAllProductsRequest {

    private final String TAG = "RetrieveAllProductsRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;

    private ParameterGen mParam;
    private retrieveAllParameterGen mUIParam;


    public RetrieveAllProductsRequest(ParameterGen param, retrieveAllParameterGen uiparam) {
        this.mParam = param;
        this.mUIParam = uiparam;
    }

    /**
     * Fills and returns the instance's own map, so repeated calls overwrite the same six keys and
     * callers share one map.
     */
    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-deviceuid", mParam.getHashedIMEI());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion", mParam.getVersion());
        headers.put("x-gr-sppid", mParam.getSppId());
        Log.d("RetrieveAllProductsRequest", "headers is " + headers.keySet());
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
        URL.append("gr-api/product/retrieveAllProducts");


        // Each filter is added only when its getter is non-null; the first one present takes '?'
        // and the rest take '&'. For example, with model null, country "KR", lang null and version
        // "2", the result ends "retrieveAllProducts?countryCode=KR&version=2". With all four null
        // the URL ends at the path.
        if(mUIParam.getMdeviceModelId() != null) {
            URL.append("?deviceModelId=" + mUIParam.getMdeviceModelId());
        }
        if(mUIParam.getCountry() != null) {
            if(mUIParam.getMdeviceModelId() != null) {
                URL.append("&countryCode=" + mUIParam.getCountry());
            } else {
                URL.append("?countryCode=" + mUIParam.getCountry());
            }
        }
        // lang opens the query only when both model and country are absent, because either of them
        // would already have written the '?'.
        if(mUIParam.getLang() != null) {
            if(mUIParam.getCountry() == null && mUIParam.getMdeviceModelId() == null) {
                URL.append("?lang=" + mUIParam.getLang());
            } else {
                URL.append("&lang=" + mUIParam.getLang());
            }
        }
        // version has to check all three earlier filters, since any one of them being present
        // means a '?' is already in the URL.
        if(mUIParam.getVersion() != null) {
            if(mUIParam.getCountry() == null && mUIParam.getMdeviceModelId() == null && mUIParam.getLang() == null) {
                URL.append("?version=" + mUIParam.getVersion());
            } else {
                URL.append("&version=" + mUIParam.getVersion());
            }
        }

        return URL.toString();
    }

}
