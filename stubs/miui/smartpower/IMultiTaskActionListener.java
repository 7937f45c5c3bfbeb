package miui.smartpower;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IMultiTaskActionListener binder interface. */
public interface IMultiTaskActionListener extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IMultiTaskActionListener {
        public static final String DESCRIPTOR = "miui.smartpower.IMultiTaskActionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IMultiTaskActionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiTaskActionListener ? (IMultiTaskActionListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
