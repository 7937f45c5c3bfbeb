package com.miui.home.scopeobjectproviders.model

import android.content.Context
import com.miui.home.common.architecture.ScopeObjectProvider
import com.miui.home.icon.IconProvider
import com.miui.home.model.api.IModel
import com.miui.home.model.api.LauncherHideApp
import com.miui.home.launcher.AllAppsList
import com.miui.home.launcher.CategorySettingHelper
import com.miui.home.launcher.IconCache
import com.miui.home.model.core.LauncherCategory
import com.miui.home.launcher.LauncherModel
import com.miui.home.model.core.Model

class ModelApplicationScopeObjectProvider(context: Context) : ScopeObjectProvider {

    private val model: Model
    private val launcherCategory: LauncherCategory
    private val appAppsList: AllAppsList
    private val categorySettingHelper: CategorySettingHelper
    private val launcherHideApp: LauncherHideApp
    val iconCache: IconCache
    val launcherModel: LauncherModel

    init {
        launcherHideApp = LauncherHideApp
        // The icon cache comes first: the app list, the launcher model and the model all take it.
        iconCache = IconCache(context, IconProvider.newInstance(context))
        appAppsList = AllAppsList(context, iconCache)
        launcherModel = LauncherModel(iconCache, appAppsList)
        launcherCategory = LauncherCategory.getInstance()
        categorySettingHelper = CategorySettingHelper.getInstance()
        // Every part must exist before this point, because the model receives all of them at once.
        model = Model(iconCache, launcherHideApp, launcherCategory, launcherModel, categorySettingHelper)
        // Published globally only once fully built, so readers of IModel never see a half-made
        // model.
        IModel.setInstance(model)
    }
}
