package miui.anrrescue;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IAnrRescueManager binder interface. */
public interface IAnrRescueManager extends IInterface {
    void recordApplicationAnr(String arg0) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IAnrRescueManager {
        public static final String DESCRIPTOR = "miui.anrrescue.IAnrRescueManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IAnrRescueManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAnrRescueManager ? (IAnrRescueManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
