/*
 * Holds the roaming API base addresses and chooses the one that request composers prepend to their
 * endpoint paths. getServerURLS checks a system property first, then a marker file on external
 * storage, and otherwise falls back to production. The built-in values end with "/", which is why
 * the composers append paths such as "gr-api/..." with no leading slash.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.RequestComposer;

import android.os.Environment;

import java.io.File;

public class RoamingServerURL {

    private static String devServerURL = "http://203.0.113.10/";
    private static String stgServerURL = "http://stg-cn-api.roaming.example/";
    /**
     * Built once when the class loads, from the external storage directory at that moment; later
     * storage changes do not alter this path.
     */
    private static final String STG_KEY_FILE = Environment.getExternalStorageDirectory() + "/seb_stg_test.ini";

    private static String stgServerURLS = "https://stg-cn-api.roaming.example/";
    private static String productServerURLS = "https://cn-api.roaming.example/";

    private static final String SED_STG_URL_INIT_VALUE = "https://stg-cn-api.roaming.example/";
    private static final String SED_PRD_URL_INIT_VALUE = "https://cn-api.roaming.example/";

    /**
     * Returns the plain-http staging base; every composer in this document calls getServerURLS
     * instead.
     */
    public static String getServerURL(){
        return stgServerURL;
    }

    // The system property roaming.server.url (ending in "/") wins when set; else the staging server
    // when the marker file exists on external storage, otherwise production
    public static String getServerURLS(){

        // Production is the default when neither override applies.
        String mUrl =  SED_PRD_URL_INIT_VALUE;
        // The property short-circuits everything below, so the marker file is not even checked
        // when it is set.
        if (System.getProperty("roaming.server.url") != null) return System.getProperty("roaming.server.url");
        // Any exception while probing the file is swallowed and leaves the production base in
        // place.
        try{
            File file = new File(STG_KEY_FILE);
            if(file.exists() == true){
                mUrl = SED_STG_URL_INIT_VALUE;
            }
        }catch(Exception e){

        }

        return  mUrl;
    }
}
