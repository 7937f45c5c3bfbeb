/*
 * Supplies the indicator settings and the new-install selection for non-international builds as a
 * single lazily created instance. init ignores its argument and always sets the default color and
 * turns folder dots off. The new-install set is every application shortcut inside the folders
 * titled with the recommend or hot keys, whatever installed set is passed in. The database
 * position update does nothing.
 */
package com.miui.home.launcher.newInstallIndicator.CN;

import android.database.sqlite.SQLiteDatabase;

import com.miui.home.data.IShortcutInfo;
import com.miui.home.launcher.newInstallIndicator.NewInstallIndicatorController;
import com.miui.home.model.api.IFolderInfo;

import java.util.Collection;
import java.util.HashSet;

public class CNNewInstallIndicatorController extends NewInstallIndicatorController {
    /**
     * The holder class is loaded on the first call, so the instance is built once and JVM class
     * initialization makes that thread-safe.
     */
    public static CNNewInstallIndicatorController getController() {
        return CNNewInstallIndicatorController.CNNewInstallIndicatorControllerInner.INSTANCE;
    }

    private CNNewInstallIndicatorController() {}

    @Override
    public void init(boolean fromProvider) {
        // This is the same value as the base class default, so the color is unchanged.
        setIndicatorColor(0xFF35B4FE);
        setCanFolderShowIndicator(false);
    }

    @Override
    public HashSet<IShortcutInfo> getNewInstalledShortcutInfos(Collection<IFolderInfo> workspaceInfos, HashSet<? extends IShortcutInfo> installedShortcutInfos) {
        HashSet<String> folderTitles = new HashSet<>();
        // Each key must equal what a folder returns from getTitle(null), because
        // getShortcutInfosInFolders compares the strings exactly.
        folderTitles.add("com.miui.home:string/default_folder_title_recommend");
        folderTitles.add("com.miui.home:string/default_folder_title_hot");
        return getShortcutInfosInFolders(workspaceInfos, folderTitles);
    }

    @Override
    public void updateRomPreintallAppsPositionInDB(SQLiteDatabase db) {

    }

    private static class CNNewInstallIndicatorControllerInner {
        private static final CNNewInstallIndicatorController INSTANCE = new CNNewInstallIndicatorController();
    }
}
