/*
 * Holds an order id, two certificate strings and a nonce, and returns each one URL-encoded as
 * UTF-8 form data, logging the result. Every getter encodes from fields that never change, so
 * calls may come in any order. A null field yields null rather than an exception.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class getImsiProfileNonceParameterGen {
	
	private final String	TAG			= "getImisProfileNonceParameterGen";
	private String mOrderId=null;
	private String mDeviceRootCert=null;
	private String mServiceCert = null;	
	private String mNonce=null;
	
	public getImsiProfileNonceParameterGen(String orderId, String deviceRootCert, String serviceCert, String nonce)
	{
		mOrderId = orderId;
		mServiceCert = serviceCert;	
		mDeviceRootCert = deviceRootCert;
		mNonce = nonce;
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

	public String getDeviceRootCert() {
		String deviceRootCert = null;
		// The raw certificate is logged before encoding as well as after, so both forms appear in
		// the debug log under the same tag.
		Log.d(TAG, "before encode deviceRootCert is: "+mDeviceRootCert);
		try {
			if(mDeviceRootCert != null){
				// Encoding turns a space into "+" and a literal "+" into "%2B". The caller must
				// not encode the value again, or "%2B" would become "%252B".
				deviceRootCert = URLEncoder.encode(mDeviceRootCert, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "After encode deviceRootCert is: "+deviceRootCert);		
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
				nonce = URLEncoder.encode(mNonce, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "nonce is: "+nonce);
		return nonce;
	}
}
