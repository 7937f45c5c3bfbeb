/*
 * Client side of the shell-transitions binder interface: Stub.asInterface returns an in-process
 * implementation when the binder has one and otherwise a Proxy that marshals calls onto the remote
 * binder. The descriptor used both for the local lookup and for every outgoing interface token is
 * chosen at call time from the platform version, so proxy and host agree on the package the
 * interface is registered under. registerRemote and unregisterRemote are one-way sends, while
 * getShellApplyToken waits for a reply carrying a binder. A call whose transact returns false is
 * passed to the static default implementation when one is set.
 */
package com.android.wm.shell.transition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.window.RemoteTransition;
import android.window.TransitionFilter;

import com.android.systemui.shared.recents.utilities.Utilities;

public interface IShellTransitions extends IInterface {
    IBinder getShellApplyToken() throws RemoteException;

    void registerRemote(TransitionFilter filter, RemoteTransition remoteTransition) throws RemoteException;

    void unregisterRemote(RemoteTransition remoteTransition) throws RemoteException;

    public static abstract class Stub extends Binder implements IShellTransitions {
        public static IShellTransitions asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Uses the same version-dependent descriptor the Proxy writes as its token, so the
            // lookup and the outgoing calls agree.
            IInterface queryLocalInterface = obj.queryLocalInterface(getDescriptor());
            if (queryLocalInterface != null && (queryLocalInterface instanceof IShellTransitions)) {
                return (IShellTransitions) queryLocalInterface;
            }
            return new Proxy(obj);
        }

        private static String getDescriptor() {
            // On Android V or later the interface is looked up under its shared package name; on
            // earlier versions the transition package name is used.
            if (Utilities.atLeastAndroidV()) {
                return "com.android.wm.shell.shared.IShellTransitions";
            }
            return "com.android.wm.shell.transition.IShellTransitions";
        }

        public static IShellTransitions getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IShellTransitions {
            /**
             * Static fallback shared by all proxies; it is null until assigned and only used after
             * transact returns false.
             */
            public static IShellTransitions sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.android.wm.shell.transition.IShellTransitions
            public void registerRemote(TransitionFilter filter, RemoteTransition remoteTransition) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The descriptor is recomputed on each call rather than stored, giving the
                    // same result as the lookup in asInterface.
                    _data.writeInterfaceToken(Stub.getDescriptor());
                    // Presence flag pattern: 0 alone for a null filter, or 1 followed by the
                    // filter's own parcel data.
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (remoteTransition != null) {
                        _data.writeInt(1);
                        remoteTransition.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 2 is one-way, so registration returns at once and any failure on the
                    // remote side is not reported back.
                    boolean _status = this.mRemote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerRemote(filter, remoteTransition);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.android.wm.shell.transition.IShellTransitions
            public void unregisterRemote(RemoteTransition remoteTransition) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.getDescriptor());
                    if (remoteTransition != null) {
                        _data.writeInt(1);
                        remoteTransition.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Code 3 is also one-way and carries only the flagged transition.
                    boolean _status = this.mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterRemote(remoteTransition);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.android.wm.shell.transition.IShellTransitions
            public IBinder getShellApplyToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.getDescriptor());
                    // Code 4 is synchronous and sends nothing but the token, so the reply parcel
                    // is the only source of the result.
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getShellApplyToken();
                    }
                    // Any exception the remote side wrote is rethrown before the binder is read.
                    _reply.readException();
                    // Returns the binder the host wrote into the reply, which may be null if the
                    // host wrote none.
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
