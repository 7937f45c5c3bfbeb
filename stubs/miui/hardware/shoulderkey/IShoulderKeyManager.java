package miui.hardware.shoulderkey;

import android.os.RemoteException;
import android.view.MotionEvent;
import java.util.Map;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IShoulderKeyManager binder interface. */
public interface IShoulderKeyManager extends IInterface {
    void loadLiftKeyMap(Map arg0) throws RemoteException;

    void unloadLiftKeyMap() throws RemoteException;

    void setInjectMotionEventStatus(boolean arg0) throws RemoteException;

    void injectTouchMotionEventWithMode(MotionEvent arg0, int arg1) throws RemoteException;

    void injectTouchMotionEvent(MotionEvent arg0) throws RemoteException;

    boolean getShoulderKeySwitchStatus(int arg0) throws RemoteException;

    void registerTouchMotionEventListener(ITouchMotionEventListener arg0) throws RemoteException;

    void unregisterTouchMotionEventListener() throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IShoulderKeyManager {
        public static final String DESCRIPTOR = "miui.hardware.shoulderkey.IShoulderKeyManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IShoulderKeyManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IShoulderKeyManager ? (IShoulderKeyManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
