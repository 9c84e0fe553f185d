/*
 * Holds the string keys exchanged with the BixbyApi assistant: a log tag, state ids, rule ids,
 * rule parameter names, and the names, attributes and yes/no values of NLG parameters. The values
 * are plain strings, so changing the spelling or case of a value changes the key itself, whatever
 * the constant is called.
 */
package com.samsung.android.globalroaming.executor;

/**
 * The class holds only constants, with no state or methods, and is used through its static fields,
 * such as TAG in IAContactManager's log calls.
 */
public class IAConstants {
    /**
     * Log tag of Samsung Executor for GlobalRoaming
     */
    public static final String TAG = "IASRoaming-";

    /**
     * state id list of Samsung Executor
     */
    public static final String IA_RULE_STATE_STORETAB = "SRoamingStoreTab";
    /**
     * State ids do not share one prefix or naming pattern, so use these constants rather than
     * building ids from parts.
     */
    public static final String IA_RULE_STATE_SETTINGS = "SRoamingSettings";
    public static final String IA_RULE_STATE_SEARCH_RESULT = "ServiceSearchResult";
    public static final String IA_RULE_STATE_GUIDESCREEN = "SRoamingGuideScreen";
    public static final String IA_RULE_STATE_SETTINGS_ABOUT = "SRoamingSettingsAbout";
    public static final String IA_RULE_STATE_SETTINGS_NOTICE = "SRoamingSettingsNotice";
    public static final String IA_RULE_STATE_SETTINGS_HELP = "SRoamingSettingsHelp";
    public static final String IA_RULE_STATE_SETTINGS_ONLINE_SERVICE = "CrossGalaxyCare";
    public static final String IA_RULE_STATE_SETTINGS_CUSTOMER = "SettingsCallCustomerService";
    public static final String IA_RULE_STATE_SETTINGS_UPDATE = "SRoamingCheckForUpdates";
    public static final String IA_RULE_STATE_SETTINGS_HISTORY_ORDER = "SettingsExpiredReservations";
    public static final String IA_RULE_STATE_SETTINGS_VIRTUAL_SIMCARD = "SettingsVirtualSIMcard";
    public static final String IA_RULE_STATE_SERVICE_LIST_COUNTRIES = "ServiceListMoreCountries";
    /**
     * Several of these values are single common words, such as On, Renew, Active, Cancel and Buy,
     * so searching for the literal also finds unrelated strings.
     */
    public static final String IA_RULE_STATE_TURNON_ACTIVATED_PACKAGE = "On";
    public static final String IA_RULE_STATE_RENEW = "Renew";
    public static final String IA_RULE_STATE_SERVICE_LIST_MULTI_AREA = "ServiceListMultiArea";
    public static final String IA_RULE_STATE_SELECT_UNPAID_PACKAGE = "SelectUnpaidforPackage";
    public static final String IA_RULE_STATE_SELECT_ACTIVATED_PACKAGE = "SelectActivatedPackage";
    public static final String IA_RULE_STATE_SELECT_INACTIVE_PACKAGE = "SelectInactivePackage";
    public static final String IA_RULE_STATE_RENEW_QUANTITY_OPTION = "RenewQuantityOption";
    public static final String IA_RULE_STATE_START_RENEW = "StartRenew";
    public static final String IA_RULE_STATE_ACTIVE_ORDER = "Active";
    public static final String IA_RULE_STATE_CANCEL_PACKAGE = "Cancel";
    public static final String IA_RULE_STATE_BUY_PACKAGE = "Buy";
    public static final String IA_RULE_STATE_CROSS_BILLING_CLIENT = "CrossBillingClient";
    public static final String IA_RULE_STATE_TURN_OFF_SROAMING_SERVICE = "TurnOffSRoamingService";

