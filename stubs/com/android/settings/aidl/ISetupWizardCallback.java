/*
 * Declares the setup-wizard callback. Unlike AIDL-generated code, a remote binder yields null, and
 * no onTransact delivers onMessageReceived.
 */
package com.android.settings.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the setup-wizard callback interface. */
public interface ISetupWizardCallback extends IInterface {

    void onMessageReceived(String message) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements ISetupWizardCallback {
        private static final String DESCRIPTOR = "com.android.settings.aidl.ISetupWizardCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISetupWizardCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISetupWizardCallback ? (ISetupWizardCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
