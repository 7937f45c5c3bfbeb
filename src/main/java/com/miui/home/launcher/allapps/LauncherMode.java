/*
 * Base for the launcher's layout modes: subclasses supply a mode name and feature flags, and this
 * class derives from that name the database directory, backup and restore file names, and
 * preference keys. It also decides whether shortcuts may be loaded or added to a folder or the
 * workspace. It picks default gestures, search-bar type and grid sizes from build flags, device
 * type and the running launcher, falling back to stored settings or defaults when
 * Application.getLauncher() is null.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.gridconfig.LauncherCellCount;
import com.miui.home.common.gridconfig.TextSizeScale;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.data.ComponentKey;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.InternationalContentCenter;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.cloudbackup.BackupRestoreHomeService;
import com.miui.home.launcher.compat.LauncherCellCountCompat;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.home.settings.LauncherGestureController;
import com.miui.home.state.api.IStateCenter;
import com.miui.home.launcher.common.Utilities;
import com.miui.launcher.utils.LauncherUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import miui.os.Build;

import miuix.core.util.FileUtils;

public abstract class LauncherMode implements ILauncherMode {
    private static final String TAG = "Launcher.LauncherMode";

    /**
     * Chosen once when the class loads, from whether the build is the Poco launcher, and shared by
     * every mode; the desktop and drawer modes use it to locate their database directories.
     */
    protected static final LauncherModeDatabasePath modeDatabasePath = BuildConfigUtils.isPocoLauncher()
            ? new PocoDatabasePath()
            : new MiuiDatabasePath();

    public abstract String getModeName();

    public abstract boolean supportFeed();

    public abstract boolean supportAssistant();

    public boolean isIconPositionFixed(View view) {
        return false;
    }

    /**
     * 桌面类型指定当前文件夹可以放入
     */
    public boolean canAddToFolder(Collection<? extends IShortcutInfo> currentCollection, IShortcutInfo addShortcutInfo) {
        // Rejects only an item the collection already contains; the drawer mode accepts
        // everything.
        return !currentCollection.contains(addShortcutInfo);
    }

    public boolean canLoadShortcutInfo(HashMap<ComponentKey, Long> componentKeyLongHashMap, IShortcutInfo shortcutInfo, boolean containAppInSecondSpace) {
        // Loads an item only if no entry exists for the same component and user pair; the
        // second-space flag is ignored here and used only by overrides.
        return !componentKeyLongHashMap.containsKey(new ComponentKey(shortcutInfo.getComponentName(), shortcutInfo.getUser()));
    }

    public boolean canAddToWorkspace(Collection<ShortcutInfo> allShortcutsAndWidgets, ShortcutInfo newShortcutInfo) {
        for (ShortcutInfo shortcutInfo : allShortcutsAndWidgets) {
            // An existing item counts as the same when package, item type and icon type match and
            // the users are equal or both null. The intents are then compared: both null, or equal
            // by filterEquals.
            if (TextUtils.equals(shortcutInfo.getPackageName(), newShortcutInfo.getPackageName()) &&
                    newShortcutInfo.itemType == shortcutInfo.itemType &&
                    newShortcutInfo.mIconType == shortcutInfo.mIconType &&
                    ((newShortcutInfo.getUser() != null && shortcutInfo.getUser() != null && newShortcutInfo.getUser().equals(shortcutInfo.getUser()))
                            || (newShortcutInfo.getUser() == null && shortcutInfo.getUser() == null))) {
                if (shortcutInfo.mIntent == null && newShortcutInfo.mIntent == null) {
                    Log.d(TAG, "step1: found the same shortcut, not add again");
                    return false;
                } else if (shortcutInfo.mIntent != null && newShortcutInfo.mIntent != null &&
                        shortcutInfo.mIntent.filterEquals(newShortcutInfo.mIntent)) {
                    // filterEquals compares action, data, type, component and categories but
                    // ignores extras, so shortcuts differing only in extras are rejected as
                    // duplicates.
                    Log.d(TAG, "step2: found the same shortcut, not add again");
                    return false;
                }
            }
        }
        return true;
    }

    @NonNull
    public File getLauncherDatabasePath(Context context, String dbName) {
        return new File(getLauncherDatabaseDir(context), dbName);
    }

    @NonNull
    public File getLauncherDatabaseDir(Context context) {
        // Default directory is a database path named after the mode, for example "elderlyMan" for
        // the elderly mode; desktop and drawer override it.
        return context.getDatabasePath(getModeName());
    }

    public String getBackupFileSuffix() {
        // Appended to the database file name on backup, e.g. ".drawer"; the desktop mode uses an
        // empty suffix instead.
        return "." + getModeName();
    }

    protected String getRestoreFileSuffix() {
        // Compared case-insensitively against the extension of each restored file; by default it
        // equals the mode name, so ".drawer" files match "drawer".
        return getModeName();
    }

    private Predicate<Uri> getRestoreFileFilter() {
        return fileUri ->
                getRestoreFileSuffix().equalsIgnoreCase(FileUtils.getExtension(fileUri.getLastPathSegment()));
    }

    @Override
    public String getDefaultWorkspaceNamePrefix() {
        return getModeName() + "_";
    }

    public Bundle backupDatabaseFile(Context context) {
        Bundle bundle = null;
        try {
            // Returns null when the database file does not exist or when any step throws; the
            // exception is only printed.
            File file = getLauncherDatabasePath(context, DeviceConfigs.getDatabaseName());
            if (file.exists()) {
                // Mode 0644 gives the owner read and write access and everyone else read access
                // before the file is handed to the backup service.
                Os.chmod(file.getCanonicalPath(), 0644);
                String backupFileName = FileUtils.getFileName(file.getAbsolutePath()) + getBackupFileSuffix();
                bundle = BackupRestoreHomeService.createFileInfoBundle(file, backupFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    public void restoreDatabaseFile(Context context, List<Uri> restoreFiles) {
        File targetDir = getLauncherDatabaseDir(context);
        // Stops without restoring if the directory is missing and cannot be created.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            Log.e(TAG, "failed to create database folder");
            return;
        }

        // Existing contents are deleted before filtering, so if no file matches, the directory is
        // left empty.
        BackupRestoreHomeService.deleteContents(targetDir);
        Predicate<Uri> restoreFileFilter = getRestoreFileFilter();
        for (Uri restoreFile : restoreFiles) {
            if (!restoreFileFilter.test(restoreFile)) {
                continue;
            }
            try {
                String backupFileName = restoreFile.getLastPathSegment();
                // Strips the backup suffix. For "x.db.drawer" with suffix ".drawer" the index is 4
                // and the file is written as "x.db". With the empty desktop suffix, indexOf
                // returns 0, which is not above 0, so the whole name is kept.
                int backupModeNameIndex = backupFileName.indexOf(getBackupFileSuffix());
                int expectedLength = backupModeNameIndex > 0 ? backupModeNameIndex : backupFileName.length();
                BackupRestoreHomeService.copyFile(context, restoreFile, new File(targetDir, backupFileName.substring(0, expectedLength)));
                Log.d("Launcher.Backup", "restore file:" + restoreFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getPullDownGesture(Context context) {
        return LauncherGestureController.getSystemString(context, "launcher_pulldown_gesture", getDefaultPullDownGesture());
    }

    private String getDefaultPullDownGesture() {

        // The ternary applies to the whole OR: global search for the first two named builds only
        // on non-international builds, and for the other two on any build; notification bar
        // otherwise.
        return (!Build.IS_INTERNATIONAL_BUILD
                && (DeviceConfigs.IS_BUILD_HAOTIAN || DeviceConfigs.IS_BUILD_DADA))
                || DeviceConfigs.IS_BUILD_SHENNONG || DeviceConfigs.IS_BUILD_HOUJI
                ? "pull_down_global_search" : "notification_bar";
    }


    @Override
    public LauncherCellCount getLauncherCellCountInstance() {
        return LauncherCellCountCompat.getInstance();
    }

    @Override
    public int getCellCountXMin() {
        // All four grid getters go through getLauncherCellCountInstance, so a subclass overriding
        // it, as the elderly mode does, changes them all.
        return getLauncherCellCountInstance().getCellCountXMin();
    }

    @Override
    public int getCellCountXMax() {
        return getLauncherCellCountInstance().getCellCountXMax();
    }

    @Override
    public int getCellCountXDef() {
        return getLauncherCellCountInstance().getCellCountXDef();
    }

    @Override
    public int getCellCountYDef() {
        return getLauncherCellCountInstance().getCellCountYDef();
    }

    public boolean defaultPullDownIsNotification() {
        return "notification_bar".equals(getDefaultPullDownGesture());
    }

    public String getSlideUpGesture(Context context) {
        return LauncherGestureController.getSystemString(context, "launcher_slideup_gesture", getDefaultSlideUpGesture());
    }

    public String getDefaultSlideUpGesture() {
        return Build.IS_INTERNATIONAL_BUILD
                ? getDefaultSlideUpGestureInternational()
                : getDefaultSlideUpGestureChinese();
    }

    private String getDefaultSlideUpGestureInternational() {
        // International default is the content center when feed is supported, the device is not
        // foldable, and it is not an India ROM on a P19 low-memory device; otherwise it is global
        // search. The Chinese variant below falls back to no action instead.
        return ApplicationConfig.isFeedSupport()
                && !DeviceTypeUtils.isFoldDevice()
                && !(InternationalContentCenter.isIndiaRom()
                && DeviceConfig.isP19LowMemDevice())
                ? "content_center" : "global_search";
    }

    private String getDefaultSlideUpGestureChinese() {
        return ApplicationConfig.isFeedSupport()
                && !DeviceTypeUtils.isFoldDevice() ? "content_center" : "no_action";
    }

    public float getShortcutTitleScale() {
        // Uses the launcher's configuration when a launcher exists, otherwise the application's.
        final Configuration configuration = Application.getLauncher() == null ? Application.getInstance().getResources().getConfiguration()
                : Application.getLauncher().getResources().getConfiguration();
        return TextSizeScale.getInstance().getShortcutTitleScale(configuration);
    }

    public boolean isAutoFillEmptyEnable() {
        return LauncherUtils.enableAutoFillEmpty();
    }

    public void refreshScreenNoWordModel(Context context) {
        LauncherUtils.refreshNoWord(context);
    }

    public void refreshScreenOnlyWidgetNoWordModel(Context context) {
        Utilities.refreshOnlyWidgetNoWordModel(context);
    }

    public boolean isDoubleTapLock() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return false;
        }

        // Double-tap lock is suppressed while the app drawer, a folder, the widget thumbnails, the
        // default-screen preview or a folder sheet is showing, or while editing; only otherwise is
        // the stored setting consulted.
        if ((launcher.getAppsView() != null && launcher.getAppsView().getVisibility() == View.VISIBLE)
                || launcher.getFolderCling().getView().getVisibility() == View.VISIBLE
                || launcher.isWidgetThumbnailViewShowing()
                || launcher.isDefaultScreenPreviewShowing()
                || IStateCenter.Companion.getInstance().isFolderSheetViewShow()
                || launcher.isInEditing()) {
            return false;
        }

        return LauncherUtils.isDoubleTapLock();
    }

    public void refreshAutoFillEmpty(Context context) {
        LauncherUtils.refreshAutoFillEmpty(context);
    }

    public void refreshDoubleTapLock(Context context) {
        LauncherUtils.refreshDoubleTapLock(context);
    }

    public boolean canShowShortcutMenu(IDragObject cell) {
        return cell != null
                && cell.canShowShortcutMenu()
                && ShortcutMenuManager.isAndroidVersionSupportShortcutMenu();
    }

    public boolean isPersonalAssistantOn(Context context) {
        // The running launcher's state wins; without one, the stored setting is read with a
        // default of true.
        if (Application.getLauncher() != null) {
            return Application.getLauncher().isAssistantOpen();
        }
        return LauncherUtils.getBooleanValueFromMiuiSettings(context, "open_personal_assistant", true);
    }

    public String getTransformationType(Context context) {
        String type = String.valueOf(1);
        // Foldable devices always use type "1"; others read the stored preference, also defaulting
        // to "1".
        if (!DeviceTypeUtils.isFoldDevice()) {
            type = PreferenceUtils.getString(context,
                    "pref_key_transformation_type", String.valueOf(1));
        }
        return type;
    }


    /**
     * Maps a requested search-bar type to the one to show, where 0 means none. Type 1 needs icon
     * search-bar support and no fold large screen, types 2 and 3 need no fold large screen, type 4
     * is always kept, and anything else becomes 0. For example, type 3 on a fold large screen
     * gives 0.
     */
    public int getSupportSearchBarType(int searchBarType) {
        boolean isInFoldLargeScreen = Application.getInstance().isInFoldLargeScreenMode();
        switch (searchBarType) {
            case 1: {
                return (isHomeSupportIconSearchBar() && !isInFoldLargeScreen)
                        ? searchBarType : 0;
            }
            case 2:
            case 3: {
                return isInFoldLargeScreen ? 0 : searchBarType;
            }
            case 4: {
                return searchBarType;
            }
            default:
                return 0;
        }
    }

    public boolean isHomeSupportIconSearchBar() {
        Context context = Application.getInstance();
        return !Build.IS_INTERNATIONAL_BUILD
                && context.getResources().getBoolean(R.bool.support_dock_search_bar);
    }

    @Override
    public boolean isElderlyManMode() {
        return this instanceof ElderlyManLauncherMode;
    }

    @Override
    public boolean isDrawerMode() {
        return this instanceof DrawerLauncherMode;
    }

    @Override
    public boolean isDesktopMode() {
        return this instanceof DesktopLauncherMode;
    }

    @Override
    public long getCurrentDefaultScreenId() {
        return DeviceConfigs.getCurrentDefaultScreenIdFromPreference();
    }

    @Override
    public String getCloudBackUpOrReplacementPreKey() {
        // Keys are prefixed with the mode name so each mode keeps separate values, e.g.
        // "drawer_is_cloud_backup_or_replacement".
        return getModeName() + "_is_cloud_backup_or_replacement";
    }

    @Override
    public String getDBCellCountPreKey() {
        return getModeName() + "_cell_count_in_db";
    }

    /** Key of the flag saying whether this mode's stored items are laid out for a vertical grid. */
    public String getDbDataOrientationPreKey() {
        return getModeName() + "_db_data_orientation";
    }

    public boolean supportPhoneResizeWidgetScale() {
        return DeviceTypeUtils.isPhone();
    }
}
