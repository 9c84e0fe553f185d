/*
 * Shared NLG parameter keys: an IsRequired attribute, its yes and no values, and a GuidePages
 * parameter name.
 */
package com.samsung.android.globalroaming.executor;

public class IANLGConstants {
    public static final String PARAM_ATTR_IS_REQUIRED = "IsRequired";

    public static final String PARAM_ATTR_VALUE_YES = "yes";
    public static final String PARAM_ATTR_VALUE_NO = "no";

    public static final String PARAM_GUIDE_PAGES = "GuidePages";
}
