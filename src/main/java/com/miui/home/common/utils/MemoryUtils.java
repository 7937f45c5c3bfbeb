/*
 * Schedules memory trimming and garbage collection off the critical path. One shared runnable asks
 * the system to trim with TRIM_MEMORY_UI_HIDDEN on the background thread. Rescheduling it first
 * cancels any pending run, so only the latest delay counts. Explicit GC runs only during the first
 * 90 seconds after boot. It is triggered either by a home-launch runnable that skips once the
 * activity has resumed, or by a one-shot idle handler.
 */
package com.miui.home.common.utils;

import android.content.ComponentCallbacks2;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.launcher.BaseActivity;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.BackgroundThread;

public class MemoryUtils {
    private static Runnable mTrimMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            MiuiHomeLog.debug("MemoryUtils", "trimMemoryInBackground TRIM_MEMORY_UI_HIDDEN");
            ActivityManagerWrapper.getInstance().trimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        }
    };

    public static void trimMemoryInSubThreadDelayed(long timeout) {
        removeTrimMemoryInSubThreadCallbacks();
        BackgroundThread.postDelayed(mTrimMemoryRunnable, timeout);
    }

    public static void removeTrimMemoryInSubThreadCallbacks() {
        BackgroundThread.removeCallbacks(mTrimMemoryRunnable);
    }

    public static void forceGcBackground() {
        BackgroundThread.post(() -> {
            System.gc();
            // Collecting, running finalizers and then collecting again lets objects released by
            // finalizers be reclaimed in the same pass.
            System.runFinalization();
            System.gc();
        });
    }

    public static Runnable getTrimMemoryRunnableForHomeLaunch(BaseActivity activity) {
        Runnable runnable =  () -> {
            if (activity != null && !activity.hasBeenResumed() && doGcIfNeeded()) {
                Log.d("MemoryUtils_Boot.opt", "Call Explicit GC");
                forceGcBackground();
            } else {
                Log.d("MemoryUtils_Boot.opt", "Home has been resumed, Do not call Explicit GC");
            }
        };

        return runnable;
    }

    private static boolean doGcIfNeeded() {
        // elapsedRealtime counts from boot, including sleep, so this is true only during the first
        // 90,000 ms.
        return bootTime() < 90 * 1000;
    }

    private static long bootTime() {
        return SystemClock.elapsedRealtime();
    }

    private static final GcIdler mGcIdler = new GcIdler();

    public static void scheduleGcIdler() {
        mGcIdler.scheduleGcIdler();
    }

    public static void unscheduleGcIdler() {
        mGcIdler.unscheduleGcIdler();
    }

    private static class GcIdler implements MessageQueue.IdleHandler {
        private boolean mGcIdlerScheduled = false;
        /**
         * This is set once the handler has run. After that, unschedule does nothing, and schedule
         * stays blocked because mGcIdlerScheduled is never cleared, so the idler runs at most once
         * per process.
         */
        private boolean mGcIdlerSuccessScheduled = false;

        public void scheduleGcIdler() {
            if (!mGcIdlerScheduled) {
                mGcIdlerScheduled = true;
                // myQueue binds the handler to the calling thread's queue, so unschedule must be
                // called from that same thread to remove it.
                Looper.myQueue().addIdleHandler(this);
                Log.d("MemoryUtils", "scheduleGcIdler");
            }
        }
        public void unscheduleGcIdler() {
            if (mGcIdlerScheduled && !mGcIdlerSuccessScheduled) {
                mGcIdlerScheduled = false;
                Looper.myQueue().removeIdleHandler(this);
                Log.d("MemoryUtils", "unscheduleGcIdler");
            }
        }

        @Override
        public boolean queueIdle() {
            mGcIdlerSuccessScheduled = true;
            if (doGcIfNeeded()) {
                Log.d("MemoryUtils", "onScreenOff run gc task");
                Runtime.getRuntime().gc();
            }
            // Returning false removes the handler from the queue after this single run.
            return false;
        }
    }
}
