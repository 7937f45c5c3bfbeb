/*
 * Declares the spatial-audio tuning callback. Unlike AIDL-generated code, a remote binder yields
 * null, not a Proxy, and without onTransact no call reaches onTuneData.
 */
package com.android.ozoaudio.notify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS spatial-audio service's tuning callback binder interface. */
public interface IOzoTuneCb extends IInterface {

    void onTuneData(byte[] data) throws RemoteException;

    void onTuneCtrl(byte[] data) throws RemoteException;

    String getInterfaceHash() throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IOzoTuneCb {
        private static final String DESCRIPTOR = "com.android.ozoaudio.notify.IOzoTuneCb";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOzoTuneCb asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOzoTuneCb ? (IOzoTuneCb) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
