package miui.security;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's ISecurityManager binder interface. */
public interface ISecurityManager extends IInterface {
    boolean stopSnifferCapture(boolean arg0, boolean arg1) throws RemoteException;

    boolean stopCapture() throws RemoteException;

    boolean startSpecifySnifferCapture(String arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, String arg7) throws RemoteException;

    void closeWifiAndSoftAp() throws RemoteException;

    void openWiFi() throws RemoteException;

    boolean registerCameraDetectCallback(IAIDLCameraDetectCallback arg0) throws RemoteException;

    boolean unregisterCameraDetectCallback(IAIDLCameraDetectCallback arg0) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements ISecurityManager {
        public static final String DESCRIPTOR = "miui.security.ISecurityManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static ISecurityManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISecurityManager ? (ISecurityManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
