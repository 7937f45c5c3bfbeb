/*
 * Sends car calls through a binder proxy, with hasCarConnect reading a nonzero reply int as true;
 * this Stub overrides no onTransact, so unlike an AIDL-generated Stub, incoming calls get Binder's
 * default handling and never reach the implementation.
 */
package com.miui.circulate.api.protocol.car;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the car connection service interface (not served). */
public interface ICarControl extends IInterface {
    boolean hasCarConnect() throws RemoteException;

    void getSearchResult(ICarDeviceFindCallback callback) throws RemoteException;

    void sendDataToCar(String pkgName, String versionCode, String data, ICarControlCallback callback) throws RemoteException;

    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements ICarControl {
        private static final String DESCRIPTOR = "com.miui.circulate.api.protocol.car.ICarControl";
        static final int TRANSACTION_hasCarConnect = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getSearchResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendDataToCar = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICarControl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICarControl) {
                return (ICarControl) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICarControl {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean hasCarConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_hasCarConnect, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getSearchResult(ICarDeviceFindCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_getSearchResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendDataToCar(String pkgName, String versionCode, String data, ICarControlCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    _data.writeString(versionCode);
                    _data.writeString(data);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(TRANSACTION_sendDataToCar, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
