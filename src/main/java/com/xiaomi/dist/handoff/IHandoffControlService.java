/*
 * Client-side Binder contract for a handoff control service. It can query the active local handoff
 * tasks, register or unregister a listener for their updates, start discovering remote handoff
 * devices and start moving a session to the local device. Callers get an implementation from
 * Stub.asInterface, which returns the in-process object if there is one, or else a Proxy. The
 * Proxy marshals each call into a Parcel, sends it under a numbered transaction and reads the
 * reply. Listeners and callbacks are sent as binders so the remote side can call back into this
 * process.
 */
package com.xiaomi.dist.handoff;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.dist.handoff.parcel.HandoffSessionInfo;
import com.xiaomi.dist.handoff.parcel.LocalHandoffTask;

public interface IHandoffControlService extends IInterface {
    LocalHandoffTask[] queryActiveLocalHandoffTask() throws RemoteException;

    int registerActiveLocalHandoffTaskListener(IActiveLocalHandoffTaskListener listener) throws RemoteException;

    int startDiscoveryRemoteHandoffDevice(HandoffSessionInfo info, IRemoteHandoffDeviceCallback callback) throws RemoteException;

    void startTransferSessionToLocal(int id, IRelayCallBack callBack) throws RemoteException;

    void unregisterActiveLocalHandoffTaskListener(int id) throws RemoteException;

    abstract class Stub extends Binder implements IHandoffControlService {

        /**
         * A null binder gives null. queryLocalInterface returns the object attached under this
         * descriptor when the binder lives in this process, so calls skip marshalling. Otherwise
         * the binder is wrapped in a new Proxy.
         */
        public static IHandoffControlService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                Object obj = iBinder.queryLocalInterface("com.xiaomi.dist.handoff.IHandoffControlService");
                return obj == null || !(obj instanceof IHandoffControlService) ? new Proxy(iBinder) : (IHandoffControlService)obj;
            }
        }

        /**
         * Returns the fallback each Proxy method uses when the remote end does not handle a
         * transaction. It is null unless sDefaultImpl has been assigned.
         */
        public static IHandoffControlService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IHandoffControlService {
            private IBinder mRemote;
            /**
             * Static, so it is shared by every Proxy instance. It is consulted only when transact
             * returns false.
             */
            public static IHandoffControlService sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Each proxy method follows the same steps. It obtains request and reply parcels and
             * writes the interface token first, so the receiver's enforceInterface check passes.
             * It then writes the arguments in order, transacts with a fixed code, and calls
             * readException before reading any result. The finally block recycles both parcels, so
             * neither may be used after the method returns.
             */
            public LocalHandoffTask[] queryActiveLocalHandoffTask() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.xiaomi.dist.handoff.IHandoffControlService");
                    // transact returns false when the code was not handled. If a default
                    // implementation is set, the call is handed to it; otherwise the reply is read
                    // as usual.
                    if (!this.mRemote.transact(1, parcel, reply, 0) && IHandoffControlService.Stub.getDefaultImpl() != null) {
                        return IHandoffControlService.Stub.getDefaultImpl().queryActiveLocalHandoffTask();
                    }
                    reply.readException();
                    return reply.createTypedArray(LocalHandoffTask.CREATOR);
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public int registerActiveLocalHandoffTaskListener(IActiveLocalHandoffTaskListener listener) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.xiaomi.dist.handoff.IHandoffControlService");
                    // A null listener is sent as a null binder instead of causing a failure.
                    IBinder binder = null;
                    if (listener != null) {
                        binder = listener.asBinder();
                    }
                    parcel.writeStrongBinder(binder);
                    if (!this.mRemote.transact(2, parcel, reply, 0) && IHandoffControlService.Stub.getDefaultImpl() != null) {
                        return IHandoffControlService.Stub.getDefaultImpl().registerActiveLocalHandoffTaskListener(listener);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public void unregisterActiveLocalHandoffTaskListener(int id) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.xiaomi.dist.handoff.IHandoffControlService");
                    // Only the id is sent. No reply value is read, but readException still turns a
                    // remote failure into an exception here.
                    parcel.writeInt(id);
                    if (!this.mRemote.transact(3, parcel, reply, 0) && IHandoffControlService.Stub.getDefaultImpl() != null) {
                        IHandoffControlService.Stub.getDefaultImpl().unregisterActiveLocalHandoffTaskListener(id);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            public void startTransferSessionToLocal(int id, IRelayCallBack callBack) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.xiaomi.dist.handoff.IHandoffControlService");
                    // On the wire the id comes first and then the callback binder, and the
                    // receiver must read them in that order.
                    parcel.writeInt(id);
                    IBinder binder = null;
                    if (callBack != null) {
                        binder = callBack.asBinder();
                    }
                    parcel.writeStrongBinder(binder);
                    if (!this.mRemote.transact(4, parcel, reply, 0) && IHandoffControlService.Stub.getDefaultImpl() != null) {
                        IHandoffControlService.Stub.getDefaultImpl().startTransferSessionToLocal(id, callBack);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }


            public int startDiscoveryRemoteHandoffDevice(HandoffSessionInfo info, IRemoteHandoffDeviceCallback callback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.xiaomi.dist.handoff.IHandoffControlService");
                    // A nullable parcelable is encoded behind a presence flag: 1 followed by the
                    // object's fields, or 0 alone. This matches the readInt() != 0 check receivers
                    // use, as IRemoteHandoffDeviceCallback.Stub does.
                    if (info != null) {
                        parcel.writeInt(1);
                        info.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    IBinder binder = null;
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    parcel.writeStrongBinder(binder);
                    // This proxy uses codes 1 to 4 and 6, one per method, and they must match the
                    // numbering the service decodes.
                    if (!this.mRemote.transact(6, parcel, reply, 0) && IHandoffControlService.Stub.getDefaultImpl() != null) {
                        return IHandoffControlService.Stub.getDefaultImpl().startDiscoveryRemoteHandoffDevice(info, callback);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
