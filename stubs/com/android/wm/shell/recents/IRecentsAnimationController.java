package com.android.wm.shell.recents;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the window-shell recents-animation controller interface; callers only pass it on. */
public interface IRecentsAnimationController extends IInterface {

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IRecentsAnimationController {
        private static final String DESCRIPTOR = "com.android.wm.shell.recents.IRecentsAnimationController";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRecentsAnimationController asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRecentsAnimationController ? (IRecentsAnimationController) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
