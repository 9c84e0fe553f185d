package com.samsung.android.globalroaming.roamingnetwork.network.base;

import android.content.Context;
import android.os.Handler;

public class Network {

    /** A new queue delivering on the context's main thread; all queues share one thread pool. */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new Handler(context.getMainLooper()));
    }
}
