/*
 * Holds an announcement response: a list of Announce entries and a separate count, with the list
 * starting empty so the getter does not return null unless null is set.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

import java.util.ArrayList;
import java.util.List;

public class retrieveAllAnnounce extends ResponseStruct {

    /**
     * Package-private, unlike the count, so other classes in this package can reach the list
     * directly as well as through the getter.
     */
    List<Announce> announceList;

    private int announceCount;

    public retrieveAllAnnounce() {
        announceList = new ArrayList<Announce>();
    }

    public List<Announce> getAnnounceList() {
        return announceList;
    }

    public void setAnnounceList(List<Announce> announceList) {
        this.announceList = announceList;
    }

    public int getAnnounceCount() {
        return announceCount;
    }

    public void setAnnounceCount(int announceCount) {
        this.announceCount = announceCount;
    }

    /**
     * Appends the parent's toString after the count and the list.
     */
    public String toString() {
        return "retrieveAllAnnounce{" +
                "announceCount=" + announceCount +
                ", announceList=" + announceList +
                "} " + super.toString();
    }
}
