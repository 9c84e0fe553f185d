/*
 * Defines a cross-process binder contract for a soft SIM service, covering slots, stored IMSI
 * resources, APN records, certificates, error codes and network mode. A client turns an IBinder
 * into this interface with Stub.asInterface, which returns the service object itself when it lives
 * in the same process and otherwise wraps the binder in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a pooled Parcel, calls transact with a numeric code and
 * reads back an exception header followed by the result. On the service side Stub.onTransact
 * switches on that code, checks the token, reads the arguments in the same order, calls the
 * abstract method a subclass implements and writes the reply. Both sides must agree on every
 * transaction code at the bottom of Stub and on the exact order and encoding of each parcel field.
 */
package com.samsung.android.softsim;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.softsim.base.SoftSIMInfo;
import com.samsung.android.softsim.common.domain.SoftsimCerts;

/**
 * Every method declares RemoteException because, when reached through Proxy, each call is a
 * blocking binder transaction to another process; when the caller shares the service's process,
 * asInterface hands back the Stub subclass and calls run directly with no marshalling.
 */
public interface ISoftsimService extends IInterface {
    /**
     * The byte array is sent with writeByteArray, so a null argument arrives at the service as
     * null rather than as an empty array.
     */
    public abstract String addAesEncryptedImsiRes(byte[] imsiRes) throws RemoteException;

    public abstract SoftsimCerts acquireSoftsimCertificates() throws RemoteException;

    /**
     * The result travels with a presence flag, so a null Apn from the service reaches the caller
     * as null.
     */
    public abstract Apn addApn(String name, String apn) throws RemoteException;

    /**
     * A null argument is encoded as a zero flag and delivered to the implementation as null, so
     * implementations must tolerate it.
     */
    public abstract boolean addSoftSIMInfo(SoftSIMInfo sim) throws RemoteException;

    public abstract boolean disableSoftSIM(int slot, String imsi) throws RemoteException;

    public abstract boolean enableSoftSIM(int slot, String imsi) throws RemoteException;

    public abstract String[] getAllImsi() throws RemoteException;

    /**
     * Returned as a typed array; a null array from the service stays null on the caller's side
     * rather than becoming empty.
     */
    public abstract Apn[] getApnFromTA(String imsi) throws RemoteException;

    public abstract String getCurrentActiveIMSI() throws RemoteException;

    public abstract int getCurrentActiveSlot() throws RemoteException;

    public abstract Apn[] getCurrentApnArray() throws RemoteException;

    public abstract String getCurrentApnName() throws RemoteException;

    public abstract String[] getCurrentOplmn() throws RemoteException;

    public abstract int getErrorNumber() throws RemoteException;

    public abstract String getErrorString(int errorNum) throws RemoteException;

    public abstract String[] getOplmnByImsi(String imsi) throws RemoteException;

    public abstract int getSavedImsiNumber() throws RemoteException;

    public abstract boolean initSoftsim(int slot, String imsi) throws RemoteException;

    public abstract boolean removeAllImsiResource() throws RemoteException;

    public abstract boolean removeApn(Apn apn) throws RemoteException;

    public abstract boolean removeImsiResource(String imsi) throws RemoteException;

    public abstract String retrieveAllImsiResource() throws RemoteException;

    /**
     * Input and output both go through the byte-array parcel methods, so either side may be null
     * and keeps that value across the call.
     */
    public abstract byte[] rsaDecrypt(byte[] imsiRes) throws RemoteException;

    public abstract boolean saveRsaEncryptedSymmetricKey(byte[] key) throws RemoteException;

    /**
     * The only method with no return value; its reply still carries the exception header so
     * service failures reach the caller.
     */
    public abstract void setNetworkMode(String mode) throws RemoteException;

    /**
     * Base class for the service side: a subclass supplies the abstract methods, and this class
     * turns incoming transactions into calls on them and packs the results into the reply parcel.
     */
    public static abstract class Stub extends Binder implements ISoftsimService {
        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface can find it; the
            // same string is what Proxy writes as the interface token and what enforceInterface
            // checks, so all copies must match exactly.
            attachInterface(this, "com.samsung.android.softsim.ISoftsimService");
        }

