/*
 * Stores four strings from its constructor and returns them unchanged, with no URL encoding and no
 * logging. Only getOrderId replaces a null with the text "not implement"; the other three getters
 * can return null.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

public class getImisProfileNonceParameterGen {
	
	private final String	TAG			= "getImisProfileNonceParameterGen";
	private String mOrderId=null;
	private String mDeviceRootCert=null;
	private String mServiceCert = null;	
	private String mNonce=null;
	
	public getImisProfileNonceParameterGen(String orderId, String deviceRootCert, String serviceCert, String nonce)
	{
		mOrderId = orderId;
		mServiceCert = serviceCert;	
		mDeviceRootCert = deviceRootCert;
		mNonce = nonce;
	}
	
	public String getOrderId(){return mOrderId == null? new String("not implement") : mOrderId;}
	public String getDeviceRootCert(){return (mDeviceRootCert);}
	public String getServiceCert(){return (mServiceCert);}
	public String getNonce(){return mNonce;}
	
}
