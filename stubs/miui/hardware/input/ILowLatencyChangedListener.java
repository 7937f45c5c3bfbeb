/*
 * Callback interface; for a binder of another process, asInterface gives null here, where
 * generated AIDL code returns a proxy.
 */
package miui.hardware.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS low-latency-touch callback interface. */
public interface ILowLatencyChangedListener extends IInterface {

    void onLowLatencyChanged(boolean enabled) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements ILowLatencyChangedListener {
        private static final String DESCRIPTOR = "miui.hardware.input.ILowLatencyChangedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILowLatencyChangedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILowLatencyChangedListener ? (ILowLatencyChangedListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
