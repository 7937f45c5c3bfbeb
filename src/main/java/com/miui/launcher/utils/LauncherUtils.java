/*
 * Wraps hidden or vendor-specific platform APIs in plain static methods, so launcher code can
 * reach system settings, binder services, other users and package deletion without using
 * reflection itself. Several calls go through ReflectUtils to methods the public SDK does not
 * expose, and some branch on Build.VERSION.SDK_INT where a method's name or signature differs
 * between releases. Four static flags cache system settings. Each refresh method reads its setting
 * and stores it, and the matching getter only returns the stored value, so a setting change shows
 * only after the refresh runs. The backup helpers combine backup manager state with the package's
 * enabled state.
 */
package com.miui.launcher.utils;

import android.app.Activity;
import android.app.IActivityManager;
import android.app.StatusBarManager;
import android.app.usage.UsageStats;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.MiuiSettings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.WindowManager;

import com.miui.launcher.common.PackageDeleteObserverDelegate;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executor;

import miui.app.backup.BackupManager;
import miui.content.pm.PreloadedAppPolicy;
import miui.provider.AppCornerProviderHelper;
import miui.securityspace.CrossUserUtils;
import miui.securityspace.XSpaceUserHandle;
import miui.util.CustomizeUtil;
import miui.util.ScreenshotUtils;

/**
 * The unchecked suppression covers the casts of reflectively returned objects to List<String>.
 */
@SuppressWarnings("unchecked")
public class LauncherUtils {
    /**
     * Settings key read by refreshScreenCellsLocked into sIsScreenCellsLocked.
     */
    public static final String MIUI_HOME_LOCK_SCREEN_CELLS = "miui_home_lock_screen_cells";
    /**
     * Settings key read by refreshAutoFillEmpty, which falls back to getDefaultAutoFillEmptyValue
     * when the key is unset.
     */
    public static final String MIUI_HOME_ENABLE_AUTO_FILL_EMPTY_CELLS = "miui_home_enable_auto_fill_empty_cells";
    public static final int PACKAGE_DELETE_SUCCESS = 1;
    private static final String TAG = "Launcher.LauncherUtils";
    /**
     * The only windowing mode that isInMultiWindowMode treats as multi-window.
     */
    public static final int WINDOWING_MODE_SPLIT_SCREEN_SECONDARY = 4;

    /**
     * Intent.getSender is not public API, so it is looked up by name through ReflectUtils. A null
     * intent returns null before any reflection happens.
     */
    public static String getSender(Intent intent) {
        if (intent == null) {
            return null;
        }
        return (String) ReflectUtils.invokeObject(Intent.class, intent, "getSender", String.class, null);
    }

    public static boolean isExcludingStopped(Intent intent) {
        if (intent == null) {
            return false;
        }

        return intent.isExcludingStopped();
    }

    /**
     * A null handle maps to -1, which isAppBackupRunning passes on unchanged to
     * isPackageDisableAsUser.
     */
    public static int getUserId(UserHandle user) {
        if (user == null) {
            return -1;
        }
        return user.getIdentifier();
    }

