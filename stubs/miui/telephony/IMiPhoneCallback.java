package miui.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMiPhoneCallback binder interface. */
public interface IMiPhoneCallback extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMiPhoneCallback {
        public static final String DESCRIPTOR = "miui.telephony.IMiPhoneCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMiPhoneCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMiPhoneCallback ? (IMiPhoneCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
