/*
 * Defines a Binder callback interface that carries two boolean state changes, with an in-process
 * Stub, a cross-process Proxy and a do-nothing Default. Stub.asInterface returns the local object
 * when the binder lives in this process and otherwise wraps it in a Proxy. Each Proxy method
 * writes the interface token and one boolean and sends them one-way, so the caller never waits.
 * Stub.onTransact checks the token, reads the boolean and calls the matching method.
 */
package com.xiaomi.mirror;

public interface IMirrorStateListener extends android.os.IInterface {
    static final java.lang.String DESCRIPTOR = "com.xiaomi.mirror.IMirrorStateListener";

    abstract class Stub extends android.os.Binder implements IMirrorStateListener {

        /**
         * These are offsets 0 and 1 from FIRST_CALL_TRANSACTION, which is why
         * getDefaultTransactionName uses the literals 1 and 2 for the same codes.
         */
        static final int TRANSACTION_onDelegateStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onMouseShareModeStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMirrorStateListener interface,
         * generating a proxy if needed.
         */
        public static IMirrorStateListener asInterface(android.os.IBinder obj) {
            // A null binder gives null, not a Proxy.
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMirrorStateListener) {
                return (IMirrorStateListener) iin;
            }
            return new IMirrorStateListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        static public java.lang.String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "onDelegateStateChanged";
                case 2:
                    return "onMouseShareModeStateChanged";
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
            // The token check runs only for user call codes, so a sender that omits or changes
            // DESCRIPTOR is rejected before the boolean is read.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION
                    && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
            }
            switch (code) {
                case TRANSACTION_onDelegateStateChanged: {
                    boolean _arg0;
                    _arg0 = data.readBoolean();
                    // Any bytes left after the single boolean make enforceNoDataAvail throw.
                    data.enforceNoDataAvail();
                    this.onDelegateStateChanged(_arg0);
                    break;
                }
                case TRANSACTION_onMouseShareModeStateChanged: {
                    boolean _arg0;
                    _arg0 = data.readBoolean();
                    data.enforceNoDataAvail();
                    this.onMouseShareModeStateChanged(_arg0);
                    break;
                }
                default: {
                    // Other codes fall through to Binder.onTransact, which returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }

        @Override
        public int getMaxTransactionId() {
            // 1 is the largest offset in use, the one for onMouseShareModeStateChanged.
            return 1;
        }

        private static class Proxy implements IMirrorStateListener {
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
            public void onDelegateStateChanged(boolean delegating) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBoolean(delegating);
                    // FLAG_ONEWAY with a null reply parcel returns once the call is sent, and no
                    // exception from the receiver comes back here.
                    mRemote.transact(Stub.TRANSACTION_onDelegateStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // The parcel is recycled in finally so it goes back to the pool even if
                    // transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onMouseShareModeStateChanged(boolean inMouseShareMode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeBoolean(inMouseShareMode);
                    mRemote.transact(Stub.TRANSACTION_onMouseShareModeStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }


        }

    }

    /**
     * This do-nothing implementation returns null from asBinder, so it has no binder to hand to
     * another process.
     */
    class Default implements IMirrorStateListener {
        @Override
        public void onDelegateStateChanged(boolean delegating) throws android.os.RemoteException {
        }

        @Override
        public void onMouseShareModeStateChanged(boolean inMouseShareMode) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    void onDelegateStateChanged(boolean delegating) throws android.os.RemoteException;

    void onMouseShareModeStateChanged(boolean inMouseShareMode) throws android.os.RemoteException;
}
