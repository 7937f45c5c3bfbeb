/*
 * Binder callback interface delivering a camera message with a metadata bundle; the Stub unpacks
 * an incoming call into notifyCallback and the Proxy sends one.
 */
package com.xiaomi.camera.companion;

import android.os.Binder;
import android.os.Bundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the virtual camera client callback interface (not served). */
public interface IVirtualCameraClient extends IInterface {
    void notifyCallback(int msgType, int ext1, int ext2, Bundle metadata) throws RemoteException;

    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements IVirtualCameraClient {
        private static final String DESCRIPTOR = "com.xiaomi.camera.companion.IVirtualCameraClient";
        static final int TRANSACTION_notifyCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualCameraClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVirtualCameraClient) {
                return (IVirtualCameraClient) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_notifyCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    Bundle arg3 = data.readTypedObject(Bundle.CREATOR);
                    notifyCallback(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVirtualCameraClient {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyCallback(int msgType, int ext1, int ext2, Bundle metadata) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(msgType);
                    _data.writeInt(ext1);
                    _data.writeInt(ext2);
                    _data.writeTypedObject(metadata, 0);
                    mRemote.transact(TRANSACTION_notifyCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