        /**
         * Returns null for a null binder, the local implementation when the binder belongs to this
         * process, and a new Proxy otherwise, so callers never need to know which side of the
         * process boundary they are on.
         */
        public static ISoftsimService asInterface(IBinder paramIBinder) {
            if (paramIBinder == null)
                return null;
            IInterface iin = paramIBinder
                    .queryLocalInterface("com.samsung.android.softsim.ISoftsimService");
            // The cast is done only when the local object really implements this interface; any
            // other case falls through to a Proxy, which talks through transact even inside the
            // same process.
            if ((iin != null) && ((iin instanceof ISoftsimService))) {
                return (ISoftsimService) iin;
            }
            return new Proxy(paramIBinder);
        }

        /**
         * The Stub is itself the Binder, so the object handed to other processes is this instance.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call: the code picks the method, arguments are read from data in
         * the order Proxy wrote them, and the reply always starts with writeNoException before the
         * result, matching Proxy's readException then read sequence.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                                  throws RemoteException {
            boolean result;

            switch (code) {
                // Standard binder query for the descriptor; it carries no token, so no
                // enforceInterface check is made before answering.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.samsung.android.softsim.ISoftsimService");
                    return true;
                case TRANSACTION_initSoftsim:
                    // Rejects the call with a SecurityException if the token at the head of the
                    // parcel is not this interface's descriptor, and advances the read position
                    // past it so the arguments can be read next.
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    // Read order must match Proxy.initSoftsim exactly: the slot int first, then
                    // the IMSI string; swapping them would misread the parcel.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    boolean _result = initSoftsim(_arg0, _arg1);
                    reply.writeNoException();
                    // Booleans cross the binder as ints, 1 for true and 0 for false; Proxy treats
                    // any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_getCurrentActiveIMSI:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    String _result_2 = getCurrentActiveIMSI();
                    reply.writeNoException();
                    reply.writeString(_result_2);
                    result = true;
                    break;
                case TRANSACTION_getCurrentActiveSlot:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    int _result_3 = getCurrentActiveSlot();
                    reply.writeNoException();
                    reply.writeInt(_result_3);
                    result = true;
                    break;
                case TRANSACTION_getCurrentApnArray:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    // The array is written as a length followed by each element; a null array is
                    // written with length -1 and comes back as null on the Proxy side.
                    Apn[] _result_4 = getCurrentApnArray();
                    reply.writeNoException();
                    // The flag is passed to each element's writeToParcel to mark the object as a
                    // return value.
                    reply.writeTypedArray(_result_4, PARCELABLE_WRITE_RETURN_VALUE);
                    result = true;
                    break;
                case TRANSACTION_getSavedImsiNumber:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    int _result_5 = getSavedImsiNumber();
                    reply.writeNoException();
                    reply.writeInt(_result_5);
                    result = true;
                    break;
                case TRANSACTION_enableSoftSIM:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    int _arg0_3 = data.readInt();
                    // Same int-then-string layout as initSoftsim; Proxy.enableSoftSIM writes slot
                    // before IMSI.
                    String _arg1_3 = data.readString();
                    boolean _result_7 = enableSoftSIM(_arg0_3, _arg1_3);
                    reply.writeNoException();
                    reply.writeInt(_result_7 ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_disableSoftSIM:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    int _arg0_4 = data.readInt();
                    // Same int-then-string layout as initSoftsim and enableSoftSIM;
                    // Proxy.disableSoftSIM writes slot before IMSI.
                    String _arg1_4 = data.readString();
                    boolean _result_8 = disableSoftSIM(_arg0_4, _arg1_4);
                    reply.writeNoException();
                    reply.writeInt(_result_8 ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_acquireSoftsimCertificates:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    SoftsimCerts _result_9 = acquireSoftsimCertificates();
                    reply.writeNoException();
                    result = true;
                    // Parcelables cannot encode null themselves, so a leading int says whether an
                    // object follows: 1 then its fields, or just 0 for null; Proxy reads this flag
                    // before calling CREATOR.
                    if (_result_9 != null) {
                        reply.writeInt(1);
                        _result_9.writeToParcel(reply, PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_saveRsaEncryptedSymmetricKey:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    // createByteArray reads a length then the bytes; a length of -1 gives null, so
                    // a null key sent by the client reaches the implementation as null.
                    byte[] _arg0_5 = data.createByteArray();
                    boolean _result_10 = saveRsaEncryptedSymmetricKey(_arg0_5);
                    reply.writeNoException();
                    reply.writeInt(_result_10 ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_addAesEncryptedImsiRes:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    // The AES-encrypted payload arrives as a raw byte array and the service
                    // answers with a string, written with writeString so null is preserved.
                    byte[] _arg0_6 = data.createByteArray();
                    String _result_11 = addAesEncryptedImsiRes(_arg0_6);
                    reply.writeNoException();
                    reply.writeString(_result_11);
                    result = true;
                    break;
                case TRANSACTION_removeImsiResource:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    String _arg0_7 = data.readString();
                    boolean _result_12 = removeImsiResource(_arg0_7);
                    reply.writeNoException();
                    reply.writeInt(_result_12 ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_retrieveAllImsiResource:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    String _result_13 = retrieveAllImsiResource();
                    reply.writeNoException();
                    reply.writeString(_result_13);
                    result = true;
                    break;
                case TRANSACTION_removeAllImsiResource:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    boolean _result_14 = removeAllImsiResource();
                    reply.writeNoException();
                    reply.writeInt(_result_14 ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_rsaDecrypt:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    // The decrypted result is written back with writeByteArray, so a null result
                    // reaches the caller as null.
                    byte[] _arg0_8 = data.createByteArray();
                    byte[] _result_15 = rsaDecrypt(_arg0_8);
                    reply.writeNoException();
                    reply.writeByteArray(_result_15);
                    result = true;
                    break;
                case TRANSACTION_addApn:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    // Two strings read in the order Proxy.addApn writes them: name first, then
                    // apn.
                    String name = data.readString();
                    String apn = data.readString();
                    Apn result_2 = addApn(name, apn);
                    reply.writeNoException();
                    result = true;
                    // Same presence-flag encoding as the certificate result: 1 followed by the Apn
                    // fields, or 0 for null.
                    if (result_2 != null) {
                        reply.writeInt(1);
                        result_2.writeToParcel(reply, PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case TRANSACTION_getApnFromTA:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    // The IMSI string selects which APN records the implementation returns; the
                    // array is encoded as in getCurrentApnArray.
                    String imsi2 = data.readString();
                    Apn[] _result_16 = getApnFromTA(imsi2);
                    reply.writeNoException();
                    reply.writeTypedArray(_result_16, PARCELABLE_WRITE_RETURN_VALUE);
                    result = true;
                    break;
                case TRANSACTION_getCurrentApnName:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    String _result_17 = getCurrentApnName();
                    reply.writeNoException();
                    reply.writeString(_result_17);
                    result = true;
                    break;
                case TRANSACTION_getErrorNumber:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    int _result_18 = getErrorNumber();
                    reply.writeNoException();
                    reply.writeInt(_result_18);
                    result = true;
                    break;
                case TRANSACTION_getErrorString:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    // The number passed here is a plain int chosen by the caller; the reply is the
                    // string the implementation maps it to.
                    int errorNum = data.readInt();
                    String _result_19 = getErrorString(errorNum);
                    reply.writeNoException();
                    reply.writeString(_result_19);
                    result = true;
                    break;
                case TRANSACTION_getAllImsi:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    String[] _result_20 = getAllImsi();
                    reply.writeNoException();
                    // A string array is written as a count followed by each string; a null array
                    // is sent as -1 and returns to the caller as null.
                    reply.writeStringArray(_result_20);
                    result = true;
                    break;
                case TRANSACTION_setNetworkMode:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    String mode = data.readString();
                    // Nothing is written after the exception header because the method returns
                    // void; Proxy likewise reads only that header.
                    setNetworkMode(mode);
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_getCurrentOplmn:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    String[] _result_21 = getCurrentOplmn();
                    reply.writeNoException();
                    reply.writeStringArray(_result_21);
                    result = true;
                    break;
                case TRANSACTION_getOplmnByImsi:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    // The IMSI string is read first, and the result is sent as a string array with
                    // the same null handling as getAllImsi.
                    String imsi4 = data.readString();
                    String[] _result_22 = getOplmnByImsi(imsi4);
                    reply.writeNoException();
                    reply.writeStringArray(_result_22);
                    result = true;
                    break;
                case TRANSACTION_addSoftSIMInfo:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    SoftSIMInfo softSIMInfo;
                    // Mirrors the flag Proxy.addSoftSIMInfo writes: nonzero means the SoftSIMInfo
                    // fields follow and CREATOR rebuilds the object from them, zero means the
                    // caller passed null.
                    if (data.readInt() != 0) {
                        softSIMInfo = SoftSIMInfo.CREATOR.createFromParcel(data);
                    } else {
                        softSIMInfo = null;
                    }
                    boolean result2 = addSoftSIMInfo(softSIMInfo);
                    reply.writeNoException();
                    reply.writeInt(result2 ? 1 : 0);
                    result = true;
                    break;
                case TRANSACTION_removeApn:
                    data.enforceInterface("com.samsung.android.softsim.ISoftsimService");
                    Apn apn2;
                    if (data.readInt() != 0) {
                        // Same presence-flag layout as addSoftSIMInfo; the Apn is rebuilt by its
                        // CREATOR only when the flag is nonzero.
                        apn2 = Apn.CREATOR.createFromParcel(data);
                    } else {
                        apn2 = null;
                    }
                    boolean result3 = removeApn(apn2);
                    reply.writeNoException();
                    reply.writeInt(result3 ? 1 : 0);
                    result = true;
                    break;
                default:
                    // Codes not listed above go to Binder's handling, which covers the platform's
                    // own transactions and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }

            // Each case in the switch sets result to true before breaking, so this returns true
            // for every code handled above.
            return result;
        }

        private static class Proxy implements ISoftsimService {
            /**
             * The remote binder all transactions go through; set once in the constructor and never
             * changed.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the wrapped binder rather than this object, so passing the proxy onward
                // sends the real remote reference.
                return mRemote;
            }

            /**
             * Answered from the constant without a transaction, unlike a remote
             * INTERFACE_TRANSACTION query.
             */
            public String getInterfaceDescriptor() {
                return "com.samsung.android.softsim.ISoftsimService";
            }

