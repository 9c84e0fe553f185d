/*
 * Holds one past order as six plain strings: area, order number, package, paid amount, pay time
 * and status. They can be set through the full constructor or one setter each. HistoryOrderAdapter
 * reads them back through the getters to fill a list row, and toString prints all six as
 * name='value' pairs.
 */
package com.samsung.android.globalroaming.adapter;

public class HistoryOrder {

    String orderArea;
    String orderNumber;
    String orderPackage;
    /**
     * Amount is kept as text without a currency sign; HistoryOrderAdapter puts ￥ in front of it
     * when showing it.
     */
    String payMount;
    /**
     * A null or empty value makes HistoryOrderAdapter hide the whole pay-time row.
     */
    String payTime;
    /**
     * Short code such as TER or RFS that HistoryOrderAdapter turns into a localized status label.
     */
    String status;

    public HistoryOrder() {
    }

    public HistoryOrder(String orderArea, String orderNumber, String orderPackage, String payMount, String payTime, String status) {
        this.orderArea = orderArea;
        this.orderNumber = orderNumber;
        this.orderPackage = orderPackage;
        this.payMount = payMount;
        this.payTime = payTime;
        this.status = status;
    }

    public String getOrderArea() {
        return orderArea;
    }

    public void setOrderArea(String orderArea) {
        this.orderArea = orderArea;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderPackage() {
        return orderPackage;
    }

    public void setOrderPackage(String orderPackage) {
        this.orderPackage = orderPackage;
    }

    public String getPayMount() {
        return payMount;
    }

    public void setPayMount(String payMount) {
        this.payMount = payMount;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "HistoryOrder{" +
                "orderArea='" + orderArea + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", orderPackage='" + orderPackage + '\'' +
                ", payMount='" + payMount + '\'' +
                ", payTime='" + payTime + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
