package com.android.ozoaudio.notify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS spatial-audio service's codec control binder interface. */
public interface IOzoCodec extends IInterface {

    void setParameter(String parameter) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IOzoCodec {
        private static final String DESCRIPTOR = "com.android.ozoaudio.notify.IOzoCodec";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOzoCodec asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOzoCodec ? (IOzoCodec) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
