package miui.smartpower;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IScenarioCallback binder interface. */
public interface IScenarioCallback extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IScenarioCallback {
        public static final String DESCRIPTOR = "miui.smartpower.IScenarioCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IScenarioCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScenarioCallback ? (IScenarioCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
