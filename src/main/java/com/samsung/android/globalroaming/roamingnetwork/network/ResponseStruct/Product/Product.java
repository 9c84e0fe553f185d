/*
 * Maps one roaming product to the "Product" table through the db annotations, keeping a row key in
 * _id and the product's own identifier in id. Three string lists and two localized text objects
 * have no columns, so each is carried by a JSON string column instead. Before a save, the
 * ...2String methods fill those strings from the in-memory values; after a load, the String2...
 * methods parse the strings back. Every conversion acts only while its target is still empty, so
 * whichever side was set first is kept. Equality and hashing use only id, so two instances with
 * the same id compare equal whatever their other fields hold.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product;

import com.samsung.android.globalroaming.db.annotation.Column;
import com.samsung.android.globalroaming.db.annotation.Table;
import com.samsung.android.globalroaming.roamingnetwork.Json.JsonUtil;
import com.samsung.android.globalroaming.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * onCreated adds a unique index on the id column when the table is created, so a second row with
 * an id already stored is rejected; _id remains the row key.
 */
@Table(name = "Product", onCreated = "CREATE UNIQUE INDEX id ON Product(id)")
public class Product {
    @Column(name = "_id", isId = true)
    private int realID;
    /**
     * The product identifier, separate from realID; equals and hashCode compare this value alone.
     */
    @Column(name = "id", property = "UNIQUE")
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private String type;
    @Column(name = "price")
    private String price;
    @Column(name = "currency")
    private String currency;
    @Column(name = "traffic_size")
    private int trafficSize;
    /**
     * Starts as an empty list so the size checks in CountryList2String and String2CountryList can
     * run at once; those checks expect a non-null list, including one passed to setCountryList.
     * The same holds for networkModeList and modelList below.
     */
    private List<String> countryList = new ArrayList<>();
    private List<String> networkModeList = new ArrayList<>();
    private List<String> modelList = new ArrayList<>();
    @Column(name = "description")
    private String description;

    /**
     * The stored form of countryList, written by CountryList2String and read by
     * String2CountryList.
     */
    @Column(name = "countryListJsonString")
    private String countryListJsonString;
    @Column(name = "networkModeListJsonString")
    private String networkModeListJsonString;
    private String netwrokModeListJsonString;
    @Column(name = "modelListJsonString")
    private String modelListJsonString;

    @Column(name = "nameLangJsonString")
    private String nameLangJsonString;
    @Column(name = "descriptionLangJsonString")
    private String descriptionLangJsonString;
    @Column(name = "beginTime")
    private String beginTime;
    @Column(name = "endTime")
    private String endTime;
    /**
     * Written by both setPromotion and setIsPromotion and read by isPromotion.
     */
    @Column(name = "isPromotion")
    private boolean isPromotion;
    @Column(name = "originProductId")
    private String originProductId;
    @Column(name = "originPrice")
    private String originPrice;

    /**
     * Neither language object has a column; each is persisted only through
     * descriptionLangJsonString or nameLangJsonString.
     */
    private ProductDescriptionLang descriptionLang;
    private ProductNameLang nameLang;
    @Column(name = "feature")
    private String feature;
    @Column(name = "featurePosition")
    private String featurePosition;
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

    @Column(name = "networkMode")
    private String networkMode;
    /**
     * Starts at -1, so a product whose value was never set or loaded can be told apart from one
     * with an explicit 0.
     */
    @Column(name = "remainPerDevice")
    private int remainPerDevice =-1;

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

