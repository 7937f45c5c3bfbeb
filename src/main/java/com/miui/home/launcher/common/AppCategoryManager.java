package com.miui.home.launcher.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.drawer.IAppCategoryManager;
import com.miui.home.model.core.LauncherCategory;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the category ids of installed packages, read from the launcher's category repository on
 * the background thread, and answers category lookups with the category's name.
 */
public class AppCategoryManager implements IAppCategoryManager {
    private static final AppCategoryManager sInstance = new AppCategoryManager();

    private final ConcurrentHashMap<String, Set<Integer>> mAppCategories = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AppCategoryManager() {
    }

    public static AppCategoryManager getInstance() {
        return sInstance;
    }

    /** Reads the category ids of the given packages into the cache on the background thread. */
    public void initAppCategoryListAsync(Context context, Collection<String> packageNames) {
        Context appContext = context.getApplicationContext();
        HashSet<String> names = new HashSet<>(packageNames);
        BackgroundThread.post(() -> {
            for (String packageName : names) {
                loadAppCategory(appContext, packageName);
            }
        });
    }

    private Set<Integer> loadAppCategory(Context context, String packageName) {
        Set<Integer> ids = LauncherCategory.getInstance().getRepository()
                .getAppCategory(context.getContentResolver(), packageName);
        mAppCategories.put(packageName, ids);
        return ids;
    }

    /**
     * Looks up the first category of the packages (cache first, then the repository) and hands
     * its name to the listener on the main thread; nothing is reported when none has a category.
     */
    @Override
    public void getAppCategoryId(Context context,
            OnCategoryLoadedListener onCategoryLoadedListener, String... packageName) {
        Context appContext = context.getApplicationContext();
        BackgroundThread.post(() -> {
            for (String name : packageName) {
                Set<Integer> ids = mAppCategories.get(name);
                if (ids == null) {
                    ids = loadAppCategory(appContext, name);
                }
                if (!ids.isEmpty()) {
                    String categoryName = LauncherCategory.getInstance().getCategory()
                            .getDefaultCategoryName(ids.iterator().next());
                    mMainHandler.post(() -> onCategoryLoadedListener.onAppCategoryNameLoaded(categoryName));
                    return;
                }
            }
        });
    }
}
