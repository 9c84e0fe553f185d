// Stand-in for the statistics SDK class com.baidu.mobstat.StatService. The served jar
// (com.baidu.mobstat:mtj-sdk:4.0.7.6) cannot be loaded on a Java VM: its classes lack the stack
// map frames the verifier needs (VerifyError), so the app would crash under Robolectric. Its
// analytics server is out of reach here anyway; this one writes each page view and event to the
// log under the tag "StatService".
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";

    public static synchronized void onPageStart(Context context, String pageName) {
        Log.i(TAG, "page start " + pageName);
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Log.i(TAG, "page end " + pageName);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1, null);
    }

    public static void onEvent(Context context, String eventId, String label, int count,
            Map<String, String> attributes) {
        Log.i(TAG, "event " + eventId + " label " + label + " x" + count
                + (attributes == null ? "" : " " + attributes));
    }
}
