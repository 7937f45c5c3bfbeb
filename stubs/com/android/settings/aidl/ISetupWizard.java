/*
 * Declares the setup-wizard service. Unlike an AIDL-generated Stub, asInterface gives null for a
 * remote binder, and no onTransact dispatches incoming calls.
 */
package com.android.settings.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the setup-wizard service binder interface. */
public interface ISetupWizard extends IInterface {

    void sendMessage(String message) throws RemoteException;

    void registerCallback(ISetupWizardCallback callback) throws RemoteException;

    void unregisterCallback(ISetupWizardCallback callback) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements ISetupWizard {
        private static final String DESCRIPTOR = "com.android.settings.aidl.ISetupWizard";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISetupWizard asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISetupWizard ? (ISetupWizard) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
