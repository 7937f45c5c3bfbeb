/*
 * Static helpers shared across the launcher: Android and MIUI version flags, number and unit
 * conversions, settings and device checks, package and shortcut queries, bitmap building, file
 * copying, view and accessibility helpers, and ways to run work on the launcher's main thread.
 * Many methods only forward to the helpers in com.miui.home.common.utils. Several read the running
 * launcher through Application and return null or false when none is shown. A few static fields
 * back the toast, click-interval, widget-mode and dock-inset helpers, and they are read and
 * written with no synchronization.
 */
package com.miui.home.launcher.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.DragUtils;
import com.miui.home.common.utils.HybridController;
import com.miui.home.common.utils.InterpolationUtils;
import com.miui.home.common.utils.LockScreenUtils;
import com.miui.home.common.utils.Md5Utils;
import com.miui.home.common.utils.NetWorkUtils;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.common.utils.TextViewUtils;
import com.miui.home.common.utils.Utils;
import com.miui.home.common.utils.ValueUtils;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.common.ShortcutInfoCompat;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Launcher-wide static helpers: version flags, view and bitmap helpers, settings reads and
 * package queries. Most lookups forward to the split helpers in com.miui.home.common.utils.
 */
public final class Utilities {
    private static final String TAG = "Launcher.Utilities";

    /**
     * Mirrors the shared Android version flags, so launcher code can test the release through this
     * class.
     */
    public static final boolean ATLEAST_NOUGAT = AndroidVersionUtils.ATLEAST_NOUGAT;
    public static final boolean ATLEAST_OREO = AndroidVersionUtils.ATLEAST_OREO;
    public static final boolean ATLEAST_P = AndroidVersionUtils.ATLEAST_P;
    public static final boolean ATLEAST_Q = AndroidVersionUtils.ATLEAST_Q;
    public static final boolean ATLEAST_S = AndroidVersionUtils.ATLEAST_S;
    public static final boolean ATLEAST_T = AndroidVersionUtils.ATLEAST_T;
    public static final boolean ATLEAST_U = AndroidVersionUtils.ATLEAST_U;
    public static final boolean ATLEAST_V = AndroidVersionUtils.ATLEAST_V;

    /** The MIUI version name, e.g. "V125", as the system property gives it. */
    private static final String MIUI_VERSION_NAME = SystemProperties.get("ro.miui.ui.version.name", "");
    /** The MIUI major version as text, e.g. "12" (empty when not MIUI). */
    public static final String MIUI_BIG_VERSION = MIUI_VERSION_NAME.startsWith("V")
            ? MIUI_VERSION_NAME.substring(1, Math.min(3, MIUI_VERSION_NAME.length())) : "";
    /** The MIUI version as a number, e.g. 12.5 for "V125" (0 when not MIUI). */
    public static final float MIUI_VERSION = parseMiuiVersion(MIUI_VERSION_NAME);
    /**
     * Thresholds on the parsed MIUI version: "V125" parses to 12.5 and passes all three, "V12"
     * passes only the first two, and a non-MIUI build parses to 0 and passes none.
     */
    public static final boolean IS_MIUI_10 = MIUI_VERSION >= 10.0f;
    public static final boolean ATLEAST_MIUI_12 = MIUI_VERSION >= 12.0f;
    public static final boolean ATLEAST_MIUI_12_5 = MIUI_VERSION >= 12.5f;

    public static final String DATA_PATH = "/data/data/com.miui.home";

    private static final String SETTINGS_SWITCH_PERSONAL_ASSISTANT = "switch_personal_assistant";
    private static final String SETTINGS_OPEN_PERSONAL_ASSISTANT = "open_personal_assistant";
    private static final String ASSISTANT_APP_VAULT = "personal_assistant_app_vault";
    private static final String ASSISTANT_GOOGLE = "personal_assistant_google";
    private static final String SETTINGS_ONLY_WIDGET_NO_WORD = "miui_home_only_widget_no_word_model";
    /**
     * Two calls to isContinuousClicks closer together than this many milliseconds count as one
     * continuous run.
     */
    private static final long CONTINUOUS_CLICK_INTERVAL = 500L;

    /**
     * Main-thread handler that inflateViewAsync uses to bring its result back.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The improved toast now showing, kept so that a new one can cancel it first.
     */
    private static Toast sImprovedToast;
    /**
     * Elapsed-realtime of the last isContinuousClicks call; it starts at 0.
     */
    private static long sLastClickTime;
    /**
     * Cached setting value, filled only by refreshOnlyWidgetNoWordModel; it stays false until that
     * first runs.
     */
    private static boolean sOnlyWidgetNoWordModel;
    /**
     * The pending dock inset update, kept across calls so that a newer request can cancel the
     * older one.
     */
    private static Runnable sUpdateDockBottomRunnable;

    private Utilities() {
    }

    /** A deferred job that runs when asked. */
    public interface Task {
        void execute();
    }

