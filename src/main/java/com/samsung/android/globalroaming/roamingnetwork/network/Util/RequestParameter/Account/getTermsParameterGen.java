/*
 * Holds a country code and returns it URL-encoded as UTF-8 form data, so "en US" becomes "en+US".
 * A null code stays null, and the encoded result is logged before it is returned.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Account;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class getTermsParameterGen {
	private final String	TAG				= "getTermsParameterGen";
	private String	mcountryCode	= null;
	
	
	public getTermsParameterGen(String countryCode)
	{
		mcountryCode = countryCode;
	}
	
	public String getCountryCode() {
		String countryCode = null;
		try {
			if(mcountryCode != null){
				countryCode = URLEncoder.encode(mcountryCode, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "countryCode is: "+countryCode);
		return countryCode;
	}

	}
