/*
 * Gives one entry point to the launcher's model layer, exposing the shared launcher model,
 * category, hidden-app, icon cache and provider objects. It also creates all-apps loader tasks and
 * layout data processors on demand. Code reaches it through the global instance below.
 */
package com.miui.home.model.api

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import com.miui.home.common.launchermode.ILauncherMode
import com.miui.home.model.api.layout.ILayoutDataProcessor
import com.miui.home.model.api.modeltask.IAllAppsLoaderTask

interface IModel {
    /**
     * The only nullable, writable member here, so callers have to handle it being unset.
     */
    var launcherProvider: ILauncherProvider?
    val launcherModel: ILauncherModel
    val launcherCategory: ILauncherCategory
    val launcherHideApp: LauncherHideApp
    val categorySettingHelper: ICategorySettingHelper
    val iconCache: IIconCache
    fun newAllAppsLoaderTask(context: Context, loadCallback: IAllAppsLoaderTask.LoaderCallback, launcherMode: ILauncherMode): IAllAppsLoaderTask
    fun newLayoutDataProcessor(favoritesList: ArrayList<ContentValues>, widgetList: ArrayList<ContentValues>): ILayoutDataProcessor
    fun getRemovedInfo(componentName: ComponentName?): ItemInfo?

    companion object {
        // Reading this before it is assigned throws UninitializedPropertyAccessException.
        lateinit var instance: IModel
    }
}
