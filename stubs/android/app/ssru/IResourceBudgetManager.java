package android.app.ssru;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the OS resource budget service's binder interface. */
public interface IResourceBudgetManager extends IInterface {

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IResourceBudgetManager {
        public static final String DESCRIPTOR = "android.app.ssru.IResourceBudgetManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IResourceBudgetManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IResourceBudgetManager ? (IResourceBudgetManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
