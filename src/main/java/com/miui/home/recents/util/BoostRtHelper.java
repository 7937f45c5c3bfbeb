/*
 * Boosts the scheduling of the launcher's latency-critical threads for a given duration by calling
 * a platform process-manager API that is found by reflection when the singleton is built. Public
 * entry points first return early when scheduling boosts are disabled. They then gather thread
 * ids: the HWUI task threads, the process main thread, the view's render thread and any
 * caller-supplied ids. These ids go to boostThreadInternal, which calls the asynchronous,
 * mode-taking or basic overload according to what the constructor found. Most gesture paths also
 * post a turbo-sched priority request for similar thread sets.
 */
package com.miui.home.recents.util;

import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.recents.TouchInteractionService;
import com.miui.home.recents.views.FloatingIconLayer2;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SystemProperties;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/*
 * Utility for boosting scheduling modes for selected threads
 */
public class BoostRtHelper {
    /**
     * Duration passed for gesture boosts and turbo-sched requests; the alt-tab path passes 500
     * instead.
     */
    private static  int BOOST_DURATION = 2000;
    /**
     * Created eagerly at class initialisation, so the reflection lookups and property read in the
     * constructor run once per process.
     */
    private static final BoostRtHelper sInstance = new BoostRtHelper();
    /**
     * Set by the constructor when the basic method is missing or the property turns RT mode off;
     * public boost methods check it first and do nothing when it is set.
     */
    private boolean mIsSchedRTDisabled = false;
    private Class<?> mProcessManagerClass = null;
    private Method mSchedThreadsMethod = null;
    private Method mSchedThreadsModeMethod = null;
    private Method mSchedThreadsAsyncMethod = null;
    private boolean mEnableRTMode = true;
    /**
     * True only when the mode-taking overload exists and boosts are not disabled; it selects that
     * overload in boostThreadInternalSync.
     */
    private boolean mIsSupportSetRtMode = false;
    /**
     * True only when the four-argument overload exists and is public; it selects the asynchronous
     * path, which is then used regardless of runOnCurrentThread.
     */
    private boolean mIsSupportAsyncRT = false;

    /**
     * All three lookups share one try block, so if one lookup throws, the ones after it stay null
     * and the resulting flags reflect that. Class.forName("[I") is the int[] class, matching the
     * first parameter of each overload.
     */
    private BoostRtHelper() {
        try {
            mProcessManagerClass = ReflectUtils.getClass("miui.process.ProcessManager");
            mSchedThreadsMethod = ReflectUtils.getMethod(
                    mProcessManagerClass,
                    "beginSchedThreads",
                    ReflectUtils.getMethodSignature(void.class, Class.forName("[I"), long.class),
                    Class.forName("[I"), Long.TYPE);
            mSchedThreadsModeMethod = ReflectUtils.getMethod(
                    mProcessManagerClass,
                    "beginSchedThreads",
                    ReflectUtils.getMethodSignature(void.class, Class.forName("[I"), long.class, int.class),
                    Class.forName("[I"), Long.TYPE, int.class);
            mSchedThreadsAsyncMethod = ReflectUtils.getDeclaredMethod(
                    mProcessManagerClass,
                    "beginSchedThreads",
                    ReflectUtils.getMethodSignature(void.class,
                            Class.forName("[I"), long.class, int.class, int.class),
                    Class.forName("[I"), Long.TYPE, int.class, int.class);
        } catch (Exception e) {
            Log.e("BoostRtHelper", "reflect error", e);
        }

        try {
            // If reading the property throws, the field keeps its initial true value, so boosting
            // stays enabled.
            mEnableRTMode = SystemProperties.getBoolean("persist.sys.enable_rtmode", true);
        } catch (Exception e) {
            Log.e("BoostRtHelper", "get property error", e);
        }

        // Only the basic two-argument overload is required; the richer overloads merely add
        // capabilities.
        if (mProcessManagerClass == null || mSchedThreadsMethod == null || !mEnableRTMode) {
            mIsSchedRTDisabled = true;
        }
        if (mSchedThreadsModeMethod != null && !mIsSchedRTDisabled) {
            mIsSupportSetRtMode = true;
        }

        // getDeclaredMethod can return non-public methods, so the public check is needed before
        // the method is invoked without setAccessible.
        if (mSchedThreadsAsyncMethod != null && Modifier.isPublic(mSchedThreadsAsyncMethod.getModifiers())) {
            mIsSupportAsyncRT = true;
        }

        Log.d("BoostRtHelper", "mIsSchedRTDisabled=" + mIsSchedRTDisabled + " mIsSupportSetRtMode=" + mIsSupportSetRtMode
                + " mIsSupportAsyncRT = " + mIsSupportAsyncRT);
    }

