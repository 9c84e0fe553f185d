/*
 * Connects an app to the billing service over a bound interface and hands it payment or card
 * requests. The service connection, the bound interface and the setup flag are static, so every
 * instance shares one binding. Callers either run startSetup first or let a requestBilling
 * overload bind on demand, which then sends the request once the connection arrives. Each request
 * is packed into a Bundle and sent to the service; a returned PendingIntent is launched for result
 * from the caller's activity. Every failure and the setup success are reported to the caller's
 * Handler as a Message built by getMessage.
 */
package com.sec.android.app.billing.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.sec.android.app.billing.service.IBillingService;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor and getInstance both write the static mContext, so the last context passed in is
 * the one used for binding and package checks.
 */
public class UPHelper {
	public static final String TAG="UPHelper";
	
	/**
	 * Logged on every public call and passed as the first argument of the remote requestBilling
	 * call.
	 */
	public static final int VERSION=20103;
	@Deprecated public static final int API_VERSION=VERSION;
	
	public static final String BILLING_PACKAGE="com.sec.android.app.billing";
	@Deprecated public static final String UP_CLIENT_PACKAGE_NAME=BILLING_PACKAGE;
	
	/**
	 * Matched exactly, as a case-sensitive string, against Signature.toCharsString() of each
	 * signature of the installed billing package in isBillingService.
	 */
	public static final String BILLING_SIGNATURE=
		"308203863082026ea003020102020452ccda4d300d06092a864886f70d0101050500308184310b3009060355040613024b52311430120603550408130b4b79656f6e6767692d646f3111300f060355040713085375776f6e2d7369310c300a060355040a13034d534331243022060355040b131b5365727669636520506c6174666f726d204465762e2047726f7570311830160603550403130f53616d73756e672042696c6c696e67301e170d3134303130383034353534315a170d3434303130313034353534315a308184310b3009060355040613024b52311430120603550408130b4b79656f6e6767692d646f3111300f060355040713085375776f6e2d7369310c300a060355040a13034d534331243022060355040b131b5365727669636520506c6174666f726d204465762e2047726f7570311830160603550403130f53616d73756e672042696c6c696e6730820122300d06092a864886f70d01010105000382010f003082010a02820101009cb656d610ee3224f331bcbfb1dfbb6ac75470edf14bf91d29c7e580b733d8241e601ccf1aeb75174f5779283f98349adbcfd530c3f91e4a8e90ff884b73c45cb124318e42d236a4c9bb74079237df8c69629f89ec0b8ab0df668178a5fc765185f8f3d5ba38a1da17e231c4c30f774e5aadfedc0b243395af55bb082f22252706e57ab91eaf8a33b0d78817531c18100e5fc3b8f6a7bbab860e59189f0408d0be07d6938476e194b18245c45b01d6eaee7ede7736e49500004ce3fcf95e9e1e53a7b057b4ce8dc62303529b1447fff51087b44339601b2a440feb9cb23a4477644aa49f4243d7b7902d61512c03922d991e397ac5c38edc71fbb643741125150203010001300d06092a864886f70d0101050500038201010008770c18b3fbbf72fa240c2a9223eb2162e2138bdcdb58a83b4337c4616e5e20bb134331896b2bb8a16810636f89758d8b214a2c3e4ec12569c5e031ecc7d55550e96de6ebc9af5f923e5e3ab284a36de00452f0665ade5389f97f3ac04cb03ce01dd4ae90c734775768d3dcfdd3ebddf9f8b508ac42b679c743549dd661cd2816cc5946ae600458e1fe47c16a97c261a0cef21ef48699fde0ddb633cd9b578efead3522bd2b73e01ba72e6e52cb8730439279c0d7e3d07a09e50c22a762cdb91a309a1def9487b703b65dc3c0f6ae908bda8b4cc42aca67f5e84014b041075682fdba50c32bed93fb24c5f8769e308290bbf46ec3cad77231bb39782becdd78";
	/**
	 * Set true only in onServiceConnected and cleared on disconnect or dispose; dispose unbinds
	 * only while it is true.
	 */
	private static boolean mSetup=false;
	/**
	 * Holds the application context, not an activity, so the binding does not depend on the
	 * lifetime of the caller's activity.
	 */
	private static Context mContext=null;
	
