package miui.snapshot;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's ISnapshotService binder interface. */
public interface ISnapshotService extends IInterface {
    void startSnapshotBack() throws RemoteException;

    boolean startSnapshotBackonSpecialScene(long arg0) throws RemoteException;

    void dropSnapshotBack() throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements ISnapshotService {
        public static final String DESCRIPTOR = "miui.snapshot.ISnapshotService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static ISnapshotService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISnapshotService ? (ISnapshotService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
