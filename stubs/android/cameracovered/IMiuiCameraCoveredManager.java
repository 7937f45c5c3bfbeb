package android.cameracovered;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMiuiCameraCoveredManager binder interface. */
public interface IMiuiCameraCoveredManager extends IInterface {
    void setCoveredPackageName(String arg0) throws RemoteException;

    void hideCoveredBlackView() throws RemoteException;

    void cupMuraCoveredAnimation(int arg0) throws RemoteException;

    void hbmCoveredAnimation(int arg0) throws RemoteException;

    void addCoveredBlackView() throws RemoteException;

    boolean needDisableCutout(String arg0) throws RemoteException;

    String getScreenAntiBurnData(String arg0) throws RemoteException;

    String getPassWindowBlurFilterData() throws RemoteException;

    String getFeasGpuData(String arg0) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMiuiCameraCoveredManager {
        public static final String DESCRIPTOR = "android.cameracovered.IMiuiCameraCoveredManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMiuiCameraCoveredManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiCameraCoveredManager ? (IMiuiCameraCoveredManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
