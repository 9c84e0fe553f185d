/*
 * Holds one set of terms details (a version number plus language, date and URL strings) with plain
 * getters and setters and a toString for logging. Nothing is checked or converted on the way in.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Account;

class Terms {
    private String termsDate;
    private String termsUrl;
    private int termsVersion;
    private String termsLang;

    public void setTermsDate(String termsDate) {
        this.termsDate = termsDate;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public int getTermsVersion() {
        return termsVersion;
    }

    public void setTermsVersion(int Version) {
        this.termsVersion = Version;
    }

    public String getTermsLang() {
        return termsLang;
    }

    public void setTermsLang(String Lang) {
        this.termsLang = Lang;
    }

    public String getTermsDate() {
        return termsDate;
    }

    @Override
    public String toString() {
        // The text starts with the label getTerms and lists the version first. Unset strings print
        // as null and an unset version prints as 0.
        return "getTerms{" +
                "termsVersion=" + termsVersion +
                ", termsLang='" + termsLang + '\'' +
                ", termsDate='" + termsDate + '\'' +
                ", termsUrl='" + termsUrl + '\'' +
                '}';
    }
}
