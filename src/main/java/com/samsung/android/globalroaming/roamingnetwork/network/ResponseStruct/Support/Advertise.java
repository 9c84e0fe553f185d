/*
 * Banner record that is both a parsed response item and a stored row, each field mapped to a named
 * column. Most fields have a getter and a setter. name has only a setter, status and position only
 * getters, and realID neither, so realID shows up only in toString.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Support;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;

/**
 * A banner entry, stored through the Table and Column annotations; realID maps to the "_id" id
 * column. order is a number kept as text.
 */
@Table(name = "Advertise")
public class Advertise {
    @Column(isId = true, name = "_id")
    private int realID;
    @Column(name = "name")
    private String name;
    @Column(name = "imageurl")
    private String imageurl;
    @Column(name = "newContenturl")
    private String newContenturl;
    @Column(name = "order")
    private String order;
    @Column(name = "status")
    private String status;
    @Column(name = "position")
    private String position;

    public void setName(String name) {
        this.name = name;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getNewContenturl() {
        return newContenturl;
    }

    public void setNewContenturl(String newContenturl) {
        this.newContenturl = newContenturl;
    }

    /**
     * Returns the raw text. Callers that sort banners by it must convert it to a number first,
     * because as text "10" orders before "9".
     */
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getStatus() {
        return status;
    }

    public String getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "Advertise{" +
                "realID=" + realID +
                ", name='" + name + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", newContenturl='" + newContenturl + '\'' +
                ", order='" + order + '\'' +
                ", status='" + status + '\'' +
                ", position='" + position + '\'' +
                '}';
    }
}
