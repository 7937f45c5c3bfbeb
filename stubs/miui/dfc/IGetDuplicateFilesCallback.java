package miui.dfc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IGetDuplicateFilesCallback binder interface. */
public interface IGetDuplicateFilesCallback extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IGetDuplicateFilesCallback {
        public static final String DESCRIPTOR = "miui.dfc.IGetDuplicateFilesCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IGetDuplicateFilesCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGetDuplicateFilesCallback ? (IGetDuplicateFilesCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
