/*
 * Stores a pending order as a row in the preOrder table, keyed by _id, along with a slot number
 * and an IMSI. The imsiResource object itself has no Column annotation. setImsiResource copies its
 * IMSI into the IMSI field, so only that value is among the columns.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

@Table(name = "preOrder")
public class preOrder extends ResponseStruct {
    @Column(isId = true, name = "_id")
    private int realID;
    @Column(name = "id")
    private int id;
    @Column(name = "orderId")
    private String orderId;
    /**
     * Starts at -1 and changes only through setSlotID.
     */
    @Column(name = "slotID")
    private int slotID = -1;
    @Column(name = "IMSI")
    private String IMSI;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public imsiResource0211 getImsiResource() {
        return imsiResource;
    }

    public void setImsiResource(final imsiResource0211 imsiResource) {
        this.imsiResource = imsiResource;
        // A null resource leaves IMSI as it was, so clearing the resource does not clear the IMSI;
        // setIMSI can still change it on its own.
        if (imsiResource != null) {
            IMSI = imsiResource.getImsi();
        }
    }

    private imsiResource0211 imsiResource;

    public int getSlotID() {
        return slotID;
    }

    public void setSlotID(int slotID) {
        this.slotID = slotID;
    }

    public int getId(){
        return id;
    }

    public void setId(int id){
        this.id = id;
    }

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    @Override
    public String toString() {
        // Omits realID and slotID, then appends the parent's result code and message.
        return "preOrder{" +
                "id=" + id +
                ", orderId='" + orderId + '\'' +
                ", imsiResource=" + imsiResource +
                ", IMSI='" + IMSI + '\'' +
                '}' + super.toString();
    }
}
