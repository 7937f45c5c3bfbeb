/*
 * Defines a Binder callback with one one-way method that delivers an int event code and an
 * optional Bundle of extras. Stub.asInterface returns the local object in the same process or
 * wraps a remote binder in a Proxy. The Proxy writes the token, the int and the Bundle and sends
 * them one-way. Stub.onTransact checks the token, reads the values back in that order and calls
 * notifyEvent on the subclass; Default ignores events.
 */
package com.miui.whetstone;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPowerEventCallback extends IInterface {
    String DESCRIPTOR = "com.miui.whetstone.IPowerEventCallback";

    void notifyEvent(int event, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IPowerEventCallback {
        /**
         * Equals 1, the only code that onTransact handles itself.
         */
        static final int TRANSACTION_notifyEvent = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.miui.whetstone.IPowerEventCallback interface,
         * generating a proxy if needed.
         */
        public static IPowerEventCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Finding it locally means direct calls with no parceling; otherwise a Proxy is made
            // around the remote binder.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPowerEventCallback) {
                return (IPowerEventCallback) iInterface;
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
                    return "notifyEvent";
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
                // Enforces the token that the Proxy writes first, for user-range codes only.
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            int event = data.readInt();
            // A typed read, where a presence marker comes before the Bundle, so a null extras sent
            // by the Proxy arrives as null.
            Bundle extras = data.readTypedObject(Bundle.CREATOR);
            // Throws if anything remains after the Bundle.
            data.enforceNoDataAvail();
            this.notifyEvent(event, extras);
            return true;
        }

        @Override
        public int getMaxTransactionId() {
            // With the only code at 1, this returns 0.
            return TRANSACTION_notifyEvent - 1;
        }

        private static class Proxy implements IPowerEventCallback {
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
            public void notifyEvent(int event, Bundle extras) throws RemoteException {
                Parcel parcelObtain = Parcel.obtain(asBinder());
                try {
                    parcelObtain.writeInterfaceToken(DESCRIPTOR);
                    parcelObtain.writeInt(event);
                    // writeTypedObject accepts null and writes a presence marker first, pairing
                    // with readTypedObject in onTransact; flags of 0 means no special write flags.
                    parcelObtain.writeTypedObject(extras, 0);
                    // Sent one-way with no reply Parcel, so the caller does not wait for
                    // notifyEvent to run remotely.
                    this.mRemote.transact(TRANSACTION_notifyEvent, parcelObtain, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcelObtain.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation whose asBinder returns null, so it has no Binder to hand to another
     * process.
     */
    class Default implements IPowerEventCallback {
        @Override
        public void notifyEvent(int event, Bundle extras) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
