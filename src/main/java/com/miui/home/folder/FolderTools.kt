/*
 * Implements IFolderTools by forwarding each call to static helpers on FolderCling,
 * FolderAnalyticalDataCollector and FolderIcon. It keeps no state of its own. The fromXml
 * overloads narrow the interface types to the concrete launcher and folder types before
 * delegating.
 */
package com.miui.home.folder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.miui.home.folder.api.IFolder
import com.miui.home.folder.api.IFolderIcon
import com.miui.home.folder.api.IFolderTools
import com.miui.home.model.api.IFolderInfo
import com.miui.home.temp_business_api.ILauncher

class FolderTools(appContext : Context) : IFolderTools {
    override fun clearOldVersionRecommendStaticMemory() {
        FolderCling.clearOldVersionRecommendStaticMemory()
    }

    override fun trackFolderRecommend(key: String) {
        FolderAnalyticalDataCollector.trackFolderRecommend(key)
    }

    override fun createFolderIcon(
        layoutResId: Int,
        launcher: Activity,
        group: ViewGroup
    ): View {
        return FolderIcon.create(layoutResId, launcher, group)
    }

    override fun fromXml(
        launcher: Activity,
        group: ViewGroup,
        folderInfo: IFolderInfo,
        isRecommend: Boolean,
        folderManager: IFolder
    ): IFolderIcon {
        // The casts throw ClassCastException unless the activity is an ILauncher and the folder
        // info is a FolderInfo.
        return FolderIcon.fromXml(
            launcher as ILauncher,
            group,
            folderInfo as FolderInfo,
            isRecommend,
            folderManager
        )
    }
    /**
     * Same as the other overload, but without the isRecommend flag.
     */
    override fun fromXml(
        launcher: Activity, group: ViewGroup, folderInfo: IFolderInfo, folderManager: IFolder
    ): IFolderIcon {
        return FolderIcon.fromXml(launcher as ILauncher, group, folderInfo as FolderInfo, folderManager)
    }
}
