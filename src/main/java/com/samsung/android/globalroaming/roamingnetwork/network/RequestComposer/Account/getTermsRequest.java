/*
 * Builds the pieces of the terms request. composeHeader fills five headers from the shared
 * ParameterGen and from Build: access key, device model, build incremental, service version and
 * sppid. composeURL joins the base from RoamingServerURL.getServerURLS with the terms path and an
 * optional country code. Both methods read the parameter objects each time they are called, so
 * values changed after construction are picked up. No body is composed for this call.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Account;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Account.getTermsParameterGen;

import java.util.HashMap;

public class getTermsRequest {

    private final String TAG = "getTermsRequest";

    /**
     * One map per instance; every composeHeader call writes the same keys into it and returns that
     * same object, so repeated calls overwrite values rather than add entries.
     */
    private HashMap<String, String> headers;

    private ParameterGen mParam;
    private getTermsParameterGen mUIParam;

    public getTermsRequest(ParameterGen mParam, getTermsParameterGen mUIParam) {
        headers = new HashMap<>();
        this.mParam = mParam;
        this.mUIParam = mUIParam;
    }

    public HashMap<String,String> composeHeader(){
        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion", mParam.getVersion());
        headers.put("x-gr-sppid", mParam.getSppId());
        Log.d(TAG,"headers is " + headers.keySet());

        return headers;
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/account/getTerms");

        // Without a country code the URL ends at the path; with "KR" it becomes base +
        // "gr-api/account/getTerms?countryCode=KR".
        if(mUIParam.getCountryCode() != null){
            URL.append("?countryCode=").append(mUIParam.getCountryCode());
        }

        System.out.println("getTermsRequestURL is " + URL);

        return URL.toString();
    }
}
