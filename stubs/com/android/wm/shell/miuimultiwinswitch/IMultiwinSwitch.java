package com.android.wm.shell.miuimultiwinswitch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the window-shell multi-window switch binder interface; callers only pass it on. */
public interface IMultiwinSwitch extends IInterface {

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IMultiwinSwitch {
        private static final String DESCRIPTOR = "com.android.wm.shell.miuimultiwinswitch.IMultiwinSwitch";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMultiwinSwitch asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiwinSwitch ? (IMultiwinSwitch) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
