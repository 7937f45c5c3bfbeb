/*
 * Binder callback that lets a remote service push the current list of local handoff tasks into
 * this process. An implementation subclasses Stub and supplies onLocalHandoffTaskUpdate. Stub
 * registers itself under the interface descriptor and turns incoming transactions into that call.
 */
package com.xiaomi.dist.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;

public interface IActiveLocalHandoffTaskListener extends IInterface {
    abstract class Stub extends Binder implements IActiveLocalHandoffTaskListener {
        public Stub() {
            this.attachInterface(this, "com.xiaomi.dist.handoff.IActiveLocalHandoffTaskListener");
        }

        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // A descriptor query skips the switch and is answered with the descriptor string. Code
            // 1 is the only method call, and any other code goes to Binder's default handling.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    default: {
                        return super.onTransact(code, parcel, reply, flags);
                    }
                    case 1: {
                        parcel.enforceInterface("com.xiaomi.dist.handoff.IActiveLocalHandoffTaskListener");
                        // createTypedArray yields null when the sender wrote a negative length, so
                        // implementations must accept a null array.
                        this.onLocalHandoffTaskUpdate(parcel.createTypedArray(LocalHandoffTask.CREATOR));
                        reply.writeNoException();
                        return true;
                    }
                }
            }
            reply.writeString("com.xiaomi.dist.handoff.IActiveLocalHandoffTaskListener");
            return true;
        }

        public IBinder asBinder() {
            return this;
        }
    }
    void onLocalHandoffTaskUpdate(LocalHandoffTask[] tasks) throws RemoteException;
}
