package miui.mqsas;

import android.os.RemoteException;
import java.util.List;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMQSNative binder interface. */
public interface IMQSNative extends IInterface {
    void captureLog(String arg0, String arg1, List<String> arg2, List<String> arg3, boolean arg4, int arg5, boolean arg6, String arg7, List<String> arg8, boolean arg9) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMQSNative {
        public static final String DESCRIPTOR = "miui.mqsas.IMQSNative";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMQSNative asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMQSNative ? (IMQSNative) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
