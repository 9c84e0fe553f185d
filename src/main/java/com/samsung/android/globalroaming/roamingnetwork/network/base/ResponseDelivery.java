package com.samsung.android.globalroaming.roamingnetwork.network.base;

public interface ResponseDelivery {
    /**
     * Delivers a response for the given request.
     */
    public void postResponse(NetworkRequest<?> request, Response<?> response);

    /**
     * Delivers a response for the given request. The provided
     * Runnable will be executed after delivery.
     */
    public void postResponse(NetworkRequest<?> request, Response<?> response, Runnable runnable);

    /**
     * Posts an error for the given request.
     */
    public void postError(NetworkRequest<?> request, NetworkError error);
}
