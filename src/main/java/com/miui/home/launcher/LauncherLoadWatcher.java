/*
 * Tracks whether the launcher's first screen has finished loading and tells registered listeners
 * once it has. startLoading begins a round and starts a three-second timeout thread. During the
 * round, addLoadingItem records the shortcuts, widgets, MaML widgets and folders on the first
 * screen seen, and loadingCompleteItem removes them as they finish. Loading ends when no tracked
 * shortcuts, MaML widgets or folders remain, or when the timeout fires. endLoading then marks
 * completion, calls and drops the listeners, empties the lists and wakes the timer, and all of
 * this runs under the instance lock that the timer thread also waits on.
 */
package com.miui.home.launcher;

import com.miui.home.folder.FolderInfo;

import com.miui.home.model.api.ItemInfo;

import android.util.Log;

import com.miui.home.launcher.maml.MaMlWidgetInfo;

import java.util.ArrayList;
import java.util.List;

public class LauncherLoadWatcher {
    private final List<ShortcutInfo> mFirstScreenLoadedApps = new ArrayList();
    private final List<LauncherAppWidgetInfo> mFirstScreenLoadedWidget = new ArrayList();
    private final List<MaMlWidgetInfo> mFirstScreenLoadedMaml = new ArrayList();
    private final List<FolderInfo> mFirstScreenFolder = new ArrayList();
    /**
     * -1 means no first screen has been chosen yet; startLoading resets it, and the first item
     * added while every list is empty picks it.
     */
    private long mFirstScreenId = -1;
    /**
     * Volatile so isFirstScreenLoadedComplete can read it without taking the lock; once it is
     * true, add and complete calls are ignored until the next startLoading.
     */
    private volatile boolean mIsFirstLoadingSuccess = false;
    /**
     * Bumped by each startLoading, so a timeout thread left over from an earlier round sees a
     * mismatch and does not end a newer round.
     */
    private int mLoadingGeneration = 0;
    private List<OnFirstScreenLoadedCompleteListener> mListeners = new ArrayList();
    private long mStartLoadingTime = 0;

    private static class SingletonHolder {
        private static final LauncherLoadWatcher INSTANCE = new LauncherLoadWatcher();
    }

    public interface OnFirstScreenLoadedCompleteListener {
        void onFirstScreenLoadedComplete();
    }

    private LauncherLoadWatcher() {
    }

    public static LauncherLoadWatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Uses the item's own screenId as the screen to compare against the first screen.
     */
    public void addLoadingItem(ItemInfo info) {
        addLoadingItem(info, info.screenId);
    }

    public synchronized void addLoadingItem(ItemInfo info, long screenId) {
        if (!mIsFirstLoadingSuccess) {
            if (info == null) {
                return;
            }
            // The first item of a round picks the first screen: if screenId 5 comes first, later
            // items on screen 5 are tracked and items on screen 7 are only logged. A first item
            // whose container is -101 ends loading at once instead.
            if (mFirstScreenId == -1 && mFirstScreenLoadedApps.isEmpty() && mFirstScreenLoadedWidget.isEmpty()
                    && mFirstScreenLoadedMaml.isEmpty() && mFirstScreenFolder.isEmpty()) {
                if (info.container == -101) {
                    endLoading();
                    return;
                } else {
                    mFirstScreenId = screenId;
                }
            }
            boolean isFirstScreen = mFirstScreenId == screenId;
            Log.d("LauncherLoadWatcher", "addLoadingItem -> itemType = " + info + " ,screenId = " + screenId + " FirstScreenId = " + mFirstScreenId);
            if (info instanceof ShortcutInfo) {
                if (isFirstScreen) {
                    mFirstScreenLoadedApps.add((ShortcutInfo) info);
                }
            } else if (info instanceof LauncherAppWidgetInfo) {
                if (isFirstScreen) {
                    mFirstScreenLoadedWidget.add((LauncherAppWidgetInfo) info);
                }
            } else if (info instanceof MaMlWidgetInfo) {
                if (isFirstScreen) {
                    mFirstScreenLoadedMaml.add((MaMlWidgetInfo) info);
                }
            } else if ((info instanceof FolderInfo) && isFirstScreen) {
                mFirstScreenFolder.add((FolderInfo) info);
            }
            Log.d("LauncherLoadWatcher", "mFirstScreenLoadedApps -> " + mFirstScreenLoadedApps.size() + ", mFirstScreenLoadedWidget-> " + mFirstScreenLoadedWidget.size() + ", mFirstScreenLoadedMaml-> " + mFirstScreenLoadedMaml.size() + ", mFirstScreenFolder-> " + mFirstScreenFolder.size());
        }
    }

