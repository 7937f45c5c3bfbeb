/*
 * Requests CPU, GPU and thread-priority boosts for the launcher process through MiBridgeUtils,
 * using one lazily created shared instance. The permission check in the constructor decides once
 * whether the boost and cancel calls do anything; when denied or failing, they return at once.
 * Boost and cancel requests are queued on one background thread so they run in call order off the
 * caller's thread, and boostTouch turns a touch stream into at most one CPU boost per gesture.
 */
package com.miui.home.library.utils;

import android.util.Log;
import android.view.MotionEvent;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CPUBooster {
    private static volatile CPUBooster sInstance;
    /**
     * A single thread keeps boost and cancel requests in submission order.
     */
    private static final Executor BOOST_CPU_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Set once in the constructor; stays false if the permission check throws.
     */
    private boolean mAllowBoostCpu = false;
    private boolean mBoosted = false;

    public enum ThreadLevel {
        /**
         * The number in each constant is the level boostThreadLevel passes to MiBridgeUtils.
         */
        RENDER_THREAD(1), HIGH_FOR_NON_RENDER_THREAD(2), MIDDLE_FOR_NON_RENDER_THREAD(3);
        public int level;

        ThreadLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static CPUBooster getInstance() {
        if (sInstance == null) {
            synchronized (CPUBooster.class) {
                if (sInstance == null) {
                    sInstance = new CPUBooster();
                }
            }
        }
        return sInstance;
    }

    private CPUBooster() {
        try {
            mAllowBoostCpu = MiBridgeUtils.checkPermission("com.miui.home", android.os.Process.myUid());
            Log.d("Launcher_CPUBooster", "allowBoostCpu:" + mAllowBoostCpu);
        } catch (Exception e) {
            Log.d("Launcher_CPUBooster", "checkPermission", e);
        }
    }

    public void boostCpuToMax(int boostTime) {
        if (!mAllowBoostCpu) {
            return;
        }
        // Runs on the single boost thread
        BOOST_CPU_EXECUTOR.execute(() -> {
            try {
                int res = MiBridgeUtils.requestCpuHighFreq(android.os.Process.myUid(), 1, boostTime);
                Log.d("Launcher_CPUBooster", "boostCpuToMax:" + res);
            } catch (Exception e) {
                Log.d("Launcher_CPUBooster", "boostCpuToMax", e);
            }
        });
    }

    public void boostGpuToMax(int boostTime) {
        if (!mAllowBoostCpu) {
            return;
        }
        // Runs on the single boost thread
        BOOST_CPU_EXECUTOR.execute(() -> {
            try {
                int res = MiBridgeUtils.requestGpuHighFreq(android.os.Process.myUid(), 1, boostTime);
                Log.d("Launcher_CPUBooster", "boostGpuToMax:" + res);
            } catch (Exception e) {
                Log.d("Launcher_CPUBooster", "boostGpuToMax", e);
            }
        });
    }

    public void cancelCpuBoost() {
        if (!mAllowBoostCpu) {
            return;
        }
        // Runs on the single boost thread
        BOOST_CPU_EXECUTOR.execute(() -> {
            try {
                int res = MiBridgeUtils.cancelCpuHighFreq(android.os.Process.myUid());
                Log.d("Launcher_CPUBooster", "cancelCpuBoost:" + res);
            } catch (Exception e) {
                Log.d("Launcher_CPUBooster", "cancelCpuBoost", e);
            }
        });
    }

    /**
     * Boosts once, on the first ACTION_MOVE of a gesture, and rearms on UP, CANCEL or DOWN. E.g.
     * DOWN, MOVE, MOVE, UP: the first MOVE boosts and sets mBoosted, the second finds it set, and
     * UP clears it.
     */
    public void boostTouch(MotionEvent event, int duration) {
        if (!mBoosted && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            boostCpuToMax(duration);
            mBoosted = true;
        }
        if (!mBoosted) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_DOWN:
                mBoosted = false;
                break;
        }
    }

    public void boostTouch(MotionEvent event) {
        // Uses 400 as the boost time.
        boostTouch(event, 400);
    }

    /**
     * Unlike the boost and cancel calls, this is not gated by mAllowBoostCpu and calls
     * MiBridgeUtils on the caller's thread.
     */
    public void boostThreadLevel(int[] tids, int len, ThreadLevel level) {
        MiBridgeUtils.requestThreadLevelPriority(android.os.Process.myUid(), tids, len, level.level);
    }

    /**
     * Raises one thread, e.g. the dock's render thread, to the level (see ThreadLevel); the
     * timeout is not passed on, the level stays until changed. True when it was applied.
     */
    public boolean requestThreadLevelPriority(int tid, int timeout, int len, int level) {
        // The tid is wrapped in a one-element array; len is passed through unchanged.
        return MiBridgeUtils.requestThreadLevelPriority(android.os.Process.myUid(), new int[]{tid}, len, level)
                == MiBridgeUtils.RESULT_OK;
    }

    /**
     * Writes only the permission result, not the current boost state.
     */
    public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {
        w.println(prefix + "CPUBooster:");
        w.println(prefix + "\tallowBoostCpu:" + mAllowBoostCpu);
    }
}
