/*
 * Event object holding one country name string, stored as given and returned by getCountryName.
 */
package com.samsung.android.globalroaming.fragmentevent;

public class SearchServiceByBixbyEvent {
    private String countryName;

    public SearchServiceByBixbyEvent(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryName() {
        return countryName;
    }
}
