/*
 * Callback interface whose Stub answers null for a remote binder, unlike generated AIDL code,
 * which returns a proxy.
 */
package miui.hardware.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in for the OS shortcut-settings callback interface. */
public interface IShortcutSettingsChangedListener extends IInterface {

    void onSettingsChanged(String action, String function) throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IShortcutSettingsChangedListener {
        private static final String DESCRIPTOR = "miui.hardware.input.IShortcutSettingsChangedListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShortcutSettingsChangedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IShortcutSettingsChangedListener ? (IShortcutSettingsChangedListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
