/*
 * Answers device and per-package questions for size compat mode, using flags read once from system
 * properties at class load and fixed package lists. It also replaces accelerometer events for some
 * apps with an upright reading. On flip devices it tracks whether the device is folded. The first
 * isFlipFolded call starts that tracking: it reads the current device state, then registers
 * FoldStateListener to keep the shared mFolded flag current. getInstance prefers the instance held
 * by MiuiAppSizeCompatModeStub and builds its own only when that stub is a different type.
 */
package android.sizecompat;

import android.app.ActivityThread;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.hardware.devicestate.DeviceStateManagerGlobal;
import android.os.Debug;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Slog;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import miui.util.MiuiMultiDisplayTypeInfo;

public class MiuiAppSizeCompatModeImpl implements MiuiAppSizeCompatModeStub {

    private static final String TAG = "MiuiAppSizeCompatMode";

    private static final String MIUI_COMPAT_ENABLE = "ro.config.miui_compat_enable";

    private static final String MIUI_COMPAT_LOG = "persist.config.miui_compat_log";

    private static final String MIUI_MULTIWINDOW_OPTIMIZATION = "ro.config.miui_multiwindow_optimization";

    private static final String MIUI_CTS = "ro.miui.cts";

    /**
     * Entries are matched as substrings of the given name, so a longer component string that
     * contains an entry also matches.
     */
    private static final List<String> MAX_BOUNDS_FULLSCREEN_LIST = List.of(
                                    "com.tencent.mm/.plugin.voip.ui.VideoActivity");


    /**
     * Matched by exact package name in notUpdateInfoRotation.
     */
    private static final List<String> SHOULD_NOT_UPDATED_DISPLAYINFO_ROTATION = List.of(
                                    "com.miui.weather2",
                                    "com.android.systemui",
                                    "com.benqu.wuta",
                                    "com.google.android.inputmethod.latin");

    /**
     * Matched by exact package name in virtualDisplayNotUseSizeCompat.
     */
    private static final List<String> VIRTUAL_DISPLAY_LIST = List.of(
                                    "com.xiaomi.mirror",
                                    "com.xiaomi.ucar.minimap",
                                    "com.miui.car.launcher",
                                    "com.miui.carlink");

    /**
     * These flags are assigned only in the static initializer, so a property change takes effect
     * only after the process restarts.
     */
    private static boolean IS_FOLD_SCREEN_DEVICE = false;

    private static boolean ENABLED = false;

    private static boolean MIUI_COMPAT_LOG_SWITCH = false;

    private static boolean IS_TABLET = false;

    private static boolean MIUIMULTIWIN_ENABLED = false;

    /**
     * Returned as the live set by getMiuiCompatModeWhitelist, so a caller that changes it changes
     * it for every user in the process.
     */
    private static final ArraySet<String> MIUI_COMPATMODE_WHITELIST = new ArraySet<>();

    private static final ArraySet<String> MIUI_NEED_DISPLAYINFO_ROTATION = new ArraySet<>();

    /**
     * Packages that always keep real accelerometer data in the flip branch of checkDisableSensor;
     * needAccSensor also exempts any package name containing GOOGLE_PACKAGE_NAME.
     */
    private static final ArraySet<String> MIUI_NEED_ACCSENSOR = new ArraySet<>();

    private static final String GOOGLE_PACKAGE_NAME = "com.google.android";

    private static final String TABLET = "tablet";

    private static final String CHARACTERISTICS = "ro.build.characteristics";

    /**
     * Fallback instance, used only when MiuiAppSizeCompatModeStub.get() is not this class. It is
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile MiuiAppSizeCompatModeImpl sSingleInstance = null;

    private static final Object M_LOCK = new Object();

    /**
     * Stays null until initDeviceStateManager obtains it; a non-null value means the fold listener
     * is already registered.
     */
    private DeviceStateManagerGlobal mDsm;

    /**
     * Holds the fold flag that isFlipFolded reads; it is registered with the device state manager
     * at most once.
     */
    private final FoldStateListener mListener = new FoldStateListener();

