/*
 * Holds an app name and a rule-set version. The app name is checked at construction and alone
 * decides equality and hashing, so two instances that differ only in version are equal and land in
 * the same hash bucket. The version can be changed afterwards through its setter.
 */
package com.samsung.android.sdk.bixby.data;

/**
 * Class represents RuleSet Information
 */
public class RuleSetInfo {
    public static final String DISABLE_APP = "DISABLE_APP";

    private String appName;
    private String ruleSetVersion;

    /**
     * Constructor of the class
     * @param appName id of App, must not be null or blank
     * @param ruleSetVersion requesting value
     */
    public RuleSetInfo(String appName, String ruleSetVersion) {
        if (appName == null) {
            throw new NullPointerException("appName == null");
        }

        // Whitespace-only names such as "  " are rejected as well, with IllegalStateException
        // rather than the NullPointerException used for null.
        if (appName.trim().isEmpty()) {
            throw new IllegalStateException("appName == \"\"");
        }

        this.appName = appName;
        this.ruleSetVersion = ruleSetVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getRuleSetVersion() {
        return ruleSetVersion;
    }

    public void setRuleSetVersion(String svcRuleRequiredVersion) {
        this.ruleSetVersion = svcRuleRequiredVersion;
    }

    @Override
    public int hashCode() {
        return appName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof RuleSetInfo) {
            return appName.equals(((RuleSetInfo) obj).getAppName());
        }

        return false;
    }
}
