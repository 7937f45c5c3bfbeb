/*
 * Holds the indicator color and folder-dot flag shared by the regional controllers, plus the
 * folder scan they use to choose shortcuts. Subclasses set both values in init and decide the
 * new-install set, typically by passing folder title keys to getShortcutInfosInFolders. That
 * method gathers every application shortcut in the folders whose title matches.
 */
package com.miui.home.launcher.newInstallIndicator;

import android.util.Log;

import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.temp_business_api.INewInstallIndicatorController;

import java.util.Collection;
import java.util.HashSet;

/**
 * 新安装应用指示器控制器
 */
public abstract class NewInstallIndicatorController implements INewInstallIndicatorController{
    // 新安装应用指示器默认色值
    private int mIndicatorColor = 0xFF35B4FE;
    // 当前推荐,游戏文件夹是否需要显示小点
    private boolean mCanFolderShowIndicator = false;

    protected NewInstallIndicatorController() {
    }

    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        Log.d("Launcher.NewInstallIndicatorController", "setIndicatorColor, indicatorColor=" + Integer.toHexString(indicatorColor));
        mIndicatorColor = indicatorColor;
    }

    public void setCanFolderShowIndicator(boolean canFolderShowIndicator) {
        Log.d("Launcher.NewInstallIndicatorController", "setIndicatorColor, canFolderShowIndicator=" + canFolderShowIndicator);
        mCanFolderShowIndicator = canFolderShowIndicator;
    }

    @Override
    public boolean canFolderShowIndicator() {
        return mCanFolderShowIndicator;
    }

    /**
     * 新安装应用的shortcut
     * @param workspaceInfos 用于查找新安装应用的shortcut信息
     * @param installedShortcutInfos 新安装的shortcut
     */
    public abstract HashSet<IShortcutInfo> getNewInstalledShortcutInfos(
            Collection<IFolderInfo> workspaceInfos, HashSet<? extends IShortcutInfo> installedShortcutInfos);

    /**
     * 根据当前workspace中的数据信息和folderTitles来获取要显示新安装小点位置信息的ShortcutInfo
     */
    protected HashSet<IShortcutInfo> getShortcutInfosInFolders(Collection<IFolderInfo> folderInfos, HashSet<String> folderTitles) {
        // The result is a fresh set, and shortcuts reached through several folders collapse by
        // equals and hashCode. A null title set or an empty folder collection gives an empty set.
        HashSet<IShortcutInfo> shortcutInfos = new HashSet<>();
        // 收集标题在folderTitles中的文件夹里的所有应用图标
        StreamUtils.stream(folderInfos)
                .filter(folderIcon -> (folderTitles != null && folderTitles.contains(folderIcon.getTitle(null)))
                )
                .forEach(
                folderIcon -> StreamUtils.stream(folderIcon.getContents())
                        .filter(IShortcutInfo::isApplication)
                        .forEach(shortcutInfo -> shortcutInfos.add(shortcutInfo))
        );
        return shortcutInfos;
    }
}