    public static BoostRtHelper getInstance() {
        return  sInstance;
    }

    public boolean isSchedRTDisabled() {
        return mIsSchedRTDisabled;
    }

    public boolean isSupportSetRtMode() {
        return mIsSupportSetRtMode;
    }

    /**
     * Returns null for a null or empty list, so callers must treat null as "no threads".
     */
    private int[] convertListToArray(ArrayList<Integer> tid){
        if (tid != null && tid.size() > 0){
            int[] array= new int[tid.size()];
            for(int i = 0; i < tid.size();i++){
                array[i] = tid.get(i);
            }
            return  array;
        }else {
            return  null;
        }
    }

    /**
     * Passes the process id as well as the ids and duration; exceptions from the reflective call
     * are logged and swallowed.
     */
    private void boostThreadInternalAsync(int[] array,long duration,int mode) {
        try {
            mSchedThreadsAsyncMethod.invoke(null,array,duration,Process.myPid(),mode);
        } catch (Exception e){
            Log.i("BoostRtHelper", "boostThreadInternalAsync error ", e);
        }
    }

    /**
     * Prefers the mode-taking overload; otherwise it falls back to the basic one and drops the
     * mode.
     */
    private void boostThreadInternalSync(int[] array,long duration,int mode) {
        try {
            if (mIsSupportSetRtMode) {
                mSchedThreadsModeMethod.invoke(null, array, duration,mode);
            } else if (mSchedThreadsMethod != null){
                mSchedThreadsMethod.invoke(null, array, duration);
            }
        } catch (Exception e){
            Log.i("BoostRtHelper", "boostThreadInternalSync error ", e);
        }
    }

    /**
     * With async support, the call runs on the caller's thread. Otherwise the sync call runs
     * inline when runOnCurrentThread is set, or is posted to the handler that
     * BackgroundThread.getHandler returns; that handler is fetched by reflection on each call.
     */
    private void boostThreadInternal(long duration, ArrayList<Integer> tid,int mode,boolean runOnCurrentThread){
        final int[] array = convertListToArray(tid);
        if(array != null && array.length != 0) {
            if (mIsSupportAsyncRT ) {
                boostThreadInternalAsync(array,duration,mode);
            } else {
                Runnable runnable = () -> boostThreadInternalSync(array,duration,mode);
               if (runOnCurrentThread) {
                   runnable.run();
               } else {
                   ReflectUtils.callStaticMethod(BackgroundThread.class, Handler.class, "getHandler", null).post(runnable);
               }
            }
        }
    }

    public void boostGesture(Launcher launcher) {
        if (launcher != null) {
            boostGesture(launcher.getRootView(), 4);
        }
    }

    public void boostGestureByAltTab(Launcher launcher) {
        if (launcher != null) {
            boostGestureByAltTab(launcher.getRootView(), 4);
        }
    }

    public void boostGesture(View view) {
        boostGesture(view, 4);
    }

    /**
     * Mode is 1 when high priority, else 4. The same extra ids feed both the boost and the
     * turbo-sched request; the int overload below sends the recents HWUI ids to turbo-sched
     * instead.
     */
    public void boostGesture(View view,boolean isHighPriority) {
        if (mIsSchedRTDisabled) {
            return;
        }
        int mode = isHighPriority ? 1 : 4;
        int[] extraThread;
        if (!TouchInteractionService.isUseGesturePriorityThread()) {
            Log.d("BoostRtHelper", "boostGesture main");
            extraThread = new int[0];
        } else {
            extraThread =  new int[]{TouchInteractionService.getPriorityThreadId()};
            Log.d("BoostRtHelper", "boostGesture priority");
        }

        boostThreads(BOOST_DURATION, view,extraThread,mode, false);
        boostTurboSchedActionWithPriority(view,extraThread);
    }

