package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS app-scout binder interface: asks a process to dump its recent message history. */
public interface IAppScoutThread extends IInterface {

    void dumpPeriodHistoryMessage(long anrTime, int interval) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IAppScoutThread {
        private static final String DESCRIPTOR = "android.app.IAppScoutThread";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppScoutThread asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppScoutThread ? (IAppScoutThread) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
