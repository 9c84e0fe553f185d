/*
 * Splash-screen record that is both a parsed response item and a stored row, each field mapped to
 * a named column. Every field except realID has a getter only; realID, the row id, shows up only
 * in toString.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;

/**
 * A splash-screen entry, stored through the Table and Column annotations; realID maps to the
 * "_id" id column. displayTime is in seconds.
 */
@Table(name = "OpenScreenAdvertise")
public class OpenScreenAdvertise {
    @Column(isId = true, name = "_id")
    private int realID;
    @Column(name = "name")
    private String name;
    @Column(name = "imageurl")
    private String imageurl;
    @Column(name = "newContenturl")
    private String newContenturl;
    @Column(name = "status")
    private String status;
    @Column(name = "position")
    private String position;
    /**
     * An int, so an entry that is never filled holds 0 rather than null.
     */
    @Column(name = "displayTime")
    private int displayTime;

    public String getName() {
        return name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getNewContenturl() {
        return newContenturl;
    }

    public String getStatus() {
        return status;
    }

    public String getPosition() {
        return position;
    }

    /**
     * In seconds, so convert before passing it to a millisecond timer: 3 becomes 3000 ms.
     */
    public int getDisplayTime() {
        return displayTime;
    }

    @Override
    public String toString() {
        return "OpenScreenAdvertise{" +
                "realID=" + realID +
                ", name='" + name + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", newContenturl='" + newContenturl + '\'' +
                ", status='" + status + '\'' +
                ", position='" + position + '\'' +
                ", displayTime=" + displayTime +
                '}';
    }
}
