package android.window;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS remote-transition finished callback interface. */
public interface IHyperRemoteTransitionFinishedCallback extends IInterface {

    void onTransitionFinished(int syncId, boolean toHome) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IHyperRemoteTransitionFinishedCallback {
        private static final String DESCRIPTOR = "android.window.IHyperRemoteTransitionFinishedCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null in this stub, unlike AIDL-generated code, which wraps them in a
         * proxy object.
         */
        public static IHyperRemoteTransitionFinishedCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHyperRemoteTransitionFinishedCallback ? (IHyperRemoteTransitionFinishedCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
