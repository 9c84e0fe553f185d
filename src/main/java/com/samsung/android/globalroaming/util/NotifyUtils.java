/*
 * Posts and refreshes the recommendation notification. sendNotiForRecommendationList hands
 * creation to NotificationMonitor with an intent that opens StartingActivity.
 * updateNotiForRecommendationList rebuilds that notification only while it is still shown, keeping
 * its text and formatting the title with the app name. The static builder and text are shared
 * between calls.
 */
package com.samsung.android.globalroaming.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.samsung.android.globalroaming.R;
import com.samsung.android.globalroaming.activity.StartingActivity;
import com.samsung.android.globalroaming.notification.NotificationMonitor;
import com.samsung.android.globalroaming.roamingnetwork.network.ResponseStruct.Product.Product;

public class NotifyUtils {
    /**
     * Static, so contentText keeps the text found by the last update until another one is found.
     */
    private static Notification.Builder notifyBuilder;
    private static String contentText;

    public static void sendNotiForRecommendationList(Context context, String targetArea, Product product) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes both methods reuse one PendingIntent for
        // StartingActivity rather than creating another.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, StartingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationMonitor.getInstance().createNotification(context, NotificationMonitor.NOTIFY_ID_RECOMMEND_USE,
                R.string.noti_recommend_welcome_use,
                0, null, resultPendingIntent, product);
    }

    /**
     * getActiveNotifications exists only from API level 23.
     */
    @TargetApi(23)
    public static void updateNotiForRecommendationList(Context context) {
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = notifyManager.getActiveNotifications();
        if (activeNotifications != null && activeNotifications.length > 0) {
            // Every active notification is checked for id 1003, and its current text is kept.
            int mCurrentNotifyId = 0;
            for (StatusBarNotification sbn : activeNotifications) {
                if (sbn.getId() == NotificationMonitor.NOTIFY_ID_RECOMMEND_USE) {
                    mCurrentNotifyId = NotificationMonitor.NOTIFY_ID_RECOMMEND_USE;
                    CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
                    contentText = text != null ? text.toString() : null;
                    break;
                }
            }
            // If the notification is no longer shown, nothing is posted, so a dismissed
            // notification is not brought back.
            if (mCurrentNotifyId == NotificationMonitor.NOTIFY_ID_RECOMMEND_USE) {
                notifyBuilder = new Notification.Builder(context).setContentTitle(context.getString(R.string.noti_recommend_welcome_use,
                        context.getString(R.string.app_name))).setContentText(contentText).setSmallIcon(R.drawable.roaming_notify);

                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, StartingActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notifyBuilder.setContentIntent(resultPendingIntent);
                // Tapping the notification removes it.
                notifyBuilder.setAutoCancel(true);
                // Posting under the same id replaces the shown notification rather than adding a
                // second one.
                notifyManager.notify(NotificationMonitor.NOTIFY_ID_RECOMMEND_USE, notifyBuilder.build());
            }
        }
    }

}
