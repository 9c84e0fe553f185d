package com.samsung.android.softsim.adapter;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.softsim.Apn;
import com.samsung.android.softsim.ISoftsimService;
import com.samsung.android.softsim.base.SoftSIMInfo;
import com.samsung.android.softsim.common.domain.SoftsimCerts;
import com.samsung.android.softsim.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK of SoftSIM manager service for usage in user application project.
 *
 */
public class SoftsimAdapter {
	private static final String TAG = SoftsimAdapter.class.getSimpleName();
	private Context mContext = null;
	private boolean isBound = false; 
	public static final String HOST_PACKAGE_NAME = "com.samsung.android.client.DashboardActivity";
	private ISoftsimService mISoftsimService;
	/**
	 * This return value indicates that related SoftSIM service process or function has been finished successfully.
	 */
	public static final int SUCCESS							= 0;
	/**
	 * This return value indicates that related SoftSIM service process or function fails for permission is denied.
	 */
	public static final int ERR_PERMISSION_DENIED			= 1;
	public static final int ERR_NO_IMSIRES_IN_TZ			= 2;
	public static final int ERR_ONCONNECT_ACTION			= 3;
	public static final int ERR_IMSI_IS_EMPTY				= 4;
	public static final int ERR_SOFTSIM_CONTROL_ERROR		= 5;
	public static final int ERR_SLOT_ID_DISMATCHED			= 6;
	public static final int ERR_NO_ACTIVATED_IMSI			= 7;
	public static final int ERR_ACTIVATED_IMSI_ENCODE_ERROR	= 8;
	public static final int ERR_SOFTSIM_AGENT_ERROR			= 9;
	public static final int ERR_SAVE_RSA_SYMM_KEY_ERROR		= 10;
	public static final int ERR_AES_RETURN_IMSI_EMTPY		= 11;
	public static final int ERR_AES_RETURN_IMSI_DECODE_ERROR= 12;
	public static final int ERR_REMOVE_IMSI_RES_ERROR		= 13;
	public static final int ERR_REMOVE_ALL_IMSI_RES_ERROR	= 14;
	/**
	 * Equals the count of codes defined above, 0 through 14.
	 */
	public static final int ERR_TOTAL_NUMBER				= 15;
	
	private boolean isConnected = false;

	public interface ServiceConnectionListener {
		void onServiceConnected();
		void onServiceDisconnected();
	}
	
	private List<ServiceConnectionListener> mListenerList = new ArrayList<ServiceConnectionListener>();
	
	public void registerServiceConnectionListerner(ServiceConnectionListener listener) {
		// Duplicates are kept, so a listener added twice is notified twice. remove drops only the
		// first occurrence.
		mListenerList.add(listener);
	}

	public void unregisterServiceConnectionListerner(ServiceConnectionListener listener) {
		mListenerList.remove(listener);
	}

	public void notifyListernerServiceConnected() {
		// Iterates over a copy so a listener can register or unregister during its callback
		// without a ConcurrentModificationException.
		List<ServiceConnectionListener> listenerList = new ArrayList<ServiceConnectionListener>(mListenerList);
		for (ServiceConnectionListener iter : listenerList) {
			iter.onServiceConnected();
		}
	}
	
	/**
	 * This reports isBound, not isConnected. It is true only between a successful
	 * onServiceConnected and a disconnect or onDestroy.
	 */
	public boolean isServiceConnected() {
		return isBound;
	}
	
	public void notifyListernerServiceDisconnected() {
		List<ServiceConnectionListener> listenerList = new ArrayList<ServiceConnectionListener>(mListenerList);
		for (ServiceConnectionListener iter : listenerList) {
			iter.onServiceDisconnected();
		}
	}

