package miui.car;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMiuiCarManager binder interface. */
public interface IMiuiCarManager extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMiuiCarManager {
        public static final String DESCRIPTOR = "miui.car.IMiuiCarManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMiuiCarManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiuiCarManager ? (IMiuiCarManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
