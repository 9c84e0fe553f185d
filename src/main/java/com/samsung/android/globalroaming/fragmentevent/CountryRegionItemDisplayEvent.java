/*
 * Event object pairing a country name with a product id. Both are stored exactly as passed, null
 * included, and returned unchanged by the getters.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class CountryRegionItemDisplayEvent {
    private String mCountryName;
    private String mProductId;
    public CountryRegionItemDisplayEvent(String countyrName, String productId){
        this.mCountryName = countyrName;
        this.mProductId = productId;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getProductId() {
        return mProductId;
    }
}
