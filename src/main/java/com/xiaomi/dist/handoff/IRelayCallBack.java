/*
 * Binder callback that reports the outcome of a session relay. An implementation subclasses Stub
 * and supplies onRelayComplete and onRelayError, and Stub turns incoming transactions into those
 * calls.
 */
package com.xiaomi.dist.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRelayCallBack extends IInterface {
    abstract class Stub extends Binder implements IRelayCallBack {


        public Stub() {
            this.attachInterface(this, "com.xiaomi.dist.handoff.IRelayCallBack");
        }

        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Code 1 passes an error code to onRelayError, and code 2 passes a result to
            // onRelayComplete. Each reads a single int after the interface check. A descriptor
            // query returns the descriptor, and any other code goes to Binder's default handling.
            if (code != 1) {
                if (code != 2) {
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, parcel, reply, flags);
                    }
                    reply.writeString("com.xiaomi.dist.handoff.IRelayCallBack");
                    return true;
                }
                parcel.enforceInterface("com.xiaomi.dist.handoff.IRelayCallBack");
                this.onRelayComplete(parcel.readInt());
                reply.writeNoException();
                return true;
            }
            parcel.enforceInterface("com.xiaomi.dist.handoff.IRelayCallBack");
            this.onRelayError(parcel.readInt());
            reply.writeNoException();
            return true;
        }

        public IBinder asBinder() {
            return this;
        }
    }

    void onRelayComplete(int result) throws RemoteException;

    void onRelayError(int errorCode) throws RemoteException;
}
