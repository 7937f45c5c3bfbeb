/*
 * Holds the model services passed in at construction and exposes them through IModel. It also
 * builds a fresh all-apps loader task or layout data processor on each call. Removed-component
 * lookups go to the shared RemovedComponentInfoList built on the application context.
 * launcherProvider starts as null and stays null until something outside this class assigns it, so
 * readers must handle null.
 */
package com.miui.home.model.core

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context

import com.miui.home.common.ContextProvider
import com.miui.home.common.launchermode.ILauncherMode
import com.miui.home.model.api.ICategorySettingHelper
import com.miui.home.model.api.IIconCache
import com.miui.home.model.api.ILauncherCategory
import com.miui.home.model.api.ILauncherModel
import com.miui.home.model.api.ILauncherProvider
import com.miui.home.model.api.IModel
import com.miui.home.model.api.ItemInfo
import com.miui.home.model.api.LauncherHideApp
import com.miui.home.model.api.layout.ILayoutDataProcessor
import com.miui.home.model.api.modeltask.IAllAppsLoaderTask
import com.miui.home.model.core.layout.LayoutDataProcessor
import com.miui.home.model.core.modeltask.AllAppsLoaderTask

import java.util.ArrayList

class Model(
    override val iconCache: IIconCache,
    override val launcherHideApp: LauncherHideApp,
    override val launcherCategory: ILauncherCategory,
    override val launcherModel: ILauncherModel,
    override val categorySettingHelper: ICategorySettingHelper
) : IModel {
    override var launcherProvider: ILauncherProvider? = null

    override fun newAllAppsLoaderTask(context: Context, callback: IAllAppsLoaderTask.LoaderCallback, launcherMode: ILauncherMode): IAllAppsLoaderTask {
        // Each call builds a new task, passing null as the second constructor argument and sharing
        // no state with earlier tasks.
        return AllAppsLoaderTask(context, null, callback, launcherMode)
    }

    override fun newLayoutDataProcessor(screenOperation: ArrayList<ContentValues>, itemOperation: ArrayList<ContentValues>): ILayoutDataProcessor {
        // The two lists are passed by reference, so the processor works on the caller's lists, not
        // on copies.
        return LayoutDataProcessor(screenOperation, itemOperation)
    }

    override fun getRemovedInfo(name: ComponentName?): ItemInfo? {
        // A null name goes straight to getRemovedInfo, which decides what to return.
        return RemovedComponentInfoList.getInstance(ContextProvider.appContext).getRemovedInfo(name)
    }
}
