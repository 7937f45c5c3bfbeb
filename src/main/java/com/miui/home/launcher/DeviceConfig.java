package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceType;
import com.miui.home.launcher.allapps.AllAppsColorMode;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher's view of the device: grid, cell and icon sizes, screen size and orientation, and
 * device flags. The grid values come from the active grid config that DeviceConfigs keeps; this
 * class adds the screen, rotation and all-apps values the launcher reads.
 */
public class DeviceConfig extends DeviceConfigs {
    public static final String BUILD_REGION = CURRENT_REGION;
    public static final boolean IS_FOLD_DEVICE = isFoldDevice();

    /** Called when the display rotates. */
    public interface OnDisplayRotationChangedListener {
        void onDisplayRotationChanged(int rotation);
    }

    /** Called when the launcher's screen size changes (fold or unfold, window resize). */
    public interface onScreenSizeChangedListener {
        void onScreenSizeChanged();
    }

    private static final CopyOnWriteArrayList<OnDisplayRotationChangedListener> sRotationListeners =
            new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<onScreenSizeChangedListener> sScreenSizeListeners =
            new CopyOnWriteArrayList<>();
    private static int sRotation;
    private static int sLastRotation;
    private static int sAllAppsBackgroundAlpha = 255;
    private static AllAppsColorMode sAllAppsColorMode = AllAppsColorMode.LIGHT;

    public static void addDisplayRotationChangedListener(OnDisplayRotationChangedListener listener) {
        sRotationListeners.addIfAbsent(listener);
    }

    public static void removeDisplayRotationChangedListener(OnDisplayRotationChangedListener listener) {
        sRotationListeners.remove(listener);
    }

    public static void addScreenSizeChangedListener(onScreenSizeChangedListener listener) {
        sScreenSizeListeners.addIfAbsent(listener);
    }

    public static void removeScreenSizeChangedListener(onScreenSizeChangedListener listener) {
        sScreenSizeListeners.remove(listener);
    }

    /** Stores the new rotation and tells the listeners when it changed. */
    public static void setRotation(int rotation) {
        if (rotation == sRotation) {
            return;
        }
        sLastRotation = sRotation;
        sRotation = rotation;
        for (OnDisplayRotationChangedListener listener : sRotationListeners) {
            listener.onDisplayRotationChanged(rotation);
        }
    }

    public static void notifyScreenSizeChanged() {
        for (onScreenSizeChangedListener listener : sScreenSizeListeners) {
            listener.onScreenSizeChanged();
        }
    }

    public static int getRotation() {
        return sRotation;
    }

    public static int getLastRotation() {
        return sLastRotation;
    }

    public static void setLastRotation(int rotation) {
        sLastRotation = rotation;
    }

    /** Whether the launcher activity now runs in a multi-window mode. */
    public static boolean isInMultiWindowModeCompatAndroidT() {
        Launcher launcher = Application.getLauncher();
        return launcher != null && launcher.isInMultiWindowMode();
    }

    public static boolean isSupportMultiWindow() {
        return android.app.ActivityTaskManager.supportsMultiWindow(Application.getInstance());
    }

    public static boolean isFoldDevice() {
        return isFoldDevice2();
    }

    public static DeviceType getDeviceType() {
        if (isFoldDevice()) {
            return DeviceType.FOLDABLE_DEVICE;
        }
        return isLargeScreen(Application.getInstance()) ? DeviceType.PAD : DeviceType.PHONE;
    }

    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isOrientationLandscape() {
        return isScreenOrientationLandscape();
    }

    public static boolean isDisplayOrientationLandscape() {
        return sRotation == 1 || sRotation == 3;
    }

    /** Recents keeps portrait on phones: only large screens rotate it. */
    public static boolean isKeepRecentsViewPortrait() {
        return !isLargeScreen(Application.getInstance()) && !isInFoldDeviceLargeScreenMode(Application.getInstance());
    }

    private static DisplayMetrics realMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = Application.getInstance().getSystemService(WindowManager.class);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getRealScreenWidth() {
        return realMetrics().widthPixels;
    }

    public static int getDeviceRealWidth() {
        return realMetrics().widthPixels;
    }

    public static int getDeviceRealHeight() {
        return realMetrics().heightPixels;
    }

    public static float getScreenDensity() {
        return Application.getInstance().getResources().getDisplayMetrics().density;
    }

    public static int getWidgetCellDefaultWidth() {
        return getCellWidth();
    }

    public static int getWidgetCellDefaultHeight() {
        return getCellHeight();
    }

    /** The rect an app window shrinks into when no icon takes it back: the screen's center. */
    public static Rect getClosingAppDefaultDisappearRect(int size) {
        int centerX = getScreenWidth() / 2;
        int centerY = getScreenHeight() / 2;
        return new Rect(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
    }

    public static boolean isInvalidateCellPosition(int cellX, int cellY, int spanX, int spanY) {
        return cellX < 0 || cellY < 0 || spanX <= 0 || spanY <= 0
                || cellX + spanX > getCellCountX() || cellY + spanY > getCellCountY();
    }

    public static int getAllAppsBackgroundAlpha() {
        return sAllAppsBackgroundAlpha;
    }

    public static void setAllAppsBackgroundAlpha(int alpha) {
        sAllAppsBackgroundAlpha = alpha;
    }

    public static AllAppsColorMode getAllAppsColorMode() {
        return sAllAppsColorMode;
    }

    public static void setAllAppsColorMode(AllAppsColorMode mode) {
        sAllAppsColorMode = mode;
    }

    public static boolean supportDarkMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static int getIconImageViewPadding(Resources res, int iconSize) {
        return Math.max(0, (getCellWidth() - iconSize) / 2);
    }
}
