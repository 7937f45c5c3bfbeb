/*
 * Holds the shortcut menu's entries in eight separate lists: app, add-widget, system, folder,
 * widget, mirror, mirror-exit and add-to-workspace. Each list starts as an empty ArrayList, so
 * sizes read as 0 before any setter runs. Setters store the list reference itself rather than a
 * copy, so the caller and this holder share it afterwards. Setters expect non-null lists, because
 * getAllShortcutMenuItemsSize calls size() on all eight.
 */
package com.miui.home.launcher.shortcuts;

import java.util.ArrayList;
import java.util.List;

public class AllShortcutMenuItems {
    /**
     * These start empty, not null, so getters and the size sum work before anything is set.
     */
    private List<ShortcutMenuItem> mAppShortcutMenuItems = new ArrayList<>();
    private List<ShortcutMenuItem> mSystemShortcutMenuItems = new ArrayList<>();
    private List<ShortcutMenuItem> mFolderShortcutMenuItems = new ArrayList<>();
    private List<ShortcutMenuItem> mWidgetShortcutMenuItems = new ArrayList<>();
    private List<ShortcutMenuItem> mAddWidgetShortcutMenuItems = new ArrayList<>();
    private List<ShortcutMenuItem> mMirrorShortcutMenuItems = new ArrayList<>();
    private List<ShortcutMenuItem> mMirrorExitShortcutMenuItems = new ArrayList<>();
    private List<ShortcutMenuItem> mAddToWorkspaceShortcutMenuItems = new ArrayList<>();

    /**
     * Returns the live list, so adding to it changes what this holder reports; the other getters
     * behave the same way.
     */
    public List<ShortcutMenuItem> getAppShortcutMenuItems() {
        return mAppShortcutMenuItems;
    }

    public List<ShortcutMenuItem> getAddWidgetShortcutMenuItems() {
        return mAddWidgetShortcutMenuItems;
    }

    /**
     * Keeps the caller's list object; later changes the caller makes to it show up here. The other
     * setters behave the same way.
     */
    public void setAddWidgetShortcutMenuItems(List<ShortcutMenuItem> addWidgetShortcutMenuItems) {
        this.mAddWidgetShortcutMenuItems = addWidgetShortcutMenuItems;
    }

    /**
     * A null argument makes getAllShortcutMenuItemsSize throw.
     */
    public void setAppShortcutMenuItems(List<ShortcutMenuItem> appShortcutMenuItems) {
        this.mAppShortcutMenuItems = appShortcutMenuItems;
    }

    public List<ShortcutMenuItem> getSystemShortcutMenuItems() {
        return mSystemShortcutMenuItems;
    }

    public void setSystemShortcutMenuItems(List<ShortcutMenuItem> systemShortcutMenuItems) {
        this.mSystemShortcutMenuItems = systemShortcutMenuItems;
    }

    public List<ShortcutMenuItem> getFolderShortcutMenuItems() {
        return mFolderShortcutMenuItems;
    }

    public void setFolderShortcutMenuItems(List<ShortcutMenuItem> folderShortcutMenuItems) {
        this.mFolderShortcutMenuItems = folderShortcutMenuItems;
    }

    public List<ShortcutMenuItem> getWidgetShortcutMenuItems() {
        return mWidgetShortcutMenuItems;
    }

    public void setWidgetShortcutMenuItems(List<ShortcutMenuItem> widgetShortcutMenuItems) {
        this.mWidgetShortcutMenuItems = widgetShortcutMenuItems;
    }

    public List<ShortcutMenuItem> getMirrorShortcutMenuItems() {
        return mMirrorShortcutMenuItems;
    }

    public void setMirrorShortcutMenuItems(List<ShortcutMenuItem> mirrorShortcutMenuItems) {
        this.mMirrorShortcutMenuItems = mirrorShortcutMenuItems;
    }

    public List<ShortcutMenuItem> getMirrorExitShortcutMenuItems() {
        return mMirrorExitShortcutMenuItems;
    }

    public void setMirrorExitShortcutMenuItems(List<ShortcutMenuItem> mirrorExitShortcutMenuItems) {
        this.mMirrorExitShortcutMenuItems = mirrorExitShortcutMenuItems;
    }

    public List<ShortcutMenuItem> getAddToWorkspaceShortcutMenuItems() {
        return mAddToWorkspaceShortcutMenuItems;
    }

    public void setAddToWorkspaceShortcutMenuItems(List<ShortcutMenuItem> addToWorkspaceShortcutMenuItems) {
        this.mAddToWorkspaceShortcutMenuItems = addToWorkspaceShortcutMenuItems;
    }

    /**
     * For example, 3 app entries, 1 add-widget entry and 2 system entries, with the other five
     * lists empty, give 3 + 1 + 2 = 6.
     */
    public int getAllShortcutMenuItemsSize() {
        // Sum of all sections, the add-widget section included.
        return mAppShortcutMenuItems.size() + mAddWidgetShortcutMenuItems.size() + mSystemShortcutMenuItems.size() + mFolderShortcutMenuItems.size() + mWidgetShortcutMenuItems.size()
                + mMirrorShortcutMenuItems.size() + mMirrorExitShortcutMenuItems.size() + mAddToWorkspaceShortcutMenuItems.size();
    }
}
