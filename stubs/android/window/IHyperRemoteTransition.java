package android.window;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS extended remote-transition interface; callers only pass it on. */
public interface IHyperRemoteTransition extends IInterface {

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IHyperRemoteTransition {
        private static final String DESCRIPTOR = "android.window.IHyperRemoteTransition";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHyperRemoteTransition asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHyperRemoteTransition ? (IHyperRemoteTransition) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
