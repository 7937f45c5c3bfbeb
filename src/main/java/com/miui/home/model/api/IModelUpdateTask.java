/*
 * A Runnable that also takes, through init, the model, the app list, the category list and an
 * Executor to work with.
 */
package com.miui.home.model.api;

import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.applist.IAllCategoryList;

import java.util.concurrent.Executor;

public interface IModelUpdateTask extends Runnable {
    void init(ILauncherModel launcherModel, IAllAppsList allAppsList, IAllCategoryList allCategoryList,
              Executor mExecutorService);
}
