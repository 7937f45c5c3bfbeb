/*
 * Builds the application-scope model objects in dependency order and publishes the assembled Model
 * as IModel.instance. Only iconCache and launcherModel are public. The app list, the category
 * objects and the hidden-app object stay private here and are only handed to Model.
 */
package com.miui.home.scopeobjectproviders.model

import android.content.Context
import com.miui.home.common.architecture.ScopeObjectProvider
import com.miui.home.model.api.IModel
import com.miui.home.model.api.LauncherHideApp
import com.miui.home.launcher.AllAppsList
import com.miui.home.launcher.AllCategoryList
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
        // LauncherHideApp is a singleton object, assigned rather than constructed.
        launcherHideApp = LauncherHideApp
        // The icon cache and the app list come first: the model and the launcher model take them.
        iconCache = IconCache()
        appAppsList = AllAppsList()
        launcherModel = LauncherModel(appAppsList, AllCategoryList(context))
        launcherCategory = LauncherCategory.getInstance()
        categorySettingHelper = CategorySettingHelper.getInstance()
        model = Model(iconCache, launcherHideApp, launcherCategory, launcherModel, categorySettingHelper)
        // Published only after every dependency exists, so a reader of IModel.instance gets a
        // fully built Model; building a second provider would overwrite it.
        IModel.instance = model
    }
}