    /**
     * Reads the digits after the leading V as major then minor: "V125" becomes "12.5" and so 12.5,
     * "V12" gives 12 and "V9" gives 9. A name shorter than two characters or without the leading V
     * gives 0, and digits that are not a number give 0 through the catch below.
     */
    private static float parseMiuiVersion(String name) {
        if (name.length() < 2 || name.charAt(0) != 'V') {
            return 0f;
        }
        String digits = name.substring(1);
        try {
            if (digits.length() > 2) {
                return Float.parseFloat(digits.substring(0, 2) + "." + digits.substring(2));
            }
            return Float.parseFloat(digits);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * The application instance serves as the context for helpers that take none.
     */
    private static Context app() {
        return Application.getInstance();
    }

    // ---- numbers ----

    public static int boundToRange(int value, int min, int max) {
        return ValueUtils.boundToRange(value, min, max);
    }

    public static float boundToRange(float value, float min, float max) {
        return ValueUtils.boundToRange(value, min, max);
    }

    /** Bounds an animator delay or offset to be non-negative. */
    public static float boundToRangeAnimatorParams(float value) {
        // Only the lower bound is applied: -20 becomes 0, while 5000 stays 5000.
        return Math.max(0f, value);
    }

    public static float calcDistance(float dx, float dy) {
        return (float) Math.hypot(dx, dy);
    }

    /** The value at {@code progress} between {@code from} and {@code to}. */
    public static float calcProgress(float from, float to, float progress) {
        // Example: from 10 to 20 at progress 0.25 gives 10 + 10 × 0.25 = 12.5. Progress outside 0
        // to 1 is not clamped, so the result lies beyond the ends.
        return from + (to - from) * progress;
    }

    public static float valFromPer(float per, float start, float end) {
        return InterpolationUtils.valFromPer(per, start, end);
    }

    public static boolean isInvalidFloat(float value) {
        // True for NaN and for both infinities, the values a division by zero can give.
        return Float.isNaN(value) || Float.isInfinite(value);
    }

    /**
     * Rubber-band friction: the result follows {@code current} at first and approaches
     * {@code max} plus {@code overshoot} ever more slowly once {@code current} passes {@code max}.
     */
    public static float laterFrictionForScale(float current, float max, float overshoot, float factor) {
        // At or below the limit, or with no room to overshoot, the value passes through unchanged.
        if (current <= max || overshoot <= 0f) {
            return current;
        }
        float over = current - max;
        // The exponential curve leaves max with slope equal to factor and never quite reaches max
        // plus overshoot. Example: current 1.2, max 1.0, overshoot 0.1 and factor 1 give over 0.2
        // and exp(-2) ≈ 0.135, so the result is 1.0 + 0.1 × 0.865 ≈ 1.087.
        return max + overshoot * (1f - (float) Math.exp(-over * factor / overshoot));
    }

    public static int getDipPixelSize(float dip) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp2px(dip));
    }

