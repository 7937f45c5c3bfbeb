package android.content.pm;

import android.content.Intent;
import android.os.RemoteException;
import java.util.List;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IHyperPackageManager binder interface. */
public interface IHyperPackageManager extends IInterface {
    void updateParentalControlApps(List<String> arg0, boolean arg1) throws RemoteException;

    void clearParentalControlApps() throws RemoteException;

    List<String> getParentControlAppList() throws RemoteException;

    long getLastPackageUsageTimeForApp(String arg0) throws RemoteException;

    Intent getCheckParentalIntent(String arg0, String arg1, int arg2, boolean arg3, int arg4, String arg5) throws RemoteException;

    int activityResume(Intent arg0) throws RemoteException;

    void addParentalControlPassForUser(String arg0, int arg1) throws RemoteException;

    void finishParentalControl(String arg0, int arg1) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IHyperPackageManager {
        public static final String DESCRIPTOR = "android.content.pm.IHyperPackageManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IHyperPackageManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHyperPackageManager ? (IHyperPackageManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
