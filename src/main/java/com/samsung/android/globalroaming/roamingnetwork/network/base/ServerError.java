/*
 * An error type for server-side failures, built either from the received NetworkResponse or with
 * nothing attached.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.base;

@SuppressWarnings("serial")
public class ServerError extends NetworkError {
    public ServerError(NetworkResponse response) { super(response); }

    public ServerError() { super(); }
}
