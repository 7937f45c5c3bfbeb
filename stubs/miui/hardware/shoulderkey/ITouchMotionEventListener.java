package miui.hardware.shoulderkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;

/** Stand-in for the host framework's ITouchMotionEventListener binder interface. */
public interface ITouchMotionEventListener extends IInterface {
    void onTouchMotionEvent(MotionEvent event) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements ITouchMotionEventListener {
        public static final String DESCRIPTOR = "miui.hardware.shoulderkey.ITouchMotionEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static ITouchMotionEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITouchMotionEventListener ? (ITouchMotionEventListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
