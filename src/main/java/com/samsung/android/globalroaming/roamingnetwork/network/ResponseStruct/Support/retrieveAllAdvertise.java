/*
 * Response listing banner entries, with a version text and a count. The count has no getter and
 * shows up only in toString.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Same shape as BannerData, without the storage annotations.
 */
public class retrieveAllAdvertise extends ResponseStruct {

    /**
     * Starts empty, so getAdvertiseList never returns null when no list arrived. The getter hands
     * out this same list.
     */
    private List<Advertise> advertiseList = new ArrayList<>();

    private int advertiseCount;

    private String version;

    public String getVersion() {
        return version;
    }

    public List<Advertise> getAdvertiseList() {
        return advertiseList;
    }

    @Override
    public String toString() {
        return "retrieveAllAdvertise{" +
                "version='" + version + '\'' +
                ", advertiseCount=" + advertiseCount +
                ", advertiseList=" + advertiseList +
                "} " + super.toString();
    }
}
