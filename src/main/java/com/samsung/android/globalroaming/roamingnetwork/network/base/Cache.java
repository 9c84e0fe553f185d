package com.samsung.android.globalroaming.roamingnetwork.network.base;

import java.util.Map;

/**
 * Holder of the cache metadata type carried by a successful Response.
 */
public final class Cache {
    private Cache() {
    }

    /** The body and headers a response was built from. */
    public static class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
