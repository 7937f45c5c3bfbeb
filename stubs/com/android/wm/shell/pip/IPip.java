package com.android.wm.shell.pip;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the window-shell picture-in-picture binder interface. */
public interface IPip extends IInterface {

    void setPipAnimationTypeToAlpha() throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IPip {
        private static final String DESCRIPTOR = "com.android.wm.shell.pip.IPip";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike generated AIDL code, which returns a proxy.
         */
        public static IPip asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPip ? (IPip) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
