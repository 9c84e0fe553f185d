/*
 * Maps one row of the VirtualImsi table through the db annotations: the _id key goes to realID and
 * the imsi column to imsi.
 */
package com.samsung.android.globalroaming.widget;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;

@Table(name = "VirtualImsi")
public class VirtualImsi {
    /**
     * Has no getter or setter; only toString reads it.
     */
    @Column(isId = true, name = "_id")
    private int realID;

    @Column(name = "imsi")
    private String imsi;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    @Override
    public String toString() {
        return "VirtualImsi{" +
                "realID=" + realID +
                ", imsi='" + imsi + '\'' +
                '}';
    }
}
