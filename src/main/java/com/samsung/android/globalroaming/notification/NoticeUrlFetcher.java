/*
 * Holds the production and staging notification endpoint URLs as private constants.
 */
package com.samsung.android.globalroaming.notification;

public class NoticeUrlFetcher {

    private static final String URL_PROD_CN = "https://notice.example/api/v1/notifications";
    private static final String URL_STG_CN = "https://notice-stg.example/api/v1/notifications";
}
