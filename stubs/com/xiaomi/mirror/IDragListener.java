package com.xiaomi.mirror;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the mirror service's drag listener interface (not served). */
public interface IDragListener extends IInterface {
    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements IDragListener {
        private static final String DESCRIPTOR = "com.xiaomi.mirror.IDragListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDragListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDragListener) {
                return (IDragListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDragListener {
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
