/*
 * Assembles the sign-in call. composeHeader adds the access token and hashed device id to the
 * common device and service headers. composeBody writes a form-style body of sppId, authUrl and
 * device model. composeURL returns the fixed signIn path on the current base. The body's sppId
 * comes from signInParameterGen, while the x-gr-sppid header comes from ParameterGen, so the two
 * are read from different sources.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.Account;

import android.os.Build;
import android.util.Log;

import com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer.RoamingServerURL;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.ParameterGen;
import com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Account.signInParameterGen;

import java.util.HashMap;

public class signInRequest {
    private final String TAG = "signInRequest";

    private String body;
    private HashMap<String, String> headers;

    private ParameterGen mParam;
    private signInParameterGen mUIParam;

    public signInRequest(ParameterGen mParam, signInParameterGen mUIParam) {
        headers = new HashMap<>();
        this.mParam = mParam;
        this.mUIParam = mUIParam;
    }

    /**
     * Seven keys go into the instance's map; calling again overwrites them and returns the same
     * map.
     */
    public HashMap<String,String> composeHeader(){

        headers.put("x-gr-accesskey", mParam.getAccessKey());
        headers.put("x-gr-accesstoken", mParam.getAccessToken());
        headers.put("x-gr-deviceuid", mParam.getHashedIMEI());
        headers.put("x-gr-devicemodelid", Build.MODEL);
        headers.put("x-gr-deviceversion", Build.VERSION.INCREMENTAL);
        headers.put("x-gr-serviceversion", mParam.getVersion());
        headers.put("x-gr-sppid", mParam.getSppId());
        Log.d(TAG,"headers is " + headers.keySet());

        return headers;
    }

    public String composeBody(){

        // Fields are joined with & in a fixed order and appended as returned; a null getter result
        // shows up as the text "null", e.g. sppId=null&authUrl=...&modelId=<Build.MODEL>.
        StringBuffer body = new StringBuffer();
        body.append("sppId=").append(mUIParam.getSppId()).append("&")
                .append("authUrl=").append(mUIParam.getAuthUrl()).append("&")
                .append("modelId=").append(Build.MODEL);

        // The full body, authUrl included, goes to the debug log, whereas for headers only the key
        // names are logged.
        Log.d(TAG,"body is " + body.toString());
        return (body == null ? null : body.toString());
    }

    public String composeURL() {
        StringBuffer URL = new StringBuffer();
        URL.append(RoamingServerURL.getServerURLS());
        URL.append("gr-api/account/signIn");
        Log.d(TAG,"url is " + URL);
        return URL.toString();
    }
}
