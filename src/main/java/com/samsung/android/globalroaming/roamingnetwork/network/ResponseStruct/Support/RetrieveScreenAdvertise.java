/*
 * Carries an open-screen advertising response: OpenScreenAdvertise entries with a count and a
 * version string. Unlike BannerData it has no table annotations and no id field. The list starts
 * empty from the constructor, and the count is set separately rather than computed from the list.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

import java.util.ArrayList;
import java.util.List;

public class RetrieveScreenAdvertise extends ResponseStruct {

    private List<OpenScreenAdvertise> advertiseList;

    private int advertiseCount;

    private String version;

    public RetrieveScreenAdvertise() {
        advertiseList = new ArrayList<>();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<OpenScreenAdvertise> getAdvertiseList() {
        return advertiseList;
    }

    public void setAdvertiseList(List<OpenScreenAdvertise> advertiseList) {
        this.advertiseList = advertiseList;
    }

    public int getAdvertiseCount() {
        return advertiseCount;
    }

    public void setAdvertiseCount(int advertiseCount) {
        this.advertiseCount = advertiseCount;
    }

    @Override
    public String toString() {
        // Prints every field of this class but, unlike the other responses here, does not append
        // super.toString().
        return "OpenScreenAdvertise{" +
                "version='" + version + '\'' +
                ", advertiseCount=" + advertiseCount +
                ", advertiseList=" + advertiseList +
                '}';
    }
}