    /**
     * Uses the given file as a scratch buffer. It is rewound and emptied, the named service dumps
     * into its descriptor, and the whole file is then read back as a String. A null file, or an
     * IO, remote or number-format exception, yields null.
     */
    public static String dumpsys(RandomAccessFile stdin, String serviceName, String[] args) {
        if (stdin != null) {
            try {
                stdin.seek(0);
                // Truncation stops bytes from an earlier, longer dump from being read back after
                // this one.
                stdin.setLength(0);
                ServiceManager.getService(serviceName).dump(stdin.getFD(), args);
                // The dump moved the shared file offset to the end, so the file is rewound before
                // reading.
                stdin.seek(0);
                byte[] buff = new byte[(int) stdin.length()];
                int len = stdin.read(buff);
                return new String(buff, 0, len);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stays false until refreshScreenCellsLocked runs.
     */
    private static boolean sIsScreenCellsLocked = false;

    /**
     * Starts true to match getDefaultAutoFillEmptyValue, so the getter gives the default before
     * the first refresh.
     */
    private static boolean sIsAutoFillEmpty =  true;
    private static boolean sIsNoWordModel = false;
    private static boolean sIsDoubleTapLock = false;

    public static boolean isScreenCellsLocked() {
        return sIsScreenCellsLocked;
    }

    public static boolean enableAutoFillEmpty() {
        return sIsAutoFillEmpty;
    }

    public static boolean isNoWordModel() {
        return sIsNoWordModel;
    }

    public static boolean isDoubleTapLock() {
        return sIsDoubleTapLock;
    }

    public static boolean getBooleanValueFromMiuiSettings(Context context, String key, boolean defaultValue) {
        return MiuiSettings.System.getBoolean(context.getContentResolver(), key, defaultValue);
    }

    /**
     * Works as a one-shot flag: it returns the stored value and then resets it to false. A second
     * call therefore returns false until something sets the setting again.
     */
    public static boolean isUnLockedByFingerPrint(Context context) {
        boolean result = MiuiSettings.System.getBoolean(context.getContentResolver(),
                "is_fingerprint_unlock", false);
        clearLockedSetting(context);
        return result;
    }

    private static void clearLockedSetting(Context context) {
        MiuiSettings.System.putBoolean(
                context.getContentResolver(), "is_fingerprint_unlock", false);
    }

    /**
     * The class is named by string and its static method is called reflectively. The result is
     * cast to List<String> without checking element types.
     */
    public static List<String> getIncompatibleAppList(Context context) {
        return (List<String>)ReflectUtils.callStaticMethod("miui.security.appcompatibility.AppCompatibilityManager", List.class,
                "getIncompatibleAppList", new Class[] {Context.class}, context);
    }

    public static Intent getAppErrorTipsDialogIntentForLauncher(String packageName) {
        return (Intent)ReflectUtils.callStaticMethod("miui.security.appcompatibility.AppCompatibilityManager", Intent.class,
                "getAppErrorTipsDialogIntentForLauncher", new Class[] {String.class}, packageName);
    }

    public static boolean isAirSpace(Context context, int userId) {
        return CrossUserUtils.isAirSpace(context, userId);
    }

    public static int getCurrentUserId() {
        return CrossUserUtils.getCurrentUserId();
    }

    /**
     * USER_ALL is a pseudo-user that addresses every user rather than one real id.
     */
    public static UserHandle getAllUserHandle() {
        return new UserHandle(UserHandle.USER_ALL);
    }

    /**
     * USER_CURRENT resolves to whichever user is in the foreground when the system uses the
     * handle.
     */
    public static UserHandle getCurrentUserHandle() {
        return new UserHandle(UserHandle.USER_CURRENT);
    }

    public static boolean isXSpaceUser(UserHandle userHandle) {
        return XSpaceUserHandle.isXSpaceUser(userHandle);
    }

    public static boolean isXSpaceUserId(int userId) {
        return XSpaceUserHandle.isXSpaceUserId(userId);
    }

    /**
     * Fills a DisplayInfo for the default display and returns its width in the display's natural
     * rotation, so the value does not change when the screen rotates.
     */
    public static int getNaturalWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayInfo displayInfo = new DisplayInfo();
        wm.getDefaultDisplay().getDisplayInfo(displayInfo);
        return displayInfo.getNaturalWidth();
    }

    public static void getRealSize(Display display, Point realSize) {
        CustomizeUtil.getRealSize(display, realSize);
    }

    public static void setAsyncTaskDefaultExecutor(Executor executor) {
        AsyncTask.setDefaultExecutor(executor);
    }

    public static void deletePackage(Context context, String packageName, PackageDeleteObserverDelegate observerDelegate) {
        // A null delegate passes a null observer and a flags value of 0.
        context.getPackageManager().deletePackage(packageName, observerDelegate != null ? observerDelegate.getDeleteObserver() : null, 0);
    }

    /**
     * Uses the same flags value, 4, as deletePackageAsCurrentUser; only the target user differs.
     */
    public static void deletePackageAsXspaceUser(Context context, String packageName, PackageDeleteObserverDelegate observerDelegate) {
        // 999 is the XSpace user id
        deletePackageAsUser(context, packageName, observerDelegate,
                999, 4);
    }

    /**
     * Below Android N it gets IPackageManager from the "package" service and calls
     * deletePackageAsUser reflectively with (name, observer, userId, flags). From N on it calls
     * PackageManager.deletePackageAsUser. Any exception is printed and swallowed, so callers never
     * see a failure thrown.
     */
    public static void deletePackageAsUser(Context context, String packageName,
            PackageDeleteObserverDelegate observerDelegate, int userId, int flags) {
        try {
            IPackageDeleteObserver observer = observerDelegate == null
                    ? null : observerDelegate.getDeleteObserver();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                IPackageManager pm = IPackageManager.Stub.asInterface(
                        ServiceManager.getService("package"));
                ReflectUtils.invoke(pm.getClass(), pm, "deletePackageAsUser", Void.TYPE,
                        new Class[] {String.class, IPackageDeleteObserver.class, int.class, int.class},
                        packageName, observer, userId, flags);
            } else {
                // The argument order differs from the reflective call: flags comes before userId
                // here.
                context.getPackageManager().deletePackageAsUser(packageName, observer, flags, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deletePackageAsCurrentUser(Context context, String packageName, PackageDeleteObserverDelegate observerDelegate) {
        deletePackageAsUser(context, packageName, observerDelegate, UserHandle.myUserId(), 4);
    }

    /**
     * Answers only for the system user, id 0 from getUserSystemId. For any other user it returns
     * false without a lookup. Otherwise it reports whether the package is installed for user 999.
     */
    public static boolean hasRelativeXSpaceApp(Context context, String packageName) {
        boolean hasRelativeApp = false;
        if (UserHandle.myUserId() != LauncherUtils.getUserSystemId()) {
            return hasRelativeApp;
        }

        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfoAsUser(packageName, 0,
                    999);
            if (pkgInfo != null) {
                hasRelativeApp = true;
            }
        } catch (Exception e) {
            // An absent package throws NameNotFoundException, which lands here and leaves the
            // result false.
            e.printStackTrace();
        }
        return hasRelativeApp;
    }

    /**
     * Returns true only when the package is installed for that user and its application is
     * disabled. A missing package or null info returns false.
     */
    public static boolean isPackageDisableAsUser(Context context, String pkgName, int userId) {
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfoAsUser(
                    pkgName, 0, userId);
            if (pkgInfo != null) {
                return !pkgInfo.applicationInfo.enabled;
            } else {
                Log.d(TAG, "isPackageDisableAsUser, pkgInfo is null");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "isPackageDisableAsUser", e);
            return false;
        }
    }

    public static boolean isResumed(Activity activity) {
        return activity == null ? false : activity.isResumed();
    }

    /**
     * Marks this process as important to the activity manager, passing its own pid and true. API
     * 25 and below use setProcessForeground. Later releases use setProcessImportant, which adds
     * the reason string "launcher".
     */
    public static void setProcessForeground(IBinder token) throws RemoteException {
        IActivityManager manager = android.app.ActivityManagerNative.getDefault();
        if (Build.VERSION.SDK_INT <= 25) {
            ReflectUtils.invoke(manager.getClass(), manager, "setProcessForeground", Void.TYPE,
                    new Class[]{IBinder.class, int.class, boolean.class},
                    token, android.os.Process.myPid(), true);
        } else {
            ReflectUtils.invoke(manager.getClass(), manager, "setProcessImportant", Void.TYPE,
                    new Class[]{IBinder.class, int.class, boolean.class, String.class},
                    token, android.os.Process.myPid(), true, "launcher");
        }
    }

    /**
     * The method is named "expand" on API 16 and below and "expandNotificationsPanel" after that,
     * so it is resolved by reflection. A null manager does nothing, and reflection errors are only
     * printed.
     */
    public static void expandStatusBar(Context context) {
        StatusBarManager statusBarManager =
                (StatusBarManager)context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBarManager != null) {
            try {
                Method expandMethod = null;
                if (Build.VERSION.SDK_INT <= 16) {
                    expandMethod = statusBarManager.getClass().getMethod("expand");
                } else {
                    expandMethod = statusBarManager.getClass().getMethod("expandNotificationsPanel");
                }
                if (expandMethod != null) {
                    expandMethod.invoke(statusBarManager);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Possible getBackupState results. IDLE also stands in for any failure to query the backup
     * manager.
     */
    public static final int BACKUPMANAGER_STATE_IDLE = 0;
    public static final int BACKUPMANAGER_STATE_BACKUP = 1;
    public static final int BACKUPMANAGER_STATE_RESTORE = 2;

    /**
     * Any exception from the backup manager is logged and reported as idle.
     */
    public static int getBackupState(Context context) {
        try {
            return BackupManager.getBackupManager(context).getState();
        } catch (Exception e) {
            Log.d(TAG, "getBackupState", e);
            return BACKUPMANAGER_STATE_IDLE;
        }
    }

    /**
     * Returns an empty string on failure. That can never equal the non-empty package that
     * isAppBackupRunning compares against.
     */
    public static String getBackupProcessingItem(Context context) {
        try {
            return BackupManager.getBackupManager(context).getCurrentRunningPackage();
        } catch (Exception e) {
            Log.d(TAG, "getBackupProcessingItem", e);
            return "";
        }
    }

    /**
     * A disabled package alone is not enough, and neither is a name match alone. For example, if
     * "a.b" is disabled but the backup manager is processing "c.d", the result is false; if it is
     * processing "a.b", the result is true. An empty intentPkg returns false straight away.
     */
    public static boolean isAppBackupRunning(Context context, String intentPkg, UserHandle userHandle) {
        if (TextUtils.isEmpty(intentPkg)) {
            return false;
        }

        // disable means backup status, but only disable can't sure the app is backup or restore.
        // So we check the current processing item first.
        String backupProcessingPkg = getBackupProcessingItem(context);
        boolean isDisable = isPackageDisableAsUser(context, intentPkg, getUserId(userHandle));
        Log.d(TAG, "app(" + intentPkg  + "|" + userHandle + ") isDisable=" + isDisable
                + ", backupProcessingPkg=" + backupProcessingPkg);
        if (TextUtils.equals(backupProcessingPkg, intentPkg) && isDisable) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the need-be-killed flag on the backup manager; a failure is only logged.
     */
    public static void tellBackupManagerNeedBeKilled(Context context) {
        try {
            BackupManager.getBackupManager(context).setIsNeedBeKilled(true);
        } catch (Exception e) {
            Log.d(TAG, "tellBackupManagerNeedBeKilled", e);
        }
    }

    public static Bitmap getScreenshot(Context context, float scale, int dx, int dy, boolean isOnKgFade) {
        return ScreenshotUtils.getScreenshot(context, scale, dx, dy, isOnKgFade);
    }

    public static boolean hasSecondSpace(Context context) {
        return CrossUserUtils.hasSecondSpace(context);
    }

    public static File getSharedPrefsFile(Context context, String prefsName) {
        return context.getSharedPrefsFile(prefsName);
    }

    public static boolean isProtectedDataApp(Context context, String packageName, int userId) {
        return PreloadedAppPolicy.isProtectedDataApp(context, packageName, userId);
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle userHandle) {
        context.startActivityAsUser(intent, options, userHandle);
    }

    public static void registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter, String broadcastPermission, Handler scheduler) {
        context.registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler);
    }

    public static boolean isAppCornerAllowed(Context context, String packageName) {
        return AppCornerProviderHelper.isAllowed(context, packageName);
    }

    public static int getSecondSpaceId() {
        return CrossUserUtils.getSecondSpaceId();
    }

    /**
     * Reads the hidden mLaunchCount field directly, since UsageStats has no public getter for it.
     */
    public static int getAppLaunchCount(UsageStats stat) {
        return stat.mLaunchCount;
    }

    /**
     * Returns false for a null handler or runnable without calling into the handler.
     */
    public static boolean hasCallbacks(Handler handler, Runnable r) {
        return handler != null && r != null && handler.hasCallbacks(r);
    }

    /**
     * Updates the cached flag behind isScreenCellsLocked; it defaults to false when the key is
     * unset.
     */
    public static void refreshScreenCellsLocked(Context context) {
        sIsScreenCellsLocked = MiuiSettings.System.getBoolean(context.getContentResolver(),
                LauncherUtils.MIUI_HOME_LOCK_SCREEN_CELLS, false);
    }

    public static void refreshAutoFillEmpty(Context context) {
        sIsAutoFillEmpty = MiuiSettings.System.getBoolean(context.getContentResolver(),
                LauncherUtils.MIUI_HOME_ENABLE_AUTO_FILL_EMPTY_CELLS, getDefaultAutoFillEmptyValue());
    }

    /** Auto fill of empty cells is on until the user turns it off. */
    public static boolean getDefaultAutoFillEmptyValue() {
        return true;
    }

    /**
     * Updates the cached flag behind isNoWordModel from "miui_home_no_word_model", which defaults
     * to false.
     */
    public static void refreshNoWord(Context context) {
        sIsNoWordModel = MiuiSettings.System.getBoolean(context.getContentResolver(),
                "miui_home_no_word_model", false);
    }

    /**
     * Reads through MiuiSettingsUtils instead of MiuiSettings.System, unlike the other refresh
     * methods, and caches the result for isDoubleTapLock.
     */
    public static void refreshDoubleTapLock(Context context) {
        sIsDoubleTapLock = MiuiSettingsUtils.getBooleanFromSystem(context.getContentResolver(),
                "lock_screen_mode", false);
    }

    /**
     * Reads the windowing mode from the hidden windowConfiguration of the configuration.
     */
    public static int getWindowingModeFromConfiguration(Configuration config) {
        // A null configuration gives -1, which isInMultiWindowMode treats as not multi-window.
        if (config == null) {
            return -1;
        }
        return config.windowConfiguration.getWindowingMode();
    }

    /**
     * @return hard-coded resource id
     */
    public static int getClearNothingId() {
        return 286130343;
    }

    /**
     * @return hard-coded resource id
     */
    public static int getMemoryClearResultId() {
        return 286130344;
    }

    /**
     * Fixed at 0; hasRelativeXSpaceApp compares the caller's user id against this value.
     */
    public static int getUserSystemId() {
        return 0;
    }

    /**
     * Only the split-screen secondary mode counts as multi-window. For example, 4 returns true,
     * while -1 from a null configuration returns false.
     */
    public static boolean isInMultiWindowMode(int windowingMode) {
        return windowingMode == WINDOWING_MODE_SPLIT_SCREEN_SECONDARY;
    }
}
