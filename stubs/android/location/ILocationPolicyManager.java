package android.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's ILocationPolicyManager binder interface. */
public interface ILocationPolicyManager extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements ILocationPolicyManager {
        public static final String DESCRIPTOR = "android.location.ILocationPolicyManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static ILocationPolicyManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILocationPolicyManager ? (ILocationPolicyManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
