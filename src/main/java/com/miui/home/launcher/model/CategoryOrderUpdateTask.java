/*
 * Rewrites category order from a list: each category's position becomes its order in the store and
 * its priority in memory, and the UI is then told the order changed.
 */
package com.miui.home.launcher.model;

import android.content.ContentResolver;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherCategory;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.data.CategoryInfo;

import java.util.List;

public class CategoryOrderUpdateTask extends DatabaseUpdateTask {
    private final List<CategoryInfo> mCategoryList;

    public CategoryOrderUpdateTask(List<CategoryInfo> categories) {
        mCategoryList = categories;
    }

    @Override
    public boolean executeDatabase(LauncherModel model, AllAppsList list, AllCategoryList categoryList) {
        ContentResolver contentResolver = Application.getInstance().getContentResolver();
        // Example: [id 5, id 2] gives id 5 order 0 and id 2 order 1; a failed write leaves that
        // category's in-memory priority unchanged, and the task still returns true.
        for (int i = 0; i < mCategoryList.size(); i++) {
            CategoryInfo info = mCategoryList.get(i);
            if (LauncherCategory.Category.updateCategoryOrder(contentResolver, info.getCategoryId(), i)) {
                categoryList.updateCategoryPriority(info.getCategoryId(), i);
            }
        }
        return true;
    }

    @Override
    public void execute(LauncherModel model, AllAppsList list) {
        bindCategoryOrderUpdate();
    }
}
