package com.android.wm.shell.recents;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the window-shell recent-tasks listener interface. */
public interface IRecentTasksListener extends IInterface {

    void onRecentTasksChanged() throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IRecentTasksListener {
        private static final String DESCRIPTOR = "com.android.wm.shell.recents.IRecentTasksListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike generated AIDL code, which returns a proxy.
         */
        public static IRecentTasksListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRecentTasksListener ? (IRecentTasksListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
