/*
 * Callback interface; asInterface gives null for a remote binder in this stub, where generated
 * AIDL code returns a proxy.
 */
package miui.hardware.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;

/** Stand-in for the OS motion-event callback interface. */
public interface IMiuiMotionEventListener extends IInterface {

    void onMiuiMotionEvent(MotionEvent event) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IMiuiMotionEventListener {
        private static final String DESCRIPTOR = "miui.hardware.input.IMiuiMotionEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiMotionEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiMotionEventListener ? (IMiuiMotionEventListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
