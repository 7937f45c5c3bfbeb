package miui.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS free-form mode-change callback interface. */
public interface IFreeformCallback extends IInterface {

    void dispatchFreeFormStackModeChanged(int action, MiuiFreeFormManager.MiuiFreeFormStackInfo stackInfo)
            throws RemoteException;

    /** Local binder base for callbacks. */
    abstract class Stub extends Binder implements IFreeformCallback {
        private static final String DESCRIPTOR = "miui.app.IFreeformCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null, unlike AIDL-generated stubs, which wrap them in a proxy.
         */
        public static IFreeformCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFreeformCallback ? (IFreeformCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
