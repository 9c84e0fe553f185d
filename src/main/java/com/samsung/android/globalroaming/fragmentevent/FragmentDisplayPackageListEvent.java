package com.samsung.android.globalroaming.fragmentevent;

import android.text.TextUtils;

import com.samsung.android.globalroaming.util.ProductUtil;

/**
 * Fragment event for target index 1 that carries a country name and a product id. When asked to,
 * it shortens the name through ProductUtil.
 */
public class FragmentDisplayPackageListEvent extends FragmentBaseEvent {

    private String mCountryName;
    private String mProductId;

    public FragmentDisplayPackageListEvent(String countryName, boolean shortName, String productid) {
        super(1);
        if (!shortName) {
            mCountryName = countryName;
        }
        else {
            mCountryName = ProductUtil.getShortCountryName(countryName);
        }
        // If shortening gives null or an empty string, the name as passed is kept. A name with no
        // short form therefore stays unchanged.
        if (TextUtils.isEmpty(mCountryName)) {
            mCountryName = countryName;
        }
        mProductId = productid;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getProductId() {
        return mProductId;
    }
}
