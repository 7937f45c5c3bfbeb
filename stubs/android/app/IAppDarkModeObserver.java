package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/** Stand-in for the host framework's IAppDarkModeObserver binder interface. */
public interface IAppDarkModeObserver extends IInterface {
    void onAppDarkModeChanged(boolean enable) throws RemoteException;

    void onAppSplashScreenChanged(Map splashScreenMap) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IAppDarkModeObserver {
        public static final String DESCRIPTOR = "android.app.IAppDarkModeObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IAppDarkModeObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAppDarkModeObserver ? (IAppDarkModeObserver) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