    public static float dp2px(float dp) {
        // Uses the system resources' display metrics, not a context's, so a per-context density
        // does not change the result.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /** Pixels to inches on this screen. */
    public static float px2in(int px) {
        // Divides by the horizontal dpi only, so a vertical distance is converted with the same
        // factor.
        return px / Resources.getSystem().getDisplayMetrics().xdpi;
    }

    public static String getMd5(byte[] data) {
        return Md5Utils.getMd5(data);
    }

    public static boolean containsSimplifiedChinese(String text) {
        if (text == null) {
            return false;
        }
        // Tests each char against the CJK unified ideographs block; the first match returns true,
        // and simplified and traditional forms are not told apart.
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    // ---- collections ----

    public static <T> Stream<T> stream(Collection<T> list) {
        return StreamUtils.stream(list);
    }

    public static <T> void filterCollection(Collection<T> list, Predicate<T> predicate) {
        StreamUtils.filterCollection(list, predicate);
    }

    public static <T> void removeDuplicates(Collection<T> list, BiFunction<T, T, Boolean> isFirstDup) {
        StreamUtils.removeDuplicates(list, isFirstDup);
    }

    public static String createDbSelectionQuery(String columnName, Iterable<?> values) {
        return Utils.createDbSelectionQuery(columnName, values);
    }

    // ---- device and settings ----

    public static boolean isPadDevice() {
        return DeviceTypeUtils.isPadDevice();
    }

    public static boolean isPadSupportDock() {
        // Pads get dock support only from Android T on; phones never do.
        return isPadDevice() && ATLEAST_T;
    }

    public static boolean isMiuiLauncher() {
        return BuildConfigUtils.isMiuiLauncher();
    }

    public static boolean isPocoLauncher() {
        return BuildConfigUtils.isPocoLauncher();
    }

    public static boolean isUsePocoHomeAsDefaultHome(Context context) {
        return BuildConfigUtils.isUsePocoHomeAsDefaultHome(context);
    }

    public static ResolveInfo getDefaultHomeResolveInfo(Context context) {
        return BuildConfigUtils.getDefaultHomeResolveInfo(context);
    }

    public static String getDefaultHomePackageName(Context context) {
        return BuildConfigUtils.getDefaultHomePackageName(context);
    }

    public static boolean isLowMemoryDevices() {
        return com.miui.home.common.utils.DeviceLevelUtils.isLowMemoryDevices();
    }

    /** True on devices whose CPU has the two render-thread cores (high-end devices). */
    public static boolean hasDoubleRT() {
        // Derived only from the device level: any device not rated low level gives true.
        return !com.miui.home.common.utils.DeviceLevelUtils.isLowLevelDevice();
    }

    public static boolean isAboveLevel2() {
        // Level 2 itself counts.
        return com.miui.home.common.utils.DeviceLevelUtils.getDeviceLevel() >= 2;
    }

    public static boolean isNotch() {
        // The notch property must be exactly 1; a missing property reads as 0.
        return SystemProperties.getInt("ro.miui.notch", 0) == 1;
    }

    public static boolean isStaging() {
        return com.miui.home.common.utils.MiuiWidgetUtils.isStaging();
    }

    public static boolean isSystemSdkEnabled() {
        // Depends only on the Android release: Q and later.
        return ATLEAST_Q;
    }

    public static boolean isAccessibilityDisplaySizeLarge() {
        return DeviceConfigUtils.isAccessibilityDisplaySizeLarge();
    }

    public static boolean isAccessibilityDisplaySizeSmall() {
        return DeviceConfigUtils.isAccessibilityDisplaySizeSmall();
    }

    public static float getTargetAndOriginDensityRatio() {
        return DeviceConfigUtils.getTargetAndOriginDensityRatio();
    }

    public static boolean isExperienceDefaultLayout(Context context) {
        return Utils.isExperienceDefaultLayout(context);
    }

    public static String getCurrentLanguage() {
        return Utils.getCurrentLanguage();
    }

    public static boolean isFileExist(String path) {
        return Utils.isFileExist(path);
    }

    public static boolean equalsUser(UserHandle a, UserHandle b) {
        return Utils.equalsUser(a, b);
    }

    public static boolean isScreenCellsLocked() {
        return LauncherUtils.isScreenCellsLocked();
    }

    public static boolean enableAutoFillEmpty() {
        return LauncherUtils.enableAutoFillEmpty();
    }

    public static void refreshAutoFillEmpty(Context context) {
        LauncherUtils.refreshAutoFillEmpty(context);
    }

    public static void refreshDoubleTapLock(Context context) {
        LauncherUtils.refreshDoubleTapLock(context);
    }

    public static boolean isNoWordModel() {
        return LauncherUtils.isNoWordModel();
    }

    public static void refreshNoWordModel(Context context) {
        LauncherUtils.refreshNoWord(context);
    }

    public static boolean isOnlyWidgetNoWordModel() {
        // Both the support check and the cached setting must hold, so on an unsupported build a
        // cached true still gives false.
        return isOnlyWidgetNoWordModelSupport() && sOnlyWidgetNoWordModel;
    }

    public static void refreshOnlyWidgetNoWordModel(Context context) {
        // A setting value of 1 turns the mode on, and a missing setting reads as 0. The result is
        // cached until the next refresh.
        sOnlyWidgetNoWordModel = Settings.System.getInt(context.getContentResolver(), SETTINGS_ONLY_WIDGET_NO_WORD, 0) == 1;
    }

    public static boolean isOnlyWidgetNoWordModelSupport() {
        // Needs Android T or later, and is always false where isPocoLauncher is true.
        return !isPocoLauncher() && ATLEAST_T;
    }

    public static boolean isDragDisable() {
        return DragUtils.isDragDisable();
    }

    public static boolean isRemoveLauncherSlideUpSetting() {
        // The slide-up setting is removed exactly on pads.
        return isPadDevice();
    }

    public static boolean forceOS3() {
        // Depends only on whether the device runs Android V or later.
        return AndroidVersionUtils.ATLEAST_V;
    }

    public static boolean isProvisioned(Context context) {
        // Reads the global provisioning flag; a missing value reads as 0, not provisioned.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    public static boolean isFirstEnterSecondSpace(Context context) {
        // Both must hold: the per-user private settings flag is still 0, which is also its value
        // when unset, and the current user is the second space.
        return Settings.Secure.getInt(context.getContentResolver(), "second_user_private_settings", 0) == 0
                && LauncherUtils.getCurrentUserId() == LauncherUtils.getSecondSpaceId();
    }

    public static boolean isDeviceUnlocked() {
        UserManager um = app().getSystemService(UserManager.class);
        // False when there is no user manager, and also while the user has not been unlocked since
        // boot.
        return um != null && um.isUserUnlocked();
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = context.getSystemService(KeyguardManager.class);
        // No keyguard service counts as not locked.
        return km != null && km.isKeyguardLocked();
    }

    /** True while an activity shows over the keyguard (locked, yet not on the lock screen). */
    public static boolean isKeyguardOccluded(Context context) {
        KeyguardManager km = context.getSystemService(KeyguardManager.class);
        // Going by the calls made: true when the keyguard reports locked while the device itself
        // does not report locked.
        return km != null && km.isKeyguardLocked() && !km.isDeviceLocked();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = context.getSystemService(PowerManager.class);
        // Uses the power manager's interactive state; false when there is none.
        return pm != null && pm.isInteractive();
    }

    /** State of the default display; the context may be the application's, which has no display. */
    public static int getDisplayState(Context context) {
        Display display = context.getSystemService(android.hardware.display.DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        // A missing default display gives STATE_UNKNOWN.
        return display != null ? display.getState() : Display.STATE_UNKNOWN;
    }

    public static int getDisplayId(Context context) {
        // A context with no display falls back to the default display's id.
        return context.getDisplay() != null ? context.getDisplay().getDisplayId() : Display.DEFAULT_DISPLAY;
    }

    public static int getDisplayCount(Context context) {
        DisplayManager dm = context.getSystemService(DisplayManager.class);
        // Without a display manager, one display is assumed.
        return dm != null ? dm.getDisplays().length : 1;
    }

    public static void registerDisplayListener(Context context, DisplayManager.DisplayListener listener, Handler handler) {
        DisplayManager dm = context.getSystemService(DisplayManager.class);
        // Registration is skipped silently when there is no display manager; listener calls arrive
        // on the given handler.
        if (dm != null) {
            dm.registerDisplayListener(listener, handler);
        }
    }

    public static void unRegisterDisplayListener(Context context, DisplayManager.DisplayListener listener) {
        DisplayManager dm = context.getSystemService(DisplayManager.class);
        if (dm != null) {
            dm.unregisterDisplayListener(listener);
        }
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return DeviceConfigUtils.getNavigationBarHeight(context);
    }

    public static int getNavBarHeight(Context context) {
        // Another name for getNavigationBarHeight.
        return getNavigationBarHeight(context);
    }

    public static int getNavBarWidth(Context context) {
        Resources res = context.getResources();
        // Looks up the framework's navigation_bar_width dimension by name; 0 when the resource
        // does not exist.
        int id = res.getIdentifier("navigation_bar_width", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isRtl(Resources res) {
        // Follows the resources' configuration, and so the locale, rather than any one view's
        // direction.
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static long getTodayTime() {
        Calendar c = Calendar.getInstance();
        // Local midnight of today in the default time zone, in milliseconds since the epoch.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean isTimeInCurrentDay(long time) {
        long today = getTodayTime();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(today);
        // Adds one calendar day rather than 24 hours, so a day with a daylight-saving shift still
        // ends at the next midnight. Midnight today is inside the range and the next midnight is
        // not.
        end.add(Calendar.DAY_OF_MONTH, 1);
        return time >= today && time < end.getTimeInMillis();
    }

    /** True when called again within a short interval of the last call. */
    public static boolean isContinuousClicks() {
        long now = SystemClock.elapsedRealtime();
        // Each call stores its own time, so a chain of taps each under 500 ms apart all count as
        // continuous, however long the chain lasts. The first call compares against 0 and so
        // returns false unless it comes within 500 ms of boot.
        boolean continuous = now - sLastClickTime < CONTINUOUS_CLICK_INTERVAL;
        sLastClickTime = now;
        return continuous;
    }

    public static boolean getIsConnectedToTheInternet() {
        return NetWorkUtils.getIsConnectedToTheInternet();
    }

    public static int getBlurVersionCode() {
        // A missing property reads as 0.
        return SystemProperties.getInt("persist.sys.background_blur_version", 0);
    }

    public static boolean isDragContainerBlurred(BaseLauncher launcher) {
        // Blurred only when blur is supported and the launcher is in the shortcut menu state.
        return BlurUtilities.isBlurSupported() && launcher.isInShortcutMenuState();
    }

    public static boolean canLockTaskView() {
        // True on phones, and on pads from Android T on.
        return !isPadDevice() || ATLEAST_T;
    }

    public static boolean canShowTaskViewMenu() {
        // Follows the same rule as canLockTaskView.
        return canLockTaskView();
    }

    public static boolean isUseRemberWindows() {
        return com.miui.home.recents.util.Utilities.isUseRemberWindows();
    }

    // ---- personal assistant (minus screen) ----

    public static boolean isPersonalAssistantOn(Context context) {
        // A missing setting reads as 1, so the assistant counts as on by default.
        return Settings.System.getInt(context.getContentResolver(), SETTINGS_OPEN_PERSONAL_ASSISTANT, 1) == 1;
    }

    public static String getCurrentPersonalAssistant() {
        return Settings.System.getString(app().getContentResolver(), SETTINGS_SWITCH_PERSONAL_ASSISTANT);
    }

    public static String getCurrentPersonalAssistantName() {
        String assistant = getCurrentPersonalAssistant();
        // A null or empty setting means the app vault assistant.
        return TextUtils.isEmpty(assistant) ? ASSISTANT_APP_VAULT : assistant;
    }

    /** The assistant choice for the settings value: the current assistant when on, else "off". */
    public static String getCurrentPersonalAssistantState() {
        return isPersonalAssistantOn(app()) ? getCurrentPersonalAssistantName() : "off";
    }

    public static boolean isPersonalAssistantAppVault() {
        // Goes through the default name, so an unset setting counts as app vault here.
        return TextUtils.equals(ASSISTANT_APP_VAULT, getCurrentPersonalAssistantName());
    }

    public static boolean isPersonalAssistantGoogle() {
        // Compares the raw setting, so an unset setting never matches this assistant, even though
        // it counts as app vault.
        return TextUtils.equals(ASSISTANT_GOOGLE, getCurrentPersonalAssistant());
    }

    /** Whether the assistant's shortcut syncing is open. */
    public static boolean personalAssistantIsOpenSynShortcut() {
        // Needs the switch on and the app vault assistant chosen, where an unset choice also
        // counts as app vault.
        return isPersonalAssistantOn(app()) && isPersonalAssistantAppVault();
    }

    // ---- packages ----

    public static int getAppVersionCode(Context context, String packageName) {
        // The long version code is cast to int, which keeps only its low 32 bits.
        return (int) getAppVersionCodeLong(context, packageName);
    }

    public static int getAppVersionCode(Context context, String packageName, UserHandle user) {
        try {
            // Reads the version from the APK of that user's install. When no archive info comes
            // back, or any step throws (for example when the package is not installed for that
            // user), it falls back to the lookup by package name.
            ApplicationInfo ai = context.getSystemService(LauncherApps.class).getApplicationInfo(packageName, 0, user);
            PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(ai.sourceDir, 0);
            return pi != null ? (int) pi.getLongVersionCode() : getAppVersionCode(context, packageName);
        } catch (Exception e) {
            return getAppVersionCode(context, packageName);
        }
    }

    public static long getAppVersionCodeLong(Context context, String packageName) {
        return Utils.getAppVersionCodeLong(context, packageName);
    }

    public static String getAppVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives an empty name.
            return "";
        }
    }

    public static String getMarketPackageName() {
        // Picks the store package by whether this is the international build.
        return miui.os.Build.IS_INTERNATIONAL_BUILD ? "com.xiaomi.mipicks" : "com.xiaomi.market";
    }

    public static boolean isSystemPackage(Context context, String packageName) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, 0);
            // FLAG_SYSTEM marks apps installed on the system image; an unknown package does not
            // count as a system one.
            return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the package is signed with the same certificate as this app. */
    public static boolean isSameSignatureWithHome(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // Null and empty names are rejected before the package manager is asked.
            return false;
        }
        // Compares with this app's own package; only an exact certificate match counts.
        return context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                == PackageManager.SIGNATURE_MATCH;
    }

    public static String getStringFromPackage(Context context, String packageName, String resourceName) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            // Finds the string by resource name inside the other package's resources; an unknown
            // name gives id 0 and so null.
            int id = res.getIdentifier(resourceName, "string", packageName);
            return id != 0 ? res.getString(id) : null;
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null;
        }
    }

