package android.window;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS gesture-state callback interface. */
public interface IGestureStateUpdateCallback extends IInterface {

    void onGestureStateUpdated(int state) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IGestureStateUpdateCallback {
        private static final String DESCRIPTOR = "android.window.IGestureStateUpdateCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of another process gives null here; AIDL-generated code would wrap it in a
         * proxy.
         */
        public static IGestureStateUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGestureStateUpdateCallback ? (IGestureStateUpdateCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
