/*
 * Returns a stored order id and language string, each URL-encoded as UTF-8 form data and logged; a
 * null field gives null.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class getOrderListOnlyParameterGen {
	
	private final String	TAG			= "getOrderListOnlyParameterGen";
	private String mOrderId=null;
	private String mLang=null;	
	
	
	public getOrderListOnlyParameterGen(String orderId, String lang)
	{
		mOrderId = orderId;
		mLang = lang;	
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

	public String getLang() {
		String Lang = null;
		try {
			if(mLang != null){
				// "zh CN" would come back as "zh+CN", while "en-US" passes through unchanged
				// because letters, digits and "-" are not escaped.
				Lang = URLEncoder.encode(mLang, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "Lang is: "+Lang);		
		return Lang;
	}

}
