/*
 * Holds a device model id and an optional version for a support request. getVersion hands the
 * version back URL-encoded as UTF-8 and logs it.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Support;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SupportParameterGen {

    private final String TAG = "SupportParameterGen";

    private String mDeviceModelId = null;
    private String mVersion = null;

    /**
     * With this constructor the version stays null, so getVersion returns null.
     */
    public SupportParameterGen(String DeviceModelId){
        mDeviceModelId = DeviceModelId;
    }

    public SupportParameterGen(String DeviceModelId, String version){
        mDeviceModelId = DeviceModelId;
        mVersion = version;
    }

    public String getDeviceModelId(){
        return null;
    }


    /**
     * Encodes afresh on each call; for example, "1.0 beta" becomes "1.0+beta". A null version
     * gives null without calling the encoder.
     */
    public String getVersion(){
        String Version = null;
        try {
            if(mVersion != null)
                Version = URLEncoder.encode(mVersion, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Version is: " + Version);
        return Version;
    }
}
