package miui.hardware.memory;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's ICldManager binder interface. */
public interface ICldManager extends IInterface {
    boolean isCldSupported() throws RemoteException;

    int getFragmentLevel() throws RemoteException;

    void triggerCld(int arg0) throws RemoteException;

    int getCldOperationStatus() throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements ICldManager {
        public static final String DESCRIPTOR = "miui.hardware.memory.ICldManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static ICldManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICldManager ? (ICldManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
