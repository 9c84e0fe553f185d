package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

import java.util.ArrayList;
import java.util.List;

public class getOrderList extends ResponseStruct {
    /**
     * Starts empty, so callers can iterate it when the server sends no list.
     */
    private List<Order> orderList = new ArrayList<>();

    public List<Order> getOrderList() {
        return orderList;
    }

    @Override
    public String toString() {
        return "getOrderList{" +
                "orderList=" + orderList +
                "} " + super.toString();
    }
}
