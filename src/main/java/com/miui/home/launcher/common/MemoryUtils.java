/*
 * Provides a debounced memory trim posted to BackgroundThread, a forced garbage collection with a
 * boot-time variant gated on whether the launcher has resumed, and a one-shot idle handler that
 * collects only in the first minute after boot. The trim runnable and the idle handler are single
 * static instances, so scheduling and cancelling act on the same object.
 */
package com.miui.home.launcher.common;

import static android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN;

import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;

import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseActivity;
import com.miui.home.launcher.MiuiHomeLog;

public class MemoryUtils {
    /**
     * Clearing first keeps at most one pending trim and restarts its delay: calls at 0 ms and at
     * 3000 ms, each with 5000 ms, trim once, at 8000 ms.
     */
    public static void trimMemoryInSubThreadDelayed(long delayMillis) {
        removeTrimMemoryInSubThreadCallbacks();
        BackgroundThread.postDelayed(mTrimMemoryRunnable, delayMillis);
    }

    public static void removeTrimMemoryInSubThreadCallbacks() {
        BackgroundThread.removeCallbacks(mTrimMemoryRunnable);
    }

    private static Runnable mTrimMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            MiuiHomeLog.debug("MemoryUtils", "trimMemoryInBackground TRIM_MEMORY_UI_HIDDEN");
            ActivityManagerWrapper.getInstance().trimMemory(TRIM_MEMORY_UI_HIDDEN);
        }
    };

    public static void forceGc() {
        // The second gc can reclaim objects whose finalizers ran during runFinalization after the
        // first pass.
        System.gc();
        System.runFinalization();
        System.gc();
    }

    public static Runnable getTrimMemoryRunnableForHomeLaunch() {
        return () -> {
            BaseActivity launcher = Application.getLauncher();
            // Checked when the runnable runs, not when it is built; a null launcher falls to the
            // else branch and skips the GC.
            if (launcher != null && !launcher.hasBeenResumed()) {
                Log.d("MemoryUtils_Boot.opt", "Call Explicit GC");
                forceGc();
            } else {
                Log.d("MemoryUtils_Boot.opt", "Home has been resumed, Do not call Explicit GC");
            }
        };
    }

    private static final GcIdler mGcIdler = new GcIdler();

    private static class GcIdler implements MessageQueue.IdleHandler {
        private boolean mGcIdlerScheduled = false;
        private boolean mGcIdlerSuccessScheduled = false;

        public void scheduleGcIdler() {
            if (mGcIdlerScheduled) {
                return;
            }

            mGcIdlerScheduled = true;
            // Looper.myQueue uses the calling thread's queue, so schedule and unschedule must run
            // on the same Looper thread.
            Looper.myQueue().addIdleHandler(this);
            Log.d("MemoryUtils", "scheduleGcIdler");
        }

        public void unscheduleGcIdler() {
            // Once queueIdle has set mGcIdlerSuccessScheduled, cancelling is refused, and because
            // mGcIdlerScheduled then stays true, scheduleGcIdler also returns early from then on.
            if (!mGcIdlerScheduled || mGcIdlerSuccessScheduled) {
                return;
            }

            mGcIdlerScheduled = false;
            Looper.myQueue().removeIdleHandler(this);
            Log.d("MemoryUtils", "unscheduleGcIdler");
        }

        @Override
        public boolean queueIdle() {
            mGcIdlerSuccessScheduled = true;
            if (doGcIfNeeded()) {
                Log.d("MemoryUtils", "onScreenOff run gc task");
                Runtime.getRuntime().gc();
            }
            // Returning false removes the handler after this single run.
            return false;
        }

        private boolean doGcIfNeeded() {
            // elapsedRealtime counts from boot, so at 45000 ms this is true and a GC runs, while
            // at 90000 ms it is false.
            return bootTime() < (60 * 1000);
        }

        private long bootTime() {
            return SystemClock.elapsedRealtime();
        }
    }

    public static void scheduleGcIdler() {
        mGcIdler.scheduleGcIdler();
    }

    public static void unscheduleGcIdler() {
        mGcIdler.unscheduleGcIdler();
    }
}
