/*
 * Defines a Binder IPC contract for a one-way callback that reports the result of deleting a
 * package. A holder of an IBinder calls Stub.asInterface, which returns the local object when it
 * lives in the same process and otherwise a Proxy. The Proxy writes the package name and return
 * code into a parcel and sends transaction 1 without waiting for a reply. On the receiving side,
 * Stub.onTransact checks the interface token, reads the two values in the same order and calls
 * onPackageDeleted. Default is an implementation that does nothing.
 */
package com.miui.enterprise.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEpDeletePackageObserver extends IInterface {
    /**
     * Proxy writes this string as the interface token and onTransact enforces it, so both sides
     * must hold the same value or the call is rejected.
     */
    public static final String DESCRIPTOR = "com.miui.enterprise.sdk.IEpDeletePackageObserver";
    public void onPackageDeleted(String packageName, int returnCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IEpDeletePackageObserver {
        /**
         * Proxy sends the literal code 1, which equals FIRST_CALL_TRANSACTION + 0 because
         * FIRST_CALL_TRANSACTION is 1, so the two must stay equal.
         */
        static final int TRANSACTION_onPackageDeleted = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IEpDeletePackageObserver {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IEpDeletePackageObserver.DESCRIPTOR;
            }

            public void onPackageDeleted(String packageName, int returnCode) throws RemoteException {
                // No reply parcel is obtained because the transaction is one-way and transact
                // receives null for the reply.
                Parcel _data = Parcel.obtain(asBinder());
                try {
                    _data.writeInterfaceToken(IEpDeletePackageObserver.DESCRIPTOR);
                    // The string is written before the int, and onTransact must read them in that
                    // order.
                    _data.writeString(packageName);
                    _data.writeInt(returnCode);
                    this.mRemote.transact(1, _data, null ,  IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, IEpDeletePackageObserver.DESCRIPTOR);
        }

        public static IEpDeletePackageObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the Stub is in this process, so calls skip
            // parceling entirely.
            IInterface iInterface = obj.queryLocalInterface(IEpDeletePackageObserver.DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IEpDeletePackageObserver)) {
                return new Proxy(obj);
            }
            return (IEpDeletePackageObserver) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Only code 1 has a name, and any other code yields null.
         */
        public static String getDefaultTransactionName(int transactionCode) {
            switch (transactionCode) {
                case 1:
                    return "onPackageDeleted";
                default:
                    return null;
            }
        }

        public String getTransactionName(int transactionCode) {
            return getDefaultTransactionName(transactionCode);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes are checked, so system codes such as INTERFACE_TRANSACTION pass
            // without a token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(IEpDeletePackageObserver.DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(IEpDeletePackageObserver.DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onPackageDeleted:
                    String packageName = data.readString();
                    int returnCode = data.readInt();
                    // The call throws if unread bytes remain, so a sender that appends extra
                    // fields is rejected.
                    data.enforceNoDataAvail();
                    onPackageDeleted(packageName, returnCode);
                    return true;
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public int getMaxTransactionId() {
            return 0;
        }
    }

    /**
     * asBinder returns null here, so this object cannot be sent across processes.
     */
    public static class Default implements IEpDeletePackageObserver {
        public void onPackageDeleted(String packageName, int returnCode) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
