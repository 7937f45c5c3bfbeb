/*
 * Builds the full list of launchable apps and hands it to the UI. run clears the shared app and
 * category lists, takes activities from the provider (loading them first if its cache is empty)
 * and keeps those the app filter accepts as AppInfo entries. In drawer mode it also seeds, reads
 * and prunes category assignments in the category store. init must be called before run, because
 * run uses the lists and UI executor that init stores. A stop flag, shared between threads under
 * the object lock, is checked on entry, before posting, and again on the UI thread.
 */
package com.miui.home.launcher.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AllCategoryList;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.CategorySettingHelper;
import com.miui.home.launcher.LauncherCategory;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.data.ComponentKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Executor;

public class AllAppsLoaderTask implements LauncherModel.ModelUpdateTask {

    private final ContentResolver mResolver;
    private final LoaderCallback mCallback;
    private AllAppsList mAllAppsList;
    private AllCategoryList mAllCategoryList;
    private final LauncherAppsProvider mProvider;
    private boolean mStopped;
    /**
     * True only for the drawer mode; every category read, write and prune in run depends on it.
     */
    private final boolean isDrawMode;
    private Executor mUiExecutor;

    public AllAppsLoaderTask(Context context, LauncherAppsProvider provider, LoaderCallback callback, LauncherMode mode) {
        mCallback = callback;
        mResolver = context.getContentResolver();
        // A null provider falls back to the default one, so mProvider is never null.
        mProvider = provider == null ? new DefaultLauncherAppsProvider() : provider;
        isDrawMode = mode == LauncherModeController.DRAWER;
    }

    @Override
    public void init(LauncherModel model, AllAppsList dataList, AllCategoryList categoryList, Executor uiExecutor) {
        mAllAppsList = dataList;
        mAllCategoryList = categoryList;
        mUiExecutor = uiExecutor;
    }

    public void run() {
        if (isStopped()) {
            return;
        }
        if (isDrawMode) {
            LauncherCategory.Settings.call(mResolver, "update_default_app_category");
        }
        // Both lists are emptied first, so this load rebuilds them from scratch rather than
        // merging with earlier contents.
        mAllAppsList.clearAll();
        mAllCategoryList.clear();
        Collection<LauncherActivityInfo> infos;
        // An empty provider cache triggers loadApps; a non-empty one is reused without reloading.
        if (!mProvider.getAllLauncherActivityInfo().isEmpty()) {
            infos = mProvider.getAllLauncherActivityInfo();
        } else {
            mProvider.loadApps();
            infos = mProvider.getAllLauncherActivityInfo();
        }
        // Seeding runs only while the helper reports app categories as not yet initialised: each
        // app's categories from the repository are written as default categories and as its
        // category config.
        if (isDrawMode && !CategorySettingHelper.getInstance().isInitAppCategory()) {
            for (LauncherActivityInfo info : infos) {
                HashSet<Integer> categories = LauncherCategory.Repository.getAppCategory(mResolver, info.getComponentName().getPackageName());
                LauncherCategory.Category.addDefaultAppCategory(mResolver, categories);
                LauncherCategory.Favorites.addAppCategoryConfig(mResolver, ComponentKey.from(info), categories);
                CategorySettingHelper.getInstance().setInitAppCategoryDone();
            }
        }
        for (LauncherActivityInfo info : infos) {
            if (mAllAppsList.getAppFilter().shouldShowApp(info.getComponentName())) {
                UserHandle user = info.getUser();
                // Quiet mode is looked up per user, so apps of a paused profile are marked when
                // the entry is created.
                AppInfo app = new AppInfo(info, user, mProvider.isQuietModeEnabled(user));
                if (isDrawMode) {
                    // The categories the app is filed under in the category store.
                    app.setCategories(com.miui.home.model.core.LauncherCategory.getInstance().getFavorites()
                            .getAppCategoryConfig(mResolver, app.toComponentKey()));
                }
                mAllAppsList.add(app, info);
            }
        }
        mAllAppsList.clearAllExceptData();
        if (isDrawMode) {
            mAllCategoryList.loadAllAppCategory();
            LauncherCategory.Favorites.removeInvalidateConfig(mResolver, mAllAppsList.getAllAppsList());
            removeInvalidateCategory();
        }
        // A stop during the load skips the bind; the check inside the posted task covers a stop
        // that arrives after posting but before the UI executor runs it.
        if (isStopped()) {
            return;
        }
        if (mCallback != null) {
            mUiExecutor.execute(() -> {
                if (isStopped()) {
                    return;
                }
                mCallback.bindAllApplications(mAllAppsList.getAllAppsList());
            });
        }
    }

    /**
     * The union of every app's category ids decides what survives: with apps in {1, 2} and {2} and
     * listed categories {1, 2, 3}, category 3 is removed from the list, and the store is told to
     * drop empty categories given the set {1, 2}.
     */
    private void removeInvalidateCategory() {
        ArrayList<AppInfo> allApps = mAllAppsList.getAllAppsList();
        Collection<Integer> categories = mAllCategoryList.getAllCategoryId();
        HashSet<Integer> allCategories = new HashSet<>();
        for (AppInfo app : allApps) {
            allCategories.addAll(app.getCategories());
        }
        LauncherCategory.Category.removeEmptyCategory(mResolver, allCategories);
        Iterator<Integer> itr = categories.iterator();
        while (itr.hasNext()) {
            Integer category = itr.next();
            if (!allCategories.contains(category)) {
                mAllCategoryList.removeCategory(category);
                // Removal goes through the iterator so the loop can keep walking the same
                // collection.
                itr.remove();
            }
        }
    }

    /**
     * Synchronized together with isStopped so a stop set on another thread is seen by the loader
     * and by the posted UI task.
     */
    public synchronized void stopLocked() {
        mStopped = true;
    }

    private synchronized boolean isStopped() {
        return mStopped;
    }

    public interface LoaderCallback {
        void bindAllApplications(ArrayList<AppInfo> apps);
    }
}
