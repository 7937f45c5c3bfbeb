package com.miui.msa.internal.preinstall.v1;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the ad service's image callback interface (not served). */
public interface IImageCallback extends IInterface {
    void onImageLoadSuccess(String url, Uri uri) throws RemoteException;

    void onImageLoadFailed(String url) throws RemoteException;

    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements IImageCallback {
        private static final String DESCRIPTOR = "com.miui.msa.internal.preinstall.v1.IImageCallback";
        static final int TRANSACTION_onImageLoadSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onImageLoadFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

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
            switch (code) {
                case TRANSACTION_onImageLoadSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    Uri arg1 = data.readTypedObject(Uri.CREATOR);
                    onImageLoadSuccess(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onImageLoadFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    onImageLoadFailed(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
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

            @Override
            public void onImageLoadSuccess(String url, Uri uri) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeTypedObject(uri, 0);
                    mRemote.transact(TRANSACTION_onImageLoadSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onImageLoadFailed(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(TRANSACTION_onImageLoadFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
