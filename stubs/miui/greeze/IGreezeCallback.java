package miui.greeze;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IGreezeCallback binder interface. */
public interface IGreezeCallback extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IGreezeCallback {
        public static final String DESCRIPTOR = "miui.greeze.IGreezeCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IGreezeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGreezeCallback ? (IGreezeCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
