/*
 * Declares folder tooling reached through one global instance: building folder icon views,
 * creating folder icons from folder info, clearing recommendation memory and tracking
 * recommendations.
 */
package com.miui.home.folder.api

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.miui.home.model.api.IFolderInfo

interface IFolderTools {

  companion object {
    /**
     * Must be assigned before first read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var instance: IFolderTools
  }

  fun clearOldVersionRecommendStaticMemory()

  fun createFolderIcon(position: Int, activity: Activity, parent: ViewGroup): View?

  fun fromXml(activity: Activity, parent: ViewGroup, folderInfo: IFolderInfo, multiReplaceStatus: Boolean, folder: IFolder): IFolderIcon

  fun fromXml(activity: Activity, parent: ViewGroup, folderInfo: IFolderInfo, folder: IFolder): IFolderIcon

  fun trackFolderRecommend(from: String)
}
