/*
 * Holds one banner-advertising response: a list of Advertise entries, a count, a version string
 * and an integer id. Table and Column annotations map these fields to columns of the BannerData
 * table, with realID marked as the id column. The constructor starts the list empty, so
 * getAdvertiseList returns null only after setAdvertiseList(null).
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

import java.util.ArrayList;
import java.util.List;

@Table(name = "BannerData")
public class BannerData extends ResponseStruct {

    /**
     * Defaults to 0 until setRealID is called.
     */
    @Column(isId = true, name = "_id")
    private int realID;

    @Column(name = "advertiseList")
    private List<Advertise> advertiseList;

    /**
     * Stored on its own and never compared with advertiseList.size(), so the two can differ.
     */
    @Column(name = "advertiseCount")
    private int advertiseCount;

    @Column(name = "version")
    private String version;

    public BannerData() {
        advertiseList = new ArrayList<Advertise>();
    }

    public int getRealID() {
        return realID;
    }

    public void setRealID(int realID) {
        this.realID = realID;
    }

    public int getAdvertiseCount() {
        return advertiseCount;
    }

    public void setAdvertiseCount(int advertiseCount) {
        this.advertiseCount = advertiseCount;
    }

    public List<Advertise> getAdvertiseList() {
        return advertiseList;
    }

    public void setAdvertiseList(List<Advertise> advertiseList) {
        this.advertiseList = advertiseList;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String advertiseVersion) {
        version = advertiseVersion;
    }

    /**
     * Prints the list and the count under the label retrieveAllAdvertise, then appends the
     * parent's toString; version and realID are left out.
     */
    public String toString() {
        return "retrieveAllAdvertise{" +
                "advertiseList=" + advertiseList +
                ", advertiseCount=" + advertiseCount +
                "} " + super.toString();
    }
}
