package com.android.wm.shell.multitasking.miuidesktopmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the window-shell desktop-mode binder interface. */
public interface IMiuiDesktopMode extends IInterface {

    void freeformToElude() throws RemoteException;

    boolean freeformEludeToShowIfNeed(boolean isClearLastTask) throws RemoteException;

    void freeformEludeToShow() throws RemoteException;

    void freeformKillAll() throws RemoteException;

    void hideDesktopApps(int[] taskIds) throws RemoteException;

    int getMaxNumFreeformDesktopMode() throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IMiuiDesktopMode {
        private static final String DESCRIPTOR = "com.android.wm.shell.multitasking.miuidesktopmode.IMiuiDesktopMode";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder belongs to another process this answers null, unlike generated AIDL
         * code, which wraps the binder in a proxy so these calls reach the other side.
         */
        public static IMiuiDesktopMode asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiDesktopMode ? (IMiuiDesktopMode) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
