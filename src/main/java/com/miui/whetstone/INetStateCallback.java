/*
 * Defines a Binder callback with a single one-way method that reports a boolean result and a
 * network id. Stub.asInterface returns the local implementation when the binder is in this process
 * and otherwise wraps it in a Proxy. The Proxy writes the token, the boolean and the int and sends
 * them one-way. Stub.onTransact checks the token, reads the values back in that order and calls
 * onCheckComplete on the subclass; Default does nothing.
 */
package com.miui.whetstone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INetStateCallback extends IInterface {
    String DESCRIPTOR = "com.miui.whetstone.INetStateCallback";

    public abstract void onCheckComplete(boolean enable, int netId) throws RemoteException;

    abstract class Stub extends Binder implements INetStateCallback {
        /**
         * Equals 1, the only code that onTransact and getDefaultTransactionName accept.
         */
        static final int TRANSACTION_onCheckComplete = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.miui.whetstone.INetStateCallback interface,
         * generating a proxy if needed.
         */
        public static INetStateCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A hit means the Stub lives in this process, so calls skip parceling; otherwise a
            // Proxy forwards them.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof INetStateCallback) {
                return (INetStateCallback) iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static String getDefaultTransactionName(int transactionId) {
            switch (transactionId) {
                case 1:
                    return "onCheckComplete";
                default:
                    return null;
            }
        }

        @Override
        public String getTransactionName(int transactionId) {
            return getDefaultTransactionName(transactionId);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION
                    && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Requires the Parcel to begin with the token the Proxy writes first;
                // INTERFACE_TRANSACTION and other codes outside the user range skip this check.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Any code but 1 goes to Binder's own handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the boolean before the int, the order in which the Proxy writes them; swapping
            // either side would misread both values.
            boolean enable = data.readBoolean();
            int netId = data.readInt();
            // Throws if bytes remain after the two values.
            data.enforceNoDataAvail();
            this.onCheckComplete(enable, netId);
            return true;
        }

        @Override
        public int getMaxTransactionId() {
            // With the only code at 1, this returns 0.
            return TRANSACTION_onCheckComplete - 1;
        }

        private static class Proxy implements INetStateCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onCheckComplete(boolean enable, int netId) throws RemoteException {
                // The finally block recycles this Parcel even when transact throws.
                Parcel parcelObtain = Parcel.obtain(asBinder());
                try {
                    parcelObtain.writeInterfaceToken(DESCRIPTOR);
                    parcelObtain.writeBoolean(enable);
                    parcelObtain.writeInt(netId);
                    // Sent one-way with a null reply, so the call returns without waiting for the
                    // remote onCheckComplete, and onTransact writes no reply.
                    this.mRemote.transact(TRANSACTION_onCheckComplete, parcelObtain, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcelObtain.recycle();
                }
            }
        }
    }

    class Default implements INetStateCallback {
        @Override
        public void onCheckComplete(boolean enable, int netId) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