    public static ComponentName reConstructComponentName(String componentStr) {
        if (TextUtils.isEmpty(componentStr)) {
            return null;
        }
        // The flattened package/class form is tried first.
        ComponentName cn = ComponentName.unflattenFromString(componentStr);
        if (cn != null) {
            return cn;
        }
        int dot = componentStr.lastIndexOf('.');
        // Otherwise the text is taken as a full class name whose package is everything before the
        // last dot: "a.b.Main" gives package "a.b" and class "a.b.Main". Text with no dot, or with
        // a dot only at the start, gives null.
        return dot > 0 ? new ComponentName(componentStr.substring(0, dot), componentStr) : null;
    }

    public static boolean isQuickCleanupShortcut(String shortcutId, String packageName) {
        // The package and the shortcut id must both match.
        return "com.miui.securitycenter".equals(packageName) && "quick_cleanup".equals(shortcutId);
    }

    public static boolean isPowerCleanupShortcut(String shortcutId, String packageName) {
        return "com.miui.securitycenter".equals(packageName) && "power_cleanup".equals(shortcutId);
    }

    public static boolean isHybirdApp(ItemInfo info) {
        Intent intent = info != null ? info.getIntent() : null;
        if (intent == null) {
            return false;
        }
        // The package comes from the explicit component when there is one, else from the intent's
        // package; the whole intent is passed along as a uri too.
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        return HybridController.isHybridApp(pkg, intent.toUri(0));
    }

    public static boolean isProgressApp(ItemInfo info) {
        // Decided only by the item's runtime class.
        return info instanceof com.miui.home.launcher.progress.ProgressShortcutInfo;
    }

