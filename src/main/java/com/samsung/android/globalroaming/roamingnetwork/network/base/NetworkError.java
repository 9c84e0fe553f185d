package com.samsung.android.globalroaming.roamingnetwork.network.base;

/**
 * A failed request. networkResponse holds the server's answer when there was one, else null.
 */
@SuppressWarnings("serial")
public class NetworkError extends Exception {
    public final NetworkResponse networkResponse;

    public NetworkError() {
        networkResponse = null;
    }

    public NetworkError(String message) {
        super(message);
        networkResponse = null;
    }

    public NetworkError(NetworkResponse response) {
        networkResponse = response;
    }

    public NetworkError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
