/*
 * Binder interface with two one-way calls that register and unregister an IMiAONListener for an
 * int type; the register call also passes a float fps and an int timeout. Stub.asInterface returns
 * either the local object or a Proxy. Proxy packs the arguments after the interface token and
 * sends them without waiting for a reply. Stub.onTransact reads the arguments back in the same
 * order and calls the implementation, which decides what registering means.
 */
package com.xiaomi.aon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAONFlareService extends IInterface {
    String DESCRIPTOR = "com.xiaomi.aon.IAONFlareService";

    void registerListener(int type, float fps, int timeout, IMiAONListener listener) throws RemoteException;

    void unregisterListener(int type, IMiAONListener listener) throws RemoteException;

    /**
     * No-op implementation: both calls do nothing, and asBinder returns null.
     */
    public static class Default implements IAONFlareService {
        @Override
        public void registerListener(int type, float fps, int timeout, IMiAONListener listener) throws RemoteException {
        }

        @Override
        public void unregisterListener(int type, IMiAONListener listener) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Base for the receiving side: the constructor registers the implementation under the
     * descriptor so that callers in the same process get it directly.
     */
    abstract class Stub extends Binder implements IAONFlareService {
        /**
         * getDefaultTransactionName, onTransact and Proxy repeat codes 1 and 2 as bare literals,
         * so any change here must be made in those places as well.
         */
        static final int TRANSACTION_registerListener = 1;
        static final int TRANSACTION_unregisterListener = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder whose local interface is this type is returned as is. Any
         * other binder is wrapped in a Proxy that sends calls through it.
         */
        public static IAONFlareService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IAONFlareService)) {
                return new Proxy(binder);
            }
            return (IAONFlareService) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * For example, 1 gives registerListener and 2 gives unregisterListener; any other code
         * gives null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            if (transactionCode == 1) {
                return "registerListener";
            }
            if (transactionCode != 2) {
                return null;
            }
            return "unregisterListener";
        }

        @Override
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Codes in the call range must start with the matching token; INTERFACE_TRANSACTION
            // lies outside that range and is answered below without the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code == 1) {
                // Reads int, float, int, then the listener binder, in the order
                // Proxy.registerListener writes them; enforceNoDataAvail rejects a parcel with
                // bytes left over.
                int type = data.readInt();
                float fps = data.readFloat();
                int timeout = data.readInt();
                IMiAONListener listener = IMiAONListener.Stub.asInterface(data.readStrongBinder());
                data.enforceNoDataAvail();
                registerListener(type, fps, timeout, listener);
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Unregister carries only the type and the listener, read in the order
                // Proxy.unregisterListener writes them.
                int type = data.readInt();
                IMiAONListener listener = IMiAONListener.Stub.asInterface(data.readStrongBinder());
                data.enforceNoDataAvail();
                unregisterListener(type, listener);
                return true;
            }
        }

        @Override
        public int getMaxTransactionId() {
            return 1;
        }

        private static class Proxy implements IAONFlareService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void registerListener(int type, float fps, int timeout, IMiAONListener listener) throws RemoteException {
                // The parcel is recycled in finally, so it is released even if transact throws.
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeFloat(fps);
                    data.writeInt(timeout);
                    data.writeStrongInterface(listener);
                    // The one-way flag and null reply let the caller continue at once; nothing
                    // comes back from this call, and delivery happens later on the receiver's
                    // side.
                    this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(int type, IMiAONListener listener) throws RemoteException {
                Parcel data = Parcel.obtain(asBinder());
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeStrongInterface(listener);
                    this.mRemote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }
    }
}
