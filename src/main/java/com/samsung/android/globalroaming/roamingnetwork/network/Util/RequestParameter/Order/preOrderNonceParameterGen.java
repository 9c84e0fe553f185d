/*
 * Collects the values for one request: four strings returned URL-encoded as UTF-8 form data and
 * logged, plus an integer quantity returned as given. Each getter reads only fields set once in
 * the constructor, so repeated calls in any order give the same result. A null string field yields
 * null.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class preOrderNonceParameterGen {
	
	private final String	TAG			= "preOrderNonceParameterGen";
	private String mProductId=null;
	/**
	 * The constructor always overwrites this zero default, and no range check is applied, so zero
	 * or negative values pass through getQuantity unchanged.
	 */
	private int mQuantity=0;
	private String mDeviceRootCert=null;
	private String mServiceCert = null;	
	private String mNonce=null;
	
	/**
	 * Quantity is the last argument, after the nonce.
	 */
	public preOrderNonceParameterGen(String productId, String deviceRootCert, String serviceCert, String nonce, int quantity)
	{
		mProductId = productId;
		mServiceCert = serviceCert;	
		mDeviceRootCert = deviceRootCert;
		mNonce = nonce;
		mQuantity = quantity;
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

	public String getDeviceRootCert() {
		String deviceRootCert = null;
		try {
			if(mDeviceRootCert != null){
				deviceRootCert = URLEncoder.encode(mDeviceRootCert, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "deviceRootCert is: "+deviceRootCert);
		return deviceRootCert;
	}

	public String getServiceCert() {
		String serviceCert = null;
		try {
			if(mServiceCert != null){
				serviceCert = URLEncoder.encode(mServiceCert, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "serviceCert is: "+serviceCert);
		return serviceCert;
	}

	public String getNonce() {
		String nonce = null;
		try {
			if(mNonce != null){
				// "a+b=" becomes "a%2Bb%3D"; the encoded text, not the raw nonce, is what gets
				// logged and returned.
				nonce = URLEncoder.encode(mNonce, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "nonce is: "+nonce);
		return nonce;
	}
	
	public int getQuantity()
	{
		return mQuantity;
	}
	
}