            public boolean initSoftsim(int slot, String imsi) throws RemoteException {
                // Parcels come from a shared pool; the finally block recycles both even when
                // transact or readException throws, and neither may be used after recycle.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first because onTransact calls enforceInterface
                    // before reading any argument.
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    _data.writeInt(slot);
                    _data.writeString(imsi);
                    // Flags of 0 make a synchronous call that blocks until the service replies; if
                    // the service process has died, transact throws a RemoteException.
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_initSoftsim, _data, _reply, 0);
                    // Reads the exception header written by the service; if the service side
                    // recorded an exception it is rethrown here in the caller, otherwise the read
                    // position moves on to the result.
                    _reply.readException();
                    // Any nonzero int counts as true; the service writes 1 or 0.
                    boolean z = _reply.readInt() != 0;
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Apn addApn(String name, String apn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    _data.writeString(name);
                    _data.writeString(apn);
                    // Writes name then apn, the order onTransact reads them for this code.
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_addApn, _data, _reply, 0);
                    Apn _result;
                    _reply.readException();
                    // A zero flag means the service returned null, so CREATOR is only called when
                    // an Apn actually follows.
                    if (_reply.readInt() != 0) {
                        _result = Apn.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean removeApn(Apn apn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");

                    // The presence flag is needed because writeToParcel cannot be called on null;
                    // flags of 0 are used since the object is an argument, not a return value.
                    if (apn != null) {
                        _data.writeInt(1);
                        apn.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_removeApn, _data, _reply, 0);
                    _reply.readException();
                    boolean z = _reply.readInt() != 0;
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Apn[] getApnFromTA(String imsi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    _data.writeString(imsi);
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getApnFromTA, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArray reads the length written by writeTypedArray and returns
                    // null for -1, so a null array from the service stays null here.
                    Apn[] apn = _reply.createTypedArray(Apn.CREATOR);
                    return apn;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getCurrentActiveSlot() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    // No arguments follow the token; the reply holds only the exception header and
                    // one int.
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getCurrentActiveSlot, _data, _reply, 0);
                    _reply.readException();
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getCurrentActiveIMSI() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getCurrentActiveIMSI, _data, _reply, 0);
                    _reply.readException();
                    // readString returns null if the service returned null, so callers must handle
                    // a null IMSI.
                    String str = _reply.readString();

                    return str;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Apn[] getCurrentApnArray() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getCurrentApnArray, _data, _reply, 0);
                    _reply.readException();
                    // Same typed-array decoding as getApnFromTA, using Apn.CREATOR to rebuild each
                    // element.
                    Apn[] apn = _reply.createTypedArray(Apn.CREATOR);

