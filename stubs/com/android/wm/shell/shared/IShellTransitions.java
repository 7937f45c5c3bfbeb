package com.android.wm.shell.shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.window.RemoteTransition;
import android.window.TransitionFilter;

/** Stand-in for the window-shell transitions binder interface. */
public interface IShellTransitions extends IInterface {

    IBinder getShellApplyToken() throws RemoteException;

    void registerRemote(RemoteTransition remoteTransition) throws RemoteException;

    void registerRemote(TransitionFilter filter, RemoteTransition remoteTransition) throws RemoteException;

    void unregisterRemote(RemoteTransition remoteTransition) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IShellTransitions {
        private static final String DESCRIPTOR = "com.android.wm.shell.shared.IShellTransitions";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder is remote this answers null, unlike generated AIDL code, which wraps the
         * binder in a proxy that forwards each call.
         */
        public static IShellTransitions asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IShellTransitions ? (IShellTransitions) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
