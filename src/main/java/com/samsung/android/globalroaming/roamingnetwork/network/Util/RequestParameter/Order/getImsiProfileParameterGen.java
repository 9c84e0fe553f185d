/*
 * Pairs an order id with the mrsaPublic string, which keeps its built-in default unless the
 * constructor gets a non-null value.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

public class getImsiProfileParameterGen {
	private final String	TAG			= "getImsiProfileParameterGen";
	private String mOrderId=null;
	private String mrsaPublic=new String( "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCUvP6Ocw2DjmUv+BALSyvwHfA9fBPkEOE9C9ssZ3f309PbHIBZudwfLRujq9a1VKoh70xFK2XJrzK8LkG/NUrSP7A+oknTG8znO4y8YsMZwysF054N7SQHm9MwqZu0iU8jKGA9pNeNs/551r8j5CpFhoYd52AUUkcOp2ulpNlUcwIDAQAB");	
	public getImsiProfileParameterGen(String orderId, String rsaPublic)
	{
		mOrderId = orderId;
		if(rsaPublic != null){
			mrsaPublic=rsaPublic;
		}
	}
	
	public String getOrderId(){return mOrderId == null? new String("not implement") : mOrderId;}
	public String getRsaPublic(){
		String publickey=new String("not implement");
		if(mrsaPublic != null){
			// Only "+" is escaped, so "ab+c/d=" becomes "ab%2Bc/d="; "/" and "=" stay as they are,
			// and the result is also printed to standard output.
			publickey=mrsaPublic.replace("+", "%2B");
			System.out.println("publickey"+publickey);
		}
		return publickey;
	}
	
}
