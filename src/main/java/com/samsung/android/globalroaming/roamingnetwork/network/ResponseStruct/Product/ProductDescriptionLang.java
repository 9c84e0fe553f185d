/*
 * Holds a product description in a single zhCN form, with a getter and a toString for logging.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product;

public class ProductDescriptionLang {
    private String zhCN;

    public String getZhCN() {
        return zhCN;
    }

    @Override
    public String toString() {
        return "ProductDescriptionLang{" +
                "zhCN='" + zhCN + '\'' +
                '}';
    }
}
