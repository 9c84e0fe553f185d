/*
 * Assembles the request pieces for listing announcements from the roaming server. Headers come
 * from ParameterGen and the device build. The URL is the server base URL plus a fixed path,
 * optionally filtered by device model from SupportParameterGen. Both compose methods read only
 * constructor state, so their call order does not matter.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Support;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support.SupportParameterGen;

import java.util.HashMap;

public class RetrieveAllAnnouncementRequest {

    private final String TAG = "RetrieveAllAnnouncementRequest";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String body;

    private ParameterGen mParam;
    private SupportParameterGen mUIParam;


    public RetrieveAllAnnouncementRequest(ParameterGen param, SupportParameterGen uiparam) {
        this.mParam = param;
        this.mUIParam = uiparam;
    }

    /**
     * Five headers, without a device uid, written into the instance map that is returned, so
     * repeated calls overwrite the same keys.
     */
    public HashMap<String, String> composeHeader() {
        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion", mParam.getVersion());
        headers.put("x-gr-sppid", mParam.getSppId());
        Log.d("RetrieveAllAnnouncementRequest", "headers is " + headers.keySet());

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
        // Unlike the two advertisement requests, this path has no version code segment and needs
        // no Context.
        URL.append("gr-api/support/retrieveAllAnnounce");


        // Only the device model is checked, so the query is either "?deviceModelId=..." or
        // nothing; a version set in SupportParameterGen does not reach this URL.
        if(mUIParam.getDeviceModelId() != null) {
            URL.append("?deviceModelId=" + mUIParam.getDeviceModelId());
        }

        System.out.println("RetrieveAllAnnouncementRequesturl is " + URL);

        return URL.toString();
    }

}