    /**
     * Returns the field itself, not a copy; after String2CountryList it is a fixed-size list from
     * Arrays.asList, so add or remove on it throws UnsupportedOperationException.
     */
    public List<String> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<String> countryList) {
        this.countryList = countryList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getCountryListJsonString() {
        return countryListJsonString;
    }

    public void setCountryListJsonString(String countryListJsonString) {
        this.countryListJsonString = countryListJsonString;
    }


    public String getnetworkModeListJsonString() {
        return networkModeListJsonString;
    }

    public void setNetworkModeListJsonString(String networkModeListJsonString) {
        this.networkModeListJsonString = networkModeListJsonString;
    }

    /**
     * Serializes countryList into countryListJsonString as a JSON array only when the string is
     * still null and the list has at least one entry. For example, a two-code list yields a
     * two-element array, while an empty list leaves the string null and nothing is logged.
     */
    public void CountryList2String() {
        if (countryListJsonString == null && countryList.size() > 0) {
            JsonUtil gson = new JsonUtil();
            countryListJsonString = gson.toJson(countryList);
            LogUtil.d("setStringFromCountryList:" + countryListJsonString);
        }
    }

    /**
     * Same rule as CountryList2String for networkModeList: an existing networkModeListJsonString
     * is never overwritten here.
     */
    public void NetworkModeList2String() {
        if (networkModeListJsonString == null && networkModeList.size() > 0) {
            JsonUtil gson = new JsonUtil();
            networkModeListJsonString = gson.toJson(networkModeList);
            LogUtil.d("setStringFromNetworkModeList:" + networkModeListJsonString);
        }
    }

    /**
     * Same rule again for modelList and modelListJsonString.
     */
    public void modelList2String() {
        if (modelListJsonString == null && modelList.size() > 0) {
            JsonUtil gson = new JsonUtil();
            modelListJsonString = gson.toJson(modelList);
            LogUtil.d("setStringFromModelList:" + modelListJsonString);
        }
    }

    /**
     * Fills nameLangJsonString from nameLang only when the string is null and an object is
     * present; a loaded string is kept even if nameLang changes later.
     */
    public void NameLang2String() {
        if (nameLangJsonString == null && nameLang != null) {
            JsonUtil gson = new JsonUtil();
            nameLangJsonString = gson.toJson(nameLang);
            LogUtil.d("NameLang2String:" + nameLangJsonString);
        }
    }

    /**
     * Same rule for descriptionLang: a null object or an already-set descriptionLangJsonString
     * leaves the field as it is.
     */
    public void DescriptionLang2String() {
        if (descriptionLangJsonString == null && descriptionLang != null) {
            JsonUtil gson = new JsonUtil();
            descriptionLangJsonString = gson.toJson(descriptionLang);
            LogUtil.d("descriptionLangJsonString:" + descriptionLangJsonString);
        }
    }

    /**
     * Rebuilds countryList from countryListJsonString when the string exists and the list is still
     * empty, then returns the new list. Arrays.asList wraps the parsed array, so the result is
     * fixed-size. If parsing throws, the raw string is logged, the exception is swallowed,
     * countryList keeps its empty value and null is returned, the same result as when there was
     * nothing to do.
     */
    public List<String> String2CountryList() {
        if (countryListJsonString != null && countryList.size() == 0) {
            LogUtil.d("countryListJsonString 1:" + countryListJsonString);
            try {
                JsonUtil gson = new JsonUtil();
                String[] countries = gson.fromJson(countryListJsonString, String[].class);
                countryList = Arrays.asList(countries);
                return countryList;
            }catch (Exception e)
            {
                LogUtil.d("countryListJsonString 2:" + countryListJsonString);
            }
        }
        return null;
    }

    /**
     * Same steps as String2CountryList for networkModeListJsonString; a non-empty networkModeList,
     * for example one set through setNetworkModeList, makes it return null without parsing.
     */
    public List<String> String2NetworkModeList() {
        if (networkModeListJsonString != null && networkModeList.size() == 0) {
            LogUtil.d("networkModeListJsonString 1:" + networkModeListJsonString);
            try {
                JsonUtil gson = new JsonUtil();
                String[] networkModes = gson.fromJson(networkModeListJsonString, String[].class);
                networkModeList = Arrays.asList(networkModes);
                return networkModeList;
            }catch (Exception e)
            {
                LogUtil.d("networkModeListJsonString 2:" + networkModeListJsonString);
            }

        }
        return null;
    }

    /**
     * Same steps for modelListJsonString: it parses only while modelList is empty and returns null
     * on failure or when there is nothing to do.
     */
    public List<String> String2ModelList() {
        if (modelListJsonString != null && modelList.size() == 0) {
            LogUtil.d("modelListJsonString 1:" + modelListJsonString);
            try {
                JsonUtil gson = new JsonUtil();
                String[] countries = gson.fromJson(modelListJsonString, String[].class);
                modelList = Arrays.asList(countries);

                return modelList;
            }catch (Exception e)
            {
                LogUtil.d("modelListJsonString 2:" + modelListJsonString);
            }
        }
        return null;
    }

    /**
     * Parses nameLangJsonString into nameLang only when no object is set yet. A parse failure is
     * caught and logged, leaving nameLang null, so the method returns null in that case as well as
     * when the guard fails.
     */
    public ProductNameLang String2NameLang() {
        if (nameLangJsonString != null && nameLang == null) {
            LogUtil.d("nameLangJsonString 1:" + nameLangJsonString);
            try {
                JsonUtil gson = new JsonUtil();
                nameLang = gson.fromJson(nameLangJsonString, ProductNameLang.class);
                return nameLang;
            }catch (Exception e)
            {
                LogUtil.d("nameLangJsonString 2:" + nameLangJsonString);
            }
        }
        return null;
    }

    /**
     * Same guard and failure handling as String2NameLang, applied to descriptionLangJsonString and
     * descriptionLang.
     */
    public ProductDescriptionLang String2DescriptionLang() {
        if (descriptionLangJsonString != null && descriptionLang == null) {

            LogUtil.d("descriptionLangJsonString 1:" + descriptionLangJsonString);
            try {
                JsonUtil gson = new JsonUtil();
                descriptionLang = gson.fromJson(descriptionLangJsonString, ProductDescriptionLang.class);
                return descriptionLang;
            }catch (Exception e)
            {
                LogUtil.d("descriptionLangJsonString 2:" + descriptionLangJsonString);
            }
        }
        return null;
    }

    public List<String> getModelList() {
        return modelList;
    }

    public void setModelList(List<String> modelList) {
        this.modelList = modelList;
    }


    public String getDescriptionLangJsonString() {
        return descriptionLangJsonString;
    }

    public void setDescriptionLangJsonString(String descriptionLangJsonString) {
        this.descriptionLangJsonString = descriptionLangJsonString;
    }

    /**
     * Writes the same isPromotion field as setIsPromotion, so either setter gives the same result.
     */
    public void setPromotion(boolean promotion) {
        isPromotion = promotion;
    }

    /**
     * Returns the same field as getRenewable.
     */
    public boolean isRenewable() {
        return renewable;
    }


    public String getNameLangJsonString() {
        return nameLangJsonString;
    }

    public void setNameLangJsonString(String nameLangJsonString) {
        this.nameLangJsonString = nameLangJsonString;
    }


    public String getModelListJsonString() {
        return modelListJsonString;
    }

    public void setModelListJsonString(String modelListJsonString) {
        this.modelListJsonString = modelListJsonString;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public boolean isPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(boolean isPromotion) {
        this.isPromotion = isPromotion;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getOriginProductId() {
        return originProductId;
    }

    public void setOriginProductId(String originProductId) {
        this.originProductId = originProductId;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public ProductDescriptionLang getDescriptionLang() {
        return descriptionLang;
    }

    public void setDescriptionLang(ProductDescriptionLang descriptionLang) {
        this.descriptionLang = descriptionLang;
    }

    public ProductNameLang getNameLang() {
        return nameLang;
    }

    public void setNameLang(ProductNameLang nameLang) {
        this.nameLang = nameLang;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getFeaturePosition() {
        return featurePosition;
    }

    public void setFeaturePosition(String featurePosition) {
        this.featurePosition = featurePosition;
    }

    public String getQuantityUnit() {
        return quantityUnit;
    }

    public void setQuantityUnit(String quantityUnit) {
        this.quantityUnit = quantityUnit;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean getRenewable() {
        return renewable;
    }

    public void setRenewable(boolean renewable) {
        this.renewable = renewable;
    }

    public int getRenewLimit() {
        return renewLimit;
    }

    public void setRenewLimit(int renewLimit) {
        this.renewLimit = renewLimit;
    }

    public int getLimitPerDevice() {
        return limitPerDevice;
    }

    public void setLimitPerDevice(int limitPerDevice) {
        this.limitPerDevice = limitPerDevice;
    }

    public String getNetworkMode() {
        return networkMode;
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public int getRemainPerDevice() {
        return remainPerDevice;
    }

    public void setRemainPerDevice(int remainPerDevice) {
        this.remainPerDevice = remainPerDevice;
    }

    @Override
    public boolean equals(Object obj) {
        // Two products are equal when their id strings match; realID and every other field are
        // ignored. A null or non-Product argument gives false. If this product's id is null,
        // calling equals on it throws, the catch turns that into false, and so a product without
        // an id equals nothing, not even itself.
        boolean res = false;
        if(obj != null && obj instanceof Product) {
            try {
                if(this.getId().equals(((Product)obj).getId())) {
                    res = true;
                }
            }catch(Exception e) {
                res = false;
            }
        }

        return res;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares and returns 0 for a null id, so products that
        // are equal by id share a hash code.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Lists the in-memory lists and language objects beside their JSON strings, which shows at
        // a glance which conversions have run.
        return "Product{" +
                "realID=" + realID +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", trafficSize=" + trafficSize +
                ", countryList=" + countryList +
                ", networkModeList=" + networkModeList +
                ", modelList=" + modelList +
                ", countryListJsonString='" + countryListJsonString + '\'' +
                ", netwrokModeListJsonString='" + netwrokModeListJsonString + '\'' +
                ", modelListJsonString='" + modelListJsonString + '\'' +
                ", nameLangJsonString='" + nameLangJsonString + '\'' +
                ", descriptionLangJsonString='" + descriptionLangJsonString + '\'' +
                ", description='" + description + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", isPromotion=" + isPromotion +
                ", originProductId='" + originProductId + '\'' +
                ", originPrice='" + originPrice + '\'' +
                ", descriptionLang=" + descriptionLang +
                ", nameLang=" + nameLang +
                ", feature='" + feature + '\'' +
                ", featurePosition='" + featurePosition + '\'' +
                ", quantityUnit='" + quantityUnit + '\'' +
                ", days=" + days +
                ", renewable=" + renewable +
                ", renewLimit=" + renewLimit +
                ", limitPerDevice=" + limitPerDevice +
                ", networkMode='" + networkMode + '\'' +
                ", remainPerDevice=" + remainPerDevice +
                '}';
    }

    public List<String> getNetworkModeList() {
        return networkModeList;
    }

    /**
     * The list given here is kept as is; a non-empty one is what NetworkModeList2String
     * serializes, and it stops String2NetworkModeList from parsing the stored string.
     */
    public void setNetworkModeList(List<String> networkModeList) {
        this.networkModeList = networkModeList;
    }
}
