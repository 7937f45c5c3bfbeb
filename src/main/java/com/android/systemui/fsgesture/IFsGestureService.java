/*
 * The caller's side of the gesture service's binder. asInterface returns the service object itself
 * when it lives in this process, and otherwise wraps the binder in a Proxy. Each Proxy call writes
 * the token, the package name and the callback's binder, in that order. It then blocks on the
 * transaction and rethrows any exception the service reports.
 */
package com.android.systemui.fsgesture;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The system's full-screen gesture service, to which the launcher registers its callback. */
public interface IFsGestureService extends IInterface {
    String DESCRIPTOR = "com.android.systemui.fsgesture.IFsGestureService";

    void registerCallback(String packageName, IFsGestureCallback callback) throws RemoteException;

    void unregisterCallback(String packageName, IFsGestureCallback callback) throws RemoteException;

    /** Turns the service's binder into the interface. */
    abstract class Stub {
        /**
         * Must match the service's numbering: register is FIRST_CALL_TRANSACTION, unregister is
         * the next code.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public static IFsGestureService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the service object is in this process and registered under
            // DESCRIPTOR.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFsGestureService) {
                return (IFsGestureService) local;
            }
            // Each call made here with a remote binder returns a new Proxy around it.
            return new Proxy(obj);
        }

        private static class Proxy implements IFsGestureService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private void call(int code, String packageName, IFsGestureCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call synchronous; it blocks until the service replies.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(String packageName, IFsGestureCallback callback) throws RemoteException {
                call(TRANSACTION_registerCallback, packageName, callback);
            }

            @Override
            public void unregisterCallback(String packageName, IFsGestureCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterCallback, packageName, callback);
            }
        }
    }
}
