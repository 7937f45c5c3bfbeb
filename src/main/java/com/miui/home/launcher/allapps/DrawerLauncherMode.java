/*
 * Drawer layout mode: it stores its database in the drawer path, has no feed, keeps the assistant,
 * and lets any item go into a folder or onto the workspace without the duplicate checks of the
 * base class.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;

import com.miui.home.common.LauncherSettings;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.data.ComponentKey;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.launcher.ShortcutInfo;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

public class DrawerLauncherMode extends LauncherMode {
    @Override
    public boolean canLoadShortcutInfo(HashMap<ComponentKey, Long> componentKeyLongHashMap, IShortcutInfo shortcutInfo, boolean containAppInSecondSpace) {
        // Without second-space apps every item loads. With them, an item loads if the base rule
        // finds no entry for its component and user, or on an AMX build when the settings allow
        // several shortcuts for that component.
        if (!containAppInSecondSpace) {
            return true;
        }
        return super.canLoadShortcutInfo(componentKeyLongHashMap, shortcutInfo, containAppInSecondSpace)
                || (DeviceConfigs.IS_AMX_BUILD &&
                LauncherSettings.isLoadMultiShortcutInfo(shortcutInfo.getComponentName()));
    }

    @Override
    public String getModeName() {
        return "drawer";
    }

    @Override
    public String getDefaultWorkspaceNamePrefix() {
        return "";
    }

    @Override
    public File getLauncherDatabaseDir(Context context) {
        return modeDatabasePath.getDrawerModePath(context);
    }

    @Override
    public boolean supportFeed() {
        return false;
    }

    @Override
    public boolean supportAssistant() {
        return true;
    }

    @Override
    public boolean canAddToFolder(Collection<? extends IShortcutInfo> currentCollection, IShortcutInfo addShortcutInfo) {
        return true;
    }

    @Override
    public boolean canAddToWorkspace(Collection<ShortcutInfo> allShortcutsAndWidgets, ShortcutInfo newShortcutInfo) {
        return true;
    }

}
