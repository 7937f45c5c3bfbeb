package miui.telephony;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMiuiTelephony binder interface. */
public interface IMiuiTelephony extends IInterface {
    int getUpperlayerStatus(int arg0) throws RemoteException;

    int getRestrictDcnrStatus(int arg0) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMiuiTelephony {
        public static final String DESCRIPTOR = "miui.telephony.IMiuiTelephony";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMiuiTelephony asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiTelephony ? (IMiuiTelephony) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
