/*
 * Holds a product name in zhCN and enUS forms. Only enUS can be replaced, through its setter; zhCN
 * is read-only.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product;

public class ProductNameLang {
    private String zhCN;
    private String enUS;

    public String getZhCN() {
        return zhCN;
    }

    public String getEnUS() {
        return enUS;
    }

    public void setEnUS(String enUS) {
        this.enUS = enUS;
    }

    @Override
    public String toString() {
        return "ProductNameLang{" +
                "zhCN='" + zhCN + '\'' +
                ", enUS='" + enUS + '\'' +
                '}';
    }
}
