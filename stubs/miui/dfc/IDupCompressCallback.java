package miui.dfc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IDupCompressCallback binder interface. */
public interface IDupCompressCallback extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IDupCompressCallback {
        public static final String DESCRIPTOR = "miui.dfc.IDupCompressCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IDupCompressCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDupCompressCallback ? (IDupCompressCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