    /**
     * Adds the gesture priority thread only when the touch service reports that it is in use. The
     * turbo-sched request always gets the main and render threads plus the recents HWUI ids.
     */
    public void boostGesture(View view,int mode) {
        if (mIsSchedRTDisabled) {
            return;
        }

        if (!TouchInteractionService.isUseGesturePriorityThread()) {
            Log.d("BoostRtHelper", "boostGesture main,mode=" + mode);
            boostThreads(BOOST_DURATION, view,new int[0], mode, false);
        } else {
            Log.d("BoostRtHelper", "boostGesture priority,mode=" + mode);
            boostThreads(BOOST_DURATION, view, new int[]{TouchInteractionService.getPriorityThreadId()},mode, false);
        }

        boostTurboSchedActionWithPriority(view);
    }

    public void boostGestureByAltTab(View view,int mode) {
        if (mIsSchedRTDisabled) {
            return;
        }
        if (!TouchInteractionService.isUseGesturePriorityThread()) {
            Log.d("BoostRtHelper", "boostGesture_by_alt+tab  main,mode=" + mode);
            // Same as boostGesture(View, int) except for the shorter 500 duration.
            boostThreads(500, view,new int[0], mode, false);
        } else {
            Log.d("BoostRtHelper", "boostGesture_by_alt+tab priority,mode=" + mode);
            boostThreads(500, view, new int[]{TouchInteractionService.getPriorityThreadId()},mode, false);
        }

        boostTurboSchedActionWithPriority(view);
    }

    /**
     * Runs the boost inline and includes the floating-icon thread. The turbo-sched request is also
     * made on the calling thread rather than posted.
     */
    public void boostGestureCurrentThread(View view,boolean isHighPriority) {
        if (mIsSchedRTDisabled) {
            return;
        }
        int mode = isHighPriority ? 1 : 4;
        if (!TouchInteractionService.isUseGesturePriorityThread()) {
            Log.d("BoostRtHelper", "boostGestureCurrentThread main");
            boostThreads(BOOST_DURATION, view,new int[]{SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid0, SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid1
                    ,FloatingIconLayer2.Companion.getFloatingIconThreadId()}, mode, true);
        } else {
            Log.d("BoostRtHelper", "boostGestureCurrentThread priority");
            boostThreads(BOOST_DURATION, view, new int[]{TouchInteractionService.getPriorityThreadId(),FloatingIconLayer2.Companion.getFloatingIconThreadId()}, mode, true);
        }

        boostTurboSchedActionWithPriorityCurrentThread(view);
    }

    public void boostThreads(long duration, View view,int[] tid) {
        boostThreads(duration, view,tid, 4, false);
    }

    /**
     * Ids are collected in a fixed order. For example, HWUI 101 and 102, pid 500, render 510 and
     * tid {600} give [101, 102, 500, 510, 600].
     */
    public void boostThreads(long duration, View view,int[] tid,int mode,boolean runOnCurrentThread) {
        if (mIsSchedRTDisabled) {
            return;
        }

        final ArrayList<Integer> threads = new ArrayList<>();
        assembleHwuiThread(threads);
        addMainThreadAndRenderThread(threads,view);

        for(int i : tid){
            threads.add(i);
        }

        if(threads.size() > 0){
            boostThreadInternal(duration, threads,mode,runOnCurrentThread);
        }
    }


    public void boostMainThreadAndRenderThread(long duration, View view) {
        boostMainThreadAndRenderThread(duration, view, 4);
    }

