/*
 * Maps a country record to the "Country" table through the db annotations, with the integer _id
 * column as its key. The localized region and name objects have no columns of their own and are
 * stored through two JSON string columns instead. Before a save, NameLang2String and
 * RegionLang2String serialize the objects into those strings; after a load, String2NameLang and
 * String2RegionLang parse them back. Each direction acts only while its target is still empty, so
 * a value already present on either side is kept.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;
import com.samsung.android.globalroaming.roamingnetwork.Json.JsonUtil;
import com.samsung.android.globalroaming.util.LogUtil;

@Table(name = "Country")
public class Country {
    /**
     * Mapped to "_id" and marked as the id column; it is read and written through getRealID and
     * setRealID.
     */
    @Column(name = "_id", isId = true)
    private int realID;
    @Column(name = "code")
    private String code;
    @Column(name = "region")
    private String region;
    @Column(name = "name")
    private String name;
    @Column(name = "nameLangJsonString")
    private String nameLangJsonString;
    @Column(name = "regionLangJsonString")
    private String regionLangJsonString;

    private RegionLang regionLang;
    private CountryNameLang nameLang;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Reads the same name field as getName, and setCountry writes that same field, so the two
     * pairs of accessors are interchangeable.
     */
    public String getCountry() {
        return name;
    }

    public void setCountry(String country) {
        this.name = country;
    }

    public int getRealID() {
        return realID;
    }

    public void setRealID(int realID) {
        this.realID = realID;
    }

    /**
     * Fills nameLangJsonString from nameLang only when the string is still null and an object
     * exists. A string that is already set, for example one loaded from the table, is left
     * untouched, so changing nameLang afterward does not update the stored JSON until the string
     * is cleared.
     */
    public void NameLang2String() {
        if (nameLangJsonString == null && nameLang != null) {
            JsonUtil gson = new JsonUtil();
            nameLangJsonString = gson.toJson(nameLang);
            LogUtil.d("NameLang2String:" + nameLangJsonString);
        }
    }

    /**
     * Works like NameLang2String for the region: an already-set regionLangJsonString is kept, and
     * a null regionLang leaves the string null.
     */
    public void RegionLang2String() {
        if (regionLangJsonString == null && regionLang != null) {
            JsonUtil gson = new JsonUtil();
            regionLangJsonString = gson.toJson(regionLang);
            LogUtil.d("descriptionLangJsonString:" + regionLangJsonString);
        }
    }

    /**
     * Parses nameLangJsonString into nameLang and returns it only when no object is set yet. It
     * returns null both when there is no string and when nameLang was already present, so a caller
     * that needs the object in every case should read getNameLang afterward. Any exception thrown
     * by JsonUtil.fromJson reaches the caller, unlike the matching method in Product.
     */
    public CountryNameLang String2NameLang() {
        if (nameLangJsonString != null && nameLang == null) {
            JsonUtil gson = new JsonUtil();
            nameLang = gson.fromJson(nameLangJsonString, CountryNameLang.class);
            return nameLang;
        }
        return null;
    }

    /**
     * Same guard and return rule as String2NameLang: null comes back when regionLangJsonString is
     * null or regionLang is already set.
     */
    public RegionLang String2RegionLang() {
        if (regionLangJsonString != null && regionLang == null) {
            JsonUtil gson = new JsonUtil();
            regionLang = gson.fromJson(regionLangJsonString, RegionLang.class);
            return regionLang;
        }
        return null;
    }

    public String getRegionLangJsonString() {
        return regionLangJsonString;
    }

    public void setRegionLangJsonString(String regionLangJsonString) {
        this.regionLangJsonString = regionLangJsonString;
    }

    public String getNameLangJsonString() {
        return nameLangJsonString;
    }

    public void setNameLangJsonString(String nameLangJsonString) {
        this.nameLangJsonString = nameLangJsonString;
    }

    public RegionLang getRegionLang() {
        return regionLang;
    }

    public void setRegionLang(RegionLang regionLang) {
        this.regionLang = regionLang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CountryNameLang getNameLang() {
        return nameLang;
    }

    public void setNameLang(CountryNameLang nameLang) {
        this.nameLang = nameLang;
    }

    @Override
    public String toString() {
        // Prints both the JSON strings and the parsed objects, so the output shows which of the
        // conversion methods have run.
        return "Country{" +
                "realID=" + realID +
                ", code='" + code + '\'' +
                ", region='" + region + '\'' +
                ", name='" + name + '\'' +
                ", nameLangJsonString='" + nameLangJsonString + '\'' +
                ", regionLangJsonString='" + regionLangJsonString + '\'' +
                ", regionLang=" + regionLang +
                ", nameLang=" + nameLang +
                '}';
    }
}
