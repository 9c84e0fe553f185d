/*
 * Holds result codes returned by a service. Most are int constants, and a few order- and
 * product-related codes are kept as strings because they are compared with raw string codes.
 * convertoResultCode turns a code string into an int so it can be matched against the int
 * constants or against these strings after parsing.
 */
package com.samsung.android.globalroaming.util;

public class ServiceResultCode {
    // success code
    public static final int SUCCESS = 0;

    public static final int ERR_INVALID_REQUEST_PROTOCOL = 1001;
    public static final int ERR_INVALID_ACCESS_KEY = 1002;
    public static final int ERR_INVALID_USER = 1003;
    public static final int ERR_INVALID_ACCESS_TOKEN = 1004;
    public static final int ERR_INVALID_REQUEST_TIME = 1005;
    public static final int ERR_INVALID_SIGNATURE = 1006;
    public static final int ERR_INVALID_PARAMETER = 1100;
    public static final int ERR_MISSING_MANDATORY_PARAMETER = 1101;
    public static final int ERR_NOT_FOUND_ORDER = 5001;
    public static final int ERR_DATABASE = 7001;
    public static final int ERR_INVALID_ORDER_STATUS = 7100;
    public static final int ERR_SYSTEM = 7999;
    public static final int ERR_PARTNER_INTERACTION_FAIL = 8001;


    /**
     * Stored as strings to match raw codes directly. convertoResultCode("4002") yields 4002 when a
     * numeric comparison is needed.
     */
    public static final String ERR_EXCEED_LIMITED_PRODUCT = "4002";

    public static final String ERR_NOT_RENEWABLE = "4001";
    public static final String ERR_EXCEED_LIMITED_DAY = "4003";

    public static final String ERR_NOT_FOUND_PRODUCT = "5004";

    public static final String ERR_NOT_FOUND_PARTNER_ORDER = "5002";

    public static final String ERR_NOT_FOUND_PAYMENT_SUCCESS = "5003";


    /**
     * Any parse failure, including null, an empty string, "abc" or " 5004" (parseInt does not
     * trim), returns -1. A returned -1 therefore cannot be told apart from a code string that was
     * itself "-1".
     */
    public static int convertoResultCode(String code) {
        int resultCode = -1;
        try {
            resultCode = Integer.parseInt(code);
        } catch (Exception e) {
            resultCode = -1;
        }
        return resultCode;
    }
}
