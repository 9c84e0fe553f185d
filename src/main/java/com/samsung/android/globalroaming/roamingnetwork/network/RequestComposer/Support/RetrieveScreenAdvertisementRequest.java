/*
 * Assembles the request pieces for fetching screen advertisements from the roaming server. Headers
 * come from ParameterGen and the device build. The URL path embeds a version code that
 * ParameterGen derives from a Context supplied to composeURL itself. An optional device model and
 * version from SupportParameterGen form the query string.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Support;

import android.content.Context;
import android.os.Build;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support.SupportParameterGen;

import java.util.HashMap;

public class RetrieveScreenAdvertisementRequest {

    private final String TAG = "RetrieveScreenAdvertisementRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;

    private ParameterGen mParam;
    private SupportParameterGen mUIParam;


    public RetrieveScreenAdvertisementRequest(ParameterGen param, SupportParameterGen uiparam) {


        this.mParam = param;
        this.mUIParam = uiparam;
    }

    /**
     * Four headers only: unlike every other request here, no x-gr-sppid is sent. The same instance
     * map is filled and returned on each call.
     */
    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion", mParam.getVersion());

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

    /**
     * The Context is taken on each call instead of being stored, and it is used only to get the
     * version code for the path segment.
     */
    public String composeURL(Context context) {

        StringBuffer URL = new StringBuffer();

        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/" + mParam.getVersionCode(context) +"/support/retrieveScreenAdvertise");

            // The model id takes '?' when present; version then takes '&', or '?' when the model
            // id is null. Both null leaves the URL ending at "retrieveScreenAdvertise".
            if(mUIParam.getDeviceModelId() != null) {
                URL.append("?deviceModelId=" + mUIParam.getDeviceModelId());
            }
            if(mUIParam.getVersion() != null) {
                if(mUIParam.getDeviceModelId() != null) {
                    URL.append("&version=" + mUIParam.getVersion());
                } else {
                    URL.append("?version=" + mUIParam.getVersion());
                }
            }

        System.out.println("RetrieveScreenAdvertisementRequesturl is " + URL);

        return URL.toString();
    }

}
