package miui.hardware.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS scroller-config callback interface. */
public interface IAppScrollerOptimizationConfigChangedListener extends IInterface {

    void onScrollerOptimizationConfig(String[] config) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IAppScrollerOptimizationConfigChangedListener {
        private static final String DESCRIPTOR = "miui.hardware.input.IAppScrollerOptimizationConfigChangedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Remote binders give null, unlike AIDL stubs, which return a proxy; lacking onTransact,
         * binder calls never reach this listener.
         */
        public static IAppScrollerOptimizationConfigChangedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppScrollerOptimizationConfigChangedListener ? (IAppScrollerOptimizationConfigChangedListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
