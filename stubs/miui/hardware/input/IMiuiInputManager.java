/*
 * Service interface whose Stub neither dispatches incoming calls, since it keeps Binder's own
 * onTransact, nor wraps a remote binder in a proxy, both of which generated AIDL code does.
 */
package miui.hardware.input;

import android.hardware.input.InputDeviceIdentifier;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.view.KeyboardShortcutInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;
import java.util.List;

/** Stand-in for the OS input-manager service binder interface. */
public interface IMiuiInputManager extends IInterface {

    void updateKeyboardShortcut(KeyboardShortcutInfo info, int type) throws RemoteException;

    List<KeyboardShortcutInfo> getKeyboardShortcut() throws RemoteException;

    List<KeyboardShortcutInfo> getDefaultKeyboardShortcutInfos() throws RemoteException;

    String getDefaultKeyboardLayoutBasedOnImeInfo(InputDeviceIdentifier identifier, InputMethodInfo imeInfo, InputMethodSubtype imeSubtype, int userId) throws RemoteException;

    String getMiKeyboardStatus() throws RemoteException;

    int[] getEdgeSuppressionSize(boolean isAbsolute) throws RemoteException;

    int[] getInputMethodSizeScope() throws RemoteException;

    boolean setCursorPosition(float x, float y) throws RemoteException;

    boolean hideCursor() throws RemoteException;

    void setHasEditTextOnScreen(boolean hasEditText) throws RemoteException;

    String getHandwritingAppConfig() throws RemoteException;

    boolean putStringForUser(String key, String value) throws RemoteException;

    void registerShortcutChangedListener(IShortcutSettingsChangedListener listener) throws RemoteException;

    void unregisterShortcutChangedListener() throws RemoteException;

    String[] getAppScrollerOptimizationConfig(String packageName) throws RemoteException;

    void registerAppScrollerOptimizationConfigListener(String packageName, IAppScrollerOptimizationConfigChangedListener listener) throws RemoteException;

    boolean getLowLatencyTouchEnable(String packageName) throws RemoteException;

    void registerLowLatencyChangedListener(String packageName, ILowLatencyChangedListener listener) throws RemoteException;

    void setKeyboardBackLightBrightness(int brightness, boolean save) throws RemoteException;

    int getKeyboardBackLightBrightness() throws RemoteException;

    int getKeyboardType() throws RemoteException;

    void requestRedirect(int motionEventId) throws RemoteException;

    void reportFlingEvent(String packageName, int downTimes, int flingTimes) throws RemoteException;

    void registerMiuiMotionEventListener(IMiuiMotionEventListener listener) throws RemoteException;

    void unregisterMiuiMotionEventListener() throws RemoteException;

    void setDeviceShareListener(ParcelFileDescriptor fd, int flags, IDeviceShareStateChangedListener listener) throws RemoteException;

    void setTouchpadButtonState(int deviceId, boolean down) throws RemoteException;

    boolean isHandwritingEnabled() throws RemoteException;

    void registerKeyboardShortcutKeyListener(IKeyboardShortcutKeyListener listener) throws RemoteException;

    void unregisterKeyboardShortcutKeyListener() throws RemoteException;

    /** Local binder base; asInterface answers the local object or null. */
    abstract class Stub extends Binder implements IMiuiInputManager {
        private static final String DESCRIPTOR = "miui.hardware.input.IMiuiInputManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiInputManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, whereas generated AIDL code returns a
            // Stub.Proxy that forwards each call.
            return local instanceof IMiuiInputManager ? (IMiuiInputManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
