/*
 * Holds a country name and a product id taken from the constructor as given, nulls included, and
 * hands both back unchanged through its two getters.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class CrossAreaItemDisplayEvent {
    private String mCountryName;
    private String mProductId;
    public CrossAreaItemDisplayEvent(String countyrName, String productId){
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
