/*
 * Fills tasks with display data from caches keyed by task id. Titles and content descriptions live
 * in locked maps, icons and thumbnails in LRU caches with entry limits, and activity infos, keyed
 * by component, back the label and icon lookups. reloadTasksData copies the task list and hands it
 * to a background looper thread started on demand. That thread fills each missing icon and
 * thumbnail and posts every thumbnail it gets to the main thread, where it goes onto the event
 * bus. Removal methods drop a task's cache entries, and theme or language changes clear the caches
 * whose content depends on them.
 */
package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.messages.TaskSnapshotChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads what the recent task cards show: titles, descriptions, icons and snapshots, each kept in a
 * cache by task id. Icons and snapshots load on the loader thread; a loaded snapshot is announced
 * with a {@link TaskSnapshotChangedEvent}.
 */
public class RecentsTaskLoader {
    private static final String TAG = "RecentsTaskLoader";

    private final Context mContext;
    private final PackageManager mPackageManager;
    /**
     * These two caches count entries, because LruCache's default sizeOf counts each entry as 1.
     * The limit is a number of tasks, not bytes.
     */
    private final LruCache<Integer, ThumbnailData> mThumbnailCache;
    private final LruCache<Integer, Drawable> mIconCache;
    private final Map<Integer, String> mTitleCache = new HashMap<>();
    private final Map<Integer, String> mContentDescriptionCache = new HashMap<>();
    private final Map<ComponentName, ActivityInfo> mActivityInfoCache = new HashMap<>();
    private final int mSvelteLevel;
    private final int mDeviceLevel;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both are null until startLoader runs and again after stopLoader. They are read and written
     * only under the instance lock.
     */
    private HandlerThread mLoaderThread;
    private Handler mLoaderHandler;
    private int mDefaultTaskBarBackgroundColor;
    private int mDefaultTaskViewBackgroundColor;
    /**
     * Both fields are volatile so a value set on one thread is seen by readers on the loader or
     * main thread. The blur set is replaced whole by its setter, not changed in place.
     */
    private volatile String mScreenPkg;
    private volatile Set<String> mThumbnailBlurPkgSet = new HashSet<>();

