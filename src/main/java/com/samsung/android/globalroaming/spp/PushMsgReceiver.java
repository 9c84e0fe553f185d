/*
 * Turns each incoming push broadcast into a PushNotification and starts the PushMsgHandler service
 * with it as an extra, so the handling happens in the service. The JSON is parsed here: only type
 * is required, and every other key becomes null when absent. PushNotification is a Parcelable so
 * it can travel inside the Intent, and its fields are written and read back in one fixed order.
 */
package com.samsung.android.globalroaming.spp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.globalroaming.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push client's message broadcast for this app (action SppPushHelper.SPP_APP_ID) and
 * hands it to PushMsgHandler. The message is the JSON text in extra "msg", with the keys "type"
 * (PushMsgHandler.MSG_TYPE_*), "orderId" and, for admin messages, "destination", "title",
 * "content" and "imgUrl". A message that is not JSON or has no type is dropped.
 */
public class PushMsgReceiver extends BroadcastReceiver {

    private static final String TAG = LogUtil.customTagPrefix + ":PushMsgReceiver";

    public static final String EXTRA_MSG = "msg";

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra(EXTRA_MSG);
        LogUtil.d(TAG, "push message: " + msg);
        if (msg == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            // Without a type the message cannot be routed, so it is dropped without a log line;
            // getString below would throw if the key were missing.
            if (!json.has("type")) {
                return;
            }
            // optString with a null fallback keeps a missing key as null rather than an empty
            // string, so the handler can test for null.
            PushNotification notification = new PushNotification(json.getString("type"),
                    json.optString("orderId", null),
                    json.optString(PushMsgHandler.KEY_ADMIN_PLUS_DESTINATION, null),
                    json.optString(PushMsgHandler.KEY_ADMIN_PLUS_TITLE, null),
                    json.optString(PushMsgHandler.KEY_ADMIN_PLUS_CONTENT, null),
                    json.optString(PushMsgHandler.KEY_ADMIN_PLUS_IMGURL, null));
            Intent service = new Intent(context, PushMsgHandler.class);
            service.putExtra(PushMsgHandler.EXTRA_PUSHNOTIFICATION, notification);
            context.startService(service);
        } catch (JSONException e) {
            // Text that is not valid JSON is only logged, and no service is started.
            LogUtil.e(TAG, "bad push message: " + e.getMessage());
        }
    }

    /**
     * One push message, passed to PushMsgHandler as a Parcelable extra.
     */
    public static class PushNotification implements Parcelable {
        private String mMessageType;
        private String mOrderId;
        private String destination;
        private String title;
        private String content;
        private String imagUrl;

        public PushNotification(String messageType, String orderId, String destination,
                String title, String content, String imagUrl) {
            mMessageType = messageType;
            mOrderId = orderId;
            this.destination = destination;
            this.title = title;
            this.content = content;
            this.imagUrl = imagUrl;
        }

        public String getmMessageType() {
            return mMessageType;
        }

        public String getmOrderId() {
            return mOrderId;
        }

        public String getDestination() {
            return destination;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImagUrl() {
            return imagUrl;
        }

        @Override
        public String toString() {
            // Prints four of the six fields; content and imagUrl are left out.
            return "PushNotification{type=" + mMessageType + ", orderId=" + mOrderId
                    + ", destination=" + destination + ", title=" + title + "}";
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in createFromParcel: type, orderId,
            // destination, title, content, imagUrl. A new field must go at the same position in
            // both.
            dest.writeString(mMessageType);
            dest.writeString(mOrderId);
            dest.writeString(destination);
            dest.writeString(title);
            dest.writeString(content);
            dest.writeString(imagUrl);
        }

        public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
            @Override
            public PushNotification createFromParcel(Parcel in) {
                // Reads the six strings in the order writeToParcel wrote them, which relies on
                // Java evaluating arguments left to right. readString returns null for a string
                // written as null.
                return new PushNotification(in.readString(), in.readString(), in.readString(),
                        in.readString(), in.readString(), in.readString());
            }

            @Override
            public PushNotification[] newArray(int size) {
                // Required by Parcelable for arrays; the entries start as null.
                return new PushNotification[size];
            }
        };
    }
}
