/*
 * Callback interface; asInterface gives null for a remote binder, where generated AIDL code
 * returns a proxy.
 */
package miui.hardware.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS device-share state callback interface. */
public interface IDeviceShareStateChangedListener extends IInterface {

    void onSocketBroken() throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IDeviceShareStateChangedListener {
        private static final String DESCRIPTOR = "miui.hardware.input.IDeviceShareStateChangedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceShareStateChangedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDeviceShareStateChangedListener ? (IDeviceShareStateChangedListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
