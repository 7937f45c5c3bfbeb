package com.miui.msa.internal.preinstall.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the ad service's image callback interface (not served). */
public interface IImageCallback extends IInterface {
    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements IImageCallback {
        private static final String DESCRIPTOR = "com.miui.msa.internal.preinstall.v1.IImageCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IImageCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IImageCallback) {
                return (IImageCallback) iin;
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

        private static class Proxy implements IImageCallback {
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
