/*
 * Wraps a single order id and returns it URL-encoded as UTF-8 form data, for example "A 1" becomes
 * "A+1". It returns null when no id was given and logs the result.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class getOrderList_getRemain_cancelOrderParameterGen {
	
	private final String	TAG			= "getOrderList_getRemain_cancelOrderParameterGen";
	private String mOrderId=null;
	
	public getOrderList_getRemain_cancelOrderParameterGen(String orderId)
	{
		mOrderId = orderId;
	}

	public String getOrderId() {
		String OrderId = null;
		try {
			if(mOrderId != null){
				// UTF-8 is a charset every JVM must support, so the catch below is not expected to
				// run.
				OrderId = URLEncoder.encode(mOrderId, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "OrderId is: "+OrderId);			
		return OrderId;
	}

}
