/*
 * String constants naming the GET method and three notice request kinds: view count, update check
 * and list.
 */
package com.samsung.android.globalroaming.notification;

public class NotificationConfig {

    public static final String CONNECTION_TYPE_GET = "GET";

    public static final String NOTICE_ADD_VIEWCOUNT = "viewcount";
    public static final String NOTICE_UPDATE_CHECK = "updates";
    public static final String NOTICE_REQUEST_LIST = "list";


}
