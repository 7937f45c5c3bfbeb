/*
 * Defines a Binder interface with a single two-way call that fetches a Bitmap from its
 * implementation. Stub.asInterface returns the local object for an in-process binder and a Proxy
 * otherwise. Proxy.getBitmap sends only the interface token, blocks for the reply, rethrows any
 * reported exception and reads back a Bitmap that may be null. Stub.onTransact calls getBitmap and
 * writes the result after a no-exception marker, and Default returns null from both of its
 * methods.
 */
package com.xiaomi.mirror;

public interface IRemoteAppSnapshot extends android.os.IInterface {
    static final java.lang.String DESCRIPTOR = "com.xiaomi.mirror.IRemoteAppSnapshot";

    abstract class Stub extends android.os.Binder implements IRemoteAppSnapshot {

        /**
         * This is the only transaction, FIRST_CALL_TRANSACTION + 0, which is why
         * getDefaultTransactionName matches the literal 1.
         */
        static final int TRANSACTION_getBitmap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteAppSnapshot interface,
         * generating a proxy if needed.
         */
        public static IRemoteAppSnapshot asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRemoteAppSnapshot) {
                return (IRemoteAppSnapshot) iin;
            }
            return new IRemoteAppSnapshot.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        static public java.lang.String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "getBitmap";
                default:
                    return null;
            }
        }

        @Override
        public java.lang.String getTransactionName(int transactionCode) {
            return Stub.getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, 
                                   android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION
                    && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                // getBitmap takes no arguments, so after this token check nothing else is read
                // from data.
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code) {
                case TRANSACTION_getBitmap: {
                    android.graphics.Bitmap _result = this.getBitmap();
                    reply.writeNoException();
                    // writeTypedObject writes a null marker when getBitmap returns null, and
                    // PARCELABLE_WRITE_RETURN_VALUE flags this write as a return value for the
                    // Parcelable.
                    reply.writeTypedObject(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    // This case returns directly, unlike the void-method stubs in the other
                    // interfaces that break out and return after the switch.
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public int getMaxTransactionId() {
            // 0 is the highest offset in use.
            return 0;
        }

        private static class Proxy implements IRemoteAppSnapshot {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public android.graphics.Bitmap getBitmap() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.graphics.Bitmap _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call that fills _reply before transact
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_getBitmap, _data, _reply, 0);
                    // readException must come before readTypedObject because the receiver writes
                    // the no-exception marker first.
                    _reply.readException();
                    _result = _reply.readTypedObject(android.graphics.Bitmap.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


        }

    }

    class Default implements IRemoteAppSnapshot {
        @Override
        public android.graphics.Bitmap getBitmap() throws android.os.RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    android.graphics.Bitmap getBitmap() throws android.os.RemoteException;
}
