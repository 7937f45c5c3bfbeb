package com.android.wm.shell.multitasking.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the window-shell multitasking state binder interface. */
public interface IMultiTaskingStateManager extends IInterface {

    void registerMultiTaskingStateListener(IMultiTaskingStateChangeListener listener) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IMultiTaskingStateManager {
        private static final String DESCRIPTOR = "com.android.wm.shell.multitasking.common.IMultiTaskingStateManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike generated AIDL code, which wraps it in a proxy.
         */
        public static IMultiTaskingStateManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiTaskingStateManager ? (IMultiTaskingStateManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