	/**
	 * Null means no live connection; each requestBilling overload checks it to choose between
	 * calling the service directly and binding first through startSetupRetry.
	 */
	private static IBillingService mIBillingService;
	/**
	 * Replaced by every startSetup or startSetupRetry that binds, and dispose unbinds only the
	 * most recent one.
	 */
	private static ServiceConnection mServiceConnection;
	
	/***
	 * Result Parms - START
	 */
	public static final String RESPONSE_CODE="RESPONSE_CODE";
	/**
	 * These two keys are read from the service's response bundle and also written into every
	 * Message that getMessage builds for the Handler.
	 */
	public static final String RESPONSE_MESSAGE="RESPONSE_MESSAGE";
	/***
	 * Result Parms - END
	 */
	
	/***
	 * Request Parms - START
	 */
	private static final String REQUEST_ACTION="REQUEST_ACTION";
	/**
	 * Keys of the request Bundle that requestSamsungBilling sends to the service.
	 */
	private static final String REQUEST_DATA="REQUEST_DATA";
	private static final String REQUEST_CODE="REQUEST_CODE";
	private static final String PACKAGE_NAME="PACKAGE_NAME";
	/***
	 * Request Parms - END
	 */

	/***
	 * Response Parms - START
	 */
	private static final String RESPONSE_INTENT="BILLING_INTENT";
	/**
	 * The key strings differ from the constant names; the service must put the PendingIntent under
	 * the key shown here.
	 */
	private static final String RESPONSE_INTENT_EXIST="BILLING_INTENT_EXIST";
	/***
	 * Response Parms - END
	 */
	
	/***
	 * Result Parms - START
	 */
	public static final String RESULT_ID="ERROR_ID";
	public static final String RESULT_MESSAGE="ERROR_MESSAGE";
	public static final String RESULT_RECEITE="PAYMENT_RECEITE";
	public static final String RESULT_SIGNATURE="SIGNATURE";
	/***
	 * Result Parms - END
	 */
	
	/***
	 * Result Constants - START
	 */
	public static final int RESULT_OK=1;
	public static final int RESULT_CANCELED=2;
	public static final int RESULT_FAILURE=3;
	public static final int RESULT_PENDING=4;
	/***
	 * Result Constants - END
	 */

	/***
	 * AIDL Result Codes - START
	 */
	public static final int AIDL_RESULT_OK=1;
	public static final int AIDL_RESULT_FAIL=2;
	public static final int AIDL_RESULT_ERROR=3;
	/***
	 * AIDL Result Codes - END
	 */
	
	/***
	 * Activity Result Codes - START
	 */
	@Deprecated public static final int AIDL_SENDING_RESULT_OK=AIDL_RESULT_OK;
	@Deprecated public static final int AIDL_SENDING_RESULT_FAIL=AIDL_RESULT_FAIL;
	@Deprecated public static final int AIDL_SENDING_RESULT_ERROR=AIDL_RESULT_ERROR;
	@Deprecated public static final int UP_CLIENT_ACTIVITY_RESULT_OK=RESULT_OK;
	@Deprecated public static final int UP_CLIENT_ACTIVITY_RESULT_FAILURE=RESULT_FAILURE;
	@Deprecated public static final int UP_CLIENT_ACTIVITY_RESULT_CANCELD=RESULT_CANCELED;
	@Deprecated public static final int UP_CLIENT_ACTIVITY_RESULT_PENDING=RESULT_PENDING;
	//Activity Result Keys
	@Deprecated public static final String UP_CLIENT_ACTIVITY_RESULT_ERROR_ID=RESULT_ID;
	@Deprecated public static final String UP_CLIENT_ACTIVITY_RESULT_ERROR_MESSAGE=RESULT_MESSAGE;
	@Deprecated public static final String UP_CLIENT_ACTIVITY_RESULT_PAYMENT_RECEITE=RESULT_RECEITE;
	@Deprecated public static final String UP_CLIENT_ACTIVITY_RESULT_SIGNATURE=RESULT_SIGNATURE;
	/***
	 * Activity Result Codes - END
	 */
	
	/***
	 * Callback Result Codes - START
	 */
	public static final int UP_CLIENT_OK=10;
	public static final int UP_CLIENT_FAIL=11;
	/***
	 * Callback Result Codes - END
	 */
	
