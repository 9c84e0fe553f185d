/*
 * Holds one product id and returns it URL-encoded as UTF-8 for use as a request parameter, logging
 * the encoded value on every read.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Product;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CheckAvailableParameterGen {

    private final String TAG = "getTermsParameterGen";

    private String mProductId = null;

    public CheckAvailableParameterGen(String productId){
        mProductId = productId;
    }

    /**
     * Returns null when no id was given, without calling the encoder. Spaces become '+' and
     * reserved characters become percent escapes; for example, "a b&c" becomes "a+b%26c".
     */
    public String getProductId(){
        String productId = null;
        try {
            if(mProductId != null)
                productId = URLEncoder.encode(mProductId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "productId is: " + productId);
        return productId;
    }
}
