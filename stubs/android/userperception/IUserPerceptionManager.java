package android.userperception;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IUserPerceptionManager binder interface. */
public interface IUserPerceptionManager extends IInterface {
    boolean isFirstBoot() throws RemoteException;

    int queryPermission(int arg0, boolean arg1) throws RemoteException;

    void registerListener(int arg0, IStateChangeListener arg1, long arg2) throws RemoteException;

    void unregisterListener(int arg0, IStateChangeListener arg1) throws RemoteException;

    String getCurrentScene() throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IUserPerceptionManager {
        public static final String DESCRIPTOR = "android.userperception.IUserPerceptionManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IUserPerceptionManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUserPerceptionManager ? (IUserPerceptionManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
