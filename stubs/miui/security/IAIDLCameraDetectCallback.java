package miui.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IAIDLCameraDetectCallback binder interface. */
public interface IAIDLCameraDetectCallback extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IAIDLCameraDetectCallback {
        public static final String DESCRIPTOR = "miui.security.IAIDLCameraDetectCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IAIDLCameraDetectCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAIDLCameraDetectCallback ? (IAIDLCameraDetectCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