    public RecentsTaskLoader(Context context, int maxThumbnailCacheSize, int maxIconCacheSize,
            int svelteLevel, int deviceLevel) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        // LruCache rejects a max size of zero or less, so Math.max keeps the limit at least 1.
        // Passing 0 gives a one-entry cache rather than an exception.
        mThumbnailCache = new LruCache<>(Math.max(1, maxThumbnailCacheSize));
        mIconCache = new LruCache<>(Math.max(1, maxIconCacheSize));
        mSvelteLevel = svelteLevel;
        mDeviceLevel = deviceLevel;
    }

    public void setDefaultColors(int defaultTaskBarBackgroundColor, int defaultTaskViewBackgroundColor) {
        mDefaultTaskBarBackgroundColor = defaultTaskBarBackgroundColor;
        mDefaultTaskViewBackgroundColor = defaultTaskViewBackgroundColor;
    }

    public int getDefaultTaskBarBackgroundColor() {
        return mDefaultTaskBarBackgroundColor;
    }

    public int getDefaultTaskViewBackgroundColor() {
        return mDefaultTaskViewBackgroundColor;
    }

    /**
     * Calling this while the thread runs does nothing. After stopLoader, it starts a fresh thread.
     */
    public synchronized void startLoader() {
        if (mLoaderThread == null) {
            mLoaderThread = new HandlerThread(TAG);
            mLoaderThread.start();
            mLoaderHandler = new Handler(mLoaderThread.getLooper());
        }
    }

    public synchronized void stopLoader() {
        if (mLoaderThread != null) {
            // quitSafely lets messages already due run before the looper ends, while later or
            // delayed posts are not delivered. Clearing both fields lets the next start make a new
            // thread.
            mLoaderThread.quitSafely();
            mLoaderThread = null;
            mLoaderHandler = null;
        }
    }

    public synchronized HandlerThread getLoaderThread() {
        startLoader();
        return mLoaderThread;
    }

    /** The package now shown on another screen (cast); its thumbnail is covered. */
    public String getScreenPkg() {
        return mScreenPkg;
    }

    public void setScreeningPkg(String packageName) {
        mScreenPkg = packageName;
    }

    public Set<String> getThumbnailBlurPkgSet() {
        return mThumbnailBlurPkgSet;
    }

    public void setThumbnailBlurPkgSet(Set<String> packages) {
        // Null is turned into an empty set, so readers never see null.
        mThumbnailBlurPkgSet = packages != null ? packages : new HashSet<>();
    }

    public ActivityInfo getAndUpdateActivityInfo(Task.TaskKey key) {
        ComponentName component = key.getComponent();
        if (component == null) {
            return null;
        }
        // Lookup and insert happen under one lock, so two threads don't both ask the package
        // manager for the same component.
        synchronized (mActivityInfoCache) {
            ActivityInfo info = mActivityInfoCache.get(component);
            if (info == null) {
                try {
                    info = mPackageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
                    mActivityInfoCache.put(component, info);
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed lookup is not cached, so the next call for this component asks the
                    // package manager again.
                    Log.w(TAG, "no activity info for " + component);
                    return null;
                }
            }
            return info;
        }
    }

    /** The task's own label, else the activity's label; cached by task id. */
    public String getAndUpdateActivityTitle(Task.TaskKey key, ActivityManager.TaskDescription description) {
        // A non-empty label from the task description wins and is returned without touching the
        // cache. Only the fallback activity label is cached.
        if (description != null && !TextUtils.isEmpty(description.getLabel())) {
            return description.getLabel();
        }
        synchronized (mTitleCache) {
            String title = mTitleCache.get(key.id);
            if (title == null) {
                ActivityInfo info = getAndUpdateActivityInfo(key);
                // With no activity info, an empty string is cached. Later calls then return ""
                // without retrying until the title cache is cleared.
                title = info != null ? info.loadLabel(mPackageManager).toString() : "";
                mTitleCache.put(key.id, title);
            }
            return title;
        }
    }

    /** The label read out for the card, with the work-profile badge of the task's user. */
    public String getAndUpdateContentDescription(Task.TaskKey key, Resources res) {
        synchronized (mContentDescriptionCache) {
            String description = mContentDescriptionCache.get(key.id);
            if (description == null) {
                ActivityInfo info = getAndUpdateActivityInfo(key);
                // Unlike titles, a missing info here returns "" without caching, so the next call
                // retries.
                if (info == null) {
                    return "";
                }
                CharSequence label = info.loadLabel(mPackageManager);
                // The label is badged for the task's user, so a work-profile task reads
                // differently from the same app in the main profile.
                description = mPackageManager.getUserBadgedLabel(label, UserHandle.of(key.userId)).toString();
                mContentDescriptionCache.put(key.id, description);
            }
            return description;
        }
    }

    private Drawable getAndUpdateIcon(Task.TaskKey key, ActivityManager.TaskDescription description) {
        // The icon cache has no lock here of its own; each LruCache call is synchronized on its
        // own. Two threads that miss at once may both load the icon, and the later put wins.
        Drawable icon = mIconCache.get(key.id);
        if (icon != null) {
            return icon;
        }
        // A bitmap icon from the task description is preferred over the activity's icon.
        if (description != null && description.getIcon() != null) {
            icon = new BitmapDrawable(mContext.getResources(), description.getIcon());
        } else {
            ActivityInfo info = getAndUpdateActivityInfo(key);
            if (info == null) {
                return null;
            }
            icon = info.loadIcon(mPackageManager);
        }
        // Both sources are badged before caching, so icons in the cache are already per-user.
        icon = mPackageManager.getUserBadgedIcon(icon, UserHandle.of(key.userId));
        mIconCache.put(key.id, icon);
        return icon;
    }

    /** Loads the icons and snapshots the tasks lack, on the loader thread. */
    public void reloadTasksData(int runningTaskId, List<Task> tasks) {
        // Copying the list means the caller can change its list after this returns without
        // affecting the background loop. The Task objects themselves are shared and filled in
        // place.
        List<Task> copy = new ArrayList<>(tasks);
        Handler loaderHandler;
        synchronized (this) {
            // getLoaderThread starts the thread if needed. The handler is read under the same lock
            // so a concurrent stopLoader can't clear it between the two steps.
            getLoaderThread();
            loaderHandler = mLoaderHandler;
        }
        loaderHandler.post(() -> {
            for (Task task : copy) {
                loadTaskData(task, runningTaskId);
            }
        });
    }

    private void loadTaskData(Task task, int runningTaskId) {
        // A task without a key is skipped entirely, including any halves it holds.
        if (task.key == null) {
            return;
        }
        // Only fields that are still null are loaded, so a repeat reload of the same tasks leaves
        // filled fields alone.
        if (task.icon == null) {
            task.icon = getAndUpdateIcon(task.key, task.taskDescription);
        }
        if (task.cti1Key != null && task.cti1Icon == null) {
            task.cti1Icon = getAndUpdateIcon(task.cti1Key, task.cti1TaskDescription);
        }
        if (task.cti2Key != null && task.cti2Icon == null) {
            task.cti2Icon = getAndUpdateIcon(task.cti2Key, task.cti2TaskDescription);
        }
        if (task.thumbnail == null) {
            // A pair takes its first thumbnail from the cti1 half and its second from cti2. A
            // single task uses its own key.
            Task.TaskKey key = task.useMultipleThumbnail() ? task.cti1Key : task.key;
            task.thumbnail = loadThumbnail(key);
            // This also runs on a cache hit, so a reload announces cached thumbnails again.
            postSnapshot(key.id, task.thumbnail);
        }
        if (task.useMultipleThumbnail() && task.secondThumbnail == null) {
            task.secondThumbnail = loadThumbnail(task.cti2Key);
            postSnapshot(task.cti2Key.id, task.secondThumbnail);
        }
    }

    private ThumbnailData loadThumbnail(Task.TaskKey key) {
        ThumbnailData data = mThumbnailCache.get(key.id);
        if (data == null) {
            data = ActivityManagerWrapper.getInstance().getTaskThumbnail(key);
            // Only data with a bitmap is cached, so a task with no snapshot is fetched again on
            // the next load.
            if (data != null && data.thumbnail != null) {
                mThumbnailCache.put(key.id, data);
            }
        }
        return data;
    }

    private void postSnapshot(int taskId, ThumbnailData data) {
        if (data == null || data.thumbnail == null) {
            return;
        }
        // The bus post is issued from the main thread, not the loader thread. The task id goes
        // with the bitmap so receivers can match it to a card.
        mMainHandler.post(() -> AsyncTaskExecutorHelper.getEventBus().post(
                new TaskSnapshotChangedEvent(taskId, data.thumbnail, data.thumbnailInfo)));
    }

    public void removeThumbnailCache(int taskId) {
        mThumbnailCache.remove(taskId);
    }

    public void removeIconCache(int taskId) {
        mIconCache.remove(taskId);
    }

    /**
     * Dropping a title also drops the content description, since both come from the same activity
     * label.
     */
    public void removeTitleCache(int taskId) {
        synchronized (mTitleCache) {
            mTitleCache.remove(taskId);
        }
        synchronized (mContentDescriptionCache) {
            mContentDescriptionCache.remove(taskId);
        }
    }

    /** Forgets everything loaded for a removed task (both halves of a pair). */
    public void deleteTaskData(Task task, boolean notifyTaskDataUnloaded) {
        // Each non-null key the task holds (its own and both halves) has its thumbnail, icon,
        // title and description entries removed.
        for (Task.TaskKey key : new Task.TaskKey[]{task.key, task.cti1Key, task.cti2Key}) {
            if (key != null) {
                removeThumbnailCache(key.id);
                removeIconCache(key.id);
                removeTitleCache(key.id);
            }
        }
        // Only with notify set are the task's own thumbnail, second thumbnail and main icon
        // cleared. The half icons and blurThumbnail keep their values.
        if (notifyTaskDataUnloaded) {
            task.thumbnail = null;
            task.secondThumbnail = null;
            task.icon = null;
        }
    }

    /** Icons follow the theme, so they are loaded again. */
    public void onThemeChanged() {
        // Activity infos are dropped too, so icons reload from fresh package-manager data.
        mIconCache.evictAll();
        synchronized (mActivityInfoCache) {
            mActivityInfoCache.clear();
        }
    }

    /** Titles follow the language, so they are loaded again. */
    public void onLanguageChange() {
        // Activity infos are cleared with the labels, so labels are re-read in the new language.
        // The icon cache is left as it is.
        synchronized (mTitleCache) {
            mTitleCache.clear();
        }
        synchronized (mContentDescriptionCache) {
            mContentDescriptionCache.clear();
        }
        synchronized (mActivityInfoCache) {
            mActivityInfoCache.clear();
        }
    }
}