	/**
	 * The framework delivers these callbacks on the main thread.
	 */
	ServiceConnection mConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	    	Log.d(TAG, "onServiceConnected: ");
	        // asInterface returns null for a null binder. isBound is set and listeners are
	        // notified only when a usable interface is obtained.
	        mISoftsimService = ISoftsimService.Stub.asInterface(service);
	        if (mISoftsimService != null) {
	        	isBound = true;
	        	try {
	        		// linkToDeath throws RemoteException if the remote process is already gone. In
	        		// that case listeners are not told of the connection, even though isBound was
	        		// already set.
	        		mISoftsimService.asBinder().linkToDeath(new IBinder.DeathRecipient() {
						
						@Override
						public void binderDied() {
							Log.d(TAG, "binderDied: linkToDeath");
						}
					}, 0x01);

	        		notifyListernerServiceConnected();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

	        }
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	    	Log.d(TAG, "onServiceDisconnected: ");
	    	// isBound is cleared before listeners run, so isServiceConnected() already returns
	    	// false inside their onServiceDisconnected.
	    	isBound = false;
	        notifyListernerServiceDisconnected();
	    }
	};
	
	public SoftsimAdapter(Context context) {
		Log.d(TAG, "SoftsimAdapter: mContext " + context + " SoftsimAdapter: " + this);
		mContext = context;
		// Binding is asynchronous, so mISoftsimService stays null until onServiceConnected runs.
		// Service calls made right after construction take their failure path. isConnected only
		// records whether bindService accepted the request.
		isConnected = connectServer();
	}
	
	//not use keepalive
	private void startKeepAlive() {
		Log.d(TAG, "startKeepAlive: ");
		Intent serviceIntent = new Intent();
		serviceIntent.setClassName(mContext.getPackageName(),"com.samsung.android.softsim.adapter.KeepLinkingService");
		serviceIntent.setAction("com.samsung.android.softsim.FOREGROUND");
		ComponentName service = mContext.startService(serviceIntent);
		Log.d(TAG, "startKeepAlive: " + (service != null ));

	}
	
	private void stopKeepAlive() {
		Intent serviceIntent = new Intent();
		serviceIntent.setClassName(mContext.getPackageName(),"com.samsung.android.softsim.adapter.KeepLinkingService");
		mContext.stopService(serviceIntent);
	}

	private boolean connectServer() {
		Log.d(TAG, "connectServer: ");
		boolean bRet = false;
		Intent intent = new Intent();  
		intent.setClassName("com.samsung.android.softsim", "com.samsung.android.softsim.SoftsimService");
		// BIND_AUTO_CREATE starts the service if it is not running. bindService returns false when
		// the service cannot be found or bound.
		bRet = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		return bRet;
	}
	
	/**
	 * Acquires the SoftSIM certificates from the SoftSIM service.
	 * @return It returns SoftsimCerts class object upon successful execution and otherwise SoftsimCerts class object is null.
	 */
	public SoftsimCerts acquireSoftsimCertificates() {
		Log.d(TAG, "acquireSoftsimCertificates: ");
		SoftsimCerts certsList = null;
		// When the service is not connected, the method returns its failure value without calling.
		// A RemoteException gives the same result. This pattern repeats in the guarded methods
		// below.
		if (mISoftsimService == null) {
			Log.d(TAG, "acquireSoftsimCertificates: mISoftsimService == null");
		} else {
			try {
				certsList = mISoftsimService.acquireSoftsimCertificates();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return certsList;
	}

	/**
	 * Parses a certificate binary array into an X509Certificate.
	 * @param passedCert Certificate binary array
	 * @return It returns X509Certificate class object upon successful execution and otherwise the object is null.
	 */
	private X509Certificate getX509Certificate(byte[] passedCert) {
		X509Certificate x509Cert = null;
		try {
			// generateCertificate accepts DER or PEM input. A CertificateException leaves the
			// result null.
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			InputStream is = new ByteArrayInputStream(passedCert);
			x509Cert = (X509Certificate) cf.generateCertificate(is);
			Log.d(TAG, "certificate: " + x509Cert.toString());
			is.close();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return x509Cert;
	}
	
	/**
	 * Gets the SoftSIM service public key from the service certificate held in <code>certs</code>, Base64 encoded.
	 * @param certs Hold Softsim Certificate
	 * @return The public key that is extracted from <code>certs</code> and it uses Base64 encoding.
	 */
	@TargetApi(8)
	public String getServicePublicKeyBase64(SoftsimCerts certs) {
		Log.d(TAG, "getServicePublicKeyBase64: ");
		String publiKeyBase64Str = null;
		// Returns null when certs is null or the service certificate does not parse.
		if (certs != null) {
			byte[] certsRaw = certs.getServiceCert();
			X509Certificate x509Cert = getX509Certificate(certsRaw);
			if (null != x509Cert) {
				// getEncoded gives the DER SubjectPublicKeyInfo. Base64.DEFAULT wraps lines at 76
				// characters and adds a trailing newline. A 294-byte RSA-2048 key becomes 392
				// characters spread over six lines.
				byte[] pubKey = x509Cert.getPublicKey().getEncoded();
				publiKeyBase64Str = Base64.encodeToString(pubKey, Base64.DEFAULT);
			}
		}
		return publiKeyBase64Str;
	}

	/**
	 * Passes the symmetric key, RSA encrypted by the user application with the SoftSIM service public key, to the SoftSIM service.
	 * @param savedSymmetricKeyArray the encrypted by user application, symmetric key in binary array
	 * @return It returns <code>true</code> upon successful operation and otherwise <code>false</code>.
	 */
	public boolean saveEncryptedSymmetricKey(byte[] savedSymmetricKeyArray) {
		Log.d(TAG, "saveEncryptedSymmetricKey: " + Utils.bytesToHex(savedSymmetricKeyArray, 31));
		boolean bRet = false;
		// A null key returns false without contacting the service.
		if (mISoftsimService == null || savedSymmetricKeyArray == null) {
			Log.d(TAG, "acquireSoftsimCertificates: mISoftsimService == null");
		} else {
			try {
				bRet = mISoftsimService.saveRsaEncryptedSymmetricKey(savedSymmetricKeyArray);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}		
		return bRet;
	}

	/**
	 * Adds IMSI resource encrypted with AES symmetric key.
	 * @param encryptedImsiArray (partially) encrypted IMSI resource in binary array
	 * @return Returns IMSI when success. Otherwise, it returns <code>null</code>.
	 */
	public String addAesEncryptedImsiRes(byte[] encryptedImsiArray) {
		Log.d(TAG, "addAesEncryptedImsiRes: ");
		String imsi = null;
		// A null array returns null without contacting the service. On success the returned IMSI
		// is the handle used by removeImsiResource and enableSoftsim.
		if (mISoftsimService == null || encryptedImsiArray == null) {
			Log.d(TAG, "acquireSoftsimCertificates: mISoftsimService == null");
		} else {
			try {
				imsi = mISoftsimService.addAesEncryptedImsiRes(encryptedImsiArray);
				Log.d(TAG, "addAesEncryptedImsiRes: imsi = " + imsi);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return imsi;
	}

	/**
	 * Removes saved IMSI resource by IMSI code.
	 * @param imsiString A string of IMSI to be removed
	 * @return It returns <code>true</code> upon successful execution and otherwise <code>false</code>.
	 */
	public boolean removeImsiResource(String imsiString) {
		Log.d(TAG, "removeImsiResource: ");
		boolean bRet = false;
		if (mISoftsimService == null || imsiString == null) {
			Log.d(TAG, "removeImsiResource: mISoftsimService == null");
		} else {
			try {
				bRet = mISoftsimService.removeImsiResource(imsiString);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	/**
	 * Gets all saved IMSI resources. This function is not recommended to be used.
	 * @return The all saved IMSI resources, or <code>null</code> on failure.
	 * @deprecated
	 */
	@Deprecated
	public String retrieveAllImsiRes() {
		String  allImsiResArray;
		Log.d(TAG, "retrieveAllImsiRes: ");
		allImsiResArray = null;
		if (mISoftsimService == null) {
			Log.d(TAG, "retrieveAllImsiRes: mISoftsimService == null");
		} else {
			try {
				allImsiResArray = mISoftsimService.retrieveAllImsiResource();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return allImsiResArray;
	}	
	
	/**
	 * Gets saved Imsi number.
	 * @return It returns SoftSIM UA saved IMSI number. 
	 * If it returns -1, it means fails to get saved IMSI number.
	 */
	public int getSaveImsiNumber() {
		Log.d(TAG, "getSaveImsiNumber: ");
		// -1 distinguishes failure from a valid count of zero saved resources.
		int nSavedImsiNumber = -1;
		if (mISoftsimService == null) {
			Log.d(TAG, "retrieveAllImsiRes: mISoftsimService == null");
		} else {
			try {
				nSavedImsiNumber = mISoftsimService.getSavedImsiNumber();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return nSavedImsiNumber;
	}
	
	/**
	 * Removes all saved IMSI resources.
	 * @return It returns <code>true</code> upon successful execution and otherwise <code>false</code>.
	 */
	public boolean removeAllImsiRes() {
		boolean bRet = false;
		Log.d(TAG, "removeAllImsiRes: ");
		if (mISoftsimService == null) {
			Log.d(TAG, "removeAllImsiRes: mISoftsimService == null");
		} else {
			try {
				bRet = mISoftsimService.removeAllImsiResource();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	/**
	 * Decrypts raw data with the RSA private key in the SoftSIM service.
	 * @param encrypted Encrypted raw data that is encrypted with SOFTSIM service RSA public key.
	 * @return Decrypted data in binary array, or <code>null</code> on failure.
	 * @deprecated
	 */
	@Deprecated
	public byte[] decryptRawData(byte[] encrypted) {
		byte[] decrypted = null;
		Log.d(TAG, "decryptRawData: ");
		if (mISoftsimService != null && encrypted != null) {
			try {
				decrypted = mISoftsimService.rsaDecrypt(encrypted);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return decrypted;
	}

	/**
	 * Adds SoftSIM information to the SoftSIM service.
	 * @param softSIMInfo SoftSIMInfo instance to be added.
	 * @return Returns <code>true</code> if success or return <code>false</code> is failure.
	 * @deprecated
	 */
	@Deprecated
	public boolean addSoftSIMInfo(SoftSIMInfo softSIMInfo) {
		boolean bRet = false;
		Log.d(TAG, "addSoftSIMInfo: ");
		if (mISoftsimService != null && softSIMInfo !=null) {
			try {
				bRet = mISoftsimService.addSoftSIMInfo(softSIMInfo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	public void onStop() {
		Log.d(TAG, "onStop: ");
		if (mContext != null) {
		}
	}
	
	/**
	 * Unbinds from the SoftSIM service if bound.
	 */
	public void onDestroy() {
		Log.d(TAG, "onDestroy: ");
		// The isConnected guard and reset make repeated calls harmless: unbindService runs at most
		// once per accepted bindService request.
		if (isConnected) {
			mContext.unbindService(mConnection);
			isConnected = false;
			isBound = false;
		}
	}
	
	/**
	 * Gets the currently activated IMSI.
	 * @return current activated IMSI, or <code>null</code> on failure.
	 */
	public String getCurrentAcitiveIMSI() {
		Log.d(TAG, "getCurrentAcitiveIMSI: ");
		String currentActiveImsi = null;
		if (mISoftsimService == null) {
			Log.d(TAG, "getCurrentAcitiveIMSI: mISoftsimService == null");
		} else {
			try {
				currentActiveImsi = mISoftsimService.getCurrentActiveIMSI();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return currentActiveImsi;
	}
	
	/**
	 * Gets current activated SoftSIM SLOT value in current Android device.
	 * @return current activated SLOT, or -1 on failure.
	 */
	public int getCurrentAcitiveSlot() {
		Log.d(TAG, "getCurrentAcitiveSlot: ");
		// -1 marks failure, since valid slot values are not negative.
		int nCurActiveSlot = -1;
		if (mISoftsimService == null) {
			Log.d(TAG, "getCurrentAcitiveSlot: mISoftsimService == null");
		} else {
			try {
				nCurActiveSlot = mISoftsimService.getCurrentActiveSlot();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return nCurActiveSlot;
	}
	
	/**
	 * Initializes and tries to enable SoftSIM card on the selected SLOT with the given IMSI resource.
	 * @param slotId The selected SLOT ID to be enabled.
	 * @param imsiResStr IMSI resource to be enabled for SoftSIM card on the slot.
	 * @return <code>true</code> is success or <code>false</code> if failure.
	 */
	public boolean enableSoftsim(int slotId, String imsiResStr) {
		Log.d(TAG, "enableSoftsim: ");
		boolean bRet = false;
		// Without a connected service the result is false.
		if (mISoftsimService == null) {
			return bRet;
		}
		try {
			// initSoftsim runs first on the same slot and resource. Its outcome is not checked,
			// and only enableSoftSIM's result is returned.
			mISoftsimService.initSoftsim(slotId, imsiResStr);
			bRet = mISoftsimService.enableSoftSIM(slotId, imsiResStr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Tries to disable SoftSIM card on the given SLOT.
	 * @param slot slot ID
	 * @param imsiResStr IMSI resource
	 * @return <code>true</code> is success or <code>false</code> if failure.
	 */
	
	public boolean disableSoftsim(int slot, String imsiResStr) {
		Log.d(TAG, "disableSoftsim: ");
		boolean bRet = false;
		// Without a connected service the result is false.
		if (mISoftsimService == null) {
			return bRet;
		}
		try {
			bRet = mISoftsimService.disableSoftSIM(slot, imsiResStr);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Adds user inputted APN to SoftSIM service.
	 * @param name APN name to be inputted
	 * @param apn APN string
	 * @return Returns Apn instance when it is added successfully or null if failed.
	 * @deprecated
	 */
	@Deprecated
	public Apn addApn(String name, String apn) {
		Apn itemToBeAdded = null;
		Log.d(TAG, "addApn: name = " + name + " apn = " + apn);
		// Without a connected service, or with a null argument, null is returned.
		if (mISoftsimService != null && name != null && apn != null) {
			try {
				itemToBeAdded = mISoftsimService.addApn(name, apn);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "addApn: mISoftsimService, name or apn is null");
		}
		return itemToBeAdded;
	}

	/**
	 * Removes an APN from SoftSIM service.
	 * @param apn APN to be removed
	 * @return <code>true</code> is success or <code>false</code> if failure.
	 * @deprecated
	 */
	@Deprecated
	public boolean removeApn(Apn apn) {
		Log.d(TAG, "removeApn: ");
		boolean bRet = false;
		// A null Apn returns false without contacting the service.
		if (mISoftsimService == null || apn == null) {

		} else {
			try {
				bRet = mISoftsimService.removeApn(apn);
				Log.d(TAG, "removeApn: removeApn = " + bRet);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}
	
	/**
	 * Returns current Apn array from SoftSIM service.
	 * @return current Apn array, or <code>null</code> on failure.
	 * @deprecated
	 */
	@Deprecated
	public Apn[] getCurrentApnArray() {
		Log.d(TAG, "getCurrentApnArray: ");
		Apn[] curApnArray = null;
		// Without a connected service, or on a RemoteException, the result is null.
		if (mISoftsimService == null) {
			return curApnArray;
		}
		try {
			curApnArray =  mISoftsimService.getCurrentApnArray();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return curApnArray;
	}
	
	public String getCurrentApn() {
		Log.d(TAG, "getCurrentApn: ");
		String apn = null;
		if (mISoftsimService == null) {
			return apn;
		}
		try {
			apn =  mISoftsimService.getCurrentApnName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return apn;		
	}
	
	public int getErrorNumber() {
		Log.d(TAG, "getErrorNumber: ");
		// -1 is returned when the service call fails.
		int errno = -1;
		if (mISoftsimService == null) {
			return errno;
		}
		try {
			errno =  mISoftsimService.getErrorNumber();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return errno;
	}
	
	public String getErrorString(int errno) {
		// Returns null on a RemoteException or without a connected service.
		Log.d(TAG, "getErrorNumber: errno = " + errno);
		String errstring = null;
		if (mISoftsimService == null) {
			return errstring;
		}
		try {
			errstring =  mISoftsimService.getErrorString(errno);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return errstring;
	}
	
	public String[] getAllImsi() {
		Log.d(TAG, "getAllImsi: ");
		String[] imsis = null;
		// Returns null on a RemoteException or without a connected service.
		if (mISoftsimService == null) {
			return imsis;
		}
		try {
			imsis =  mISoftsimService.getAllImsi();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return imsis;
	}

	private static int leadingNumber(String part) {
		int n = 0;
		for (int i = 0; i < part.length() && part.charAt(i) >= '0' && part.charAt(i) <= '9'; i++) {
			n = n * 10 + (part.charAt(i) - '0');
		}
		return n;
	}

	/**
	 * Compares dot-separated versions part by part by each part's leading digits, a missing part
	 * counting as 0: "3.10.00" is at least "3.4.0", and "3.4.00" equals it.
	 */
	public static boolean isVersionAtLeast(String version, String minimum) {
		String[] have = version.split("\\.");
		String[] need = minimum.split("\\.");
		for (int i = 0; i < Math.max(have.length, need.length); i++) {
			int h = i < have.length ? leadingNumber(have[i]) : 0;
			int n = i < need.length ? leadingNumber(need[i]) : 0;
			if (h != n) {
				return h > n;
			}
		}
		return true;
	}

	@Since("3.4.00")
	public void setNetworkMode(String mode) {
		Log.d(TAG, "setNetworkMode: mode = " + mode);
		String version = Utils.getServiceVerisonName(mContext);
		// The version check compares each dot-separated part numerically, so "3.5.00" and
		// "3.10.00" both pass as newer than "3.4.00". A null version name or a service that is
		// not connected is treated as unsupported.
		if ((null != version) && mISoftsimService != null && isVersionAtLeast(version, "3.4.00")) {
			try {
				mISoftsimService.setNetworkMode(mode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "setNetworkMode is not support yet");
		}
	}
	
	@Since("3.4.00")
	public String[] getCurrentOplmnList() {
		Log.d(TAG, "getCurrentOplmnList: ");
		String[] ret = null;
		String version = Utils.getServiceVerisonName(mContext);
		// Older or unknown service versions, or no connected service, get null without a remote call.
		if ((null != version) && mISoftsimService != null && isVersionAtLeast(version, "3.4.00")) {
			try {
				ret = mISoftsimService.getCurrentOplmn();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "getCurrentOplmnList is not supported yet");
		}

		return ret;
	}
	
	@Since("3.4.00")
	public String[] getOplmnList(String imsi) {
		Log.d(TAG, "getOplmnList: imsi = " + imsi);
		String[] ret = null;
		String version = Utils.getServiceVerisonName(mContext);
		// Older or unknown service versions, or no connected service, get null without a remote
		// call. The imsi is passed through unchecked.
		if ((null != version) && mISoftsimService != null && isVersionAtLeast(version, "3.4.00")) {
			try {
				ret = mISoftsimService.getOplmnByImsi(imsi);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "getOplmnList is not supported yet");
		}

		return ret;		
	}

}
