/*
 * Binder callback that tells this process when remote handoff devices come online or go offline.
 * An implementation subclasses Stub and supplies the two methods, and Stub decodes each
 * transaction into one of them.
 */
package com.xiaomi.dist.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.dist.handoff.parcel.RemoteHandoffDevice;

public interface IRemoteHandoffDeviceCallback extends IInterface {
    void onDeviceOffline(RemoteHandoffDevice device) throws RemoteException;

    void onDeviceOnline(RemoteHandoffDevice device) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteHandoffDeviceCallback {

        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Code 1 maps to onDeviceOnline and code 2 to onDeviceOffline. Descriptor queries are
            // answered with the descriptor string, and other codes fall to Binder's default
            // handling.
            if (code != 1) {
                if (code != 2) {
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, parcel, reply, flags);
                    }
                    reply.writeString("com.xiaomi.dist.handoff.IRemoteHandoffDeviceCallback");
                    return true;
                }
                parcel.enforceInterface("com.xiaomi.dist.handoff.IRemoteHandoffDeviceCallback");
                // The device arrives behind a presence flag. A non-zero int means its fields
                // follow and RemoteHandoffDevice.CREATOR reads them; zero means null is passed on.
                // Both methods must therefore accept a null device.
                RemoteHandoffDevice remoteHandoffDevice = parcel.readInt() != 0 ? RemoteHandoffDevice.CREATOR.createFromParcel(parcel) : null;
                this.onDeviceOffline(remoteHandoffDevice);
                reply.writeNoException();
                return true;
            }
            parcel.enforceInterface("com.xiaomi.dist.handoff.IRemoteHandoffDeviceCallback");
            RemoteHandoffDevice remoteHandoffDevice = null;
            if (parcel.readInt() != 0) {
                remoteHandoffDevice = RemoteHandoffDevice.CREATOR.createFromParcel(parcel);
            }
            this.onDeviceOnline(remoteHandoffDevice);
            reply.writeNoException();
            return true;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