    /**
     * rule guide id list of Samsung Executor
     */
    public static final String IA_RULE_ID_SROAMING_1 = "SRoaming_1";
    /**
     * Rule id numbers are not contiguous, for example 102 is followed by 104, so no loop or range
     * over them holds; treat each id as its own constant.
     */
    public static final String IA_RULE_ID_SROAMING_100 = "SRoaming_100";
    public static final String IA_RULE_ID_SROAMING_101 = "SRoaming_101";
    public static final String IA_RULE_ID_SROAMING_102 = "SRoaming_102";
    public static final String IA_RULE_ID_SROAMING_104 = "SRoaming_104";
    public static final String IA_RULE_ID_SROAMING_109 = "SRoaming_109";
    public static final String IA_RULE_ID_SROAMING_200 = "SRoaming_200";
    public static final String IA_RULE_ID_SROAMING_201 = "SRoaming_201";
    public static final String IA_RULE_ID_SROAMING_202 = "SRoaming_202";
    public static final String IA_RULE_ID_SROAMING_204 = "SRoaming_204";
    public static final String IA_RULE_ID_SROAMING_205 = "SRoaming_205";
    public static final String IA_RULE_ID_SROAMING_207 = "SRoaming_207";
    public static final String IA_RULE_ID_SROAMING_209 = "SRoaming_209";
    public static final String IA_RULE_ID_SROAMING_300 = "SRoaming_300";
    public static final String IA_RULE_ID_SROAMING_304 = "SRoaming_304";
    public static final String IA_RULE_ID_SROAMING_306 = "SRoaming_306";
    public static final String IA_RULE_ID_SROAMING_307 = "SRoaming_307";
    public static final String IA_RULE_ID_SROAMING_308 = "SRoaming_308";
    public static final String IA_RULE_ID_SROAMING_309 = "SRoaming_309";
    public static final String IA_RULE_ID_SROAMING_310 = "SRoaming_310";
    public static final String IA_RULE_ID_SROAMING_311 = "SRoaming_311";
    public static final String IA_RULE_ID_SROAMING_312 = "SRoaming_312";

    /**
     * SRoamingReservedTab state
     */

    public static final String IA_RELE_STATE_RESERVEDTAB = "SRoamingReservedTab";

    /**
     * rule guide param name list of Samsung Executor
     */

    public static final String IA_RULE_PARAM_NAME_PACKAGENUMBER = "PackageNumber";
    /**
     * This is the second of the two rule parameter names; the NLG parameter names below form a
     * separate set.
     */
    public static final String IA_RULE_PARAM_NAME_COUNTRY_NAME = "CountryName";

    /**
     * NLG param name list of Samsung Executor
     */
    public static final String IA_NLG_PARAM_NAME_SLOT_ID = "SlotID";

    /**
     * NAME and ATTR constants are interleaved in this group. The prefix, not the position, tells
     * which role a value plays, matching the paramName and paramAttribute arguments of
     * IAContactManager.requestNLG.
     */
    public static final String IA_NLG_PARAM_ATTR_VALID = "Valid";
    public static final String IA_NLG_PARAM_ATTR_ROAMING_SERVICE = "IsEnabled";
    public static final String IA_NLG_PARAM_NAME_ROAMING_SERVICE = "RoamingService";
    public static final String IA_NLG_PARAM_NAME_UPDATE_VERSION = "UpdateVersion";
    public static final String IA_NLG_PARAM_ATTR_UPDATE_VERSION = "Available";
    public static final String IA_NLG_PARAM_ATTR_IS_ONE = "IsOne";
    public static final String IA_NLG_PARAM_NAME_NET_WORK = "NetWork";
    public static final String IA_NLG_PARAM_NAME_ARRIVAL_AT = "ArrivalAt";
    public static final String IA_NLG_PARAM_NAME_ORDER_STATE = "OrderState";
    /**
     * exist is the only attribute in this group written in lowercase; keep the value exactly as
     * written.
     */
    public static final String IA_NLG_PARAM_ATTR_EXIST = "exist";
    public static final String IA_NLG_PARAM_ATTR_WORKS_FINE = "WorksFine";
    public static final String IA_NLG_PARAM_ATTR_MATCH = "Match";
    public static final String IA_NLG_PARAM_NAME_ITEM_COUNT = "ItemCount";
    public static final String IA_NLG_PARAM_ATTR_THE_USAGE_AREA_OF_PACKAGE = "TheUsageAreaOfPackage";

    /**
     * Lowercase yes and no, the same strings as IANLGConstants.PARAM_ATTR_VALUE_YES and
     * PARAM_ATTR_VALUE_NO, in the form requestNLG takes as paramAttributeValue.
     */
    public static final String IA_NLG_PARAM_ATTR_VALUE_YES = "yes";
    public static final String IA_NLG_PARAM_ATTR_VALUE_NO = "no";

}
