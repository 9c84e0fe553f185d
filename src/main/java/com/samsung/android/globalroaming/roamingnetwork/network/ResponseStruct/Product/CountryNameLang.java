/*
 * Holds a country name in zhCN and enUS forms, exposed only through toString, which prints both.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product;

public class CountryNameLang {
    private String zhCN;
    private String enUS;

    @Override
    public String toString() {
        return "CountryNameLang{" +
                "zhCN='" + zhCN + '\'' +
                ", enUS='" + enUS + '\'' +
                '}';
    }
}