    private static final String MUILTDISPLAY_TYPE = "persist.sys.muiltdisplay_type";

    private static final int FOLD_DEVICE_TYPE = 2;

    private static final int FOLD_STATE_UNKNOWN = 0;

    private static final int FOLD_STATE_EXPAND = 1;

    private static final int FOLD_STATE_FOLDED = 2;

    static {
        // The device counts as a fold device only when the property equals FOLD_DEVICE_TYPE; an
        // unset property reads as 0 and yields false.
        IS_FOLD_SCREEN_DEVICE = SystemProperties.getInt(MUILTDISPLAY_TYPE, 0) == FOLD_DEVICE_TYPE;
        ENABLED = SystemProperties.getBoolean(MIUI_COMPAT_ENABLE, false);
        // Unlike the other switches, logging defaults to on when the property is unset.
        MIUI_COMPAT_LOG_SWITCH = SystemProperties.getBoolean(MIUI_COMPAT_LOG, true);
        IS_TABLET = TABLET.equals(SystemProperties.get(CHARACTERISTICS, ""));
        MIUIMULTIWIN_ENABLED = SystemProperties.getBoolean(MIUI_MULTIWINDOW_OPTIMIZATION, false);
        MIUI_COMPATMODE_WHITELIST.add("com.android.server.cts.device.statsdatom");
    }

    static {
        MIUI_NEED_ACCSENSOR.add("android");
        MIUI_NEED_ACCSENSOR.add("com.android.camera");
        MIUI_NEED_ACCSENSOR.add("com.android.browser");
        MIUI_NEED_ACCSENSOR.add("com.android.calendar");
        MIUI_NEED_ACCSENSOR.add("com.android.deskclock");
        MIUI_NEED_ACCSENSOR.add("com.miui.mediaviewer");
        MIUI_NEED_ACCSENSOR.add("com.miui.cit");
    }

    static {
        MIUI_NEED_DISPLAYINFO_ROTATION.add("com.android.camera");
    }

    MiuiAppSizeCompatModeImpl() {}

    /**
     * Returns the registered stub when it is this class. Otherwise it lazily creates one
     * process-wide fallback and logs an error the first time it does so.
     */
    public static MiuiAppSizeCompatModeImpl getInstance() {
        MiuiAppSizeCompatModeStub stub = MiuiAppSizeCompatModeStub.get();
        if (stub instanceof MiuiAppSizeCompatModeImpl) {
            return (MiuiAppSizeCompatModeImpl) stub;
        }
        if (sSingleInstance == null) {
            synchronized (M_LOCK) {
                if (sSingleInstance == null) {
                    Slog.e(TAG, "create an extra MiuiAppSizeCompatModeImpl, this is bad!!!");
                    sSingleInstance = new MiuiAppSizeCompatModeImpl();
                }
            }
        }
        return sSingleInstance;
    }

