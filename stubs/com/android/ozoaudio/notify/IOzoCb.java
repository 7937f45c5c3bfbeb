/*
 * Declares the spatial-audio session callback. Unlike AIDL-generated code, asInterface gives null
 * for a remote binder, and no onTransact dispatches incoming calls.
 */
package com.android.ozoaudio.notify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS spatial-audio service's session callback binder interface. */
public interface IOzoCb extends IInterface {

    void onData(int event, String data) throws RemoteException;

    String getInterfaceHash() throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IOzoCb {
        private static final String DESCRIPTOR = "com.android.ozoaudio.notify.IOzoCb";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOzoCb asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOzoCb ? (IOzoCb) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
