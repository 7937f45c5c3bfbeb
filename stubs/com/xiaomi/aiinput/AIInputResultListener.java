/*
 * Binder interface for AI input results: a focused text description and a text-view status, with a
 * Proxy that sends both calls across processes.
 */
package com.xiaomi.aiinput;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the AI input result listener interface (not served). */
public interface AIInputResultListener extends IInterface {
    void onGetFocusedAITextInfo(AiTextInfo info) throws RemoteException;

    void onHandleTextView(int type, boolean status) throws RemoteException;

    /** Binder end: unpacks each call and hands it to the implementation. */
    abstract class Stub extends Binder implements AIInputResultListener {
        /**
         * This Stub overrides no onTransact, so incoming calls get Binder's default handling,
         * which returns false for these codes, and neither method reaches the implementation.
         */
        private static final String DESCRIPTOR = "com.xiaomi.aiinput.AIInputResultListener";
        static final int TRANSACTION_onGetFocusedAITextInfo = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onHandleTextView = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AIInputResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AIInputResultListener) {
                return (AIInputResultListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements AIInputResultListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onGetFocusedAITextInfo(AiTextInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(info, 0);
                    mRemote.transact(TRANSACTION_onGetFocusedAITextInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHandleTextView(int type, boolean status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(status ? 1 : 0);
                    mRemote.transact(TRANSACTION_onHandleTextView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
