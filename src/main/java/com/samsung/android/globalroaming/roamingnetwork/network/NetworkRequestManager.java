/*
 * Keeps one shared RequestQueue for the process, built when the manager is first requested and
 * stopped by releaseNetworkManager.
 */
package com.samsung.android.globalroaming.roamingnetwork.network;

import android.content.Context;

import com.samsung.android.globalroaming.roamingnetwork.network.base.Network;
import com.samsung.android.globalroaming.roamingnetwork.network.base.RequestQueue;

public class NetworkRequestManager {
	private final String TAG = getClass().getSimpleName();
	private static NetworkRequestManager sInstance = null;
	private RequestQueue mRequestQueue = null;			
	
	private NetworkRequestManager(Context context) {
		mRequestQueue = Network.newRequestQueue(context);
	}

	/**
	 * Only the first caller's Context builds the queue; later Context arguments are ignored while
	 * the instance exists.
	 */
	public synchronized static NetworkRequestManager getNetworkManager(Context context) {
		if (sInstance == null) {
			sInstance = new NetworkRequestManager(context);
		}
		return sInstance;
	}
		
	public RequestQueue getRequestQueue() {
		
		if (mRequestQueue != null)
			 return mRequestQueue;
		else
			throw new IllegalStateException("Not initialized");					
	}
	
	/**
	 * Stops the queue and clears the shared instance, so the next getNetworkManager call builds a
	 * new manager with a new queue.
	 */
	public synchronized void releaseNetworkManager() {
		
		synchronized (NetworkRequestManager.class) {
		mRequestQueue.stop();
			
		if (sInstance != null) {				
			sInstance = null;		
		}
		
		}
		System.out.println("releaseNetworkManager");		
	}
}
