/*
 * Raises the scheduling of chosen threads for a set time by calling beginSchedThreads on a
 * process-manager class reached through reflection. The singleton looks up three overloads of that
 * method once, at construction, and turns what it finds, together with a system property, into
 * capability flags; every boost entry point does nothing when scheduling is disabled. A request
 * gathers the process id, the view's render thread, the animation background thread and any caller
 * ids, then goes through boostThreadInternal. That method calls the async overload directly when
 * it is public, and otherwise runs the sync overload inline or posts it to a background handler.
 */
package com.miui.home.common.utils;

import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.launcher.common.AnimBackgroundThread;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SystemProperties;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class BoostRtHelper {

    /**
     * Created eagerly, so the reflective lookups and the property read run once, when the class is
     * first loaded.
     */
    private static final BoostRtHelper sInstance = new BoostRtHelper();

    private boolean mIsSchedRTDisabled = false;
    private Class<?> mProcessManagerClass = null;
    private Method mSchedThreadsMethod = null;
    private Method mSchedThreadsModeMethod = null;
    private Method mSchedThreadsAsyncMethod = null;
    /**
     * Stays true when reading the property throws, so RT mode is on unless the property is read as
     * false.
     */
    private boolean mEnableRTMode = true;
    private boolean mIsSupportSetRtMode = false;
    private boolean mIsSupportAsyncRT = false;

    public static BoostRtHelper getInstance() {
        return sInstance;
    }

    private BoostRtHelper() {
        try {
            mProcessManagerClass = ReflectUtils.getClass("miui.process.ProcessManager");
            // "[I" is the JVM name of int[], so this finds beginSchedThreads(int[], long); an
            // exception on any lookup here skips the ones after it, leaving those fields null.
            mSchedThreadsMethod = ReflectUtils.getMethod(mProcessManagerClass, "beginSchedThreads", ReflectUtils.getMethodSignature(void.class, Class.forName("[I"), long.class), Class.forName("[I"), long.class);
            mSchedThreadsModeMethod = ReflectUtils.getMethod(mProcessManagerClass, "beginSchedThreads", ReflectUtils.getMethodSignature(void.class, Class.forName("[I"), long.class, int.class), Class.forName("[I"), long.class, int.class);
            // Uses getDeclaredMethod, so a non-public four-argument overload can be found; the
            // check below still refuses to use it unless it is public.
            mSchedThreadsAsyncMethod = ReflectUtils.getDeclaredMethod(mProcessManagerClass, "beginSchedThreads", ReflectUtils.getMethodSignature(void.class, Class.forName("[I"), long.class, int.class, int.class), Class.forName("[I"), long.class, int.class, int.class);
        } catch (Exception e) {
            Log.e("BoostRtHelper", "reflect error", e);
        }
        try {
            mEnableRTMode = SystemProperties.getBoolean("persist.sys.enable_rtmode", true);
        } catch (Exception e) {
            Log.e("BoostRtHelper", "get property error", e);
        }
        // Only the class and the two-argument overload matter here; having just the three-argument
        // overload does not enable boosting.
        mIsSchedRTDisabled = mProcessManagerClass == null || mSchedThreadsMethod == null || !mEnableRTMode;
        mIsSupportSetRtMode = !mIsSchedRTDisabled && mSchedThreadsModeMethod != null;

        // This flag ignores mIsSchedRTDisabled, but each boost entry point returns first when
        // disabled, so the async path is never reached in that state.
        if (mSchedThreadsAsyncMethod != null && Modifier.isPublic(mSchedThreadsAsyncMethod.getModifiers())) {
            mIsSupportAsyncRT = true;
        }
        Log.d("BoostRtHelper", "mIsSchedRTDisabled=" + mIsSchedRTDisabled + "   mIsSupportSetRtMode=" + mIsSupportSetRtMode + " mIsSupportAsyncRT = " + mIsSupportAsyncRT);
    }

    public boolean isSchedRTDisabled() {
        return mIsSchedRTDisabled;
    }

    public boolean isSupportSetRtMode() {
        return mIsSupportSetRtMode;
    }

    /**
     * Returns null for a null or empty list, which boostThreadInternal treats as nothing to boost.
     */
    private int[] convertListToArray(ArrayList<Integer> list) {
        if (list != null && list.size() > 0) {
            int[] arrays = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                arrays[i] = list.get(i);
            }
            return arrays;
        }
        return null;
    }

    private void boostThreadInternalAsync(int[] tids, long time, int mode) {
        try {
            // The static async overload gets the caller's own pid as its third argument, ahead of
            // the mode.
            mSchedThreadsAsyncMethod.invoke(null, tids, time, Process.myPid(), mode);
        } catch (Exception e) {
            Log.i("BoostRtHelper", "boostThreadInternalAsync error ", e);
        }
    }

    private void boostThreadInternalSync(int[] tids, long time, int mode) {
        try {
            // Prefers the overload that takes the mode; with only the two-argument overload the
            // mode is dropped.
            if (mIsSupportSetRtMode) {
                mSchedThreadsModeMethod.invoke(null, tids, time, mode);
            } else if (mSchedThreadsMethod != null) {
                mSchedThreadsMethod.invoke(null, tids, time);
            }
        } catch (Exception e) {
            Log.i("BoostRtHelper", "boostThreadInternalSync error ", e);
        }
    }

    private void boostThreadInternal(long time, ArrayList<Integer> list, int mode, boolean isInCurrentThread) {
        final int[] tids = convertListToArray(list);
        if (tids == null || tids.length == 0) {
            return;
        }

        // The async path runs on the calling thread whatever isInCurrentThread says.
        if (mIsSupportAsyncRT) {
            boostThreadInternalAsync(tids, time, mode);
            return;
        }

        Runnable runnable = () -> boostThreadInternalSync(tids, time, mode);
        if (isInCurrentThread) {
            runnable.run();
        } else {
            // The handler comes from BackgroundThread.getHandler via reflection, so the sync call
            // runs later on that thread and not before this method returns.
            ReflectUtils.callStaticMethod(BackgroundThread.class, Handler.class, "getHandler", null).post(runnable);
        }
    }

    public void boostGesture(View view, boolean request, boolean usePriority, int id) {
        if (mIsSchedRTDisabled) {
            return;
        }
        // For example, request=false with usePriority=false sends the pid, render thread,
        // animation thread and the two HWUI task ids with mode 4, posted for 1000 ms; id is used
        // only when usePriority is true.
        int mode = request ? 1 : 4;
        int[] tids;
        if (!usePriority) {
            Log.d("BoostRtHelper", "boostGesture main");
            tids = new int[]{SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid0, SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid1};
        } else {
            tids = new int[]{id};
            Log.d("BoostRtHelper", "boostGesture priority");
        }
        boostThreads(1000L, view, tids, mode, false);
        // The turbo-sched request gets the same thread set, with its own fixed 1000 ms.
        boostTurboSchedActionWithPriority(view, tids);
    }

    public void boostGestureCurrentThread(View launcherRoot, boolean request, int id) {
        if (mIsSchedRTDisabled) {
            return;
        }
        int mode = request ? 1 : 4;
        if (!CommonRecentAndGestUtils.isUseGesturePriorityThread()) {
            Log.d("BoostRtHelper", "boostGestureCurrentThread main");
            // Runs inline, and id is always included, next to either the two HWUI ids or the
            // gesture priority thread.
            boostThreads(1000L, launcherRoot, new int[]{SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid0, SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid1, id}, mode, true);
        } else {
            Log.d("BoostRtHelper", "boostGestureCurrentThread priority");
            boostThreads(1000L, launcherRoot, new int[]{CommonRecentAndGestUtils.getPriorityThreadId(), id}, mode, true);
        }
        // This turbo-sched list holds only the gathered ids plus id, not the HWUI or priority
        // thread ids boosted above.
        boostTurboSchedActionWithPriorityCurrentThread(launcherRoot, id);
    }

    public void boostThreads(long time, View view, int[] tids) {
        // Defaults to mode 4 and posts to the background thread when the async overload is not
        // used.
        boostThreads(time, view, tids, 4, false);
    }

    public void boostThreads(long time, View view, int[] tids, int mode, boolean isInCurrentThread) {
        if (mIsSchedRTDisabled) {
            return;
        }

        ArrayList<Integer> list = new ArrayList<>();
        addMainThreadAndRenderThread(list, view);

        // Caller ids are appended as given, without the positive check applied to the gathered
        // ids, and duplicates are kept.
        for (int tid : tids) {
            list.add(tid);
        }

        if (list.size() > 0) {
            boostThreadInternal(time, list, mode, isInCurrentThread);
        }
    }

    public void boostMainThreadAndRenderThread(long time, View view) {
        boostMainThreadAndRenderThread(time, view, 4);
    }

    public void boostMainThreadAndRenderThread(long time, View view, int mode) {
        if (mIsSchedRTDisabled) {
            return;
        }
        Log.d("BoostRtHelper", "boostMainThreadAndRenderThread");
        ArrayList<Integer> list = new ArrayList<>();
        addMainThreadAndRenderThread(list, view);
        if (list.size() > 0) {
            boostThreadInternal(time, list, mode, false);
        }
        // Only mode 5 also sends the default HWUI ids to turbo-sched.
        if (mode == 5) {
            boostTurboSchedActionWithPriority(view);
        }
    }

    /**
     * Adds the pid (which on Linux is also the main thread's tid), the render thread and the
     * animation background thread, each only when positive.
     */
    private void addMainThreadAndRenderThread(ArrayList<Integer> list, View view) {
        if (list == null) {
            return;
        }
        if (Process.myPid() > 0) {
            list.add(Process.myPid());
        }

        int id = getRenderThreadId(view);
        if (id > 0) {
            list.add(id);
        }
        int animBgThreadId = AnimBackgroundThread.getAnimBgThreadId();
        if (animBgThreadId > 0) {
            list.add(animBgThreadId);
        }
    }

    private int getRenderThreadId(View view) {
        try {
            return BoostHelper.getInstance().getRenderThreadId(view);
        } catch (Exception e) {
            return 0;
        }
    }


    private void boostTurboSchedActionWithPriority(View view, int[] tids) {
        ArrayList<Integer> list = new ArrayList<>();
        addMainThreadAndRenderThread(list, view);

        for (int tid : tids) {
            list.add(tid);
        }
        int[] tidArray = convertListToArray(list);
        BoostHelper.getInstance().setTurboSchedActionWithPriority(tidArray, 1000L);
    }

    /**
     * Despite its name, tids is a single thread id.
     */
    private void boostTurboSchedActionWithPriorityCurrentThread(View view, int tids) {
        ArrayList<Integer> list = new ArrayList<>();
        addMainThreadAndRenderThread(list, view);
        list.add(tids);
        int[] tidArray = convertListToArray(list);
        BoostHelper.getInstance().setTurboSchedActionWithPriority(tidArray, 1000L);
    }

    private void boostTurboSchedActionWithPriority(View view) {
        boostTurboSchedActionWithPriority(view, new int[]{SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid0, SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid1});
    }
}