                    return apn;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getCurrentApnName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getCurrentApnName, _data, _reply, 0);
                    _reply.readException();
                    String str = _reply.readString();
                    return str;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean enableSoftSIM(int slot, String imsi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    _data.writeInt(slot);
                    _data.writeString(imsi);
                    // The slot is written before the IMSI; onTransact relies on that order for
                    // this code.
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_enableSoftSIM, _data, _reply, 0);
                    _reply.readException();
                    boolean z = _reply.readInt() != 0;
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean disableSoftSIM(int slot, String imsi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    _data.writeInt(slot);
                    _data.writeString(imsi);
                    // Same slot-then-IMSI layout as enableSoftSIM, sent under the disable code.
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_disableSoftSIM, _data, _reply, 0);
                    _reply.readException();
                    boolean z = _reply.readInt() != 0;
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public SoftsimCerts acquireSoftsimCertificates() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_acquireSoftsimCertificates, _data, _reply, 0);

                    SoftsimCerts _result;
                    _reply.readException();
                    // Reads the presence flag written after writeNoException; only when it is
                    // nonzero does SoftsimCerts.CREATOR read the certificate fields from the
                    // reply.
                    if (_reply.readInt() != 0) {
                        _result = SoftsimCerts.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean saveRsaEncryptedSymmetricKey(byte[] key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    // writeByteArray writes the length and bytes, or -1 for a null array, which
                    // the service decodes back into null.
                    _data.writeByteArray(key);
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_saveRsaEncryptedSymmetricKey, _data, _reply, 0);
                    _reply.readException();
                    boolean z = _reply.readInt() != 0;
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String addAesEncryptedImsiRes(byte[] imsiRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    // The encrypted payload is sent unchanged as raw bytes; the string reply is
                    // whatever the implementation returns.
                    _data.writeByteArray(imsiRes);
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_addAesEncryptedImsiRes, _data, _reply, 0);
                    _reply.readException();
                    String str = _reply.readString();
                    return str;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean removeImsiResource(String imsi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    _data.writeString(imsi);
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_removeImsiResource, _data, _reply, 0);
                    _reply.readException();
                    // Decodes the boolean from the int reply, nonzero meaning true.
                    boolean z = _reply.readInt() != 0;
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String retrieveAllImsiResource() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_retrieveAllImsiResource, _data, _reply, 0);
                    _reply.readException();
                    // The whole resource set comes back as one string produced by the
                    // implementation; null is preserved.
                    String str = _reply.readString();
                    return str;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean removeAllImsiResource() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_removeAllImsiResource, _data, _reply, 0);
                    _reply.readException();
                    // Same int-to-boolean decoding as removeImsiResource, with no arguments sent.
                    boolean z = _reply.readInt() != 0;
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte[] rsaDecrypt(byte[] imsiRes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    _data.writeByteArray(imsiRes);
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_rsaDecrypt, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray returns null when the service sent a null array, so callers
                    // must check before using the result.
                    byte[] _result = _reply.createByteArray();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean addSoftSIMInfo(SoftSIMInfo sim) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");

                    // Same presence-flag encoding as removeApn: 1 followed by the SoftSIMInfo
                    // fields, or 0 when the argument is null.
                    if (sim != null) {
                        _data.writeInt(1);
                        sim.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_addSoftSIMInfo, _data, _reply, 0);
                    _reply.readException();
                    boolean z = _reply.readInt() != 0;
                    return z;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getErrorNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getErrorNumber, _data, _reply, 0);
                    _reply.readException();
                    // The error number is returned as received; the service defines what each
                    // value means.
                    int result = _reply.readInt();

                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getErrorString(int errorNum) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    // The int is the only argument, written right after the token as onTransact
                    // expects.
                    _data.writeInt(errorNum);
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getErrorString, _data, _reply, 0);
                    _reply.readException();
                    String str = _reply.readString();
                    return str;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String[] getAllImsi() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getAllImsi, _data, _reply, 0);
                    _reply.readException();
                    // createStringArray returns null if the service sent a null array, and an
                    // empty array if it sent one with no entries.
                    String[] imsi = _reply.createStringArray();

                    return imsi;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getSavedImsiNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getSavedImsiNumber, _data, _reply, 0);

                    _reply.readException();
                    // The count is read directly from the reply with no conversion.
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setNetworkMode(String mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    _data.writeString(mode);
                    // Even with no result, readException must still run so a failure inside the
                    // service surfaces here as an exception.
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_setNetworkMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String[] getOplmnByImsi(String imsi) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    _data.writeString(imsi);
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getOplmnByImsi, _data, _reply, 0);
                    _reply.readException();
                    // Decoded with createStringArray, so a null array from the service stays null.
                    String[] oplmn = _reply.createStringArray();

                    return oplmn;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String[] getCurrentOplmn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.softsim.ISoftsimService");
                    mRemote.transact(ISoftsimService.Stub.TRANSACTION_getCurrentOplmn, _data, _reply, 0);
                    _reply.readException();
                    // Same decoding as getOplmnByImsi, but no IMSI is sent; the service chooses
                    // the current one itself.
                    String[] oplmn = _reply.createStringArray();

                    return oplmn;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Flag passed to writeToParcel on the service side to mark an object as a method result;
         * it matches the platform Parcelable flag of the same name.
         */
        static final int PARCELABLE_WRITE_RETURN_VALUE = 1;
        /**
         * Transaction codes start at 1, the first value the platform allows for user calls, and
         * each must be unique; every process holding a compiled copy of this interface must use
         * the same numbers, or calls would reach the wrong method.
         */
        static final int TRANSACTION_initSoftsim = 1;
        static final int TRANSACTION_getCurrentActiveIMSI = 2;
        static final int TRANSACTION_getCurrentActiveSlot = 3;
        static final int TRANSACTION_getCurrentApnArray = 4;
        static final int TRANSACTION_getSavedImsiNumber = 5;
        static final int TRANSACTION_getCurrentApnName = 6;
        static final int TRANSACTION_enableSoftSIM = 7;
        static final int TRANSACTION_disableSoftSIM = 8;
        static final int TRANSACTION_acquireSoftsimCertificates = 9;
        static final int TRANSACTION_saveRsaEncryptedSymmetricKey = 10;
        static final int TRANSACTION_addAesEncryptedImsiRes = 11;
        static final int TRANSACTION_removeImsiResource = 12;
        static final int TRANSACTION_retrieveAllImsiResource = 13;
        static final int TRANSACTION_removeAllImsiResource = 14;
        static final int TRANSACTION_rsaDecrypt = 15;
        static final int TRANSACTION_addSoftSIMInfo = 16;
        static final int TRANSACTION_getApnFromTA = 17;
        static final int TRANSACTION_addApn = 18;
        static final int TRANSACTION_removeApn = 19;
        static final int TRANSACTION_getErrorNumber = 20;
        static final int TRANSACTION_getErrorString = 21;
        static final int TRANSACTION_getAllImsi = 22;
        static final int TRANSACTION_setNetworkMode = 23;
        static final int TRANSACTION_getCurrentOplmn = 24;
        static final int TRANSACTION_getOplmnByImsi = 25;
    }
}
