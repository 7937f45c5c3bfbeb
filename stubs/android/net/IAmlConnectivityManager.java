package android.net;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IAmlConnectivityManager binder interface. */
public interface IAmlConnectivityManager extends IInterface {
    void systemReady() throws RemoteException;

    int[] getNetworkMarkMask(int arg0) throws RemoteException;

    void closeAllSockets(int[] arg0) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IAmlConnectivityManager {
        public static final String DESCRIPTOR = "android.net.IAmlConnectivityManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IAmlConnectivityManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAmlConnectivityManager ? (IAmlConnectivityManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
