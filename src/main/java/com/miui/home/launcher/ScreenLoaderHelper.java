/*
 * A process-wide singleton that lets callers wait for two loading milestones: the first screen and
 * all screens. Observers registered before a milestone wait in a map keyed by requester and run
 * once when it is signalled. Observers registered afterwards run immediately on the caller's
 * thread. resetLoadStatus and release return to the unloaded state, so later observers queue
 * again.
 */
package com.miui.home.launcher;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScreenLoaderHelper {
    private static final String TAG = ScreenLoaderHelper.class.getSimpleName();

    private final ConcurrentHashMap<Object, Runnable> mFirstScreenLoadedRunnableMap;
    private final ConcurrentHashMap<Object, Runnable> mAllScreenLoadedRunnableMap;
    private volatile boolean mAllScreenLoaded;
    private volatile boolean mFirstScreenLoaded;

    private static volatile ScreenLoaderHelper instance;

    private ScreenLoaderHelper() {
        mFirstScreenLoadedRunnableMap = new ConcurrentHashMap<>();
        mAllScreenLoadedRunnableMap = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls create a single
     * instance.
     */
    public static ScreenLoaderHelper getInstance() {
        if (instance == null) {
            synchronized (ScreenLoaderHelper.class) {
                if (instance == null) {
                    instance = new ScreenLoaderHelper();
                }
            }
        }
        return instance;
    }

    public boolean isAllScreenLoaded() {
        return mAllScreenLoaded;
    }

    public void observeAllScreenLoaded(Object requester, Runnable runnable) {
        // The flag check and insert share the map lock with allScreenLoaded, so a runnable is
        // either queued before the flag flips and then dispatched, or it runs here. A second
        // registration by the same requester keeps the first runnable.
        synchronized (mAllScreenLoadedRunnableMap) {
            if (!mAllScreenLoaded) {
                mAllScreenLoadedRunnableMap.putIfAbsent(requester, runnable);
                return;
            }
        }
        // Runs outside the lock, on the calling thread.
        runnable.run();
    }

    public void unObserveAllScreenLoaded(Object requester) {
        mAllScreenLoadedRunnableMap.remove(requester);
    }

    public void allScreenLoaded() {
        synchronized (mAllScreenLoadedRunnableMap) {
            mAllScreenLoaded = true;
        }
        dispatchRunnable(mAllScreenLoadedRunnableMap);
    }

    public void observeFirstScreenLoaded(Object requester, Runnable runnable) {
        synchronized (mFirstScreenLoadedRunnableMap) {
            if (!mFirstScreenLoaded) {
                mFirstScreenLoadedRunnableMap.putIfAbsent(requester, runnable);
                return;
            }
        }
        runnable.run();
    }

    public void unObserveFirstScreenLoaded(Object requester) {
        mFirstScreenLoadedRunnableMap.remove(requester);
    }

    public void firstScreenLoaded() {
        synchronized (mFirstScreenLoadedRunnableMap) {
            mFirstScreenLoaded = true;
        }
        dispatchRunnable(mFirstScreenLoadedRunnableMap);
    }

    private void dispatchRunnable(ConcurrentHashMap<Object, Runnable> runnablesMap) {
        // Iterates a snapshot so a runnable can unobserve others. Entries removed after the
        // snapshot are skipped, a failing runnable is logged and does not stop the rest, and the
        // map is emptied afterwards.
        List<Map.Entry<Object, Runnable>> copy = new ArrayList<>(runnablesMap.entrySet());
        for (Map.Entry<Object, Runnable> entry : copy) {
            Object requester = entry.getKey();
            Runnable runnable = entry.getValue();

            if (!runnablesMap.containsKey(requester) || runnable == null) {
                continue;
            }

            try {
                runnable.run();
            } catch (Exception e) {
                Log.e(TAG, "Error executing observer " + requester + " runnable", e);
            }
        }
        runnablesMap.clear();
    }

    public void resetLoadStatus() {
        // Clears only the flags; observers already queued stay in place. release also empties both
        // maps.
        mFirstScreenLoaded = false;
        mAllScreenLoaded = false;
    }

    public void release() {
        mFirstScreenLoadedRunnableMap.clear();
        mAllScreenLoadedRunnableMap.clear();
        resetLoadStatus();
    }
}
