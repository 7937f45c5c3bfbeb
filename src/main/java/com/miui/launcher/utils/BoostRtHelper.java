/*
 * Raises the scheduling priority of launcher threads for a limited time by calling a platform
 * process manager's beginSchedThreads through reflection. The single instance checks once, in its
 * constructor, which of three overloads exist and whether a system property turns the feature on.
 * It caches the answer in flags that each public boost method checks first. Public boost methods
 * gather thread ids (the main thread, the view's render thread, an animation background thread and
 * ids from the caller) and hand them to boostThreadInternal. That method picks the async overload,
 * a direct synchronous call or a post to a background handler. Gesture and unlock boosts also pass
 * the same ids on to BoostHelper's turbo scheduling call.
 */
package com.miui.launcher.utils;

import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.miui.launcher.common.AnimBackgroundThread;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class BoostRtHelper {
    private static final String TAG = "BoostRtHelper";
    /**
     * Created eagerly when the class loads, so the reflection lookup runs once per process.
     */
    private static final BoostRtHelper sInstance = new BoostRtHelper();
    public static final int SCHED_MODE_NORMAL = 0;
    public static final int SCHED_MODE_ANIMATOR_RT = 1;
    public static final int SCHED_MODE_TOUCH_RT = 2;
    public static final int SCHED_MODE_ALWAYS_RT = 3;
    public static final int SCHED_MODE_HOME_ANIMATION = 4;
    public static final int SCHED_MODE_UNLOCK = 5;
    public static final int SCHED_MODE_SCROLL_NOTIFICATION = 6;
    public static final int SCHED_MODE_WARM_LAUNCH = 101;
    public static final int SCHED_MODE_COLD_LAUNCH = 102;
    public static final int BOOST_DURATION = 1000;
    /**
     * Extra thread ids added by gesture and unlock boosts when no specific priority thread is
     * given; they stay 0 until some caller assigns them, and 0 is passed on as is.
     */
    public static int sHwuiTaskTid0 = 0;
    public static int sHwuiTaskTid1 = 0;
    private boolean mIsSchedRTDisabled;
    private Class<?> mProcessManagerClass;
    private Method mSchedThreadsMethod;
    private Method mSchedThreadsModeMethod;
    private Method mSchedThreadsAsyncMethod;
    private boolean mEnableRTMode;
    /**
     * True only when scheduling is enabled and the overload taking a mode exists; otherwise the
     * sync path drops the mode.
     */
    private boolean mIsSupportSetRtMode;
    /**
     * Set independently of mIsSchedRTDisabled, from the four-argument overload alone.
     */
    private boolean mIsSupportAsyncRT;

    @SuppressWarnings("DexaptIgnoreInspection")
    private BoostRtHelper() {
        mIsSchedRTDisabled = false;
        mProcessManagerClass = null;
        mSchedThreadsMethod = null;
        mSchedThreadsModeMethod = null;
        mSchedThreadsAsyncMethod = null;
        mEnableRTMode = true;
        mIsSupportSetRtMode = false;
        mIsSupportAsyncRT = false;
        // The lookups run in order inside one try, so if any of them throws, the methods after it
        // stay null; for example, a missing class leaves all three null.
        try {
            mProcessManagerClass = ReflectUtils.getClass("miui.process.ProcessManager");
            // Class.forName("[I") is the class of int[], so this matches beginSchedThreads(int[],
            // long).
            mSchedThreadsMethod = ReflectUtils.getMethod(mProcessManagerClass, "beginSchedThreads",
                    ReflectUtils.getMethodSignature(void.class, Class.forName("[I"), long.class),
                    Class.forName("[I"), long.class);

            mSchedThreadsModeMethod =
                    ReflectUtils.getMethod(mProcessManagerClass, "beginSchedThreads", ReflectUtils
                            .getMethodSignature(void.class, Class.forName("[I"), long.class, int.class),
                            Class.forName("[I"), long.class, int.class);

            // The four-argument overload is looked up with getDeclaredMethod and is used only when
            // it is also public, as checked below.
            mSchedThreadsAsyncMethod =
                    ReflectUtils.getDeclaredMethod(mProcessManagerClass, "beginSchedThreads", ReflectUtils
                            .getMethodSignature(void.class, Class.forName("[I"), long.class, int.class, int.class),
                            Class.forName("[I"), long.class, int.class, int.class);

        } catch (Exception e) {
            Log.e(TAG, "reflect error", e);
        }

        try {
            // The property defaults to true, and a failed read keeps the true set above, so only
            // an explicit false turns boosting off.
            mEnableRTMode = SystemProperties.getBoolean("persist.sys.enable_rtmode", true);
        } catch (Exception e) {
            Log.e(TAG, "get property error", e);
        }
        // Scheduling counts as disabled if the class or the two-argument method is missing, or if
        // the property is false; each public boost method returns early in that case.
        mIsSchedRTDisabled = mProcessManagerClass == null || mSchedThreadsMethod == null || !mEnableRTMode;
        mIsSupportSetRtMode = !mIsSchedRTDisabled && mSchedThreadsModeMethod != null;
        if (mSchedThreadsAsyncMethod != null && Modifier.isPublic(mSchedThreadsAsyncMethod.getModifiers())) {
            mIsSupportAsyncRT = true;
        }
        Log.d(TAG, "mIsSchedRTDisabled=" + mIsSchedRTDisabled + "   mIsSupportSetRtMode=" +
                mIsSupportSetRtMode + " mIsSupportAsyncRT = " + mIsSupportAsyncRT);
    }

    public static BoostRtHelper getInstance() {
        return sInstance;
    }

    public boolean isSchedRTDisabled() {
        return mIsSchedRTDisabled;
    }

    public boolean isSupportSetRtMode() {
        return mIsSupportSetRtMode;
    }

    /**
     * Returns null for a null or empty list so the caller can skip the reflective call; values are
     * unboxed one by one, keeping order and duplicates.
     */
    private int[] convertListToArray(ArrayList<Integer> tids) {
        if (tids == null || tids.size() <= 0) {
            return null;
        }
        int[] arrayTids = new int[tids.size()];
        for (int i = 0; i < tids.size(); i++) {
            arrayTids[i] = tids.get(i);
        }
        return arrayTids;
    }

    /**
     * Passes the caller's own pid as the third argument, after the tid array and duration; errors
     * are only logged, so a failed boost never reaches the caller.
     */
    private void boostThreadInternalAsync(int[] tidArray, long duration, int schedMode) {
        try {
            mSchedThreadsAsyncMethod.invoke(null, tidArray, duration, Process.myPid(),
                    schedMode);
        } catch (Exception e) {
            Log.i(TAG, "boostThreadInternalAsync error ", e);
        }
    }

    /**
     * Prefers the overload that takes a mode; with only the two-argument method the schedMode is
     * dropped, and with neither method nothing happens.
     */
    private void boostThreadInternalSync(int[] tidArray, long duration, int schedMode) {
        try {
            if (mIsSupportSetRtMode) {
                mSchedThreadsModeMethod.invoke(null, tidArray, duration, schedMode);
            } else if (mSchedThreadsMethod != null) {
                mSchedThreadsMethod.invoke(null, tidArray, duration);
            }
        } catch (Exception e) {
            Log.i(TAG, "boostThreadInternalSync error ", e);
        }

    }

    /**
     * Picks one of three paths. The async overload is invoked directly on the caller's thread.
     * Otherwise the synchronous call runs inline when isSyncBoost is true, or is posted to a
     * background Handler so the caller does not wait for it.
     */
    private void boostThreadInternal(long duration, ArrayList<Integer> tidList, int schedMode, boolean isSyncBoost) {
        int[] tidArray = convertListToArray(tidList);
        if (tidArray == null || tidArray.length == 0) {
            return;
        }

        if (mIsSupportAsyncRT) {
            boostThreadInternalAsync(tidArray, duration, schedMode);
        } else {
            Runnable boostRunnable = () -> boostThreadInternalSync(tidArray, duration, schedMode);

            // run here only for a sync boost, otherwise post it to the background thread
            if (isSyncBoost) {
                boostRunnable.run();
            } else {
                // The handler is looked up by reflection on every call and is not cached.
                Handler handler = (Handler) ReflectUtils.callStaticMethod(
                        ReflectUtils.getClass("com.miui.home.launcher.common.BackgroundThread"), Handler.class,
                        "getHandler", null);
                handler.post(boostRunnable);
            }
        }

    }

    /**
     * Entering uses SCHED_MODE_ANIMATOR_RT and leaving uses SCHED_MODE_HOME_ANIMATION. Without
     * specsPriority the two HWUI task ids are added; with it, only priorityTid. The RT boost is
     * never run inline here (isSyncBoost is false), and the same extra ids then go to the turbo
     * scheduling call.
     */
    public void boostGesture(View anchorView, boolean isEnter, boolean specsPriority, int priorityTid) {
        if (mIsSchedRTDisabled) {
            return;
        }
        int priority = isEnter ? SCHED_MODE_ANIMATOR_RT : SCHED_MODE_HOME_ANIMATION;
        int[] extraThreads;
        if (!specsPriority) {
            Log.d(TAG, "boostGesture main");
            extraThreads = new int[]{sHwuiTaskTid0, sHwuiTaskTid1};
        } else {
            extraThreads = new int[]{priorityTid};
            Log.d(TAG, "boostGesture priority");
        }
        boostThreads(BOOST_DURATION, anchorView, extraThreads, priority, false);
        boostTurboSchedActionWithPriority(anchorView, extraThreads);
    }

    public void boostThreads(long duration, View anchorView, int[] otherTids) {
        // boost Home threads with priority SCHED_MODE_HOME_ANIMATION
        boostThreads(duration, anchorView, otherTids, SCHED_MODE_HOME_ANIMATION, false);
    }

    /**
     * The list starts with the main, render and animation threads, then otherTids in order;
     * otherTids must be non-null because it is iterated without a check.
     */
    public void boostThreads(long duration, View anchorView, int[] otherTids, int priority,
                             boolean isSyncBoost) {
        if (mIsSchedRTDisabled) {
            return;
        }

        ArrayList<Integer> tids = new ArrayList<>();

        addMainThreadAndRenderAndAnimThread(tids, anchorView);

        for (int tid : otherTids) {
            tids.add(tid);
        }

        if (tids.size() > 0) {
            boostThreadInternal(duration, tids, priority, isSyncBoost);
        }
    }

    public void boostMainThreadAndRenderThread(long duration, View anchorView) {
        boostMainThreadAndRenderThread(duration, anchorView, SCHED_MODE_HOME_ANIMATION);
    }

    /**
     * Only SCHED_MODE_UNLOCK adds the turbo scheduling call, with the two HWUI task ids appended.
     */
    public void boostMainThreadAndRenderThread(long duration, View anchorView, int priority) {
        if (mIsSchedRTDisabled) {
            return;
        }
        Log.d(TAG, "boostMainThreadAndRenderThread");
        ArrayList<Integer> tids = new ArrayList<>();

        addMainThreadAndRenderAndAnimThread(tids, anchorView);

        if (tids.size() > 0) {
            boostThreadInternal(duration, tids, priority, false);
        }

        if (priority == SCHED_MODE_UNLOCK) {
            boostTurboSchedActionWithPriority(anchorView);
        }
    }

    /**
     * Adds the main thread through Process.myPid(), since an app's main thread id equals its
     * process id, then the render and animation thread ids; ids of zero or below are skipped, and
     * a null list is ignored.
     */
    private void addMainThreadAndRenderAndAnimThread(ArrayList<Integer> tids, View anchorView) {
        if (tids == null) {
            return;
        }

        if (Process.myPid() > 0) {
            tids.add(Process.myPid());
        }

        int tid = getRenderThreadId(anchorView);
        if (tid > 0) {
            tids.add(tid);
        }

        int animTid = AnimBackgroundThread.getAnimBgThreadId();
        if (animTid > 0) {
            tids.add(animTid);
        }
    }

    /**
     * Any exception from BoostHelper becomes 0, which the caller treats as having no render thread
     * to add.
     */
    private int getRenderThreadId(View anchorView) {
        try {
            return BoostHelper.getInstance().getRenderThreadId(anchorView);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds the same list as boostThreads and uses BOOST_DURATION; it does not check
     * mIsSchedRTDisabled itself, because both of its callers have already returned when that flag
     * is set.
     */
    private void boostTurboSchedActionWithPriority(View anchorView, int[] otherTids) {
        ArrayList<Integer> tids = new ArrayList<>();
        addMainThreadAndRenderAndAnimThread(tids, anchorView);
        for (int tid : otherTids) {
            tids.add(tid);
        }
        int[] tidArray = convertListToArray(tids);
        BoostHelper.getInstance().setTurboSchedActionWithPriority(tidArray, BOOST_DURATION);
    }

    private void boostTurboSchedActionWithPriority(View anchorView) {
        boostTurboSchedActionWithPriority(anchorView, new int[]{sHwuiTaskTid0, sHwuiTaskTid1});
    }
}
