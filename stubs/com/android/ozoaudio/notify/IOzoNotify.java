/*
 * Declares the spatial-audio session service. Unlike an AIDL-generated Stub, a remote binder gives
 * null rather than a Proxy, and incoming transactions are not dispatched.
 */
package com.android.ozoaudio.notify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS spatial-audio service's session binder interface. */
public interface IOzoNotify extends IInterface {

    int createId() throws RemoteException;

    void setCallback(int sessionId, IOzoCb callback) throws RemoteException;

    IOzoCodec getCodecProxy(int sessionId) throws RemoteException;

    boolean setOzoConfiguration(int sessionId, String configuration) throws RemoteException;

    void reset(int sessionId) throws RemoteException;

    String doQuery(int key, String value) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IOzoNotify {
        private static final String DESCRIPTOR = "com.android.ozoaudio.notify.IOzoNotify";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOzoNotify asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOzoNotify ? (IOzoNotify) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
