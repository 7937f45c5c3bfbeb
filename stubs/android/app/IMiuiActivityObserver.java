/*
 * Stub.asInterface returns only a local object. A remote binder gives null here, unlike generated
 * AIDL code, which wraps it in a proxy.
 */
package android.app;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS activity-observer callback interface. */
public interface IMiuiActivityObserver extends IInterface {

    void activityIdle(Intent intent) throws RemoteException;

    void activityResumed(Intent intent) throws RemoteException;

    void activityPaused(Intent intent) throws RemoteException;

    void activityStopped(Intent intent) throws RemoteException;

    void activityDestroyed(Intent intent) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IMiuiActivityObserver {
        private static final String DESCRIPTOR = "android.app.IMiuiActivityObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiActivityObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiActivityObserver ? (IMiuiActivityObserver) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
