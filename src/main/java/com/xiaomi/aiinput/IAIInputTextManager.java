/*
 * Defines a Binder interface with two calls: a one-way addClient that registers a client binder
 * with two strings, and getAIInputTextClient, which returns a client binder. Callers get an object
 * from Stub.asInterface, which is either the local implementation or a Proxy that writes arguments
 * into a Parcel and sends it by transaction code. On the receiving side, Stub.onTransact reads
 * them back in the same order and dispatches to the abstract methods. Default is an implementation
 * that does nothing.
 */
package com.xiaomi.aiinput;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAIInputTextManager extends IInterface {
    /**
     * Proxy writes this as the interface token, onTransact checks it with enforceInterface, and it
     * is also the answer to INTERFACE_TRANSACTION.
     */
    String DESCRIPTOR = "com.xiaomi.aiinput.IAIInputTextManager";

    void addClient(IAIInputTextManagerClient client, String context, String packageName) throws RemoteException;

    IAIInputTextManagerClient getAIInputTextClient() throws RemoteException;

    public static abstract class Stub extends Binder implements IAIInputTextManager {
        /**
         * These codes are the contract between Proxy and onTransact, so both sides must agree on
         * each value.
         */
        static final int TRANSACTION_addClient = 1;
        static final int TRANSACTION_getAIInputTextClient = 2;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it in the
            // same process, so asInterface returns it directly without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local implementation is returned as is. Any other binder
         * is wrapped in a Proxy that makes remote calls.
         */
        public static IAIInputTextManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAIInputTextManager)) {
                return new Proxy(obj);
            }
            return (IAIInputTextManager) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case TRANSACTION_addClient:
                    return "addClient";
                case TRANSACTION_getAIInputTextClient:
                    return "getAIInputTextClient";
                default:
                    return null;
            }
        }

        @Override
        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the call codes from 1 up to LAST_CALL_TRANSACTION need the token, so a system
            // code such as INTERFACE_TRANSACTION skips this check.
            if (code >= TRANSACTION_addClient && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_addClient:
                    // Reads follow the Proxy's write order: client binder, then context, then
                    // package name.
                    IAIInputTextManagerClient _arg0 = IAIInputTextManagerClient.Stub.asInterface(data.readStrongBinder());
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // Throws if the parcel still holds unread data after the three arguments.
                    data.enforceNoDataAvail();
                    addClient(_arg0, _arg1, _arg2);
                    // No reply is written because the Proxy sends addClient as one-way with no
                    // reply parcel.
                    break;
                case TRANSACTION_getAIInputTextClient:
                    IAIInputTextManagerClient _result = getAIInputTextClient();
                    // The status header goes before the result because the Proxy calls
                    // readException before reading the binder.
                    reply.writeNoException();
                    reply.writeStrongInterface(_result);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        @Override
        public int getMaxTransactionId() {
            return TRANSACTION_addClient;
        }

        private static class Proxy implements IAIInputTextManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // com.xiaomi.aiinput.IAIInputTextManager
            public void addClient(IAIInputTextManagerClient client, String context, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(client);
                    _data.writeString(context);
                    _data.writeString(packageName);
                    // FLAG_ONEWAY returns without waiting for the remote side, so an exception
                    // thrown by its addClient never reaches this caller.
                    this.mRemote.transact(TRANSACTION_addClient, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.xiaomi.aiinput.IAIInputTextManager
            public IAIInputTextManagerClient getAIInputTextClient() throws RemoteException {
                Parcel _data = Parcel.obtain(asBinder());
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getAIInputTextClient, _data, _reply, 0);
                    // Rethrows any exception that the remote side wrote as the reply status,
                    // before the result is read.
                    _reply.readException();
                    return IAIInputTextManagerClient.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class Default implements IAIInputTextManager {
        @Override // com.xiaomi.aiinput.IAIInputTextManager
        public void addClient(IAIInputTextManagerClient client, String context, String packageName) throws RemoteException {
        }

        @Override // com.xiaomi.aiinput.IAIInputTextManager
        public IAIInputTextManagerClient getAIInputTextClient() throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
