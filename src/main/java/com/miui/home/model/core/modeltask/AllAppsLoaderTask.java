/*
 * Loads every launcher activity from the provider into the shared all-apps list, then hands that
 * list to the UI. In drawer mode it also assigns and prunes app categories. init must be called
 * before run, because run relies on the lists and the UI executor that init stores. run clears
 * both lists, fills the provider's activity cache when it is empty, and seeds category config
 * until the helper records that step done. It then builds an app info for each app the filter
 * allows and binds the result on the UI executor. mStopped is shared under the object lock and
 * checked at start, after loading and inside the posted UI task.
 */
package com.miui.home.model.core.modeltask;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.ComponentKey;
import com.miui.home.data.IAppInfo;
import com.miui.home.model.api.ILauncherCategory;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.applist.IAllAppsList;
import com.miui.home.model.api.applist.IAllCategoryList;
import com.miui.home.model.api.modeltask.IAllAppsLoaderTask;
import com.miui.home.launcher.AllAppsList;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.CategorySettingHelper;
import com.miui.home.model.core.DefaultLauncherAppsProvider;
import com.miui.home.launcher.model.LauncherAppsProvider;
import com.miui.home.model.core.infofactory.ItemInfoFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public class AllAppsLoaderTask implements IAllAppsLoaderTask {
    private final ContentResolver mResolver;
    private final IAllAppsLoaderTask.LoaderCallback mCallback;
    private final LauncherAppsProvider mProvider;
    /**
     * Read once from the launcher mode at construction, so a later mode change does not affect
     * this task.
     */
    private final boolean isDrawMode;
    private Executor mUiExecutor;
    private AllAppsList mAllAppsList;
    private IAllCategoryList mAllCategoryList;
    /**
     * Written by stopLocked and read by isStopped, both synchronized on this instance, so the
     * loader thread sees a stop from any thread.
     */
    private boolean mStopped;


    public AllAppsLoaderTask(final Context context, final LauncherAppsProvider provider,
                             final LoaderCallback callback, ILauncherMode iLauncherMode) {
        mCallback = callback;
        mResolver = context.getContentResolver();
        // A null provider falls back to a DefaultLauncherAppsProvider, so mProvider is never null.
        mProvider = provider != null ? provider : new DefaultLauncherAppsProvider();
        isDrawMode = iLauncherMode.isDrawerMode();
    }

    @Override
    public void init(ILauncherModel model, IAllAppsList allAppsList, IAllCategoryList allCategoryList, Executor uiExecutor) {
        // The cast requires the list passed in to be an AllAppsList, or init throws
        // ClassCastException.
        mAllAppsList = (AllAppsList) allAppsList;
        mAllCategoryList = allCategoryList;
        mUiExecutor = uiExecutor;
    }

    @Override
    public void run() {
        if (isStopped()) {
            return;
        }
        if (isDrawMode) {
            IModel.Companion.getInstance().getLauncherCategory().getSettings()
                    .call(mResolver, "update_default_app_category");
        }

        // Clear the list of apps and categories
        mAllAppsList.clearAll();
        mAllCategoryList.clear();

        // Apps are loaded only when the provider's cache is empty; a non-empty cache is used as it
        // stands.
        if (mProvider.getAllLauncherActivityInfo().isEmpty()) {
            mProvider.loadApps();
        }
        final Collection<LauncherActivityInfo> apps = mProvider.getAllLauncherActivityInfo();

        boolean isInitCategoryDone = CategorySettingHelper.getInstance().isInitAppCategory();
        if (isDrawMode && !isInitCategoryDone) {
            ILauncherCategory launcherCategory = IModel.Companion.getInstance().getLauncherCategory();
            // For each app, the category IDs looked up by package name are registered as default
            // categories and stored against the app's component key.
            for (LauncherActivityInfo info : apps) {
                HashSet<Integer> categories = launcherCategory.getRepository()
                        .getAppCategory(mResolver, info.getComponentName().getPackageName());
                launcherCategory.getCategory().addDefaultAppCategory(mResolver, categories);
                launcherCategory.getFavorites().addAppCategoryConfig(mResolver, ComponentKey.from(info), categories);
            }
            // The done flag is set only when at least one app was seen, so an empty first load
            // repeats the seeding on the next run.
            if (!apps.isEmpty()) {
                CategorySettingHelper.getInstance().setInitAppCategoryDone();
            }
        }

        for (final LauncherActivityInfo info : apps) {
            // Apps the filter rejects never reach the list, so their categories are not counted by
            // removeInvalidateCategory.
            if (mAllAppsList.getAppFilter().shouldShowApp(info.getComponentName())) {
                UserHandle user = info.getUser();
                IAppInfo shortcutInfo = ItemInfoFactory.Companion.getInstance().createAppInfo(
                        info, user, mProvider.isQuietModeEnabled(user));
                if (isDrawMode) {
                    // The categories the app is filed under in the category store.
                    shortcutInfo.setCategories(IModel.Companion.getInstance().getLauncherCategory().getFavorites()
                            .getAppCategoryConfig(mResolver, shortcutInfo.toComponentKey()));
                }
                // The cast requires the factory to return an AppInfo.
                mAllAppsList.add((AppInfo) shortcutInfo, info);
            }
        }
        mAllAppsList.clearAllExceptData();

        if (isDrawMode) {
            // get all app categories
            mAllCategoryList.loadAllAppCategory();
            // Config entries are pruned against the freshly built list, so every app must already
            // carry its categories by this point.
            IModel.Companion.getInstance().getLauncherCategory().getFavorites()
                    .removeInvalidateConfig(mResolver, new ArrayList<IAppInfo>(mAllAppsList.getAllAppsList()));
            // Runs after loadAllAppCategory so that it prunes the categories just loaded.
            removeInvalidateCategory();
        }


        // A stop during loading skips the bind entirely.
        if (isStopped()) {
            return;
        }

        if (mCallback != null) {
            mUiExecutor.execute(() -> {
                // Checked again because stopLocked may run between posting this task and its
                // execution.
                if (isStopped()) {
                    return;
                }
                // The list is read when the UI task runs, not when it is posted.
                List list = StreamUtils.covertToInfo(mAllAppsList.getAllAppsList());
                ArrayList applications = new ArrayList<>(list);
                mCallback.bindAllApplications(applications);
            });
        }
    }

    /**
     * Keeps only categories that at least one loaded app belongs to. For example, if the apps
     * carry categories {1, 3} and the list holds {1, 2, 3}, the store drops its empty categories
     * and 2 is removed from the list, leaving {1, 3}.
     */
    private void removeInvalidateCategory() {
        List<IAppInfo> allApp = new ArrayList<>(mAllAppsList.getAllAppsList());
        Collection<Integer> originalCategoryIds = mAllCategoryList.getAllCategoryId();
        HashSet<Integer> needShowCategoryIds = new HashSet<>();
        for (IAppInfo appInfo : allApp) {
            needShowCategoryIds.addAll(appInfo.getCategories());
        }
        IModel.Companion.getInstance().getLauncherCategory().getCategory()
                .removeEmptyCategory(mResolver, needShowCategoryIds);
        Iterator<Integer> it = originalCategoryIds.iterator();
        while (it.hasNext()) {
            Integer categoryId = it.next();
            if (!needShowCategoryIds.contains(categoryId)) {
                mAllCategoryList.removeCategory(categoryId);
                it.remove();
            }
        }
    }

    @Override
    public synchronized void stopLocked() {
        mStopped = true;
    }

    private synchronized boolean isStopped() {
        return mStopped;
    }
}
