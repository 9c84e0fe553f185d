/*
 * Holds a product id, a quantity and the mrsaPublic string, which keeps its built-in default
 * unless a non-null value is passed in. The product id is returned raw, or as "not implement" when
 * it is null.
 */
package com.samsung.android.globalroaming.roamingnetwork.network.Util.RequestParameter.Order;

public class preOrderParameterGen {
	private final String	TAG			= "preOrderParameterGen";
	private String mProductId=null;
	private String mrsaPublic=new String( "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCUvP6Ocw2DjmUv+BALSyvwHfA9fBPkEOE9C9ssZ3f309PbHIBZudwfLRujq9a1VKoh70xFK2XJrzK8LkG/NUrSP7A+oknTG8znO4y8YsMZwysF054N7SQHm9MwqZu0iU8jKGA9pNeNs/551r8j5CpFhoYd52AUUkcOp2ulpNlUcwIDAQAB");	
	private int mQuantity=0;
	
	
	public preOrderParameterGen(String productId, String rsaPublic, int Quantity)
	{
		mProductId = productId;
		if(rsaPublic != null){
			mrsaPublic=rsaPublic;
		}
		mQuantity = Quantity;
	}
	
	public String getProductId(){return mProductId == null? new String("not implement") : mProductId;}
	public String getRsaPublic(){
		String publickey=new String("not implement");
		if(mrsaPublic != null){
			// Only "+" is escaped, so "a+b/c" gives "a%2Bb/c"; the text is also printed to
			// standard output.
			publickey=mrsaPublic.replace("+", "%2B");
			System.out.println("publickey"+publickey);
		}
		return publickey;
	}
	public int getQuantity()
	{
		return mQuantity;
	}
}
