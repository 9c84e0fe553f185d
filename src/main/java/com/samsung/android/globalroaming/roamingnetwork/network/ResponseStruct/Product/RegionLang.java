/*
 * Holds a region name in zhCN and enUS forms, exposed only through toString.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product;

public class RegionLang {
    private String zhCN;
    private String enUS;

    @Override
    public String toString() {
        return "RegionLang{" +
                "zhCN='" + zhCN + '\'' +
                ", enUS='" + enUS + '\'' +
                '}';
    }
}
