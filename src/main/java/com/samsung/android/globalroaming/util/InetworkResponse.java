/*
 * Callback that receives a network response as a string.
 */
package com.samsung.android.globalroaming.util;

public interface InetworkResponse{
	void onPostNetwork(String response);
}
