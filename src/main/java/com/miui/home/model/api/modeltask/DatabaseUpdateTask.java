/*
 * Runs a database step before the normal update. executeDatabase runs first, even while the model
 * is still unloaded, and only a true result leads on to the loaded check and execute.
 */
package com.miui.home.model.api.modeltask;

import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.applist.IAllCategoryList;

public abstract class DatabaseUpdateTask extends BaseModelUpdateTask {
    @Override
    public void run() {
        if (executeDatabase(mModel, mAllAppsList, mAllCategoryList)) {
            super.run();
        }
    }

    public abstract boolean executeDatabase(ILauncherModel launcherModel,
                                            IAllAppsList allAppsList,
                                            IAllCategoryList allCategoryList);
}
