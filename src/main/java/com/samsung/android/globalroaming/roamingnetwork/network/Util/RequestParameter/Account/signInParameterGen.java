/*
 * Keeps two strings given at construction and returns each one URL-encoded as UTF-8 form data,
 * logging the encoded form. The fields never change after construction, so the getters can be
 * called in any order or repeatedly.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Account;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class signInParameterGen {
	private final String	TAG			= "signInParameterGen";
	private String mSppId=null;
	private String mAuthUrl=null;
	
	public signInParameterGen(String sppid, String authUrl)
	{
		mSppId = sppid;
		mAuthUrl = authUrl;
	}
	
	public String getSppId()
	{
		String replaceSppId = null;
		try {
			if(mSppId != null){
				replaceSppId = URLEncoder.encode(mSppId, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "replaceSppId is: "+replaceSppId);
		return replaceSppId;
	}

	public String getAuthUrl() {
		String replaceAuthUrl =null;
		try {
			if(mAuthUrl != null){
				replaceAuthUrl = URLEncoder.encode(mAuthUrl, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "replaceAuthUrl is: "+replaceAuthUrl);
		
		return replaceAuthUrl;
	}

}
