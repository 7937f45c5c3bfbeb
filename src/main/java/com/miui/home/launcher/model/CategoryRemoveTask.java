/*
 * Deletes a category from the store and the in-memory list, clears its app assignments and drops
 * the id from each given AppInfo, then tells the UI a category was removed.
 */
package com.miui.home.launcher.model;

import android.content.ContentResolver;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherCategory;
import com.miui.home.launcher.LauncherModel;

import java.util.Collection;

public class CategoryRemoveTask extends DatabaseUpdateTask {
    private final int mCategoryId;
    private final Collection<AppInfo> mApps;

    public CategoryRemoveTask(int categoryId, Collection<AppInfo> apps) {
        mCategoryId = categoryId;
        mApps = apps;
    }

    @Override
    public boolean executeDatabase(LauncherModel model, AllAppsList list, AllCategoryList categoryList) {
        ContentResolver contentResolver = Application.getInstance().getContentResolver();
        // If the category row is not removed, nothing in memory changes and false suppresses the
        // bind; once it is removed, the task returns true whatever the per-app results.
        if (LauncherCategory.Category.removeCategory(contentResolver, mCategoryId)) {
            categoryList.removeCategory(mCategoryId);
            for (AppInfo app : mApps) {
                if (LauncherCategory.Favorites.removeAppCategoryConfig(contentResolver, mCategoryId)) {
                    app.removeCategory(mCategoryId);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList list) {
        bindCategoryRemoved();
    }
}
