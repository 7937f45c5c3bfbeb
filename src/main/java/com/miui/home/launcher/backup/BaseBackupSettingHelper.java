/*
 * Collects the setting entries that take part in launcher backup and restore, passing "backup" to
 * its preference base class. The constructor fixes the list once, adding core entries and then
 * entries gated on device capabilities and build region. backupSettings and restoreSettings walk
 * that list in insertion order and call each entry, so entries left out at construction are
 * neither saved nor restored.
 */
package com.miui.home.launcher.backup;

import android.util.Log;

import com.miui.home.common.BaseSharePreference;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.icon.MonochromeUtils;
import com.miui.home.launcher.InternationalContentCenter;
import com.miui.home.launcher.InternationalGlobalSearch;
import com.miui.home.launcher.backup.settings.BackupHideAppList;
import com.miui.home.launcher.backup.settings.BackupSettingsAssistant;
import com.miui.home.launcher.backup.settings.BackupSettingsAutoFill;
import com.miui.home.launcher.backup.settings.BackupSettingsBase;
import com.miui.home.launcher.backup.settings.BackupSettingsDoubleTapLock;
import com.miui.home.launcher.backup.settings.BackupSettingsLockCells;
import com.miui.home.launcher.backup.settings.BackupSettingsMemoryInfo;
import com.miui.home.launcher.backup.settings.BackupSettingsMonochromeColor;
import com.miui.home.launcher.backup.settings.BackupSettingsMonochromeEnable;
import com.miui.home.launcher.backup.settings.BackupSettingsNoWord;
import com.miui.home.launcher.backup.settings.BackupSettingsOnlyWidgetNoWord;
import com.miui.home.launcher.backup.settings.BackupSettingsPullDown;
import com.miui.home.launcher.backup.settings.BackupSettingsSlideUp;
import com.miui.home.launcher.backup.settings.BackupSettingsTaskLayoutStyle;

import java.util.ArrayList;

import miui.os.Build;

public class BaseBackupSettingHelper extends BaseSharePreference {

    /**
     * Filled only in the constructor; subclasses can read or extend it, and its order is the
     * backup and restore order.
     */
    protected final ArrayList<BackupSettingsBase<?>> mSettings;

    protected BaseBackupSettingHelper() {
        super("backup");
        mSettings = new ArrayList<>();
        mSettings.add(new BackupSettingsDoubleTapLock());
        mSettings.add(new BackupSettingsAutoFill());
        mSettings.add(new BackupSettingsLockCells());
        mSettings.add(new BackupSettingsMemoryInfo());
        mSettings.add(new BackupSettingsNoWord());
        mSettings.add(new BackupSettingsOnlyWidgetNoWord());
        mSettings.add(new BackupHideAppList());

        // Monochrome icon settings are included only where the device supports them.
        if (MonochromeUtils.isSupportMonochrome()) {
            mSettings.add(new BackupSettingsMonochromeEnable());
            mSettings.add(new BackupSettingsMonochromeColor());
        }

        if (!DeviceTypeUtils.isPadDevice()) {
            //仅非Pad设备备份助手与任务布局设置
            mSettings.add(new BackupSettingsAssistant());
            mSettings.add(new BackupSettingsTaskLayoutStyle());
        }

        // Non-international builds always back up the pull-down setting; international ones only
        // when pull-down search is supported.
        if (!Build.IS_INTERNATIONAL_BUILD || InternationalGlobalSearch.isSupportPullDownSearch()) {
            mSettings.add(new BackupSettingsPullDown());
        }

        // Same rule for the slide-up setting, gated on content center support.
        if (!Build.IS_INTERNATIONAL_BUILD || InternationalContentCenter.isSupportContentCenter()) {
            mSettings.add(new BackupSettingsSlideUp());
        }
    }

    public void restoreSettings() {
        Log.d("Launcher.Backup", "restore settings");
        // Entries restore one at a time, in list order.
        for (BackupSettingsBase<?> item : mSettings) {
            item.restore();
        }
    }

    public void backupSettings() {
        Log.d("Launcher.Backup", "backup settings");
        for (BackupSettingsBase<?> item : mSettings) {
            item.backup();
        }
    }
}
