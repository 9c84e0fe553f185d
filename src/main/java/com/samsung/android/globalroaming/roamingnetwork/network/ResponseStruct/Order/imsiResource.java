/*
 * Holds the values for one subscriber identity as plain strings plus two string lists, with
 * getters, setters and a toString that prints every field.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Order;

import java.util.ArrayList;
import java.util.List;

public class imsiResource {

    private String IMSI;
    private String KI;
    private String OPC;
    private String APN;
    private String SPN;
    private String SIM_TYPE;
    private String ICCID;
    /**
     * Both lists start empty, so their getters return an empty list rather than null until a
     * setter replaces them.
     */
    private List<String> FPLMN = new ArrayList<>();
    private List<String> MCCMNC = new ArrayList<>();
    private String MSISDN;

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    public String getMSISDN() {
        return MSISDN;
    }

    public void setMSISDN(String MSISDN) {
        this.MSISDN = MSISDN;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<String> getFPLMN() {
        return FPLMN;
    }

    /**
     * Keeps the caller's list rather than a copy; passing null makes getFPLMN return null.
     */
    public void setFPLMN(List<String> FPLMN) {
        this.FPLMN = FPLMN;
    }

    public String getICCID() {
        return ICCID;
    }

    public void setICCID(String ICCID) {
        this.ICCID = ICCID;
    }

    public String getSIM_TYPE() {
        return SIM_TYPE;
    }

    public void setSIM_TYPE(String SIM_TYPE) {
        this.SIM_TYPE = SIM_TYPE;
    }

    public String getSPN() {
        return SPN;
    }

    public void setSPN(String SPN) {
        this.SPN = SPN;
    }

    public String getAPN() {
        return APN;
    }

    public void setAPN(String APN) {
        this.APN = APN;
    }

    public String getOPC() {
        return OPC;
    }

    public void setOPC(String OPC) {
        this.OPC = OPC;
    }

    public String getKI() {
        return KI;
    }

    public void setKI(String KI) {
        this.KI = KI;
    }

    public List<String> getMCCMNC() {
        return MCCMNC;
    }

    /**
     * Same as setFPLMN: the list is stored as given, null included.
     */
    public void setMCCMNC(List<String> MCCMNC) {
        this.MCCMNC = MCCMNC;
    }

    @Override
    public String toString() {
        // Includes KI and OPC along with the other values, so the text holds every field as
        // currently set.
        return "imsiResource{" +
                "IMSI='" + IMSI + '\'' +
                ", KI='" + KI + '\'' +
                ", OPC='" + OPC + '\'' +
                ", APN='" + APN + '\'' +
                ", SPN='" + SPN + '\'' +
                ", SIM_TYPE='" + SIM_TYPE + '\'' +
                ", ICCID='" + ICCID + '\'' +
                ", FPLMN=" + FPLMN +
                ", MCCMNC=" + MCCMNC +
                ", MSISDN='" + MSISDN + '\'' +
                '}';
    }
}
