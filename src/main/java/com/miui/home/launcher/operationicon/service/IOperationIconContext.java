/*
 * Defines a Binder IPC interface with one call, which passes a single string. Stub turns incoming
 * transactions into calls to the abstract updateOperationIcon.
 */
package com.miui.home.launcher.operationicon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOperationIconContext extends IInterface {
    void updateOperationIcon(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IOperationIconContext {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object for callers
            // in the same process.
            attachInterface(this, "com.miui.home.launcher.operationicon.service.IOperationIconContext");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Transaction code 1 is the only custom call. INTERFACE_TRANSACTION replies with the
            // descriptor, and any other code falls through to Binder.
            if (code != 1) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.miui.home.launcher.operationicon.service.IOperationIconContext");
                return true;
            }
            // The descriptor token is checked before the string is read. Nothing is written to the
            // reply.
            data.enforceInterface("com.miui.home.launcher.operationicon.service.IOperationIconContext");
            updateOperationIcon(data.readString());
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
