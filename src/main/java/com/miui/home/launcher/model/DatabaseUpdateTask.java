/*
 * Runs a store-writing step before the usual model update: executeDatabase always runs, and
 * execute follows only if it returns true and the model is loaded.
 */
package com.miui.home.launcher.model;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.LauncherModel;

public abstract class DatabaseUpdateTask extends BaseModelUpdateTask {

    public abstract boolean executeDatabase(LauncherModel model, AllAppsList list, AllCategoryList categoryList);

    @Override
    public void run() {
        if (executeDatabase(mModel, mAllAppsList, mAllCategoryList)) {
            super.run();
        }
    }
}
