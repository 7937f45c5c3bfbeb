package android.view;

import android.graphics.Rect;
import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the host framework's IFloatingWindow binder interface. */
public interface IFloatingWindow extends IInterface {
    void floatingWindowClose(int[] arg0, String arg1) throws RemoteException;

    void floatingWindowShow(int[] arg0, String arg1, Rect arg2) throws RemoteException;

    void floatingWindowMoveStart(int[] arg0, String arg1) throws RemoteException;

    void floatingWindowMoveEnd(int[] arg0, String arg1, Rect arg2) throws RemoteException;

    /** Local side of the interface; {@link #asInterface} answers only objects of this process. */
    abstract class Stub extends Binder implements IFloatingWindow {
        public static final String DESCRIPTOR = "android.view.IFloatingWindow";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind {@code obj}, or null when there is none in this process. */
        public static IFloatingWindow asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFloatingWindow ? (IFloatingWindow) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