    public synchronized void loadingCompleteItem(Object itemType) {
        if (!mIsFirstLoadingSuccess) {
            if (itemType == null) {
                Log.e("LauncherLoadWatcher", "loadingCompleteItem -> itemType is null");
                return;
            }
            Log.d("LauncherLoadWatcher", "loadingCompleteItem -> itemType = " + itemType + " ,screenId = " + itemType.getClass().getSimpleName());
            if (itemType instanceof ShortcutInfo) {
                // remove matches by equals and drops one entry; an item that was never tracked
                // leaves the lists unchanged but still triggers a completion check.
                mFirstScreenLoadedApps.remove(itemType);
            } else if (itemType instanceof LauncherAppWidgetInfo) {
                mFirstScreenLoadedWidget.remove(itemType);
            } else if (itemType instanceof MaMlWidgetInfo) {
                mFirstScreenLoadedMaml.remove(itemType);
            } else if (itemType instanceof FolderInfo) {
                mFirstScreenFolder.remove(itemType);
            }
            Log.d("LauncherLoadWatcher", "mFirstScreenLoadedApps -> " + mFirstScreenLoadedApps.size() + ", mFirstScreenLoadedWidget-> " + mFirstScreenLoadedWidget.size() + ", mFirstScreenLoadedMaml-> " + mFirstScreenLoadedMaml.size() + ", mFirstScreenFolder-> " + mFirstScreenFolder.size());
            judgeComplete();
        }
    }

    private void judgeComplete() {
        boolean complete;
        // Pending widgets are not part of this check, so only shortcuts, MaML widgets and folders
        // hold back completion.
        if (!mIsFirstLoadingSuccess && mFirstScreenLoadedApps.isEmpty() && mFirstScreenLoadedMaml.isEmpty() && mFirstScreenFolder.isEmpty()) {
            complete = true;
        } else {
            complete = false;
        }
        if (complete) {
            endLoading();
        }
    }

    public synchronized void startLoading() {
        mStartLoadingTime = System.currentTimeMillis();
        mIsFirstLoadingSuccess = false;
        mFirstScreenId = -1;
        // Captured so the timer can tell whether startLoading ran again while it was waiting.
        final int generation = ++mLoadingGeneration;
        // Stops waiting for the first screen after three seconds unless endLoading() wakes it earlier.
        new Thread(() -> {
            synchronized (LauncherLoadWatcher.this) {
                try {
                    // wait gives up the lock while blocked, so add and complete calls from loader
                    // threads keep running meanwhile; if endLoading already ran, the flag check
                    // skips a second end.
                    LauncherLoadWatcher.this.wait(3000);
                    if (!mIsFirstLoadingSuccess && generation == mLoadingGeneration) {
                        Log.d("LauncherLoadWatcher", "mFirstScreenLoadedApps -> " + mFirstScreenLoadedApps.size() + ", mFirstScreenLoadedWidget-> " + mFirstScreenLoadedWidget.size() + ", mFirstScreenLoadedMaml-> " + mFirstScreenLoadedMaml.size() + ", mFirstScreenFolder-> " + mFirstScreenFolder.size());
                        endLoading();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public synchronized void endLoading() {
        if (!mIsFirstLoadingSuccess) {
            Log.w("LauncherLoadWatcher", "loading complete." + (System.currentTimeMillis() - mStartLoadingTime));
            mIsFirstLoadingSuccess = true;
            // Listeners run on the calling thread while the lock is held. The list is cleared
            // afterwards, so a listener added after completion is only called when a later round
            // ends.
            for (OnFirstScreenLoadedCompleteListener onFirstScreenLoadedCompleteListener : mListeners) {
                onFirstScreenLoadedCompleteListener.onFirstScreenLoadedComplete();
            }
            mListeners.clear();
            clear();
            // Wakes one thread waiting on this instance, such as the timeout thread; the lock is
            // already held here, so entering it again is allowed.
            synchronized (this) {
                try {
                    notify();
                } catch (Exception e) {
                }
            }
        }
    }

    public synchronized void clear() {
        mFirstScreenLoadedApps.clear();
        mFirstScreenLoadedWidget.clear();
        mFirstScreenLoadedMaml.clear();
        mFirstScreenFolder.clear();
    }

    public boolean isFirstScreenLoadedComplete() {
        return mIsFirstLoadingSuccess;
    }

    public synchronized void addOnFirstScreenLoadedCompleteListener(OnFirstScreenLoadedCompleteListener listener) {
        mListeners.add(listener);
    }
}