    /**
     * Flip devices always get false. Otherwise a name such as a flattened component string
     * containing the single list entry returns true; a null or empty name returns false.
     */
    public boolean shouldUseMaxBoundsFullscreen(String name) {
        if (isFlip()) {
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String tmpName : MAX_BOUNDS_FULLSCREEN_LIST) {
            if (name.contains(tmpName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean notUpdateInfoRotation(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Exact package match only, unlike the substring test in shouldUseMaxBoundsFullscreen.
        return SHOULD_NOT_UPDATED_DISPLAYINFO_ROTATION.contains(name);
    }

    /**
     * True only for an exact match against VIRTUAL_DISPLAY_LIST; a null or empty name gives false.
     */
    public boolean virtualDisplayNotUseSizeCompat(String name) {
        if (TextUtils.isEmpty(name)) {
            return  false;
        }
        return VIRTUAL_DISPLAY_LIST.contains(name);
    }

    @Override
    public boolean isFoldScreenDevice() {
        return IS_FOLD_SCREEN_DEVICE;
    }

    @Override
    public boolean isEnabled() {
        return ENABLED;
    }

    @Override
    public boolean isFlip() {
        return MiuiMultiDisplayTypeInfo.isFlipDevice();
    }

    /**
     * Only the system UID may call this; any other process gets a RuntimeException. On a flip
     * device the first call sets up fold tracking, and later calls just read the cached flag kept
     * current by FoldStateListener.
     */
    @Override
    public boolean isFlipFolded() {
        if (android.os.Process.myUid() != android.os.Process.SYSTEM_UID) {
            throw new RuntimeException("Only System_Process Can Use, Other Process Please Use DisplayCutoutStub.get().isFlip(). ");
        }
        if (!isFlip()) {
            return false;
        }
        // If DeviceStateManagerGlobal is unavailable, this returns without setting up tracking,
        // and the flag keeps its last value, initially false.
        initDeviceStateManager();
        return mListener.mFolded;
    }

    @Override
    public boolean isMiuiCompatLogSwitch() {
        return MIUI_COMPAT_LOG_SWITCH;
    }

    public boolean isTablet() {
        return IS_TABLET;
    }

    public boolean isMiuiMultiwinEnabled() {
        return MIUIMULTIWIN_ENABLED;
    }

    public ArraySet<String> getMiuiCompatModeWhitelist() {
        return MIUI_COMPATMODE_WHITELIST;
    }

    /**
     * When checkDisableSensor matches, the listener receives the event with values rewritten to
     * x=0, y=GRAVITY_EARTH (about 9.81), z=0. That is the reading of a device held upright in
     * portrait. The method then returns true to show the event was already delivered here.
     * Otherwise the event is left untouched and the result is false.
     */
    public boolean shouldDisableSensor(Sensor sensor, SensorEvent event, SensorEventListener mListener, Context mContext) {
        if (checkDisableSensor(sensor, mContext, event)) {
            event.values[0] = 0;
            event.values[1] = SensorManager.GRAVITY_EARTH;
            event.values[2] = 0;
            mListener.onSensorChanged(event);
            return true;
        }
        return false;
    }

    /**
     * Only accelerometer events qualify, through either of two independent branches; any other
     * sensor type returns false at once.
     */
    private boolean checkDisableSensor(Sensor sensor, Context context, SensorEvent event) {
        if (sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return false;
        }

        final Configuration config = context.getResources().getConfiguration();
        // First branch: size compat is on through the registered stub, this process is in size
        // compat mode, the configuration is not landscape, and the windowing mode is a
        // multi-window one.
        if (MiuiAppSizeCompatModeStub.get().isEnabled()) {
            ActivityThread at = ActivityThread.currentActivityThread();
            if (at != null && at.inMiuiSizeCompatMode() &&
                config.orientation != Configuration.ORIENTATION_LANDSCAPE &&
                WindowConfiguration.inMultiWindowMode(config.windowConfiguration.getWindowingMode())) {
                return true;
            }
        }

        // Second branch: a flip device whose configuration has screenType 1, is not landscape and
        // shows display rotation 180. Here the event is replaced only when the app has no
        // exemption and the raw reading does not already point upright.
        if (isFlip() && config.screenType == 1 &&
            config.orientation != Configuration.ORIENTATION_LANDSCAPE &&
            config.windowConfiguration.getDisplayRotation() == Surface.ROTATION_180) {
            if (context.getApplicationInfo() != null && !needAccSensor(context.getApplicationInfo().packageName, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exempt packages return true straight away. Otherwise the gravity vector's angle gives an
     * orientation in degrees, and the method is true only for 0 to 134 or 225 to 359. So a reading
     * pointing upside down, or a device lying too flat, counts as not needing the sensor.
     */
    public boolean needAccSensor(String packageName, SensorEvent event) {
        if (MIUI_NEED_ACCSENSOR.contains(packageName) || packageName.contains(GOOGLE_PACKAGE_NAME)) {
            return true;
        }

        // The axes are negated before the angle is taken. Worked example: values (0, 9.81, 0) give
        // x=0, y=-9.81, and atan2(9.81, 0)=90, so the orientation is 90-90=0 and the result is
        // true. Values (0, -9.81, 0) give 90-(-90)=180, so the result is false.
        final float x = -event.values[0];
        final float y = -event.values[1];
        final float z = -event.values[2];
        final float magnitude = x * x + y * y;
        int accOrientation = -1;
        // An orientation is computed only when the horizontal component is at least half the
        // vertical one. For a flat device such as (0, 0, 9.81), 0 is less than 96.2, the
        // orientation stays -1, and the result is false.
        if (magnitude * 4.0f >= z * z) {
            final float OneEightyOverPi = 57.29577957855f;
            final float gravityAngle = (float) Math.atan2(-y, x) * OneEightyOverPi;
            // The two loops wrap the result into 0..359; for example 90-(-180)=270 stays, and
            // 90-180=-90 becomes 270.
            accOrientation = 90 - Math.round(gravityAngle);
            while (accOrientation >= 360) {
                accOrientation -= 360;
            }
            while (accOrientation < 0) {
                accOrientation += 360;
            }
        }

        return (accOrientation < 135 || accOrientation >= 225) && accOrientation >= 0;
    }

    /**
     * True only on a folded flip device for packages outside MIUI_NEED_DISPLAYINFO_ROTATION.
     * Because it calls isFlipFolded, callers outside the system UID get that method's
     * RuntimeException.
     */
    public boolean isNeedDisplayInfoRotation(String packageame) {
        if (isFlipFolded() && !MIUI_NEED_DISPLAYINFO_ROTATION.contains(packageame)) {
            return true;
        }
        return false;
    }

    /**
     * Every condition must hold: a non-null view, compat mode enabled, a flip device, the current
     * process name equal to the package string, an application overlay window type, and a view
     * class whose simple name contains "FloatBallView".
     */
    @Override
    public boolean isCompatPopup(WindowManager.LayoutParams attrs, View view) {
        return view != null && isEnabled() && isFlip() && TextUtils.equals(ActivityThread.currentProcessName(), "com.tencent.mm")
                && attrs.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && view.getClass().getSimpleName().contains("FloatBallView");
    }

    /**
     * Maps a device state identifier to folded or not; only identifiers 0, 1, 4 and 6 count as
     * folded.
     */
    private static boolean isFoldedState(int identifier) {
        return (identifier == 0
                || identifier == 1
                || identifier == 4
                || identifier == 6);
    }

    /**
     * Synchronized so that concurrent first calls register the callback only once. Devices that
     * are neither flip nor fold return without touching mDsm, so their fold flag stays false.
     */
    private synchronized void initDeviceStateManager() {
        if (!MiuiMultiDisplayTypeInfo.isFlipDevice() && !MiuiMultiDisplayTypeInfo.isFoldDevice()) {
            return;
        }
        if (mDsm == null) {
            mDsm = DeviceStateManagerGlobal.getInstance();
            // mDsm remains null here, so a later call retries the lookup.
            if (mDsm == null) {
                return;
            }
            // 初始化状态.
            mListener.mFolded = isFoldedState(mDsm.getCurrentState());
            // The state was read before the callback is registered, so mFolded holds a valid value
            // even before any callback arrives.
            Slog.d(TAG, " initDeviceStateManager  " + Debug.getCallers(5));
            // DSM模块注册监听.
            mDsm.registerDeviceStateCallback(mListener, Runnable::run);
        }
    }


    /**
     * Receives device state changes and keeps the folded flag in step; it is an inner class so it
     * can reuse isFoldedState and the tag.
     */
    private class FoldStateListener implements DeviceStateManager.DeviceStateCallback {

        /**
         * Volatile because the callback thread writes it while isFlipFolded reads it on other
         * threads.
         */
        private volatile boolean mFolded = false;

        @Override
        public void onDeviceStateChanged(DeviceState state) {
            // 获取当前折叠屏折叠状态并判断当前是否为折叠状态
            boolean folded = isFoldedState(state.getIdentifier());
            // 看当前状态是否与原状态相同，不同则设置新状态
            if (folded != mFolded) {
                // Written only when the value changes, so the log records real transitions.
                mFolded = folded;
                Slog.d(TAG, "DisplayFoldChanged to -> " + mFolded);
            }
        }
    }
}