    public static boolean isWidgetEnable(Context context, LauncherAppWidgetInfo widget) {
        if (widget.getProvider() == null) {
            // A widget with no provider is treated as enabled.
            return true;
        }
        // Searches the providers of every user profile, so a widget of another profile is found
        // too.
        for (AppWidgetProviderInfo info : getInstalledProvidersForAllUser(context, AppWidgetManager.getInstance(context))) {
            if (widget.getProvider().equals(info.provider)) {
                return true;
            }
        }
        return false;
    }

    public static List<AppWidgetProviderInfo> getInstalledProvidersForAllUser(Context context, AppWidgetManager manager) {
        List<AppWidgetProviderInfo> result = new ArrayList<>();
        UserManager um = context.getSystemService(UserManager.class);
        // Without a user manager, only the calling process's own user is searched.
        List<UserHandle> users = um != null ? um.getUserProfiles() : Collections.singletonList(android.os.Process.myUserHandle());
        for (UserHandle user : users) {
            result.addAll(manager.getInstalledProvidersForProfile(user));
        }
        return result;
    }

    public static UserHandle getUserForUserId(Context context, int userId) {
        UserManager um = context.getSystemService(UserManager.class);
        if (um != null) {
            for (UserHandle user : um.getUserProfiles()) {
                if (LauncherUtils.getUserId(user) == userId) {
                    return user;
                }
            }
        }
        // An id that matches no profile gives the calling process's own user.
        return android.os.Process.myUserHandle();
    }

    public static Drawable getBadgeForUser(UserHandle user, Context context) {
        if (user == null || user.equals(android.os.Process.myUserHandle())) {
            // No badge for a null user or for the calling process's own user.
            return null;
        }
        int size = (int) context.getResources().getDimension(com.miui.home.app.R.dimen.config_icon_width);
        // Badges a blank, transparent bitmap of icon size, so the result holds the badge alone.
        Drawable empty = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
        return context.getPackageManager().getUserBadgedIcon(empty, user);
    }

