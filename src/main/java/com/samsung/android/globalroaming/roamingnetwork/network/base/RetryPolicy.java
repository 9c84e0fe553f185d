package com.samsung.android.globalroaming.roamingnetwork.network.base;

public interface RetryPolicy {

    /**
     * Returns the current timeout.
     */
    public int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount();

    /**
     * Prepares for the next retry.
     * @param error The error of the last attempt.
     * @throws NetworkError If no further retry should be made.
     */
    public void retry(NetworkError error) throws NetworkError;

}
