/*
 * Response listing products, with a version text and a count next to the list. The count is a
 * separate field and is not checked against the list's size here.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product;

import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.ResponseStruct;

import java.util.ArrayList;
import java.util.List;

public class RetriveAllProducts extends ResponseStruct {
    private String version;
    private int productCount;
    /**
     * Starts empty, so it is non-null when the server sends no list.
     */
    private List<Product> productList = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public int getProductCount() {
        return productCount;
    }

    /**
     * Returns the held list itself, so a caller that changes it changes this object's list too.
     */
    public List<Product> getProductList() {
        return productList;
    }

    @Override
    public String toString() {
        return "RetriveAllProducts{" +
                "version='" + version + '\'' +
                ", productCount=" + productCount +
                ", productList=" + productList +
                "} " + super.toString();
    }
}
