package miui.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IForegroundInfoListener binder interface. */
public interface IForegroundInfoListener extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IForegroundInfoListener {
        public static final String DESCRIPTOR = "miui.process.IForegroundInfoListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IForegroundInfoListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IForegroundInfoListener ? (IForegroundInfoListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