	/***
	 * Constructor - START
	 */
	public UPHelper(Context context) {
		mContext=context.getApplicationContext();
	}
	private static UPHelper mInstance=null;
	/**
	 * Creates the shared instance once, on the first call; later calls ignore their context.
	 * Because the constructor is public, another instance can still overwrite mContext.
	 */
	public static synchronized UPHelper getInstance(Context context) {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "getInstance");
		if (mInstance==null) {
			Log.d(TAG, "mInstance null");
			mInstance=new UPHelper(context);
		}
		return mInstance;
	}
	/***
	 * Constructor - END
	 */
	
	/***
	 * setup - START
	 */
	public void startSetup(final Handler handler) throws Exception {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "startSetup");
		
		if(handler==null) {
			Log.d(TAG, "Handler null");
			throw new Exception("startSetup Handler null error");
		}
		
		// When a connection already exists the method returns without sending any message, so a
		// caller waiting for UP_CLIENT_OK will not get one.
		if(mIBillingService!=null) {
			Log.d(TAG, "IBillingService exists already");
		} else {
			
			// The anonymous connection captures this call's handler, so the success message goes
			// to the handler of the latest startSetup call.
			mServiceConnection=new ServiceConnection() {
				public void onServiceDisconnected(ComponentName name) {
					Log.d(TAG, "onServiceDisconnected");
					mIBillingService=null;
					mSetup=false;
				}
				public void onServiceConnected(ComponentName name, IBinder service) {
					Log.d(TAG, "onServiceConnected");
					// The interface and flag are set before the message is sent, so a request made
					// from the handler finds the connection ready.
					mIBillingService=IBillingService.Stub.asInterface(service);
					mSetup=true;
					handler.sendMessage(getMessage(UP_CLIENT_OK,"Samsung Billing connected"));
					Log.d(TAG, "UP_CLIENT_OK / Samsung Billing connected");
				}
			};
			
			// Setting the package keeps the action from resolving to a service in another package.
			Intent billingIntent=new Intent("com.sec.android.app.billing.action.BILLING");
			billingIntent.setPackage(BILLING_PACKAGE);
			ResolveInfo resolveInfo=mContext.getPackageManager().resolveService(billingIntent, 0x20);
			// Binding goes ahead only if the resolved service is in the billing package and that
			// package carries the expected signature.
			if(isBillingService(resolveInfo)) {
				ComponentName name=new ComponentName(resolveInfo.serviceInfo.packageName,
						resolveInfo.serviceInfo.name);
				Intent intent=new Intent();
				intent.setComponent(name);
				try {
					// Checks that the explicit component is still present before binding.
					boolean flag=mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty();
					if(!flag) {
						Log.d(TAG, "queryIntentServices not empty");
						// The boolean result of bindService is not checked; success is signalled
						// only by onServiceConnected.
						mContext.bindService(intent, mServiceConnection, 1);
					} else {
						Log.d(TAG, "queryIntentServices empty");
						// Thrown straight into the generic catch below, which turns it into
						// UP_CLIENT_FAIL with this text.
						throw new Exception("queryIntentServices empty error");
					}
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.d(TAG, "bind SecurityException error");
					handler.sendMessage(getMessage(UP_CLIENT_FAIL,e.getMessage()));
					Log.d(TAG, "UP_CLIENT_FAIL / "+e.getMessage()); 
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "bind error");
					handler.sendMessage(getMessage(UP_CLIENT_FAIL,e.getMessage()));
					Log.d(TAG, "UP_CLIENT_FAIL / "+e.getMessage());
				}
			} else {
				Log.d(TAG, "resolveInfo.serviceInfo null");
				handler.sendMessage(getMessage(UP_CLIENT_FAIL,"Resolve failed"));
				Log.d(TAG, "UP_CLIENT_FAIL / Resolve failed");
			}
			
		}
	}
	/**
	 * Binds the same way as startSetup but, once connected, sends the pending request instead of a
	 * setup message. A resolve failure here is reported as AIDL_RESULT_ERROR rather than
	 * UP_CLIENT_FAIL.
	 */
	private void startSetupRetry(final Activity activity, final int requestCode, final String action, final String jsonStr, final Handler handler) { 
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "startSetupRetry");
		Log.d(TAG, "mSetup = "+mSetup);

		mServiceConnection=new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				Log.d(TAG, "onServiceDisconnected");
				mIBillingService=null;
				mSetup=false;
			}
		    public void onServiceConnected(ComponentName name, IBinder service) {
		    	Log.d(TAG, "onServiceConnected");
		    	mIBillingService=IBillingService.Stub.asInterface(service);
		    	mSetup=true;
				Log.d(TAG, "20103"+"startSetupRetry() : requestBillingAIDL() : start");
		    	// The request arguments are captured in the connection, so the request runs on
		    	// whichever thread delivers onServiceConnected.
		    	requestSamsungBilling(activity, requestCode, action, jsonStr, handler);
			}
		};
		
		Intent billingIntent=new Intent("com.sec.android.app.billing.action.BILLING");
		billingIntent.setPackage(BILLING_PACKAGE);
		ResolveInfo resolveInfo=mContext.getPackageManager().resolveService(billingIntent, 0x20);
		if(isBillingService(resolveInfo)) {
			ComponentName name=new ComponentName(resolveInfo.serviceInfo.packageName,
					resolveInfo.serviceInfo.name);
			Intent intent=new Intent();
			intent.setComponent(name);
			try {
				boolean flag=mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty();
				if(!flag) {
					Log.d(TAG, "queryIntentServices not empty");
					mContext.bindService(intent, mServiceConnection, 1);
				} else {
					Log.d(TAG, "queryIntentServices empty");
					throw new Exception("queryIntentServices empty error");
				}
			} catch (SecurityException e) {
				e.printStackTrace();
				Log.d(TAG, "bind SecurityException error");
				handler.sendMessage(getMessage(UP_CLIENT_FAIL,e.getMessage()));
				Log.d(TAG, "UP_CLIENT_FAIL / "+e.getMessage()); 
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "exception error");
				handler.sendMessage(getMessage(UP_CLIENT_FAIL,e.getMessage()));
				Log.d(TAG, "UP_CLIENT_FAIL / "+e.getMessage()); 
			}
		} else {
			Log.d(TAG, "resolveInfo.serviceInfo null");
			handler.sendMessage(getMessage(AIDL_RESULT_ERROR,"Resolve failed"));
			Log.d(TAG, "AIDL_RESULT_ERROR / Resolve failed");
		}
		
	}
	/**
	 * Returns true only when the service resolved, its package equals BILLING_PACKAGE, and at
	 * least one of that package's signatures matches BILLING_SIGNATURE. A null resolveInfo, null
	 * serviceInfo, missing package or null signature list all give false.
	 */
	private boolean isBillingService(ResolveInfo resolveInfo) {
		if(resolveInfo==null || resolveInfo.serviceInfo==null) return false;
		if(!BILLING_PACKAGE.equals(resolveInfo.serviceInfo.packageName)) return false;
		try {
			PackageInfo packageInfo=mContext.getPackageManager().getPackageInfo(BILLING_PACKAGE, PackageManager.GET_SIGNATURES);
			if(packageInfo==null || packageInfo.signatures==null) return false;
			for(Signature signature : packageInfo.signatures) {
				// Null entries in the signature array are skipped rather than failing the check.
				if(signature!=null && BILLING_SIGNATURE.equals(signature.toCharsString())) return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "billing package not found");
		}
		return false;
	}
	/***
	 * setup - END
	 */
	
	/***
	 * dispose - START
	 */
	public void dispose() {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "dispose");
		
		// Unbinding only while mSetup is true keeps unbindService from being called for a
		// connection that never connected.
		if(mSetup) {
			Log.d(TAG, "mSetup true");
			if(mServiceConnection!=null && mContext!=null) {
				Log.d(TAG, "serviceConnection and mcontext not null");
				mContext.unbindService(mServiceConnection);
			}
			mSetup=false;
		}
		
		// Cleared even when no unbind happened, so a later request goes through startSetupRetry.
		mIBillingService=null;
		mServiceConnection=null;
	}
	/***
	 * dispose - END
	 */

	/***
	 * request - START
	 */
	// string type data request 
	public void requestBilling(final Activity activity, int requestCode, final String action, final String jsonStr, final Handler handler) throws Exception {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "requestBilling String");
		Log.d(TAG, "activity = "+activity+", requestCode = "+requestCode+", action = "+action);
		
		if(handler==null) {
			Log.d(TAG, "Handler null");
			throw new Exception("requestBilling Handler null error");
		}
		
		// The action must equal ACTION_PAYMENT or ACTION_CREDIT_CARD exactly in case, and an empty
		// jsonStr is rejected the same way as null; both give AIDL_RESULT_FAIL.
		if(activity==null || action==null || (!ACTION_PAYMENT.equals(action) && !ACTION_CREDIT_CARD.equals(action)) || jsonStr==null || jsonStr.isEmpty()) {
			Log.d(TAG, "activity null, (or) action invalid, (or) jsonData empty");
			handler.sendMessage(getMessage(AIDL_RESULT_FAIL, "activity, action, jsonData error"));
			Log.d(TAG, "AIDL_RESULT_FAIL / activity, action, jsonData error");
		} else {
			Log.d(TAG, "activity not null, action valid, jsonData not empty");
			if(mIBillingService!=null) {
				Log.d(TAG, "IBillingService not null");
				requestSamsungBilling(activity, requestCode, action, jsonStr, handler);
			} else {
				Log.d(TAG, "IBillingService null");
				startSetupRetry(activity, requestCode, action, jsonStr, handler);
			}
		}
	}
	
	// payment data request
	public void requestBilling(final Activity activity, int requestCode, final String action, final UnifiedPaymentData unifiedPaymentData, Handler handler) throws Exception {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "requestBilling Payment");
		Log.d(TAG, "activity = "+activity+", requestCode = "+requestCode+", action = "+action);
		
		if(handler==null) {
			Log.d(TAG, "Handler null");
			throw new Exception("requestBilling Handler null error");
		}
		
		if(activity==null || action==null || !ACTION_PAYMENT.equalsIgnoreCase(action) || unifiedPaymentData==null) {
			Log.d(TAG, "activity null, (or) action invalid, (or) UnifiedPaymentData empty");
			handler.sendMessage(getMessage(AIDL_RESULT_FAIL, "activity, action, UnifiedPaymentData error"));
			Log.d(TAG, "UP_CLIENT_FAIL / activity, action, UnifiedPaymentData error");
		} else {
			Log.d(TAG, "activity not null, action valid, UnifiedPaymentData not empty");
			// The data object is turned into JSON by reflection; a conversion failure returns null
			// and is reported below as AIDL_RESULT_ERROR.
			String jsonStr=toJSONString(unifiedPaymentData);
			if(jsonStr!=null && !jsonStr.isEmpty()) {
				if(mIBillingService!=null) {
					Log.d(TAG, "IBillingService not null");
					requestSamsungBilling(activity, requestCode, action, jsonStr, handler);
				} else {
					Log.d(TAG, "IBillingService null");
					startSetupRetry(activity, requestCode, action, jsonStr, handler);
				}
			} else {
				Log.d(TAG, "jsonData null or empty");
				handler.sendMessage(getMessage(AIDL_RESULT_ERROR, "jsonData null or empty"));
				Log.d(TAG, "AIDL_RESULT_ERROR / jsonData null or empty");
			}
		}

	}
	
	// card data request
	public void requestBilling(final Activity activity, int requestCode, final String action, final CreditCardData creditCardData, Handler handler) throws Exception {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "requestBilling Credit Card");
		Log.d(TAG, "activity = "+activity+", requestCode = "+requestCode+", action = "+action);

		if(handler==null) {
			Log.d(TAG, "Handler null");
			throw new Exception("requestBilling Handler null error");
		}
		
		if(activity==null || action==null || !ACTION_CREDIT_CARD.equalsIgnoreCase(action) || creditCardData==null) {
			Log.d(TAG, "activity null, (or) action invalid, (or) CreditCardData empty");
			handler.sendMessage(getMessage(UP_CLIENT_FAIL, "activity, action, CreditCardData error"));
			Log.d(TAG, "UP_CLIENT_FAIL / activity, action, CreditCardData error");
		} else {
			Log.d(TAG, "activity not null, action valid, CreditCardData not empty");
			String jsonStr=toJSONString(creditCardData);
			if(jsonStr!=null && !jsonStr.isEmpty()) {
				if(mIBillingService!=null) {
					Log.d(TAG, "IBillingService not null");
					requestSamsungBilling(activity, requestCode, action, jsonStr, handler);
				} else {
					Log.d(TAG, "IBillingService null");
					startSetupRetry(activity, requestCode, action, jsonStr, handler);
				}
			} else {
				Log.d(TAG, "jsonData null or empty");
				handler.sendMessage(getMessage(AIDL_RESULT_ERROR, "jsonData null or empty"));
				Log.d(TAG, "AIDL_RESULT_ERROR / jsonData null or empty");
			}
		}
		
	}
	
	// aidl request for Samsung Billing
	private void requestSamsungBilling(final Activity activity, int requestCode, final String action, final String jsonStr, final Handler handler) {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "requestBillingService");
		Log.d(TAG, "activity = "+activity+", requestCode = "+requestCode+", action = "+action);
		
		// The caller's own package name goes into the request and into the fill-in intent.
		String packageName=activity.getPackageName();
		Log.d(TAG, "packageName = "+packageName);

		Bundle bundle=new Bundle();
		bundle.putString(PACKAGE_NAME, packageName);
		bundle.putInt(REQUEST_CODE, requestCode);
		bundle.putString(REQUEST_ACTION, action);
		bundle.putString(REQUEST_DATA, jsonStr);
		
		if(mIBillingService!=null) {
			Log.d(TAG, "IBillingService not null");
			try {
				// The third argument is always an empty string.
				Bundle responseBundle=mIBillingService.requestBilling(VERSION, bundle, "");
				if(responseBundle!=null) {
					Log.d(TAG, "responseBundle not null");
					int resultId=responseBundle.getInt(RESPONSE_CODE);
					String resultMessage=responseBundle.getString(RESPONSE_MESSAGE);
					Log.d(TAG, "responseCode = "+resultId+", responseMessage = "+resultMessage);
					if(resultId==AIDL_RESULT_OK) {
						Log.d(TAG, "responseCode AIDL_RESULT_OK");
						// A missing RESPONSE_INTENT_EXIST key defaults to true, so a response
						// without it still expects a PendingIntent.
						if(responseBundle.getBoolean(RESPONSE_INTENT_EXIST, true)) {
							Log.d(TAG, "responseBundle exist");
							PendingIntent responsePendingIntent=responseBundle.getParcelable(RESPONSE_INTENT);
							if(responsePendingIntent!=null) {
								Log.d(TAG, "responsePendingIntent not null");
								// Fill-in intent merged into the PendingIntent's intent, repeating
								// the action, package name and request code.
								Intent intent = new Intent();
								intent.setAction(action);
								intent.putExtra(PACKAGE_NAME, packageName);
								intent.putExtra(REQUEST_CODE, requestCode);
								
								try {
									// Started for result with this requestCode, so the outcome
									// reaches the activity's onActivityResult with that code;
									// masks and flags are all zero.
									activity.startIntentSenderForResult(responsePendingIntent.getIntentSender(), requestCode, intent,
											Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
								} catch (IntentSender.SendIntentException e) {
									e.printStackTrace();
									handler.sendMessage(getMessage(AIDL_RESULT_ERROR, e.getMessage()));
									Log.d(TAG, "AIDL_RESULT_ERROR / "+ e.getMessage());
								}
							} else {
								Log.d(TAG, "responsePendingIntent null");
								handler.sendMessage(getMessage(AIDL_RESULT_ERROR, "responsePendingIntent null"));
								Log.d(TAG, "AIDL_RESULT_ERROR / "+ "responsePendingIntent null");
							}
						}
					} else if(resultId==AIDL_RESULT_FAIL) {
						Log.d(TAG, "responseCode AIDL_RESULT_FAIL");
						handler.sendMessage(getMessage(AIDL_RESULT_FAIL, resultMessage));
						Log.d(TAG, "AIDL_RESULT_FAIL / "+ resultMessage);
					} else if(resultId==AIDL_RESULT_ERROR) {
						Log.d(TAG, "responseCode AIDL_RESULT_ERROR");
						handler.sendMessage(getMessage(AIDL_RESULT_ERROR, resultMessage));
						Log.d(TAG, "AIDL_RESULT_ERROR / "+ resultMessage);
					} else {
						Log.d(TAG, "responseCode default");
						handler.sendMessage(getMessage(resultId, resultMessage));
						Log.d(TAG, resultId+" / "+ resultMessage);
					}
				} else {
					Log.d(TAG, "responseBundle null");
					handler.sendMessage(getMessage(AIDL_RESULT_ERROR, "responseBundle null"));
					Log.d(TAG, "AIDL_RESULT_ERROR / "+ "responseBundle null");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				handler.sendMessage(getMessage(AIDL_RESULT_ERROR, e.getMessage()));
				Log.d(TAG, "AIDL_RESULT_ERROR / "+ e.getMessage());
			}
		} else {
			Log.d(TAG, "IBillingService null");
			handler.sendMessage(getMessage(AIDL_RESULT_ERROR, "IBillingService null"));
			Log.d(TAG, "AIDL_RESULT_ERROR / IBillingService null");
		}
		
	}

	/**
	 * Builds a Message whose what equals resultId and whose data Bundle repeats the code under
	 * RESPONSE_CODE along with the text, so handlers can switch on either.
	 */
	private Message getMessage(int resultId, String resultMessage) {
		Bundle bundle=new Bundle();
		bundle.putInt(RESPONSE_CODE, resultId);
		bundle.putString(RESPONSE_MESSAGE, resultMessage);
		// Message.obtain reuses a pooled Message instead of allocating a new one.
		Message message=Message.obtain();
		message.what=resultId;
		message.setData(bundle);
		return message;
	}
	/***
	 * request - END
	 */
	
	/***
	 * Converting to JSONString - START
	 */
	private static String toJSONString(Object obj) {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "toJSONString");
		String jsonStr=null;
		try {
			JSONObject jsonObject=valueOf(obj);
			jsonStr=jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			jsonStr=null; 
		}
		return jsonStr;
    }
	
	/**
	 * Walks only the fields declared by the object's own class, skipping CREATOR and null values.
	 * A String field becomes a plain value, an Object[] becomes a JSONArray, and any other value
	 * becomes a nested object built by recursion. For example, a field tags = {"a", null, "b"}
	 * yields "tags":["a","b"].
	 */
	private static JSONObject valueOf(Object obj) throws IllegalArgumentException, IllegalAccessException, JSONException {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "valueOf");
	    JSONObject jsonObject=new JSONObject();
	    for (Field field:obj.getClass().getDeclaredFields()) {
	    	// Needed so private fields can be read; without it field.get throws
	    	// IllegalAccessException and toJSONString returns null.
	    	field.setAccessible(true);
	    	String key=field.getName();
	    	Object value=field.get(obj);
	    	// A field named CREATOR is left out of the JSON.
	    	if(key.equals("CREATOR")==true) continue;
	    	if(value==null) continue;
	    	if (value instanceof String) {
	    		jsonObject.put(key, value);
	    	} else if (value instanceof Object[]) {
		        Object[] objArray=(Object[]) field.get(obj);
		        if(objArray!=null) {
		        	JSONArray jsonArray=new JSONArray();
		        	for(int i=0; i<objArray.length; i++){
		        		if(objArray[i] instanceof String){
		        			jsonArray.put(objArray[i]);
		        		} else {
		        			// Non-String array elements are converted recursively, and null
		        			// elements are dropped, so the array can be shorter than the source.
		        			if(objArray[i]!=null) jsonArray.put(valueOf(objArray[i]));
		        		}
		        	}
		        	jsonObject.put(key, jsonArray);
		        }
	    	} else {
		    	// Any non-String, non-array value is treated as an object and turned into a child
		    	// JSONObject of its declared fields.
		    	JSONObject childObject=valueOf(value);
		    	jsonObject.put(key, childObject);
	    	}
	    }
	    return jsonObject;
	}
	/***
	 * Converting to JSONString - END
	 */
	
	/***
	 * Deprecated - START 
	 */
	
	@Deprecated
	// string type data request
	public void requestBilling(Activity activity, int apiVersion, int requestCode, String action, String jsonStr, String etc, Handler handler) throws Exception {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "deprecated requestBilling String");
		requestBilling(activity, requestCode, action, jsonStr, handler);
	}
	@Deprecated
	// payment data request
	public void requestBilling(Activity activity, int apiVersion, int requestCode, String action, UnifiedPaymentData unifiedPaymentData, String etc, Handler handler) throws Exception {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "deprecated requestBilling Payment");
		requestBilling(activity, requestCode, action, unifiedPaymentData, handler);
	}
	@Deprecated
	// card data request
	public void requestBilling(Activity activity, int apiVersion, int requestCode, String action, CreditCardData creditCardData, String etc, Handler handler) throws Exception {
		Log.d(TAG, "[VERSION:"+VERSION+"]");
		Log.d(TAG, "deprecated requestBilling Credit Card");
		requestBilling(activity, requestCode, action, creditCardData, handler);
	}
	
	/***
	 * Deprecated - END 
	 */

	public static final String ACTION_PAYMENT="PAYMENT";
	public static final String ACTION_CREDIT_CARD="CREDIT_CARD";
	
}