    /** Builds the legacy install-shortcut broadcast for a pinned shortcut, with the shortcut's own picture. */
    public static Intent makeInstallShortcutIntent(ShortcutInfoCompat detail) {
        // The launch intent carries the shortcut's package and id rather than naming an activity.
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .setPackage(detail.getPackage())
                .putExtra("shortcut_id", detail.getId());
        Context context = Application.getInstance();
        // The shortcut picture is rendered at the launcher's icon width.
        int size = (int) context.getResources().getDimension(com.miui.home.app.R.dimen.config_icon_width);
        return new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, detail.getShortLabel())
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, com.miui.launcher.common.PinShortcutRequestUtils
                        .getShortcutBitmap(context, detail.getShortcutInfo(), size))
                .putExtra(Intent.EXTRA_USER, detail.getUserHandle());
    }

    /** Unpins the deep shortcut {@code shortcutId} of the package, if it is pinned. */
    public static void unpinShortcutIfExist(Context context, UserHandle user, String packageName, String shortcutId) {
        try {
            LauncherApps la = context.getSystemService(LauncherApps.class);
            LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                    .setPackage(packageName)
                    .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
            List<String> ids = new ArrayList<>();
            // Collects every pinned shortcut of the package except the one to drop.
            for (android.content.pm.ShortcutInfo si : la.getShortcuts(query, user)) {
                if (!TextUtils.equals(si.getId(), shortcutId)) {
                    ids.add(si.getId());
                }
            }
            // pinShortcuts replaces the package's whole pinned set with this list, which is how
            // the one shortcut gets unpinned; when it was not pinned, the same set is pinned
            // again. Security and state errors are logged and ignored.
            la.pinShortcuts(packageName, ids, user);
        } catch (SecurityException | IllegalStateException e) {
            Log.w(TAG, "unpinShortcutIfExist failed", e);
        }
    }

    /** Makes the given home component the preferred home, replacing {@code oldPackage}. */
    public static void changeDefaultHome(Context context, String oldPackage, ComponentName newHome) {
        PackageManager pm = context.getPackageManager();
        if (!TextUtils.isEmpty(oldPackage)) {
            // Clears the old home's preferred activities first, so that its choice no longer
            // applies.
            pm.clearPackagePreferredActivities(oldPackage);
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> homes = pm.queryIntentActivities(home, 0);
        // The preferred-activity entry lists every activity that answers the home intent, with
        // newHome as the chosen one among them.
        ComponentName[] set = new ComponentName[homes.size()];
        for (int i = 0; i < homes.size(); i++) {
            set[i] = new ComponentName(homes.get(i).activityInfo.packageName, homes.get(i).activityInfo.name);
        }
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers newHome as preferred for the main action with the home and default categories,
        // the same filter as the query above.
        pm.addPreferredActivity(filter, android.content.IntentFilter.MATCH_CATEGORY_EMPTY, set, newHome);
    }

    /**
     * Makes newHome's package the home role holder through the role manager; where that fails,
     * falls back to the preferred-activity way of changeDefaultHome.
     */
    public static void changeDefaultHomeByRoleManager(Context context, String oldPackage, ComponentName newHome) {
        android.app.role.RoleManager roleManager = context.getSystemService(android.app.role.RoleManager.class);
        // Passes flags 0 and the calling process's own user; the result arrives on the context's
        // main executor.
        roleManager.addRoleHolderAsUser(android.app.role.RoleManager.ROLE_HOME, newHome.getPackageName(), 0,
                android.os.Process.myUserHandle(), context.getMainExecutor(), success -> {
                    if (!success) {
                        // Only a reported failure falls back; success needs no further step.
                        changeDefaultHome(context, oldPackage, newHome);
                    }
                });
    }

    public static void clearApplicationUserData(Context context) {
        ActivityManager am = context.getSystemService(ActivityManager.class);
        if (am != null) {
            // Wipes this app's own data; nothing is called when the service is missing.
            am.clearApplicationUserData();
        }
    }

    public static Intent getDeskClockTabActivityIntent() {
        // NEW_TASK is set so that the intent can be started from a context that is not an
        // activity.
        return new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClockTabActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // ---- bitmaps and drawables ----

    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        try {
            // Sizes of 0 or below are raised to 1, since a bitmap needs positive sizes. An
            // allocation failure or a bad argument gives null instead of an error.
            return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), config);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            Log.e(TAG, "createBitmapSafely failed", e);
            return null;
        }
    }

    public static Bitmap createBitmapSafely(Bitmap source, int x, int y, int width, int height) {
        try {
            // Crops the area out of the source; an area outside it throws IllegalArgumentException
            // and so gives null.
            return Bitmap.createBitmap(source, x, y, width, height);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            Log.e(TAG, "createBitmapSafely failed", e);
            return null;
        }
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // A bitmap drawable's own bitmap is returned as it is, with no new bitmap made.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are drawn at their intrinsic size; one with no intrinsic size (-1) gets
        // a 1 by 1 bitmap through the clamp.
        Bitmap bitmap = createBitmapSafely(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // This also changes the bounds of the caller's drawable.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public static Bitmap createIconBitmap(Drawable drawable) {
        // Same as drawable2Bitmap, so a bitmap drawable gives back its own bitmap.
        return drawable2Bitmap(drawable);
    }

    /** Scales the drawable down to fit in width by height, keeping its aspect ratio. */
    public static Drawable getThumbnail(Drawable drawable, Context context, int width, int height) {
        // The smaller ratio keeps the whole drawable inside the box: 200 by 100 into 50 by 50
        // gives scale 0.25 and a 50 by 25 result.
        float scale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        int w = Math.max(1, Math.round(drawable.getIntrinsicWidth() * scale));
        int h = Math.max(1, Math.round(drawable.getIntrinsicHeight() * scale));
        Bitmap bitmap = createBitmapSafely(w, h, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            // When no bitmap can be made, the original drawable comes back unscaled.
            return drawable;
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap captureSnapshot(View view) {
        // Draws the view at its current size; a view with no size yet gives a blank 1 by 1 bitmap.
        Bitmap bitmap = createBitmapSafely(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            view.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** A snapshot of the current home screen, or null when no launcher is shown. */
    public static Bitmap getHomePreview() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return null;
        }
        // Draws the launcher window's decor view, so everything in that window is captured.
        return captureSnapshot(launcher.getWindow().getDecorView());
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // The stream is closed by try-with-resources; a null stream or data that cannot be decoded
        // gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null ? BitmapFactory.decodeStream(in) : null;
        } catch (IOException | SecurityException e) {
            // Missing files and refused permissions are logged and give null.
            Log.w(TAG, "getBitmapFromUri failed: " + uri, e);
            return null;
        }
    }

    public static Drawable getDrawableFromUri(Context context, Uri uri) {
        Bitmap bitmap = getBitmapFromUri(context, uri);
        // Null when the bitmap could not be read.
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    public static Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) throws IOException {
        Context context = app();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without decoding any pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // This pass uses up the stream, so the second pass opens a new one.
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Doubles the sample size while the image would still be at least the requested size in
        // both directions. Example: 4000 by 3000 for a request of 1000 by 750 goes 1, 2, 4 and
        // stops, since 4000 / 8 is under 1000, so it decodes at 1000 by 750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // inSampleSize shrinks each side by this factor during decoding.
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static Bitmap getCurrentWallpaper(WallpaperManager wm) {
        try {
            Drawable d = wm.getDrawable();
            // Converts the current wallpaper drawable to a bitmap; null when there is no drawable.
            return d != null ? drawable2Bitmap(d) : null;
        } catch (SecurityException e) {
            // A SecurityException from the wallpaper manager gives null.
            Log.w(TAG, "getCurrentWallpaper failed", e);
            return null;
        }
    }

    public static Drawable loadThemeCompatibleDrawable(Context context, int resId) {
        // Loads the drawable with the context's current theme.
        return context.getDrawable(resId);
    }

    /** Sets the corner radius of a shape background (top and bottom). */
    public static void changeDrawableRadius(Drawable drawable, int topRadius, int bottomRadius) {
        // The eight values are the x and y radii of top-left, top-right, bottom-right and
        // bottom-left; drawables of other types are left unchanged.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setCornerRadii(new float[]{topRadius, topRadius, topRadius, topRadius,
                    bottomRadius, bottomRadius, bottomRadius, bottomRadius});
        }
    }

    public static int getMiuiDialogCornerRadius(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("dialog_bg_corner_radius", "dimen", "miuix.stub");
        // Looks up the dialog corner radius by name in the dialog library's package; without it,
        // 16 dp is used.
        return id > 0 ? res.getDimensionPixelSize(id) : getDipPixelSize(16f);
    }

    /** The share of a shortcut icon that its content fills. */
    public static float getShortcutIconContentRation(Context context) {
        // 0.9 on the MIUI launcher build, 1.0 on all others.
        return isMiuiLauncher() ? 0.9f : 1.0f;
    }

    /** The corner radius of the dock: half the height of its content, scaled. */
    public static float calculateDockRadius(BaseLauncher launcher, View content, float scale) {
        // Example: content 120 px high at scale 0.5 gives a radius of 30 px.
        return content.getHeight() * scale / 2f;
    }

    /** How far the dock rises from the bottom edge when it appears. */
    public static int getDockAppearancePosition() {
        Context context = app();
        // The navigation bar height plus 16 dp.
        return getNavigationBarHeight(context) + getDipPixelSize(16f);
    }

    // ---- files ----

    public static void closeFileSafely(Closeable c) {
        if (c != null) {
            try {
                // Close errors are logged and swallowed; a null stream is skipped.
                c.close();
            } catch (IOException e) {
                Log.w(TAG, "close failed", e);
            }
        }
    }

    public static boolean deleteFile(File file) {
        // A null or missing file returns false at once.
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Depth first: children go before their directory, whose own delete fails if any
                // child remains. The result reports only the top-level delete.
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies the file at {@code from} to {@code to}; when {@code from} is missing,
     * {@code fallback} is copied instead. False when neither could be copied.
     */
    public static boolean extract(String to, String from, String fallback) {
        File source = new File(from);
        // The fallback is used whenever from is not a regular file, which includes a directory or
        // a missing path.
        if (!source.isFile()) {
            source = new File(fallback);
        }
        if (!source.isFile()) {
            return false;
        }
        // Both streams close through try-with-resources; an existing target is overwritten.
        try (InputStream in = new java.io.FileInputStream(source); FileOutputStream os = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "extract failed: " + from, e);
            // Any read or write error gives false and can leave a partly written target.
            return false;
        }
    }

    // ---- views ----

    public static float getDescendantCoordRelativeToAncestor(View descendant, View root, float[] coord, boolean includeRootScroll, boolean includeScale) {
        return ViewUtils.getDescendantCoordRelativeToAncestor(descendant, root, coord, includeRootScroll, includeScale);
    }

    public static float getDescendantCoordRelativeToAncestor(View descendant, View root, float[] coord, boolean includeRootScroll, boolean includeScale, Predicate<View> scalePredicate) {
        return ViewUtils.getDescendantCoordRelativeToAncestor(descendant, root, coord, includeRootScroll, includeScale, scalePredicate);
    }

    public static float getDescendantCoordRelativeToAncestor(View descendant, View ancestor, int[] coord, boolean includeRootScroll) {
        return ViewUtils.getDescendantCoordRelativeToAncestor(descendant, ancestor, coord, includeRootScroll);
    }

    public static float getLocationInParent(View descendant, View root, int[] location, boolean includeScale) {
        return ViewUtils.getLocationInParent(descendant, root, location, includeScale);
    }

    public static void cancelTouchEvent(View view) {
        ViewUtils.cancelTouchEvent(view);
    }

    public static void focusTalkBackToView(View view) {
        ViewUtils.focusTalkBackToView(view);
    }

    public static int getFirstLineHeight(TextView v) {
        return TextViewUtils.getFirstLineHeight(v);
    }

    public static int getLineHeight(TextView v) {
        return TextViewUtils.getLineHeight(v);
    }

    public static void adaptTitleStyleToWallpaper(Context context, TextView textView, int titleAppearance, int titleAppearanceWhenLightWallpaper) {
        TextViewUtils.adaptTitleStyleToWallpaper(context, textView, titleAppearance, titleAppearanceWhenLightWallpaper);
    }

    public static void setTitleShadow(Context context, TextView textView, int color) {
        TextViewUtils.setTitleShadow(context, textView, color);
    }

    /** Re-applies the title shadow colour to every icon title in the group. */
    public static void resetShortcutIconShadowColor(ViewGroup group) {
        // Reads the shadow color once for the whole tree.
        int color = group.getResources().getColor(com.miui.home.R.color.icon_title_text_shadow, null);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                setTitleShadow(group.getContext(), (TextView) child, color);
            } else if (child instanceof ViewGroup) {
                // Descends into nested groups, so titles at any depth are updated.
                resetShortcutIconShadowColor((ViewGroup) child);
            }
        }
    }

    public static void setRoleDescription(View view, int stringRes, Context context) {
        final String role = context.getString(stringRes);
        // Replaces any accessibility delegate the view had before.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Each time the node info is built, the role text is put into the node's extras
                // under the role description key.
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", role);
            }
        });
    }

    public static void announceForAccessibility(int stringRes) {
        Context context = app();
        // The string lookup sits in a supplier, so it is resolved only when a service is on.
        announceForAccessibility(() -> context.getString(stringRes));
    }

    /** Whether the user has turned off the screen reader's own vibration (secure setting, 1 = off). */
    public static boolean isRemoveScreenReaderVibrator(Context context) {
        // A missing setting reads as 0.
        return Settings.Secure.getInt(context.getContentResolver(), "is_remove_screen_reader_vibrator", 0) == 1;
    }

    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager am = context.getSystemService(AccessibilityManager.class);
        // Accessibility and touch exploration must both be enabled.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    /** Speaks the text through the accessibility service; the text is built only when one is on. */
    public static void announceForAccessibility(Supplier<String> text) {
        Context context = app();
        AccessibilityManager am = context.getSystemService(AccessibilityManager.class);
        // Nothing is sent when no accessibility service is on, and the supplier is then never
        // called.
        if (am == null || !am.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        // The supplier runs here, on the caller's thread.
        event.getText().add(text.get());
        am.sendAccessibilityEvent(event);
    }

    public static void closeForceDarkAllowed(View view) {
        // Keeps the system from darkening this view on its own in dark mode.
        view.setForceDarkAllowed(false);
    }

    public static Bundle getGlobalSearchActivityLaunchOptionsAsBundle(View view) {
        // Scales up from the view's full bounds.
        return getGlobalSearchActivityLaunchOptionsAsBundle(view, view.getWidth(), view.getHeight());
    }

    public static Bundle getGlobalSearchActivityLaunchOptionsAsBundle(View view, int width, int height) {
        // The scale-up starts from the view's top-left corner, at the given size.
        return ActivityOptions.makeScaleUpAnimation(view, 0, 0, width, height).toBundle();
    }

    public static Bundle getGlobalSearchActivityLaunchOptionsAsBundle(Context context, int enterAnim, int exitAnim) {
        return ActivityOptions.makeCustomAnimation(context, enterAnim, exitAnim).toBundle();
    }

    /** Launch options with no source icon: the launcher's own options without an icon rect, else basic ones. */
    public static Bundle getActivityLaunchNoSourceOptionsAsBundle(View view) {
        com.miui.home.launcher.Launcher launcher = Application.getLauncher();
        // Passes a null icon rect to the launcher's option builder; without a launcher, only basic
        // options are made.
        ActivityOptions options = launcher != null ? launcher.getActivityLaunchOptions(view, null) : ActivityOptions.makeBasic();
        return options.toBundle();
    }

    public static void injectDownAndUpKeyEvent(int keyCode, int displayId) {
        // Down and up share one timestamp and are injected asynchronously on the given display.
        long now = SystemClock.uptimeMillis();
        android.hardware.input.InputManager im = app().getSystemService(android.hardware.input.InputManager.class);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Both events have a repeat count of 0.
            KeyEvent event = new KeyEvent(now, now, action, keyCode, 0);
            event.setDisplayId(displayId);
            im.injectInputEvent(event, android.hardware.input.InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        }
    }

    // ---- activities ----

    /** Sends the user to the launcher settings when the activity runs in multi-window mode. */
    public static void checkMultiWindowState(Activity activity) {
        if (activity.isInMultiWindowMode()) {
            // startSettingActivityIfNeed checks multi-window again itself, so either entry point
            // gives the same result.
            startSettingActivityIfNeed(activity);
        }
    }

    /** Finishes a settings page opened in multi-window mode, since it only supports full screen. */
    public static void startSettingActivityIfNeed(Activity activity) {
        if (activity.isInMultiWindowMode()) {
            // Shows the not-supported toast before finishing the activity.
            Toast.makeText(activity, activity.getString(com.miui.home.R.string.multi_window_not_supported), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    public static void requestPortraitIfPhone(Activity activity) {
        // Pads and foldables keep their free orientation; other devices are locked to portrait.
        if (!isPadDevice() && !DeviceTypeUtils.isFoldDevice()) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** The OS activity task manager service, whose MIUI additions are reached by reflection. */
    private static Object activityTaskManager() {
        // Fetches the task manager service through its static getService method, by reflection.
        return ReflectUtils.callStaticMethod("android.app.ActivityTaskManager", Object.class, "getService", null);
    }

    public static void registerAppTransitionAnimationHelper(Context context, IMiuiAppTransitionAnimationHelper helper) {
        // The helper is registered for the context's display, so each display has its own.
        ReflectUtils.callObjectMethod2(activityTaskManager(), Void.class, "registerMiuiAppTransitionAnimationHelper",
                new Class<?>[]{IMiuiAppTransitionAnimationHelper.class, int.class}, helper, context.getDisplayId());
    }

    public static void unregisterMiuiThumbnailAnimationHelper(Context context) {
        // Unregisters by display id only.
        ReflectUtils.callObjectMethod2(activityTaskManager(), Void.class, "unregisterMiuiAppTransitionAnimationHelper",
                new Class<?>[]{int.class}, context.getDisplayId());
    }

    public static void cancelMiuiThumbnailAnimation(Context context) {
        ReflectUtils.callObjectMethod2(activityTaskManager(), Void.class, "cancelMiuiThumbnailAnimation",
                new Class<?>[]{int.class}, context.getDisplayId());
    }

    // ---- toasts ----

    public static void showImprovedToast(Context context, int stringRes, int duration) {
        // Cancels the previous toast first, so taps in a row show one toast rather than a queue of
        // them.
        cancelImprovedToast();
        // Uses the application context, so the toast does not hold on to an activity.
        sImprovedToast = Toast.makeText(context.getApplicationContext(), stringRes, duration);
        sImprovedToast.show();
    }

    public static void cancelImprovedToast() {
        if (sImprovedToast != null) {
            sImprovedToast.cancel();
            // Cleared so that a later cancel does nothing.
            sImprovedToast = null;
        }
    }

    public static void showDragDisableToast(Context context) {
        LockScreenUtils.showDragDisableToast(context);
    }

    public static void showScreenLockedToast(Context context) {
        LockScreenUtils.showScreenLockedToast(context);
    }

    // ---- threads ----

    public static boolean useLauncherToRunOnUiThread(Runnable runnable) {
        BaseLauncher launcher = Application.getLauncher();
        // With no launcher or a null runnable, nothing runs and the result is false.
        if (launcher == null || runnable == null) {
            return false;
        }
        // Runs at once when already on the UI thread, and is posted otherwise.
        launcher.runOnUiThread(runnable);
        return true;
    }

    private static View launcherView() {
        BaseLauncher launcher = Application.getLauncher();
        // The launcher window's decor view serves as the post target.
        return launcher != null ? launcher.getWindow().getDecorView() : null;
    }

    /** Posts to the launcher's view; false when no launcher is shown. */
    public static boolean useViewToPost(Runnable runnable) {
        View view = launcherView();
        // post gives false when the runnable could not be queued.
        return view != null && view.post(runnable);
    }

    public static boolean useViewToPostDelay(Runnable runnable, long delay) {
        View view = launcherView();
        return view != null && view.postDelayed(runnable, delay);
    }

    public static boolean useViewToRemoveCallbacks(Runnable runnable) {
        View view = launcherView();
        // Removes the runnable only from the launcher decor view's queue.
        return view != null && view.removeCallbacks(runnable);
    }

    public static boolean viewHasPostDelayRunnable(Runnable runnable) {
        View view = launcherView();
        // A view that is not attached has no handler, so the result is false.
        return view != null && view.getHandler() != null && view.getHandler().hasCallbacks(runnable);
    }

    /** Inflates on the executor and hands the view to the callback on the main thread. */
    public static void inflateViewAsync(Supplier<View> inflater, java.util.function.Consumer<View> callback, Executor executor) {
        executor.execute(() -> {
            // Inflation runs on the executor's thread, off the main thread.
            View view = inflater.get();
            // Only the callback runs on the main thread.
            sMainHandler.post(() -> callback.accept(view));
        });
    }

    /** Subscribes the consumer, logging errors with the given tag instead of crashing. */
    public static <T> Disposable subscribeToObservable(Observable<T> observable, Consumer<T> onNext, String tag) {
        // Errors are logged under this class's tag, with the given tag as the message; without
        // this handler, RxJava would send them to its global error handler.
        return observable.subscribe(onNext, throwable -> Log.e(TAG, tag, throwable));
    }

    /** Updates the dock's bottom height on the next frame; repeated calls collapse into one. */
    public static Task createDebounceUpdateDockRelativeBottomHeightTask(BaseLauncher launcher) {
        return () -> {
            View root = launcher.getWindow().getDecorView();
            if (sUpdateDockBottomRunnable != null) {
                // Removes the previous pending update before queuing a new one, so calls within
                // one frame lead to a single requestApplyInsets. The runnable is static and so
                // shared by every launcher.
                root.removeCallbacks(sUpdateDockBottomRunnable);
            }
            sUpdateDockBottomRunnable = root::requestApplyInsets;
            // Runs on the next animation frame.
            root.postOnAnimation(sUpdateDockBottomRunnable);
        };
    }

    /** Re-applies the navigation bar colour, which follows the window insets of the decor view. */
    public static Task createUpdateNavBarColorTask(View decorView) {
        return () -> {
            // Asks for new insets first, then redraws.
            decorView.requestApplyInsets();
            decorView.invalidate();
        };
    }
}
