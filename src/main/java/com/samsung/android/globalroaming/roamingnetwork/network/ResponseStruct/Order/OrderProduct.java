/*
 * Describes the product inside an order as a database row and carries three values with no columns
 * of their own: the country list and the localized name and description objects, each with a
 * matching JSON string column. CountryList2String, NameLang2String and DescriptionLang2String fill
 * a JSON column from its object. String2CountryList, String2NameLang and String2DescriptionLang
 * rebuild the object from the column. So the columns hold these values only after the first group
 * runs, and the objects are set from the columns only after the second. Each conversion runs only
 * when its target is still empty and its source is present, and it logs what it produced or read.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;
import com.samsung.android.globalroaming.roamingnetwork.Json.JsonUtil;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.ProductDescriptionLang;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.ProductNameLang;
import com.samsung.android.globalroaming.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Table(name = "OrderProduct")
public class OrderProduct {
    /**
     * Row key under column _id; id is a separate String column.
     */
    @Column(isId = true, name = "_id")
    private int realID;
    @Column(name = "id")
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private String type;
    @Column(name = "price")
    private String price;
    @Column(name = "currency")
    private String currency;
    /**
     * Stored under traffic_size; isPromotion is likewise stored under a different name, promotion.
     */
    @Column(name = "traffic_size")
    private int trafficSize;
    /**
     * JSON form of countryList, set by CountryList2String or setCountryListJsonString and read
     * back by String2CountryList.
     */
    @Column(name = "countryListJsonString")
    private String countryListJsonString;
    @Column(name = "description")
    private String description;

    /**
     * JSON forms of nameLang and descriptionLang, filled and read back the same way as
     * countryListJsonString.
     */
    @Column(name = "nameLangJsonString")
    private String nameLangJsonString;
    @Column(name = "descriptionLangJsonString")
    private String descriptionLangJsonString;


    @Column(name = "feature")
    private String feature;

    @Column(name = "quantityUnit")
    private String quantityUnit;

    @Column(name = "days")
    private int days;
    @Column(name = "renewable")
    private boolean renewable;
    @Column(name = "renewLimit")
    private int renewLimit;
    @Column(name = "limitPerDevice")
    private int limitPerDevice;


    @Column(name = "promotion")
    private boolean isPromotion;
    @Column(name = "networkMode")
    private String networkMode;


    /**
     * Starts as an empty list because the conversion methods call size() on it, so it must not be
     * null when they run. These three fields carry no Column annotation and reach the table only
     * through their JSON strings.
     */
    private List<String> countryList = new ArrayList<>();
    private ProductDescriptionLang descriptionLang;
    private ProductNameLang nameLang;

    public int getRealID() {
        return realID;
    }

    public void setRealID(int realID) {
        this.realID = realID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getTrafficSize() {
        return trafficSize;
    }

    public void setTrafficSize(int trafficSize) {
        this.trafficSize = trafficSize;
    }

    public List<String> getCountryList() {
        return countryList;
    }

    /**
     * Stores the given list itself, so later changes by the caller show here. It does not update
     * countryListJsonString.
     */
    public void setCountryList(List<String> countryList) {
        this.countryList = countryList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getCountryListJsonString() {
        return countryListJsonString;
    }

    public void setCountryListJsonString(final String countryListJsonString) {
        this.countryListJsonString = countryListJsonString;
    }

    public void CountryList2String() {
        // Runs only if no JSON is stored yet and the list has items. An empty list leaves the
        // column null, and once the JSON exists, later list changes are not written to it unless
        // the column is cleared first.
        if (countryListJsonString == null && countryList.size() > 0) {
            JsonUtil gson = new JsonUtil();
            countryListJsonString = gson.toJson(countryList);
            LogUtil.d("setStringFromCountryList:" + countryListJsonString);
        }
    }

    public void NameLang2String() {
        // Same rule as for the country list: an existing nameLangJsonString is never overwritten,
        // and a null nameLang leaves it null.
        if (nameLangJsonString == null && nameLang != null) {
            JsonUtil gson = new JsonUtil();
            nameLangJsonString = gson.toJson(nameLang);
            LogUtil.d("NameLang2String:" + nameLangJsonString);
        }
    }

    public void DescriptionLang2String() {
        // Skips the conversion when the JSON is already set or descriptionLang is null.
        if (descriptionLangJsonString == null && descriptionLang != null) {
            JsonUtil gson = new JsonUtil();
            descriptionLangJsonString = gson.toJson(descriptionLang);
            LogUtil.d("descriptionLangJsonString:" + descriptionLangJsonString);
        }
    }

    /**
     * Returns the parsed list only when it did the parsing. It returns null when no JSON is
     * stored, when the list already has items (even though countryList then holds a usable value),
     * or when parsing throws.
     */
    public List<String> String2CountryList() {
        if (countryListJsonString != null && countryList.size() == 0) {
            LogUtil.d("countryListJsonString 1:" + countryListJsonString);
            try {
                JsonUtil gson = new JsonUtil();
                String[] countries = gson.fromJson(countryListJsonString, String[].class);
                // Arrays.asList gives a fixed-size list backed by the parsed array, so later add
                // or remove calls on countryList throw UnsupportedOperationException.
                countryList = Arrays.asList(countries);
                return countryList;
            } catch (Exception e) {
                LogUtil.d("countryListJsonString 2:" + countryListJsonString);
            }
        }
        return null;
    }

    /**
     * Like String2CountryList, this parses only when JSON is present and nameLang is still null,
     * and returns null in every other case or on failure. Callers wanting the current value should
     * use getNameLang.
     */
    public ProductNameLang String2NameLang() {
        if (nameLangJsonString != null && nameLang == null) {
            LogUtil.d("nameLangJsonString 1:" + nameLangJsonString);
            try {
                JsonUtil gson = new JsonUtil();
                nameLang = gson.fromJson(nameLangJsonString, ProductNameLang.class);
                return nameLang;

            } catch (Exception e) {
                LogUtil.d("nameLangJsonString 2:" + nameLangJsonString);
            }
        }
        return null;
    }

    public String getNameLangJsonString() {
        return nameLangJsonString;
    }

    public void setNameLangJsonString(final String nameLangJsonString) {
        this.nameLangJsonString = nameLangJsonString;
    }

    public String getDescriptionLangJsonString() {
        return descriptionLangJsonString;
    }

    public void setDescriptionLangJsonString(final String descriptionLangJsonString) {
        this.descriptionLangJsonString = descriptionLangJsonString;
    }

    /**
     * isRenewable and getRenewable both return the same renewable field.
     */
    public boolean isRenewable() {
        return renewable;
    }

    /**
     * Follows the same rule as String2NameLang, applied to descriptionLang and
     * descriptionLangJsonString.
     */
    public ProductDescriptionLang String2DescriptionLang() {
        if (descriptionLangJsonString != null && descriptionLang == null) {
            LogUtil.d("descriptionLangJsonString 1:" + descriptionLangJsonString);
            try {
                JsonUtil gson = new JsonUtil();
                descriptionLang = gson.fromJson(descriptionLangJsonString, ProductDescriptionLang.class);
                return descriptionLang;

            } catch (Exception e) {
                LogUtil.d("descriptionLangJsonString 2:" + descriptionLangJsonString);
            }
        }
        return null;
    }

    public ProductDescriptionLang getDescriptionLang() {
        return descriptionLang;
    }

    public void setDescriptionLang(final ProductDescriptionLang descriptionLang) {
        this.descriptionLang = descriptionLang;
    }

    public ProductNameLang getNameLang() {
        return nameLang;
    }

    public void setNameLang(final ProductNameLang nameLang) {
        this.nameLang = nameLang;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(final String feature) {
        this.feature = feature;
    }


    public String getQuantityUnit() {
        return quantityUnit;
    }

    public void setQuantityUnit(final String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public int getDays() {
        return days;
    }

    public void setDays(final int days) {
        this.days = days;
    }

    public boolean getRenewable() {
        return renewable;
    }

    public void setRenewable(final boolean renewable) {
        this.renewable = renewable;
    }

    public int getRenewLimit() {
        return renewLimit;
    }

    public void setRenewLimit(final int renewLimit) {
        this.renewLimit = renewLimit;
    }

    public int getLimitPerDevice() {
        return limitPerDevice;
    }

    public void setLimitPerDevice(final int limitPerDevice) {
        this.limitPerDevice = limitPerDevice;
    }

    public String getNetworkMode() {
        return networkMode;
    }

    public void setNetworkMode(final String networkMode) {
        this.networkMode = networkMode;
    }

    public boolean getPromotion() {
        return isPromotion;
    }

    public void setPromotion(final boolean promotion) {
        isPromotion = promotion;
    }

    @Override
    public String toString() {
        // Prints each object alongside its JSON string, so the text shows whether a conversion has
        // run.
        return "OrderProduct{" +
                "realID=" + realID +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", trafficSize=" + trafficSize +
                ", countryList=" + countryList +
                ", countryListJsonString='" + countryListJsonString + '\'' +
                ", description='" + description + '\'' +
                ", nameLangJsonString='" + nameLangJsonString + '\'' +
                ", descriptionLangJsonString='" + descriptionLangJsonString + '\'' +
                ", descriptionLang=" + descriptionLang +
                ", nameLang=" + nameLang +
                ", feature='" + feature + '\'' +
                ", quantityUnit='" + quantityUnit + '\'' +
                ", days=" + days +
                ", renewable=" + renewable +
                ", renewLimit=" + renewLimit +
                ", limitPerDevice=" + limitPerDevice +
                ", promotion=" + isPromotion +
                ", networkMode='" + networkMode + '\'' +
                '}';
    }
}
