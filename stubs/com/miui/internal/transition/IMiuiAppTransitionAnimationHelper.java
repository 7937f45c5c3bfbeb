package com.miui.internal.transition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS app-transition helper callback interface. */
public interface IMiuiAppTransitionAnimationHelper extends IInterface {

    MiuiAppTransitionAnimationSpec getSpec(String packageName, int appRequestedOrientation) throws RemoteException;

    void notifyMiuiAnimationStart() throws RemoteException;

    void notifyMiuiAnimationEnd() throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IMiuiAppTransitionAnimationHelper {
        private static final String DESCRIPTOR = "com.miui.internal.transition.IMiuiAppTransitionAnimationHelper";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, unlike AIDL-generated stubs, which wrap
         * it in a proxy.
         */
        public static IMiuiAppTransitionAnimationHelper asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiAppTransitionAnimationHelper ? (IMiuiAppTransitionAnimationHelper) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
