/*
 * Sends one usage-survey record for this app as a broadcast, but only when the device's
 * survey-mode floating feature is enabled. insertLog picks the Se or Sdl feature reader by
 * PlatformUtils.isSemDevice, packs the feature code plus an optional extra and value into
 * ContentValues, and addresses the intent to a single package.
 */
package com.samsung.android.globalroaming.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.globalroaming.sdl.phone.SdlFloatingFeature;
import com.samsung.android.globalroaming.sem.phone.SeFloatingFeature;

public class BigDataSurvey {
    public static String PAY_ACTIVE = "PAPN";
    public static String SALE_STATISTICS = "SALS";
    public static String PAY_FAIL = "PAYF";
    public static String PAY_SUCCESS = "PAYS";
    public static String ORDER_FAIL = "ORDF";
    public static String PROMOTION_PURCHASE = "PROP";
    public static String PROMOTIONAL_PAGE_HITS = "PPHI";
    public static String RENEW_PACKAGE = "RPAC";
    public static String PRODUCT_LIST_UV = "PDUV";
    public static String PRODUCT_LIST_PV = "PDPV";
    public static String ORDER_SUCCESS = "ORDS";
    public static String EXCUTE_APP = "EXEA";
    public static String MAIN_PAGE_UV = "MPUV";
    public static String MAIN_PAGE_PV = "MPPV";
    public static String PUSH_MESSAGE_HITS = "PUMH";
    public static String PROMOTIONAL_PAGES_UV = "PPUV";
    public static String SEARCH_COUNTRY = "SEAC";
    public static String REGISTRY_NETWORK_FAIL = "REGF";
    public static String REGISTRY_NETWORK_SUCCESS = "REGS";
    public static String NETWORK_INFORMATION = "NTIF";
    public static String COUNTRY_CODE = "COCO";

    /**
     * Sentinel that means no value: insertLog leaves out the value key when it receives this
     * number. The field is not final, so changing it changes which number gets dropped.
     */
    public static int INVALID_VALUE = -1;
    private static final String TAG = LogUtil.customTagPrefix + ":BigDataSurvey";
    private static String SEC_FLOATING_FEATURE_SURVEY = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";

    /**
     * Example: insertLog(ctx, PAY_SUCCESS, null, -1) sends only app_id and feature PAYS, while
     * passing 3 as the value adds value 3. A null context or a disabled feature sends nothing. The
     * feature flag is read again on every call.
     */
    public static void insertLog(Context context, String feature, String extra, long value) {
        if (context != null) {
            boolean survey_value = false;
            if (PlatformUtils.isSemDevice()) {
                survey_value = SeFloatingFeature.isFeatureEnable(SEC_FLOATING_FEATURE_SURVEY);
            } else {
                survey_value = SdlFloatingFeature.isFeatureEnable(SEC_FLOATING_FEATURE_SURVEY);
            }
            if (survey_value) {
                LogUtil.d(TAG, "BigDataSurvey feature =" + feature);

                ContentValues cv = new ContentValues();
                // The app id is a fixed string, not read from the context's package name.
                cv.put("app_id", "com.samsung.android.globalroaming");
                cv.put("feature", feature);
                if (extra != null) {
                    cv.put("extra", extra);
                    LogUtil.d(TAG, "BigDataSurvey extra =" + extra);
                }
                if (INVALID_VALUE != value) {
                    cv.put("value", value);
                    LogUtil.d(TAG, "BigDataSurvey value =" + value);
                }

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                broadcastIntent.putExtra("data", cv);
                // Setting the package limits delivery to receivers in that one package.
                broadcastIntent.setPackage("com.samsung.android.providers.context");
                context.sendBroadcast(broadcastIntent);
            }
        }
    }
}
