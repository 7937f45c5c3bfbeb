/*
 * Callback interface whose Stub gives null for a remote binder, unlike generated AIDL code, which
 * returns a proxy.
 */
package miui.hardware.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS keyboard shortcut-key callback interface. */
public interface IKeyboardShortcutKeyListener extends IInterface {

    void onShortcutKeyReceive(String key1, String key2) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IKeyboardShortcutKeyListener {
        private static final String DESCRIPTOR = "miui.hardware.input.IKeyboardShortcutKeyListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IKeyboardShortcutKeyListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IKeyboardShortcutKeyListener ? (IKeyboardShortcutKeyListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
