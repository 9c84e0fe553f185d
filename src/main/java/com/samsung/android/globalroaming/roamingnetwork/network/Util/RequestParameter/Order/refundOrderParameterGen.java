/*
 * Wraps one order id and returns it URL-encoded as UTF-8 form data, so "R 7" becomes "R+7". It
 * returns null if no id was given and logs the encoded value.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class refundOrderParameterGen {

	private final String	TAG			= "refundOrderParameterGen";
	private String mOrderId=null;
	
	public refundOrderParameterGen(String orderId)
	{
		mOrderId = orderId;
	}

	public String getOrderId() {
		String OrderId = null;
		try {
			if(mOrderId != null){
				OrderId = URLEncoder.encode(mOrderId, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "OrderId is: "+OrderId);		
		return OrderId;
	}
	
}
