package com.xiaomi.vkmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the OS forced virtual-keyboard service interface (not served). */
public interface IMiuiForceVkService extends IInterface {
    int shouldUseVk() throws RemoteException;

    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements IMiuiForceVkService {
        private static final String DESCRIPTOR = "com.xiaomi.vkmode.IMiuiForceVkService";
        static final int TRANSACTION_shouldUseVk = IBinder.FIRST_CALL_TRANSACTION + 0;

        /**
         * This stub has no onTransact override, so a remote shouldUseVk call reaches
         * Binder.onTransact and fails as an unknown code, whereas an AIDL-generated stub
         * dispatches it and writes the int reply.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiForceVkService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMiuiForceVkService) {
                return (IMiuiForceVkService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMiuiForceVkService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int shouldUseVk() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_shouldUseVk, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
