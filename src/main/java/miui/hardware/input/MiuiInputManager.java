/*
 * Gives apps a client-side wrapper around the IMiuiInputManager binder service, fetched once
 * through getInstance. Most methods pass one call straight to the service. On a remote failure
 * they either log it and return a default (an empty list, null, 0 or false) or rethrow it through
 * rethrowFromSystemServer. Four callback families (shortcut settings, scroller config, low latency
 * and motion events) each register one binder stub with the service on first use. Each stub fans
 * callbacks out to per-listener Handler delegates that post to the listener's looper, and each
 * family has its own lock. Shortcut-settings writes and subscriptions also require the current
 * process to be a system app, and writes must match the static package-to-action allow map.
 */
package miui.hardware.input;

import android.annotation.IntDef;
import android.app.ActivityThread;
import android.content.pm.ApplicationInfo;
import android.hardware.input.InputDeviceIdentifier;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyboardShortcutInfo;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiuiInputManager {
    /**
     * Name looked up through ServiceManager in getInstance to obtain the binder behind mService.
     */
    public static final String SERVICE_NAME = "MiuiInputManager";

    private static final String TAG = "MiuiInputManager";

    /**
     * Key into sShortcutActionMap; it is the only package given shortcut actions it may write or
     * be notified about.
     */
    private static final String VOICE_ASSIST_PACKAGE = "com.miui.voiceassist";

    /**
     * Device share flag:
     * The device will share with peripheral device.
     *
     * @hide
     */
    public static final int DEVICE_SHARE_FLAG_SHARE = 1 << 0;

    /**
     * Device share flag:
     * The cursor will continue to show at the same position on the peripheral device.
     * Set it along with {@link #DEVICE_SHARE_FLAG_SHARE}
     *
     * @hide
     */
    public static final int DEVICE_SHARE_FLAG_CURSOR_POSITION = 1 << 1;

    /**
     * Device share flag:
     * The device will share key press with peripheral device.
     * Set it along with {@link #DEVICE_SHARE_FLAG_SHARE}
     *
     * @hide
     */
    public static final int DEVICE_SHARE_FLAG_KEY = 1 << 2;

    /**
     * Device share flag:
     * The device will share pointer motion with peripheral device.
     * Set it along with {@link #DEVICE_SHARE_FLAG_SHARE}
     *
     * @hide
     */
    public static final int DEVICE_SHARE_FLAG_MOTION = 1 << 3;

    /**
     * Device share flag:
     * Multi touch will be sent to peripheral device with pointer count.
     * Set it along with {@link #DEVICE_SHARE_FLAG_SHARE}
     *
     * @hide
     */
    public static final int DEVICE_SHARE_FLAG_POINTER_COUNT = 1 << 4;

    /**
     * Device share message type: share
     *
     * @hide
     */
    public static final int DEVICE_SHARE_MESSAGE_TYPE_SHARE = 0;

    /**
     * Device share message type: cursor position
     *
     * @hide
     */
    public static final int DEVICE_SHARE_MESSAGE_TYPE_CURSOR_POSITION = 1;

    /**
     * Device share message type: key
     *
     * @hide
     */
    public static final int DEVICE_SHARE_MESSAGE_TYPE_KEY = 2;

    /**
     * Device share message type: pointer motion
     *
     * @hide
     */
    public static final int DEVICE_SHARE_MESSAGE_TYPE_MOTION = 3;

    /**
     * Device share message type: multi touch
     *
     * @hide
     */
    public static final int DEVICE_SHARE_MESSAGE_TYPE_POINTER_COUNT = 4;

    /**
     * flag = true lets annotated parameters take OR-combinations of the distinct bits 1, 2, 4, 8
     * and 16. DeviceShareMessageType below lacks it because its values 0 to 4 are plain
     * enumerations, not bits.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, prefix = { "DEVICE_SHARE_FLAG_" }, value = {
            DEVICE_SHARE_FLAG_SHARE,
            DEVICE_SHARE_FLAG_CURSOR_POSITION,
            DEVICE_SHARE_FLAG_KEY,
            DEVICE_SHARE_FLAG_MOTION,
            DEVICE_SHARE_FLAG_POINTER_COUNT,
    })
    public @interface DeviceShareFlag{}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(prefix = { "DEVICE_SHARE_MESSAGE_TYPE_" }, value = {
            DEVICE_SHARE_MESSAGE_TYPE_SHARE,
            DEVICE_SHARE_MESSAGE_TYPE_CURSOR_POSITION,
            DEVICE_SHARE_MESSAGE_TYPE_KEY,
            DEVICE_SHARE_MESSAGE_TYPE_MOTION,
            DEVICE_SHARE_MESSAGE_TYPE_POINTER_COUNT,
    })
    public @interface DeviceShareMessageType{}

    /**
     * Set once in the constructor. Methods that test it for null fall back to a default value,
     * while the others call it directly.
     */
    private final IMiuiInputManager mService;

    /**
     * Lazily created singleton, read and written only under the class lock in getInstance.
     */
    private static MiuiInputManager sInstance;

    /**
     * Binder stub handed to the service by setDeviceShareListener. It is created when a non-zero
     * flags value arrives, dropped when flags is zero, and guarded by this.
     */
    private DeviceShareStateChangedListenerImpl mDeviceShareStateChangedListenerImpl;
    /**
     * Replaced on every setDeviceShareListener call. Null makes deliverSocketBroken drop the
     * event.
     */
    private DeviceShareStateListenerDelegate mDeviceShareStateListenerDelegate;

    /**
     * One Handler delegate per registered shortcut listener, matched by identity in
     * findListenerIndex and guarded by mRegisterLocked.
     */
    private final ArrayList<MiuiShortcutSettingsChangedDelegate> mMiuiShortcutSettingsChangedDelegateList
            = new ArrayList<>();

    /**
     * The single stub registered with the service for shortcut changes. Null means no service-side
     * registration exists, so the next registerShortcutChangedListener creates and registers a new
     * one.
     */
    private MiuiShortcutSettingsChangedListener mMiuiShortcutSettingsChangedListener;
    /**
     * Guards the shortcut delegate list and stub across register, unregister and the binder-thread
     * callback onSettingsChanged.
     */
    private final Object mRegisterLocked = new Object();

    /**
     * Scroller-config stub, created on the first registerAppScrollerOptimizationConfigListener
     * call and then reused.
     */
    private MiuiAppScrollerOptimizationConfigListener mMiuiAppScrollerOptimizationConfigListener;

    /**
     * Low-latency stub, created on the first registerLowLatencyChangedListener call and then
     * reused.
     */
    private MiLowLatencyChangeListener mMiLowLatencyChangeListener;

    /**
     * Allow-list from a package or process name to the shortcut action keys it may write with
     * putStringForUser or receive in onSettingsChanged. A name absent from the map is allowed
     * nothing.
     */
    private static final Map<String, List<String>> sShortcutActionMap = new HashMap<>();

    private MotionEventListener mMotionEventListener;

    /**
     * Null until the first motion listener registers; initializeMotionEventListenerLocked creates
     * it together with mMotionEventListener.
     */
    private List<OnMotionEventListenerDelegate> mOnMotionEventListenerDelegate;

    /**
     * Guards mMotionEventListener and the motion delegate list, and also serializes
     * reportFlingEvent with registration.
     */
    private final Object mMotionEventLock = new Object();

    /**
     * Guards mMiuiAppScrollerOptimizationConfigListener and mAppScrollerListeners.
     */
    private final Object mScrollerListenerLock = new Object();
    /**
     * Guards mMiLowLatencyChangeListener and mAppLowLatencyListeners.
     */
    private final Object mLowLatencyListenerLock = new Object();

    /**
     * Delegates for scroller-config listeners; duplicates are rejected by identity in
     * findScrollerListenerLocked.
     */
    private final ArrayList<AppScrollerOptimizationConfigListenerDelegate> mAppScrollerListeners =
            new ArrayList<>();

    /**
     * Delegates for low-latency listeners; duplicates are rejected by identity in
     * findLowLatencyListenerLocked.
     */
    private final ArrayList<LowLatencyChangeListenerDelegate> mAppLowLatencyListeners =
            new ArrayList<>();

    static {
        // List.of yields an immutable list, so the map's entries are fixed once the class
        // initializes; contains() is the only query made on them.
        sShortcutActionMap.put(VOICE_ASSIST_PACKAGE, List.of(
                "long_press_power_key",
                "long_press_home_key",
                "long_press_menu_key",
                "long_press_back_key",
                "key_none",
                "key_combination_power_home",
                "key_combination_power_menu",
                "key_combination_power_back",
                "double_knock",
                "knock_gesture_v",
                "launch_voice_assistant"));
    }

    /**
     * @hide
     */
    private MiuiInputManager(IMiuiInputManager service) {
        // Private, so instances come only from getInstance with the interface wrapped around the
        // looked-up binder.
        mService = service;
    }

    /**
     * A remote failure is logged and swallowed, so the caller gets no signal that the update
     * failed.
     */
    public void updateKeyboardShortcut(KeyboardShortcutInfo shortcut, int typeInt) {
        if (mService != null) {
            try {
                mService.updateKeyboardShortcut(shortcut, typeInt);
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
    }

    /**
     * Returns the service's list, or a new empty ArrayList when mService is null or the call
     * fails.
     */
    public List<KeyboardShortcutInfo> getKeyboardShortcut() {
        if (mService != null) {
            try {
                return mService.getKeyboardShortcut();
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
        return new ArrayList<>();
    }

    /**
     * Same fallback as getKeyboardShortcut: an empty list rather than null when the service is
     * absent or fails.
     */
    public List<KeyboardShortcutInfo> getDefaultKeyboardShortcutInfos() {
        if (mService != null) {
            try {
                return mService.getDefaultKeyboardShortcutInfos();
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
        return new ArrayList<>();
    }


    /**
     * @hide
     */
    public String getDefaultKeyboardLayoutBasedOnImeInfo(
            InputDeviceIdentifier identifier, InputMethodInfo imeInfo,
            InputMethodSubtype imeSubtype, int userId) {
        // Unlike the shortcut getters, this falls back to null, so callers must null-check the
        // layout string.
        if (mService != null) {
            try {
                return mService.getDefaultKeyboardLayoutBasedOnImeInfo(
                        identifier, imeInfo, imeSubtype, userId);
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
        return null;
    }

    /**
     * Falls back to null when the service is absent or the call fails.
     */
    public String getMiKeyboardStatus() {
        if (mService != null) {
            try {
                return mService.getMiKeyboardStatus();
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
        return null;
    }

    /**
     * @hide
     */
    public int[] getEdgeSuppressionSize(boolean isAbsolute) {
        // Returns the service's array unchanged, or null on a missing service or remote failure,
        // so callers must null-check before indexing.
        if (mService != null) {
            try {
                return mService.getEdgeSuppressionSize(isAbsolute);
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
        return null;
    }

    /**
     * @hide
     */
    public int[] getInputMethodSizeScope() {
        // Null on a missing service or remote failure, as in getEdgeSuppressionSize.
        if (mService != null) {
            try {
                return mService.getInputMethodSizeScope();
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
        return null;
    }

    /**
     * @hide
     */
    public boolean setCursorPosition(float x, float y) {
        // No null check on mService here. A RemoteException becomes an unchecked exception through
        // rethrowFromSystemServer, so failures reach the caller instead of being logged.
        try {
            return mService.setCursorPosition(x, y);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * @hide
     */
    public boolean hideCursor() {
        // Remote failures are rethrown, not logged, as in setCursorPosition.
        try {
            return mService.hideCursor();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * Remote failures are rethrown to the caller.
     */
    public void setHasEditTextOnScreen(boolean show) {
        try {
            mService.setHasEditTextOnScreen(show);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * @hide
     */
    public String getHandwritingAppConfig() {
        // Remote failures are rethrown to the caller, so a null return can come only from the
        // service itself.
        try {
            return mService.getHandwritingAppConfig();
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
    }

    /**
     * @hide
     */
    public boolean putStringForUser(String key, String value) {
        // First gate: the current process must be a system app with readable ApplicationInfo;
        // getCallingAppInfo is evaluated again on the next line.
        if (!isLegalPerPermission() || getCallingAppInfo() == null) return false;
        // Second gate uses processName, not packageName. For example, if processName equals
        // VOICE_ASSIST_PACKAGE and key is "double_knock", the check passes; any key outside that
        // package's list returns false before the service is contacted.
        if (!isSupportChangedAction(key, getCallingAppInfo().processName)) return false;

        if (mService != null) {
            try {
                return mService.putStringForUser(key, value);
            } catch (RemoteException ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return false;
    }

    /**
     * @hide
     */
    public void unregisterShortcutChangedListener(MiuiShortcutSettingsListener listener) {
        // Non-system processes and a null listener are ignored silently.
        if (!isLegalPerPermission() || listener == null) {
            return;
        }

        synchronized (mRegisterLocked) {
            // An identity lookup; a listener that was never registered gives -1 and leaves the
            // list unchanged.
            final int index = findListenerIndex(listener);
            if (index >= 0) {
                MiuiShortcutSettingsChangedDelegate deleteTarget =
                        mMiuiShortcutSettingsChangedDelegateList.remove(index);
                // Drops notifications already queued on this delegate's looper but not yet
                // handled. onSettingsChanged holds the same lock, so no new ones are posted for
                // it.
                deleteTarget.removeCallbacksAndMessages(null);
            }

            // Runs whether or not the listener was found. Once the list is empty the stub is
            // cleared and the service unregistered, and the next registration creates a fresh
            // stub.
            if (mMiuiShortcutSettingsChangedDelegateList.size() == 0) {
                mMiuiShortcutSettingsChangedListener = null;
                try {
                    mService.unregisterShortcutChangedListener();
                } catch (RemoteException ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }
    }

    /**
     * @hide
     */
    public void registerShortcutChangedListener(
            MiuiShortcutSettingsListener listener, Handler handler) {
        // Same system-app gate as unregisterShortcutChangedListener; a null listener is ignored.
        if (!isLegalPerPermission() || listener == null) return;

        synchronized (mRegisterLocked) {
            // Registers the stub with the service only for the first listener.
            // populateSettingsChangedListenerLocked rethrows a remote failure, which leaves this
            // method before any delegate is added.
            if (mMiuiShortcutSettingsChangedListener == null) {
                populateSettingsChangedListenerLocked();
            }

            if (mMiuiShortcutSettingsChangedListener == null) return;

            // A listener already present is not added twice. The new delegate records the caller's
            // packageName, which isSupportAction later uses to filter which actions reach it.
            final int index = findListenerIndex(listener);
            if (index < 0 && getCallingAppInfo() != null) {
                mMiuiShortcutSettingsChangedDelegateList.add(
                        new MiuiShortcutSettingsChangedDelegate(
                                listener, handler, getCallingAppInfo().packageName));
            }
        }
    }

    /**
     * Null when the service is absent or the call fails.
     */
    public String[] getAppScrollerOptimizationConfig(String packageName) {
        if (mService != null) {
            try {
                return mService.getAppScrollerOptimizationConfig(packageName);
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
        return null;
    }

    /**
     * A null handler makes the delegate post to the main looper.
     */
    public void registerAppScrollerOptimizationConfigListener(String packageName,
            AppScrollerOptimizationConfigListener listener, Handler handler) {
        if (listener == null) {
            Log.e(TAG, new IllegalArgumentException(
                    "listener must not be null").toString());
        }

        synchronized (mScrollerListenerLock) {
            // Only the first call sends its packageName to the service, because a non-null stub
            // skips registration on later calls.
            populateScrollerListenerLocked(packageName);
            final int index = findScrollerListenerLocked(listener);
            if (index < 0) {
                // Added only when findScrollerListenerLocked found no delegate wrapping the same
                // listener object.
                mAppScrollerListeners.add(
                        new AppScrollerOptimizationConfigListenerDelegate(listener, handler));
            }
        }
    }

    /**
     * Caller must hold mScrollerListenerLock. The field is assigned after the remote call whether
     * it succeeded or not, and a non-null field skips the whole block afterwards.
     */
    private void populateScrollerListenerLocked(String packageName) {
        if (mMiuiAppScrollerOptimizationConfigListener == null) {
            final MiuiAppScrollerOptimizationConfigListener scrollerListener =
                    new MiuiAppScrollerOptimizationConfigListener();
            try {
                mService.registerAppScrollerOptimizationConfigListener(packageName, scrollerListener);
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());

            }
            mMiuiAppScrollerOptimizationConfigListener = scrollerListener;
        }
    }

    /**
     * Caller must hold mScrollerListenerLock. Compares by reference and returns -1 when absent.
     */
    private int findScrollerListenerLocked(AppScrollerOptimizationConfigListener listener) {
        final int N = mAppScrollerListeners.size();
        for (int i = 0; i < N; i++) {
            if (mAppScrollerListeners.get(i).mListener == listener) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Entered on a binder thread through the stub. The same array instance is posted to every
     * delegate, and each listener receives it later on its own looper.
     */
    private void onScrollerOptimizationConfig(String[] config) {
        synchronized (mScrollerListenerLock) {
            final int N = mAppScrollerListeners.size();
            for (int i = 0; i < N; i++) {
                final AppScrollerOptimizationConfigListenerDelegate listener =
                        mAppScrollerListeners.get(i);
                listener.sendMessage(listener.obtainMessage(
                        AppScrollerOptimizationConfigListenerDelegate.MSG_CONFIG_CHANGED, config));
            }
        }
    }

    /**
     * A null listener is logged and ignored.
     */
    public void registerLowLatencyChangedListener(String packageName,
            LowLatencyChangeListener listener, Handler handler) {
        if (listener == null) {
            Log.e(TAG, "listener must not be null");
            return;
        }

        synchronized (mLowLatencyListenerLock) {
            // As with the scroller family, only the first call's packageName reaches the service.
            populateLowLatencyListenerLocked(packageName);
            final int index = findLowLatencyListenerLocked(listener);
            if (index < 0) {
                mAppLowLatencyListeners.add(
                        new LowLatencyChangeListenerDelegate(listener, handler));
            }
        }
    }

    /**
     * False when the service is absent or the call fails, so a false result does not distinguish
     * those cases from a disabled setting.
     */
    public boolean getLowLatencyTouchEnable(String packageName) {
        if (mService == null) {
            return false;
        }

        try {
            return mService.getLowLatencyTouchEnable(packageName);
        } catch (RemoteException ex) {
            Log.e(TAG, "MiLowLatencyChangeListener RemoteException:" + ex.toString());
        }

        return  false;
    }

    /**
     * Caller must hold mLowLatencyListenerLock. The stub is stored after the remote call
     * regardless of its outcome, so the block runs at most once per instance.
     */
    private void populateLowLatencyListenerLocked(String packageName) {
        if (mMiLowLatencyChangeListener == null) {
            final MiLowLatencyChangeListener lowLatencyListener =
                    new MiLowLatencyChangeListener();
            try {
                mService.registerLowLatencyChangedListener(packageName, lowLatencyListener);
            } catch (RemoteException ex) {
                Log.e(TAG, "MiLowLatencyChangeListener RemoteException:" + ex.toString());
            }
            mMiLowLatencyChangeListener = lowLatencyListener;
        }
    }

    /**
     * Caller must hold mLowLatencyListenerLock. Compares by reference and returns -1 when absent.
     */
    private int findLowLatencyListenerLocked(LowLatencyChangeListener listener) {
        final int size = mAppLowLatencyListeners.size();
        for (int i = 0; i < size; i++) {
            if (mAppLowLatencyListeners.get(i).mListener == listener) {
                return i;
            }
        }
        return -1;
    }

    /**
     * enable is autoboxed into a Boolean for msg.obj and unboxed in
     * LowLatencyChangeListenerDelegate.handleMessage.
     */
    private void onLowLatencyChanged(boolean enable) {
        synchronized (mLowLatencyListenerLock) {
            final int size = mAppLowLatencyListeners.size();
            for (int i = 0; i < size; i++) {
                final LowLatencyChangeListenerDelegate latencyListenerDelegate =
                        mAppLowLatencyListeners.get(i);
                latencyListenerDelegate.sendMessage(latencyListenerDelegate.obtainMessage(
                        LowLatencyChangeListenerDelegate.MSG_CONFIG_CHANGED, enable));
            }
        }
    }

    /**
     * @hide
     */
    public void setKeyboardBackLightBrightness(int value) {
        // Differs from setTempKeyboardBackLightBrightness only in passing true as the second
        // argument.
        if (mService != null) {
            try {
                mService.setKeyboardBackLightBrightness(value, true);
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
    }

    /**
     * @hide
     */
    public void setTempKeyboardBackLightBrightness(int value) {
        // Same service method as setKeyboardBackLightBrightness, but with false as the second
        // argument.
        if (mService != null) {
            try {
                mService.setKeyboardBackLightBrightness(value, false);
            } catch (RemoteException ex) {
                Log.e(TAG, "setTempKeyboardBackLightBrightness RemoteException Exception:" + ex.toString());
            }
        }
    }

    /**
     * @hide
     */
    public int getKeyboardBackLightBrightness() {
        // 0 when the service is absent or the call fails.
        if (mService != null) {
            try {
                return mService.getKeyboardBackLightBrightness();
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
        return 0;
    }

    /**
     * 0 when the service is absent or the call fails.
     */
    public int getKeyboardType() {
        if (mService != null) {
            try {
                return mService.getKeyboardType();
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
        return 0;
    }

    /**
     * A null service is skipped silently, while a remote failure is rethrown to the caller.
     */
    public void requestRedirect(int motionEventId) {
        if (mService != null) {
            try {
                mService.requestRedirect(motionEventId);
            } catch (RemoteException ex) {
                throw ex.rethrowFromSystemServer();
            }
        }
    }

    /**
     * @hide
     */
    public static MiuiInputManager getInstance() {
        // The class lock ensures at most one instance. If the lookup throws
        // ServiceNotFoundException, the error is logged, null is returned and the next call tries
        // the lookup again, so callers must handle null.
        synchronized (MiuiInputManager.class) {
            if (sInstance == null) {
                try {
                    sInstance = new MiuiInputManager(IMiuiInputManager.Stub
                                .asInterface(ServiceManager.getServiceOrThrow(SERVICE_NAME)));
                } catch (ServiceManager.ServiceNotFoundException ex) {
                    Log.e(TAG, "getInstance error!" + ex.toString());
                }
            }
            return sInstance;
        }
    }

    /**
     * Caller must hold mRegisterLocked. The field is assigned only after the remote registration
     * returns normally; a RemoteException propagates as an unchecked exception.
     */
    private void populateSettingsChangedListenerLocked() {
        final MiuiShortcutSettingsChangedListener shortcutSettingsChangedListener =
                new MiuiShortcutSettingsChangedListener();
        try {
            mService.registerShortcutChangedListener(shortcutSettingsChangedListener);
        } catch (RemoteException ex) {
            throw ex.rethrowFromSystemServer();
        }
        mMiuiShortcutSettingsChangedListener = shortcutSettingsChangedListener;
    }

    /**
     * Entered on a binder thread. For example, action "double_knock" reaches a delegate registered
     * by VOICE_ASSIST_PACKAGE, while the same action for any other package is logged and skipped.
     */
    private void onSettingsChanged(String action, String function) {
        synchronized (mRegisterLocked) {
            for (MiuiShortcutSettingsChangedDelegate miuiShortcutSettingsChangedDelegate:
                 mMiuiShortcutSettingsChangedDelegateList) {
                if (!miuiShortcutSettingsChangedDelegate.isSupportAction(action)) {
                    Log.i(TAG, "jump this notify "
                            + action + " to " + miuiShortcutSettingsChangedDelegate.mPackageName);
                    continue;
                }
                // Action and function travel in a Bundle under DATA_ACTION and DATA_FUNCTION, and
                // handleMessage reads them back on the delegate's looper.
                final Message msg =
                        miuiShortcutSettingsChangedDelegate.obtainMessage(
                                MiuiShortcutSettingsChangedDelegate.MSG_NOTIFY);
                final Bundle bundle = new Bundle();
                bundle.putString(MiuiShortcutSettingsChangedDelegate.DATA_FUNCTION, function);
                bundle.putString(MiuiShortcutSettingsChangedDelegate.DATA_ACTION, action);
                msg.setData(bundle);
                miuiShortcutSettingsChangedDelegate.sendMessage(msg);
            }
        }
    }

    /**
     * Caller must hold mRegisterLocked. An identity search that returns -1 when absent.
     */
    private int findListenerIndex(MiuiShortcutSettingsListener listener) {
        final int length = mMiuiShortcutSettingsChangedDelegateList.size();
        for (int i = 0; i < length; i++) {
            if (mMiuiShortcutSettingsChangedDelegateList.get(i).mListener == listener) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The handler is mandatory here, unlike the other families, because
     * OnMotionEventListenerDelegate takes its looper directly. This check runs before the
     * system-app check.
     */
    public void registerMiuiMotionEventListener(
            MiuiMotionEventListener listener, Handler handler) {
        if (handler == null || handler.getLooper() == null) {
            Log.e(TAG, "Handler is not allow null, and need to bind looper");
            return;
        }

        if (!isLegalPerPermission() || listener == null) {
            return;
        }

        synchronized (mMotionEventLock) {
            // The delegate list is created together with the stub and dropped again when the last
            // listener leaves. Until the first registration the list is null, which
            // findOnMotionEventListenerLocked treats as holding no listeners.
            if (mMotionEventListener == null) {
                initializeMotionEventListenerLocked();
            }

            // A listener already registered is not wrapped a second time.
            final int idx = findOnMotionEventListenerLocked(listener);
            if (idx < 0) {
                final OnMotionEventListenerDelegate delegate =
                        new OnMotionEventListenerDelegate(listener, handler);
                mOnMotionEventListenerDelegate.add(delegate);
            }
        }
    }

    /**
     * Non-system processes and a null listener are ignored silently.
     */
    public void unregisterMiuiMotionEventListener(MiuiMotionEventListener listener) {
        if (!isLegalPerPermission() || listener == null) {
            return;
        }

        synchronized (mMotionEventLock) {
            final int idx = findOnMotionEventListenerLocked(listener);
            if (idx >= 0 ) {
                final OnMotionEventListenerDelegate delegate =
                        mOnMotionEventListenerDelegate.remove(idx);
                /*- Clean callback and message */
                delegate.removeCallbacksAndMessages(null);
                // Only when the last delegate leaves is the service unregistered and the stub
                // cleared, so the next registration runs initializeMotionEventListenerLocked
                // again.
                if (mOnMotionEventListenerDelegate.isEmpty()) {
                    unregisterMiuiMotionEventListener();
                    mMotionEventListener = null;
                }
            }
        }
    }

    /**
     * Holds mMotionEventLock across the binder call, which serializes it with motion listener
     * registration. A failure is logged.
     */
    public void reportFlingEvent(String pkgName, int downTimes, int flingTimes) {
        synchronized (mMotionEventLock) {
            try {
                mService.reportFlingEvent(pkgName, downTimes, flingTimes);
            } catch (RemoteException ex) {
                Log.e(TAG, "reportFlingEvent RemoteException : " + ex.getMessage());
            }
        }
    }

    /**
     * Caller must hold mMotionEventLock. Both the stub and a fresh empty delegate list are
     * assigned even if the remote registration failed.
     */
    private void initializeMotionEventListenerLocked() {
        final MotionEventListener listener = new MotionEventListener();
        try {
            mService.registerMiuiMotionEventListener(listener);
        } catch (RemoteException ex) {
            Log.e(TAG, "register MotionEventListener RemoteException : " + ex.getMessage());
        }
        mMotionEventListener = listener;
        mOnMotionEventListenerDelegate = new ArrayList<>();
    }

    /**
     * Caller must hold mMotionEventLock. A remote failure is only logged.
     */
    private void unregisterMiuiMotionEventListener() {
        try {
             mService.unregisterMiuiMotionEventListener();
        } catch (RemoteException ex) {
            Log.e(TAG, "unregister MotionEventListener RemoteException : " + ex.getMessage());
        }
    }

    /**
     * Caller must hold mMotionEventLock. A null list counts as empty, so the first registration
     * finds nothing.
     */
    private int findOnMotionEventListenerLocked(MiuiMotionEventListener listener) {
        if (mOnMotionEventListenerDelegate == null) {
            return -1;
        }
        final int N = mOnMotionEventListenerDelegate.size();
        for (int i = 0; i < N; i++) {
            if (mOnMotionEventListenerDelegate.get(i).mListener == listener) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Entered on a binder thread. The same MotionEvent object is posted to every delegate and
     * handled later on each listener's looper.
     */
    private void onMotionEvent(MotionEvent event) {
        synchronized (mMotionEventLock) {
            final int size = mOnMotionEventListenerDelegate.size();
            for (int i = 0; i < size; i++) {
                final OnMotionEventListenerDelegate listener = mOnMotionEventListenerDelegate.get(i);
                listener.sendMessage(
                        listener.obtainMessage(
                                OnMotionEventListenerDelegate.MSG_MOTION_EVENT, event));
            }
        }
    }

    /**
     * The package must have an entry and that entry must contain the action. Anything else is
     * logged and rejected.
     */
    private boolean isSupportChangedAction(String action, String packageName) {
        if (sShortcutActionMap.get(packageName) != null
                && sShortcutActionMap.get(packageName).contains(action)) {
            return true;
        }

        Log.e(TAG, "Current application hasn't permission to changed this action!");
        return false;
    }

    /**
     * Checks the current process's own ApplicationInfo, not a remote caller's. It is false when
     * that info is missing or the app lacks the system flag.
     */
    private boolean isLegalPerPermission() {
        if (getCallingAppInfo() == null) {
            Log.e(TAG, "Current context is Exception!");
            return false;
        }

        if (!getCallingAppInfo().isSystemApp()) {
            Log.e(TAG, "Current context hasn't system permission!");
            return false;
        }

        return true;
    }

    /**
     * Reads the process-wide Application from ActivityThread and returns null when either the
     * Application or its ApplicationInfo is null.
     */
    private ApplicationInfo getCallingAppInfo() {
        if (ActivityThread.currentApplication() != null
                && ActivityThread.currentApplication().getApplicationInfo() != null) {
            return ActivityThread.currentApplication().getApplicationInfo();
        }
        Log.e(TAG, "Application info is null");
        return null;
    }

    /**
     * Delivers motion events on the looper of the handler given at registration.
     */
    private static final class OnMotionEventListenerDelegate extends Handler {
        public final MiuiMotionEventListener mListener;
        private static final int MSG_MOTION_EVENT = 0;

        public OnMotionEventListenerDelegate(MiuiMotionEventListener listener, Handler handler) {
            super(handler.getLooper());
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MOTION_EVENT) {
                // The cast holds because onMotionEvent is the only sender of MSG_MOTION_EVENT.
                mListener.onMotionEvent((MotionEvent) msg.obj);
            }
        }
    }

    /**
     * Binder-side stub: each incoming event is forwarded to the outer instance's onMotionEvent on
     * the binder thread.
     */
    private final class MotionEventListener extends IMiuiMotionEventListener.Stub {
        @Override
        public void onMiuiMotionEvent(MotionEvent event) {
            onMotionEvent(event);
        }
    }

    /**
     * Falls back to the main looper when no handler is supplied.
     */
    private static final class AppScrollerOptimizationConfigListenerDelegate extends Handler {
        public final AppScrollerOptimizationConfigListener mListener;
        static final int MSG_CONFIG_CHANGED = 1;

        private AppScrollerOptimizationConfigListenerDelegate(
                AppScrollerOptimizationConfigListener Listener, Handler handler) {
            super(handler != null ? handler.getLooper() : Looper.getMainLooper());
            mListener = Listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONFIG_CHANGED:
                    if (mListener != null) {
                        // The cast holds because onScrollerOptimizationConfig is the only sender
                        // of MSG_CONFIG_CHANGED.
                        mListener.onScrollerOptimizationConfig((String[]) msg.obj);
                    }
                    break;
                default: return;
            }
        }
    }

    /**
     * Binder-side stub that forwards config arrays to the outer instance on the binder thread.
     */
    private class MiuiAppScrollerOptimizationConfigListener
            extends IAppScrollerOptimizationConfigChangedListener.Stub {
        @Override
        public void onScrollerOptimizationConfig(String[] config) {
            MiuiInputManager.this.onScrollerOptimizationConfig(config);
        }
    }

    /**
     * Falls back to the main looper when no handler is supplied.
     */
    private static final class LowLatencyChangeListenerDelegate extends Handler {
        public final LowLatencyChangeListener mListener;
        static final int MSG_CONFIG_CHANGED = 1;

        private LowLatencyChangeListenerDelegate(
                LowLatencyChangeListener listener, Handler handler) {
            super(handler != null ? handler.getLooper() : Looper.getMainLooper());
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONFIG_CHANGED:
                    if (mListener != null) {
                        // Unboxes the Boolean that onLowLatencyChanged boxed into msg.obj.
                        mListener.onLowLatencyEnable((Boolean) msg.obj);
                    }
                    break;
                default: return;
            }
        }
    }

    /**
     * Binder-side stub that forwards low-latency changes to the outer instance.
     */
    private class MiLowLatencyChangeListener extends ILowLatencyChangedListener.Stub {
        @Override
        public void onLowLatencyChanged(boolean enabled) {
            MiuiInputManager.this.onLowLatencyChanged(enabled);
        }
    }

    /**
     * Binder-side stub that forwards shortcut-setting changes to the outer instance.
     */
    private class MiuiShortcutSettingsChangedListener extends IShortcutSettingsChangedListener.Stub {
        @Override
        public void onSettingsChanged(String action, String function) {
            MiuiInputManager.this.onSettingsChanged(action, function);
        }
    }

    /**
     * Filters shortcut notifications by the registering package and delivers them on the chosen
     * looper.
     */
    class MiuiShortcutSettingsChangedDelegate extends Handler {
        static final int MSG_NOTIFY = 1;
        static final String DATA_FUNCTION = "function";
        static final String DATA_ACTION = "action";
        private final MiuiShortcutSettingsListener mListener;
        private final String mPackageName;

        MiuiShortcutSettingsChangedDelegate(
                MiuiShortcutSettingsListener listener, Handler handler, String packageName) {
            // With no handler, the looper of the thread running registerShortcutChangedListener is
            // used.
            super(handler == null ? Looper.myLooper() : handler.getLooper());
            mListener = listener;
            mPackageName = packageName;
        }

        /**
         * False for any package absent from sShortcutActionMap, so such delegates receive no
         * notifications.
         */
        public boolean isSupportAction(String action) {
            if (sShortcutActionMap.get(mPackageName) != null) {
                return sShortcutActionMap.get(mPackageName).contains(action);
            }

            return false;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only MSG_NOTIFY is handled; any other what value is ignored.
            switch (msg.what) {
                case MSG_NOTIFY:
                    final String function = msg.getData().getString(DATA_FUNCTION);
                    final String action = msg.getData().getString(DATA_ACTION);
                    mListener.onShortcutSettingsChanged(action, function);
                    break;
            }
        }
    }

    /**
     * @hide
     */
    public static interface MiuiShortcutSettingsListener {
        void onShortcutSettingsChanged(String action, String function);
    }

    /**
     * Callback for low-latency touch changes, run on the looper of its registering handler or the
     * main looper.
     */
    public static interface LowLatencyChangeListener {
        void onLowLatencyEnable(boolean enable);
    }

    /**
     * Callback for motion events, run on the looper of its registering handler.
     */
    public static interface MiuiMotionEventListener {
        void onMotionEvent(MotionEvent event);
    }

    /**
     * Callback for scroller config arrays, run on the looper of its registering handler or the
     * main looper.
     */
    public static interface AppScrollerOptimizationConfigListener {
        void onScrollerOptimizationConfig(String[] config);
    }

    /**
     * @hide
     */
    public void setDeviceShareListener(ParcelFileDescriptor fd, @DeviceShareFlag int flags,
                                        DeviceShareStateChangedListener listener, Handler handler) {
        // Zero flags means unregister, and then fd and listener may be null. Any non-zero flags
        // value requires both.
        if (flags != 0 && (fd == null || listener == null)) {
            throw new IllegalArgumentException("fd or listener must not null when register listener");
        }
        if (mService == null) {
            return;
        }
        // Synchronizes on this, which deliverSocketBroken shares, so a callback never sees the
        // delegate half-replaced.
        synchronized (this) {
            // The stub is reused across non-zero calls. A zero call drops it, so the service
            // receives a null listener.
            if (flags != 0 && mDeviceShareStateChangedListenerImpl == null) {
                mDeviceShareStateChangedListenerImpl = new DeviceShareStateChangedListenerImpl();
            } else if (flags == 0 && mDeviceShareStateChangedListenerImpl != null) {
                mDeviceShareStateChangedListenerImpl = null;
            }
            // The delegate is replaced on every call, so a previously registered listener stops
            // receiving socket-broken events.
            mDeviceShareStateListenerDelegate = (flags != 0)
                    ? new DeviceShareStateListenerDelegate(listener, handler) : null;
            try {
                mService.setDeviceShareListener(fd, flags, mDeviceShareStateChangedListenerImpl);
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
    }

    /**
     * Entered on a binder thread. Posts an empty message, or does nothing when no delegate is set
     * after a zero-flags call.
     */
    private void deliverSocketBroken() {
        synchronized (this) {
            if (mDeviceShareStateListenerDelegate == null) {
                return;
            }
            mDeviceShareStateListenerDelegate.sendEmptyMessage(
                    DeviceShareStateListenerDelegate.MSG_SOCKET_BROKEN);
        }
    }

    /**
     * @hide
     */
    public static String deviceShareFlagToString(@DeviceShareFlag int flags) {
        // Example: flags 0x45 yields "DEVICE_SHARE_FLAG_SHARE | DEVICE_SHARE_FLAG_KEY | 40". Each
        // known bit is cleared once named, so only unknown bits remain.
        List<String> stringList = new ArrayList<>();
        if ((flags & DEVICE_SHARE_FLAG_SHARE) != 0) {
            flags &= ~DEVICE_SHARE_FLAG_SHARE;
            stringList.add("DEVICE_SHARE_FLAG_SHARE");
        }
        if ((flags & DEVICE_SHARE_FLAG_CURSOR_POSITION) != 0) {
            flags &= ~DEVICE_SHARE_FLAG_CURSOR_POSITION;
            stringList.add("DEVICE_SHARE_FLAG_CURSOR_POSITION");
        }
        if ((flags & DEVICE_SHARE_FLAG_KEY) != 0) {
            flags &= ~DEVICE_SHARE_FLAG_KEY;
            stringList.add("DEVICE_SHARE_FLAG_KEY");
        }
        if ((flags & DEVICE_SHARE_FLAG_MOTION) != 0) {
            flags &= ~DEVICE_SHARE_FLAG_MOTION;
            stringList.add("DEVICE_SHARE_FLAG_MOTION");
        }
        if ((flags & DEVICE_SHARE_FLAG_POINTER_COUNT) != 0) {
            flags &= ~DEVICE_SHARE_FLAG_POINTER_COUNT;
            stringList.add("DEVICE_SHARE_FLAG_POINTER_COUNT");
        }
        // Leftover unknown bits are printed as hex without a 0x prefix.
        if (flags != 0) {
            stringList.add(Integer.toHexString(flags));
        }
        // Flags 0 yields an empty string, because no entries are joined.
        return String.join(" | ", stringList);
    }

    /**
     * @hide
     */
    public void setTouchpadButtonState(int deviceId, boolean down) {
        // A null service is skipped and a remote failure is logged.
        if (mService != null) {
            try {
                mService.setTouchpadButtonState(deviceId, down);
            } catch (RemoteException ex) {
                Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex.toString());
            }
        }
    }

    /**
     * @hide
     */
    public boolean isHandwritingEnabled() {
        // A remote failure is logged and reported as false.
        try {
            return mService.isHandwritingEnabled();
        } catch (RemoteException ex) {
            Log.e(TAG, "MiuiInputManagerService RemoteException Exception:" + ex);
        }
        return false;
    }

    /**
     * @hide
     */
    public interface DeviceShareStateChangedListener{
        /**
         * Called on the looper chosen at setDeviceShareListener time.
         */
        void onSocketBroken();
    }

    /**
     * Binder-side stub that forwards socket-broken events into deliverSocketBroken.
     */
    private final class DeviceShareStateChangedListenerImpl
            extends IDeviceShareStateChangedListener.Stub {

        @Override
        public void onSocketBroken() throws RemoteException {
            deliverSocketBroken();
        }
    }

    private static final class DeviceShareStateListenerDelegate extends Handler {

        private static final int MSG_SOCKET_BROKEN = 1;
        private final DeviceShareStateChangedListener mListener;

        public DeviceShareStateListenerDelegate(
                DeviceShareStateChangedListener listener, Handler handler) {
            // With no handler, the looper of the thread calling setDeviceShareListener is used.
            super(handler == null ? Looper.myLooper() : handler.getLooper());
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_SOCKET_BROKEN is the only message handled; other what values are ignored.
            if (msg.what == MSG_SOCKET_BROKEN) {
                mListener.onSocketBroken();
            }
        }
    }
}
