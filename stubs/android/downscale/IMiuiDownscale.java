package android.downscale;

import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMiuiDownscale binder interface. */
public interface IMiuiDownscale extends IInterface {
    Boolean isDownscaleEnable() throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMiuiDownscale {
        public static final String DESCRIPTOR = "android.downscale.IMiuiDownscale";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMiuiDownscale asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiDownscale ? (IMiuiDownscale) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
