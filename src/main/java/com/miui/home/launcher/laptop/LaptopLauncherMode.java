/*
 * Launcher mode named "laptop" that turns widgets, adding to the workspace and auto-filling empty
 * cells on, and turns the assistant, feed, pinned shortcuts and locked cells off. Its two loading
 * filters decide membership in the laptop all-apps set. An item inside a folder (container > 0)
 * uses its folder's flag in canLoadShortcutInfo, while canAddLoadApps accepts either its own flag
 * or its folder's. A container with no entry in the folders map counts as not in all-apps.
 */
package com.miui.home.launcher.laptop;

import android.content.Context;

import com.miui.home.folder.FolderInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.data.ComponentKey;

import java.util.Collection;
import java.util.HashMap;

public class LaptopLauncherMode extends LauncherMode {
    @Override
    public String getModeName() {
        return "laptop";
    }

    @Override
    public boolean canLoadShortcutInfo(HashMap<ComponentKey, Long> componentMap,
                                       ShortcutInfo item, boolean pinShortcut,
                                       HashMap<Long, FolderInfo> folders) {
        // Starts from the item's own flag, but for a folder child the folder's flag replaces it,
        // even when the item's own flag is true.
        boolean inAllApps = item.isInLaptopAllApps();
        long container = item.container;
        if (container > 0) {
            ItemInfo folderInfo = folders.get(container);
            inAllApps = folderInfo != null && folderInfo.isInLaptopAllApps();
        }
        // Rejects only an all-apps item whose component and user pair is already in componentMap.
        // Example: child of folder 12, folder 12 marked in laptop all-apps, component already
        // mapped gives false; the same item with folder 12 missing from the map gives true.
        return !inAllApps || !componentMap.containsKey(new ComponentKey(item.getComponentName(), item.getUser()));
    }

    @Override
    public boolean canAddLoadApps(HashMap<ComponentKey, Long> componentMap,
                                  ShortcutInfo item,
                                  HashMap<Long, FolderInfo> folders) {
        // A null item is refused before any field is read.
        if (item == null) {
            return false;
        }
        boolean inAllApps = item.isInLaptopAllApps();
        long container = item.container;
        // An item's own flag wins, so it is accepted even inside a folder that is not in laptop
        // all-apps; otherwise a folder child takes its folder's flag, and a top-level item returns
        // false.
        if (inAllApps) {
            return true;
        } else if (container > 0) {
            ItemInfo folderInfo = folders.get(container);
            inAllApps = folderInfo != null && folderInfo.isInLaptopAllApps();
        }
        return inAllApps;
    }

    @Override
    public boolean supportWidget() {
        return true;
    }

    @Override
    public boolean supportAssistant() {
        return false;
    }

    @Override
    public boolean supportFeed() {
        return false;
    }

    @Override
    public boolean supportPinShortcut() {
        return false;
    }

    @Override
    public String getDbDataOrientationPreKey() {
        // Preference key for orientation data kept separately for laptop mode.
        return IS_VERTICAL_DATA_IN_DB_KEY;
    }

    @Override
    public boolean isScreenCellsLocked() {
        return false;
    }

    @Override
    public boolean isNoWordModel() {
        return false;
    }

    @Override
    public boolean canAddToWorkspace(Collection<ShortcutInfo> shortcutInfoList, ShortcutInfo shortcutInfo) {
        return true;
    }

    @Override
    public boolean isAutoFillEmptyEnable() {
        return true;
    }

    @Override
    public boolean isPersonalAssistantOn(Context context) {
        return false;
    }

    private static final String IS_VERTICAL_DATA_IN_DB_KEY = "is_vertical_data_in_db_on_laptop_mode";
}
