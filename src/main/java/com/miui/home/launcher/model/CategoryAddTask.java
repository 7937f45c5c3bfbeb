/*
 * Creates a custom app category and files the given apps under it. The database step inserts the
 * row and updates memory; execute, reached only when that step returns true and the model is
 * loaded, tells the UI a category was added.
 */
package com.miui.home.launcher.model;

import android.content.ContentResolver;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.CategorySettingHelper;
import com.miui.home.launcher.LauncherCategory;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.data.CategoryInfo;

import java.util.Collection;

public class CategoryAddTask extends DatabaseUpdateTask {

    private final String mName;
    private final Collection<AppInfo> mApps;

    public CategoryAddTask(String name, Collection<AppInfo> apps) {
        mName = name;
        mApps = apps;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList list) {
        bindCategoryAdded();
    }

    @Override
    public boolean executeDatabase(LauncherModel model, AllAppsList list, AllCategoryList categoryList) {
        CategorySettingHelper.getInstance().disableAppCategoryUpdateEnable();
        ContentResolver contentResolver = Application.getInstance().getContentResolver();
        int categoryId = Application.getLauncherApplication().getCategoryProvider().generateNewCategoryId();
        int priority = categoryList.generateFirstPriority();
        CategoryInfo category = new CategoryInfo(categoryId, mName, priority);
        // A null result means the insert failed: nothing changes in memory, and returning false
        // suppresses the bind.
        if (LauncherCategory.Category.addCustomAppCategory(contentResolver, category) != null) {
            categoryList.addCategory(category);
            for (AppInfo app : mApps) {
                // Each app gains the id in memory only when its config row was written, keeping
                // memory in step with the store; a failure for one app still lets the task return
                // true.
                if (LauncherCategory.Favorites.addAppCategoryConfig(contentResolver, app.toComponentKey(), categoryId)) {
                    app.addCategory(categoryId);
                }
            }
            return true;
        }
        return false;
    }
}
