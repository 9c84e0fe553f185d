/*
 * Describes one order as a database row mapped by Table and Column annotations, and defines an
 * ordering for active orders by payment time, newest first. Every field except product is
 * annotated as a column. compareTo parses paymentTime strings in the pattern year-month-day
 * hour:minute:second and puts orders without a payment time after those with one.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;

@Table(name = "Order")
public class Order implements Comparable<Order> {
    /**
     * Row key under column _id, kept apart from id, which has its own column named id.
     */
    @Column(isId = true, name = "_id")
    private int realID;
    @Column(name = "id")
    private int id;
    @Column(name = "productId")
    private String productId;
    @Column(name = "orderId")
    private String orderId;
    @Column(name = "status")
    private String status;
    @Column(name = "remainTime")
    private String remainTime;
    @Column(name = "beginTime")
    private String beginTime;
    @Column(name = "endTime")
    private String endTime;
    @Column(name = "renewable")
    private boolean renewable;
    @Column(name = "renewCount")
    private int renewCount;
    @Column(name = "paymentTime")
    private String paymentTime;
    /**
     * The only field here without a Column annotation.
     */
    private OrderProduct product;
    @Column(name = "quantity")
    private String quantity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getRealID() {
        return realID;
    }

    public void setRealID(int realID) {
        this.realID = realID;
    }

    public boolean isRenewable() {
        return renewable;
    }

    public void setRenewable(final boolean renewable) {
        this.renewable = renewable;
    }

    public int getRenewCount() {
        return renewCount;
    }

    public void setRenewCount(final int renewCount) {
        this.renewCount = renewCount;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(final String paymentTime) {
        this.paymentTime = paymentTime;
    }

    public OrderProduct getProduct() {
        return product;
    }

    public void setProduct(final OrderProduct product) {
        this.product = product;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    @Override
    public int compareTo(final Order o) {
        // A null argument returns -1, so this order ranks before null.
        if (null == o)
            return -1;

        // Only the argument's status is checked: anything other than the exact string ACT, null
        // included, throws IllegalStateException, while this order's own status is not looked at.
        if (!"ACT".equals(o.getStatus()))
            throw new IllegalStateException("only active order can sort");

        // This check runs before the identity test. An order with a null or empty payment time sorts
        // after one that has a time, and two orders without a time compare as equal.
        if (null == this.getPaymentTime() || this.getPaymentTime().isEmpty())
            return (null == o.getPaymentTime() || o.getPaymentTime().isEmpty()) ? 0 : 1;

        // Reached only when this order has a payment time, so an order compared with itself
        // returns 0 without parsing.
        if (o == this)
            return 0;

        // This order has a time and the other has none, so this one ranks first.
        if (null == o.getPaymentTime() || o.getPaymentTime().isEmpty())
            return -1;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Example: this order paid at 10:00:00 and the other at 12:00:00 on the same day makes
            // Long.compare(otherTime, thisTime) positive, so this older order sorts after the
            // newer one.
            long thisTime = df.parse(this.getPaymentTime()).getTime();
            long otherTime = df.parse(o.getPaymentTime()).getTime();

            // newest payment first
            return Long.compare(otherTime, thisTime);

        } catch (ParseException e) {
            // A time that does not fit the pattern lands here; the stack trace is printed and
            // control falls through to return 0.
            e.printStackTrace();
        }

        // Reached only after a parse failure, so a pair with an unreadable time counts as equal.
        return 0;
    }

    @Override
    public String toString() {
        return "Order{" +
                "realID=" + realID +
                ", id=" + id +
                ", productId='" + productId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", status='" + status + '\'' +
                ", remainTime='" + remainTime + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", renewable=" + renewable +
                ", renewCount=" + renewCount +
                ", paymentTime='" + paymentTime + '\'' +
                ", product=" + product +
                ", quantity='" + quantity + '\'' +
                '}';
    }
}
