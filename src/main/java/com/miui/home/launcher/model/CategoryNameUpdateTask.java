/*
 * Renames a category in the store and, on success, in the in-memory category list, then tells the
 * UI that names changed.
 */
package com.miui.home.launcher.model;

import android.content.ContentResolver;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.CategorySettingHelper;
import com.miui.home.launcher.LauncherCategory;
import com.miui.home.launcher.LauncherModel;

public class CategoryNameUpdateTask extends DatabaseUpdateTask {
    private final int mCategoryId;
    private final String mCategoryName;

    public CategoryNameUpdateTask(int categoryId, String name) {
        mCategoryId = categoryId;
        mCategoryName = name;
    }

    @Override
    public boolean executeDatabase(LauncherModel model, AllAppsList list, AllCategoryList categoryList) {
        CategorySettingHelper.getInstance().disableAppCategoryUpdateEnable();
        ContentResolver contentResolver = Application.getInstance().getContentResolver();
        // A failed store update leaves the list untouched and returns false, so no bind follows;
        // mAllCategoryList is the same list that run passes in as categoryList.
        if (LauncherCategory.Category.updateCategoryName(contentResolver, mCategoryId, mCategoryName)) {
            mAllCategoryList.updateCategoryName(mCategoryId, mCategoryName);
            return true;
        }
        return false;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList list) {
        bindCategoryNameUpdate();
    }
}
