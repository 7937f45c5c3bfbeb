/*
 * Adds one set of apps to a category and removes another set from it, in the store and in each
 * AppInfo, then tells the UI that category changed.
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

import java.util.Collection;

public class CategoryAppsUpdateTask extends DatabaseUpdateTask {
    private final int mCategoryId;
    private final Collection<AppInfo> mAdd;
    private final Collection<AppInfo> mRemove;

    public CategoryAppsUpdateTask(int categoryId, Collection<AppInfo> add, Collection<AppInfo> remove) {
        mCategoryId = categoryId;
        mAdd = add;
        mRemove = remove;
    }

    @Override
    public boolean executeDatabase(LauncherModel model, AllAppsList list, AllCategoryList categoryList) {
        CategorySettingHelper.getInstance().disableAppCategoryUpdateEnable();
        ContentResolver contentResolver = Application.getInstance().getContentResolver();
        // Additions run before removals, so an app present in both collections ends up removed if
        // both writes succeed; each in-memory change follows only a successful store write.
        for (AppInfo add : mAdd) {
            if (LauncherCategory.Favorites.addAppCategoryConfig(contentResolver, add.toComponentKey(), mCategoryId)) {
                add.addCategory(mCategoryId);
            }
        }
        for (AppInfo remove : mRemove) {
            if (LauncherCategory.Favorites.removeAppCategoryConfig(contentResolver, remove.toComponentKey(), mCategoryId)) {
                remove.removeCategory(mCategoryId);
            }
        }
        // Always true, so the UI is notified whenever the model is loaded, even if every write
        // failed.
        return true;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList list) {
        bindCategoryUpdate(mCategoryId);
    }
}
