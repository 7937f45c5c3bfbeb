package miui.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMiuiApplicationThread binder interface. */
public interface IMiuiApplicationThread extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMiuiApplicationThread {
        public static final String DESCRIPTOR = "miui.process.IMiuiApplicationThread";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMiuiApplicationThread asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiApplicationThread ? (IMiuiApplicationThread) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
