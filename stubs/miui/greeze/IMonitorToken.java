package miui.greeze;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMonitorToken binder interface. */
public interface IMonitorToken extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMonitorToken {
        public static final String DESCRIPTOR = "miui.greeze.IMonitorToken";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMonitorToken asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMonitorToken ? (IMonitorToken) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
