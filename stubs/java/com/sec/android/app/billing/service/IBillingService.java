// Stand-in for the binder interface IBillingService of the billing app
// (com.sec.android.app.billing). No billing app is installed here, so nothing implements it;
// UPHelper binds only to a service whose package carries the billing app's certificate. Stub
// works in-process only: asInterface returns the local object, and null for a binder of another
// process.
package com.sec.android.app.billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBillingService extends IInterface {
    Bundle requestBilling(int version, Bundle request, String etc) throws RemoteException;

    abstract class Stub extends Binder implements IBillingService {
        private static final String DESCRIPTOR = "com.sec.android.app.billing.service.IBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBillingService ? (IBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
