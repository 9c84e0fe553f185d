/*
 * Wraps one product id and returns it URL-encoded as UTF-8 form data and logged, so "P 1&x"
 * becomes "P+1%26x"; a null id stays null.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class getRandomParameterGen {
	
	private final String	TAG			= "getRandomParameterGen";
	private String mProductId=null;
	
	public getRandomParameterGen(String productId)
	{
		mProductId = productId;
	}
	public String getProductId() {
		String ProductId = null;
		try {
			if(mProductId != null){
				ProductId = URLEncoder.encode(mProductId, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "ProductId is: "+ProductId);
		return ProductId;
	}
	
}
