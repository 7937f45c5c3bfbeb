package android.view;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.window.IGestureStateUpdateCallback;

/** Stand-in for the OS bar-follow animation runner interface. */
public interface IBarFollowAnimationRunner extends IInterface {

    void registerBarFollowCallback(IGestureStateUpdateCallback callback) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IBarFollowAnimationRunner {
        private static final String DESCRIPTOR = "android.view.IBarFollowAnimationRunner";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives null for a binder from another process, unlike AIDL-generated code, which wraps it
         * in a proxy.
         */
        public static IBarFollowAnimationRunner asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IBarFollowAnimationRunner ? (IBarFollowAnimationRunner) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
