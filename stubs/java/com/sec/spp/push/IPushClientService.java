// Stand-in for the push client app's binder interface IPushClientService (package
// com.sec.spp.push), which PushInterface binds. The push client stand-in service extends Stub.
// Stub works in-process only: asInterface returns the local object and null for a binder of
// another process.
package com.sec.spp.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPushClientService extends IInterface {
    void registration(String appId, String packageName) throws RemoteException;

    void deregistration(String appId) throws RemoteException;

    String getRegId(String appId) throws RemoteException;

    boolean isPushAvailable() throws RemoteException;

    String[] getRegisteredAppIDs() throws RemoteException;

    abstract class Stub extends Binder implements IPushClientService {
        private static final String DESCRIPTOR = "com.sec.spp.push.IPushClientService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushClientService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPushClientService ? (IPushClientService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
