/*
 * Stores a device model id, country, language and optional version from construction, and returns
 * each as a request parameter value. Most getters URL-encode their field as UTF-8 on every call,
 * log the result and return null when the field was null. getRegion instead hands back its field
 * as stored.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class retrieveAllParameterGen {

    private final String TAG = "retrieveAllParameterGen";

    private String mRegion = null;
    private String mCountry = null;
    private String mLang = null;
    private String mVersion = null;
    private String mdeviceModelId = null;

    /**
     * With this three-argument constructor the version stays null, so getVersion returns null.
     */
    public retrieveAllParameterGen(String ModelId, String country, String lang){
        mdeviceModelId = ModelId;
        mCountry = country;
        mLang = lang;
    }

    public retrieveAllParameterGen(String ModelId, String country, String lang, String version){
        mdeviceModelId = ModelId;
        mCountry = country;
        mLang = lang;
        mVersion = version;
    }


    public String getMdeviceModelId() {
        return null;
    }

    public void setMdeviceModelId(String mdeviceModelId) {

    }

    /**
     * Returns the stored value without URL-encoding, unlike the other getters here.
     */
    public String getRegion(){
        return mRegion;
    }

    /**
     * A null country yields null and is logged as "null"; for example, "en US" would come back as
     * "en+US".
     */
    public String getCountry(){
        String Country = null;
        try {
            if(mCountry != null)
                Country = URLEncoder.encode(mCountry, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Country is: " + Country);
        return Country;
    }

    public String getLang(){
        String Lang = null;
        try {
            if(mLang != null)
                Lang = URLEncoder.encode(mLang, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Lang is: " + Lang);
        return Lang;
    }

    /**
     * URLEncoder leaves letters, digits and the characters '.', '-', '*' and '_' unchanged, so a
     * model id such as "SM-G960F" is returned as is.
     */
    public String getDeviceModelId(){
        String deviceModelId = null;
        try {
            if(mdeviceModelId != null)
                deviceModelId = URLEncoder.encode(mdeviceModelId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "deviceModelId is: " + deviceModelId);
        return deviceModelId;
    }


    /**
     * Returns null for an instance built with the three-argument constructor.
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