    /**
     * Boosts only the HWUI, main and render threads. Mode 5 additionally sends a turbo-sched
     * request with the recents HWUI ids.
     */
    public void boostMainThreadAndRenderThread(long duration, View view,int mode) {
        if (mIsSchedRTDisabled) {
            return;
        }
        Log.d("BoostRtHelper", "boostMainThreadAndRenderThread");
        final ArrayList<Integer> threads = new ArrayList<>();
        assembleHwuiThread(threads);
        addMainThreadAndRenderThread(threads,view);
        if(threads.size() > 0){
            boostThreadInternal(duration, threads,mode, false);
        }

        if (mode == 5) {
            boostTurboSchedActionWithPriority(view);
        }
    }

    /**
     * Adds only positive ids. A recents HWUI id is skipped when it equals either launcher HWUI id.
     * For example, launcher 101 and 102 with recents 102 and 103 add 101, 102, 103.
     */
    private void assembleHwuiThread(ArrayList<Integer> threads){
        int hwuiTaskTId0 = BoostHelper.sHwuiTaskTid0;
        int hwuiTaskTId1 = BoostHelper.sHwuiTaskTid1;
        int recentsHwuiTaskTId0 = SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid0;
        int recentsHwuiTaskTId1 = SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid1;
        if (hwuiTaskTId0 > 0) {
            threads.add(hwuiTaskTId0);
        }
        if (hwuiTaskTId1 > 0) {
            threads.add(hwuiTaskTId1);
        }
        if (recentsHwuiTaskTId0 > 0 && recentsHwuiTaskTId0 != hwuiTaskTId0 && recentsHwuiTaskTId0 != hwuiTaskTId1) {
            threads.add(recentsHwuiTaskTId0);
        }
        if (recentsHwuiTaskTId1 > 0 && recentsHwuiTaskTId1 != hwuiTaskTId0 && recentsHwuiTaskTId1 != hwuiTaskTId1) {
            threads.add(recentsHwuiTaskTId1);
        }
    }

    private void addMainThreadAndRenderThread(ArrayList<Integer> threads,View view){
        if(threads != null) {
            // In Linux the main thread's id equals the process id, so the pid stands for the main
            // thread here.
            if (Process.myPid() > 0){
                threads.add(Process.myPid());
            }
            int renderThreadId = getRenderThreadId(view);
            if (renderThreadId > 0){
                threads.add(renderThreadId);
            }
        }
    }

    /**
     * Returns 0 when the lookup throws; callers add the id only when it is positive.
     */
    private int getRenderThreadId(View view) {
        int rendererTid = 0;
        try {
            rendererTid = BoostHelper.getInstance().getRenderThreadId(view);
        } catch (Exception e){
            // do nothing
        }
        return rendererTid;
    }

    /**
     * Unlike boostThreads, this list has no HWUI ids unless they are passed in tid. The array is
     * built on the caller's thread, and only the priority call is posted to the background
     * handler.
     */
    private void boostTurboSchedActionWithPriority(View view,int[] tid) {
        final ArrayList<Integer> threads = new ArrayList<>();
        addMainThreadAndRenderThread(threads,view);

        for(int i : tid){
            threads.add(i);
        }
        final int[] allTid = convertListToArray(threads);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BoostHelper.getInstance().setTurboSchedActionWithPriority(allTid, BOOST_DURATION);
            }
        };

        ReflectUtils.callStaticMethod(BackgroundThread.class, Handler.class, "getHandler", null).post(runnable);
    }

    private void boostTurboSchedActionWithPriorityCurrentThread(View view) {
        final ArrayList<Integer> threads = new ArrayList<>();
        addMainThreadAndRenderThread(threads,view);
        // Added without a positive check, so the list is never empty and allTid is never null.
        threads.add(Integer.valueOf(FloatingIconLayer2.Companion.getFloatingIconThreadId()));

        int[] allTid = convertListToArray(threads);
        BoostHelper.getInstance().setTurboSchedActionWithPriority(allTid, BOOST_DURATION);
    }

    /**
     * Passes the recents HWUI ids as extra threads for the turbo-sched request.
     */
    private void boostTurboSchedActionWithPriority(View view) {
        boostTurboSchedActionWithPriority(view,new int[]{SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid0
                ,  SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid1});
    }
}
