/*
 * Assembles the request pieces for listing advertisements from the roaming server. The URL path
 * embeds a version code that ParameterGen derives from the Context given to the constructor. Two
 * optional filters from SupportParameterGen form the query string. Headers come from ParameterGen
 * and the device build, and the two compose methods do not depend on each other's order.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Support;

import android.content.Context;
import android.os.Build;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support.SupportParameterGen;
import com.samsung.android.globalroaming.util.LogUtil;

import java.util.HashMap;

public class RetrieveAllAdvertisementRequest {

    private final String TAG = "RetrieveAllAdvertisementRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;

    /**
     * Stored at construction so that composeURL can pass it to getVersionCode when it builds the
     * path.
     */
    Context context;

    private ParameterGen mParam;
    private SupportParameterGen mUIParam;


    public RetrieveAllAdvertisementRequest(ParameterGen param, SupportParameterGen uiparam , Context context) {
        this.mParam = param;
        this.mUIParam = uiparam;
        this.context = context;
    }

    /**
     * Five headers, without a device uid; the same instance map is filled and returned each time,
     * and unlike the announcement request nothing is logged here.
     */
    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion", mParam.getVersion());
        headers.put("x-gr-sppid", mParam.getSppId());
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
        // The version code sits between "gr-api/" and "/support", so the path changes with it; a
        // code of 3 would give "gr-api/3/support/retrieveAllAdvertise".
        URL.append("gr-api/" +mParam.getVersionCode(context) +"/support/retrieveAllAdvertise");



            // Device model comes first, so version takes '?' only when the model id is null. For
            // example, model "A1" with version null gives "?deviceModelId=A1"; both null leaves no
            // query string.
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

        System.out.println("RetrieveAllAdvertisementRequesturl is " + URL);
        // The finished URL is printed to standard output and also written through LogUtil.
        LogUtil.d("RAllAdvertiseHandler====url==",""+URL);

        return URL.toString();
    }

}
