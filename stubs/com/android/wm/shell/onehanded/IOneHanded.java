package com.android.wm.shell.onehanded;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the window-shell one-handed-mode binder interface. */
public interface IOneHanded extends IInterface {

    void startOneHanded() throws RemoteException;

    void stopOneHanded() throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IOneHanded {
        private static final String DESCRIPTOR = "com.android.wm.shell.onehanded.IOneHanded";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, unlike generated AIDL code, which returns
         * a proxy.
         */
        public static IOneHanded asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOneHanded ? (IOneHanded) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
