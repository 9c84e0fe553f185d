/*
 * Holds an order id, a quantity string and optional payment fields. The two-argument constructor
 * leaves the receipt and signature null, so their getters return null; the four-argument form sets
 * all of them. The order id, receipt and signature come back URL-encoded as UTF-8 and logged,
 * while the quantity is returned raw.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class renewOrderParameterGen {
	private final String	TAG			= "renewOrderParameterGen";
	private String mOrderId=null;
	/**
	 * Quantity is kept as text and is never encoded or parsed, so a value like "1 2" reaches the
	 * caller as is.
	 */
	private String mQuantity=null;
	private String mPaymentReceipt=null;	
	private String mPaymentSignature=null;
	
	public renewOrderParameterGen(String orderId, String quantity)
	{
		mOrderId = orderId;
		mQuantity = quantity;
	}
	
	public renewOrderParameterGen(String orderId, String quantity, String receipt, String Signature)
	{
		mOrderId = orderId;
		mQuantity = quantity;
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
		Log.d(TAG, "OrderId is: "+OrderId);		
		return OrderId;
	}
	
	/**
	 * A null quantity is replaced by the text "not implement" rather than returned as null.
	 */
	public String getQuantity(){return mQuantity == null? new String("not implement") : mQuantity;}
	public String getPaymentReceipt() {
		String PaymentReceipt = null;
		try {
			if(mPaymentReceipt != null){
				PaymentReceipt = URLEncoder.encode(mPaymentReceipt, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "PaymentReceipt is: "+PaymentReceipt);				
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
		Log.d(TAG, "PaymentSignature is: "+PaymentSignature);			
		return PaymentSignature;
	}
}
