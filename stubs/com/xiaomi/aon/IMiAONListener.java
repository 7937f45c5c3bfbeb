/*
 * Binder listener interface declaring no methods; its Stub only attaches itself and converts
 * binders.
 */
package com.xiaomi.aon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the always-on sensing listener interface (not served). */
public interface IMiAONListener extends IInterface {
    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements IMiAONListener {
        private static final String DESCRIPTOR = "com.xiaomi.aon.IMiAONListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiAONListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMiAONListener) {
                return (IMiAONListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every code goes to Binder's default handling, so nothing is dispatched to a listener
         * here.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMiAONListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
