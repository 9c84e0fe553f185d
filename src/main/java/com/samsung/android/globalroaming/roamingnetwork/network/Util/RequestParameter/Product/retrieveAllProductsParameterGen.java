/*
 * Keeps three strings from construction and returns each one raw, without URL-encoding. When a
 * value is null, the getter substitutes a fixed fallback text.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product;

public class retrieveAllProductsParameterGen {

    private final String TAG = "retrieveAllProductsParameterGen";

    private String mRegion = null;
    private String mCountry = null;
    private String mLang = null;


    public retrieveAllProductsParameterGen(String region, String country, String lang){
        mRegion = region;
        mCountry = country;
        mLang = lang;
    }

    /**
     * Returns the region argument, or the fallback text if it was null. Each fallback is a new
     * String instance, so compare results with equals rather than ==.
     */
    public String getProductId(){
        return mRegion != null ? mRegion : new String("not implement");
    }

    /**
     * Returns the country argument under this name, with the same null fallback.
     */
    public String getRsaPublic(){
        return mCountry != null ? mCountry : new String("not implement");
    }

    /**
     * Returns the lang argument under this name, with the same null fallback.
     */
    public String getQuantity(){
        return mLang != null ? mLang : new String("not implement");

    }
}
