/*
 * Holds one availability answer: two string results and the Product it refers to, with getters,
 * setters and a toString that prints all three.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product;

public class CheckAvailable {
    private String available;
    /**
     * Kept as a String here, while Product stores its own remainPerDevice as an int that starts at
     * -1; this class does no conversion between them.
     */
    private String remainPerDevice;
    private Product originProduct;

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getRemainPerDevice() {
        return remainPerDevice;
    }

    public void setRemainPerDevice(String remainPerDevice) {
        this.remainPerDevice = remainPerDevice;
    }

    public Product getOriginProduct() {
        return originProduct;
    }

    public void setOriginProduct(Product originProduct) {
        this.originProduct = originProduct;
    }

    @Override
    public String toString() {
        // originProduct is printed through Product.toString, so the output nests the full product
        // dump inside this one.
        return "CheckAvailable{" +
                "available='" + available + '\'' +
                ", remainPerDevice='" + remainPerDevice + '\'' +
                ", originProduct=" + originProduct +
                '}';
    }
}
