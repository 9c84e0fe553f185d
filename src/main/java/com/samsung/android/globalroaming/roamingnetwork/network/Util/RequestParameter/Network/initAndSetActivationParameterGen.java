/*
 * Carries the values for one request and returns each one as a UTF-8 URL-encoded string, logged
 * through LogUtil. The one-argument constructor sets only mOrderId, so after it the receipt and
 * signature getters return null. The three-argument form fills all three fields.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Network;

import com.samsung.android.globalroaming.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class initAndSetActivationParameterGen {
	private final String	TAG	= "initAndSetActivationParameterGen";
	private String mOrderId=null;
	private String mPaymentReceipt=null;	
	private String mPaymentSignature=null;
	
	public initAndSetActivationParameterGen(String orderId)
	{
		mOrderId = orderId;
	}
	
	/**
	 * Arguments are stored as given; encoding happens on each getter call, not here.
	 */
	public initAndSetActivationParameterGen(String orderId, String receipt, String Signature)
	{
		mOrderId = orderId;
		mPaymentReceipt = receipt;	
		mPaymentSignature = Signature;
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
		LogUtil.d(TAG, "OrderId is: "+OrderId);
		return OrderId;
	}
	
	public String getPaymentReceipt() {
		String PaymentReceipt = null;
		try {
			if(mPaymentReceipt != null){
				// Characters such as "+", "/" and "=" become "%2B", "%2F" and "%3D". A null field
				// skips encoding, and the method returns null.
				PaymentReceipt = URLEncoder.encode(mPaymentReceipt, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "PaymentReceipt is: "+PaymentReceipt);
		return PaymentReceipt;
	}
	
	public String getPaymentSignature() {
		String PaymentSignature = null;
		try {
			if(mPaymentSignature != null){
				PaymentSignature = URLEncoder.encode(mPaymentSignature, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "PaymentSignature is: "+PaymentSignature);
		return PaymentSignature;
	}
}
