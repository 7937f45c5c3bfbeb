package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS keyguard-occluded callback interface. */
public interface IOccludedChangedListener extends IInterface {

    void onOccludedChangedCallback(boolean isOccluded) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IOccludedChangedListener {
        private static final String DESCRIPTOR = "android.app.IOccludedChangedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, unlike generated AIDL code, which wraps it in a proxy.
         */
        public static IOccludedChangedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOccludedChangedListener ? (IOccludedChangedListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
