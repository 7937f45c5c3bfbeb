/*
 * A singleton that raises the scheduling priority of the launcher's UI and render threads along
 * three OS paths. boost sets thread priorities directly and restores them later. bindCore and the
 * turbo-sched wrappers call a reflected TurboSchedManager. boostMainThreadAndRenderThread and
 * boostGesture hand tids to ProcessManager.beginSchedThreads on the background thread. The render
 * thread tid is read by reflection from the view's ThreadedRenderer and cached. Failed lookups set
 * disable flags that make later calls return early.
 */
package com.miui.launcher.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Build;
import android.os.MiuiProcess;
import android.util.Log;
import android.view.ThreadedRenderer;
import android.view.View;

import com.android.internal.os.BackgroundThread;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BoostHelper {

    private static final String TAG = "Launcher.Boost";
    /**
     * A nice value of -20, the highest priority Linux allows, given to boosted threads.
     */
    private static final int BOOST_PRIORITY = -20;
    private static final BoostHelper sInstance = new BoostHelper();
    /** Tids of the launcher's own HWUI tasks, 0 while unknown; boost callers add them when positive. */
    public static int sHwuiTaskTid0 = 0;
    public static int sHwuiTaskTid1 = 0;
    private int mOldUIPriority;//ui线程优先级
    private int mOldRenderPriority;//render线程优先级
    /**
     * Render thread tid cached by getRenderThreadId; 0 means not yet read.
     */
    private int mRenderThreadTid = 0;
    private boolean mIsTurboSchedDisabled = false;
    /**
     * Start time and length in ms of the latest bindCore boost; the background task writes them
     * and the next bindCore call reads them to work out overlap.
     */
    private long mStartTime = 0;
    private long mLastDuration = 0;
    private Class<?> mTurboSchedManagerClass = null;
    private Object mTurboSchedManagerObject = null;
    /**
     * Token for bindCore's delayed posts, so a new request removes only the pending bindCore task.
     */
    private Object mNormalBoostToken = new Object();

    /**
     * Set by the constructor when beginSchedThreads cannot be found; then
     * boostMainThreadAndRenderThread and boostGesture do nothing.
     */
    private boolean mIsSchedRTDisabled = false;
    private Class<?> mProcessManagerClass = null;
    private Method mSchedThreadsMethod = null;

    public static BoostHelper getInstance() {
        return sInstance;
    }

    private BoostHelper() {
        // Looks up ProcessManager and its beginSchedThreads(int[], long) once; lookup exceptions
        // are dropped, and the check below then sets the flag.
        try {
            if (mProcessManagerClass == null) {
                mProcessManagerClass = ReflectUtils.getClass("miui.process.ProcessManager");
                mSchedThreadsMethod = ReflectUtils.getMethod(mProcessManagerClass, "beginSchedThreads", ReflectUtils.getMethodSignature(void.class),
                        Class.forName("[I"), long.class);
            }
        } catch (Exception e) {
        }
        if (mProcessManagerClass == null || mSchedThreadsMethod == null) {
            mIsSchedRTDisabled = true;
        }
    }

    public boolean isSchedRTDisabled() {
        return mIsSchedRTDisabled;
    }

    public int getRenderThreadId(View rootView) throws Exception {
        // Only a nonzero tid is cached, so a zero read is retried. Once cached, the tid is
        // returned whatever root view is passed later.
        if (mRenderThreadTid == 0) {
            mRenderThreadTid = readRenderThreadTid(rootView);
        }
        return mRenderThreadTid;
    }

    /**
     * The render thread tid of the window that holds the dock's root view, read each time since
     * that window has its own renderer.
     */
    public int getDockRenderThreadId(View dockRootView) throws Exception {
        return readRenderThreadTid(dockRootView);
    }

    private static int readRenderThreadTid(View rootView) throws Exception {
        ThreadedRenderer hwRenderer = rootView.getThreadedRenderer();
        Class<?> clazz = hwRenderer.getClass();
        // From SDK 29, the native proxy field and method are declared on the renderer's
        // superclass.
        if (Build.VERSION.SDK_INT > 28) {
            clazz = clazz.getSuperclass();// API 29以上字段在父类中
        }
        Method method = clazz.getDeclaredMethod("nGetRenderThreadTid", long.class);
        method.setAccessible(true);
        Field field = clazz.getDeclaredField("mNativeProxy");
        field.setAccessible(true);
        // mNativeProxy holds the native renderer handle, which nGetRenderThreadTid takes to report
        // the render thread's tid. Any reflection failure propagates to the caller.
        long hwRendererNode = field.getLong(hwRenderer);
        int renderThreadTid = (int) method.invoke(hwRenderer, hwRendererNode);
        Log.d(TAG, "getRenderThreadId tid=" + renderThreadTid);
        return renderThreadTid;
    }

    /** Asks turbo sched to run the given threads with priority for duration ms. */
    public void setTurboSchedActionWithPriority(int[] tids, long duration) {
        invokeTurboSched("setTurboSchedActionWithPriority", new Class<?>[]{int[].class, long.class}, tids, duration);
    }

    /** Marks the calling thread as a VIP task for duration ms. */
    public void setDynamicVIPTaskIfNeeded(int duration) {
        invokeTurboSched("setDynamicVIPTaskIfNeeded", new Class<?>[]{int.class}, duration);
    }

    /** Marks thread tid as a VIP task for duration ms. */
    public void setDynamicVIPTaskIfNeeded(int tid, int duration) {
        invokeTurboSched("setDynamicVIPTaskIfNeeded", new Class<?>[]{int.class, int.class}, tid, duration);
    }

    /** Links the async binder calls of the calling thread to its scheduling for duration ms. */
    public void setAsyncBinderVIPTaskIfNeeded(int duration) {
        // Goes through the TurboSchedMonitor singleton rather than the cached manager, and does
        // not check mIsTurboSchedDisabled.
        Object monitor = ReflectUtils.callStaticMethod("miui.turbosched.TurboSchedMonitor", Object.class, "getInstance", null);
        ReflectUtils.callObjectMethod2(monitor, void.class, "requestAsyncBinderLinkSched", new Class<?>[]{int.class}, duration);
    }

    /**
     * Calls a TurboSchedManager method, making the manager on first use. Without one, turbo sched
     * stays disabled.
     */
    private void invokeTurboSched(String name, Class<?>[] parameterTypes, Object... args) {
        if (mIsTurboSchedDisabled) {
            return;
        }
        try {
            if (mTurboSchedManagerClass == null) {
                mTurboSchedManagerClass = ReflectUtils.getClass("miui.turbosched.TurboSchedManager");
                mTurboSchedManagerObject = ReflectUtils.createNewInstance(mTurboSchedManagerClass, new Class<?>[]{Context.class},
                        ActivityThread.currentApplication());
            }
            // Once the lookup fails the flag stays set, so later calls, bindCore included, return
            // at once; invoke errors are ignored.
            if (mTurboSchedManagerClass == null || mTurboSchedManagerObject == null) {
                mIsTurboSchedDisabled = true;
                return;
            }
            ReflectUtils.invoke(mTurboSchedManagerClass, mTurboSchedManagerObject, name, void.class, parameterTypes, args);
        } catch (Exception e) {
        }
    }

    public void boost(View rootView, boolean enable) {
        try {
            // The main thread's tid equals the process id, so myPid stands for the UI thread here.
            int myPid = android.os.Process.myPid();
            int renderThreadID = getRenderThreadId(rootView);
            Log.d(TAG, "boost enable = " + enable + ";ui thread tid=" + myPid + ";render thread tid=" + renderThreadID);

            if (renderThreadID == 0) {
                Log.e(TAG, "render-thread tid = 0, do not boost");
                return;
            }

            //boost
            if (enable) {
                //get ui thread priority
                int uiTid = android.os.Process.myPid();
                // Saves both current priorities before raising them, so a later call with enable
                // false can restore them.
                mOldUIPriority = android.os.Process.getThreadPriority(uiTid);

                Log.d(TAG, "ui thread old priority=" + mOldUIPriority);

                //get render thread priority
                int renderTid = getRenderThreadId(rootView);
                mOldRenderPriority = android.os.Process.getThreadPriority(renderTid);

                Log.d(TAG, "render thread old priority=" + mOldRenderPriority);

                //set ui thread priority
                MiuiProcess.setThreadPriority(uiTid, BOOST_PRIORITY, TAG);

                //set render thread priority
                MiuiProcess.setThreadPriority(renderTid, BOOST_PRIORITY, TAG);

                Log.d(TAG, "ui thread and render thread are boosted");

            } else {
                //reset ui and render thread priority
                int uiTid = android.os.Process.myPid();
                // Restores the saved priorities; before any enabling call these fields hold 0.
                MiuiProcess.setThreadPriority(uiTid, mOldUIPriority, TAG);

                int renderTid = getRenderThreadId(rootView);
                MiuiProcess.setThreadPriority(renderTid, mOldRenderPriority, TAG);

                Log.d(TAG, "ui thread and render thread are reset");

            }

        } catch (Throwable th) {
            Log.e(TAG, "boost failed", th);
        }
    }

    private void bindCoreInternal(final View rootView, final long duration) {
        // current consume time
        long currentTime = System.currentTimeMillis();
        // On the first call mStartTime is 0, so the elapsed time is huge and leftTime negative,
        // giving the full duration with no delay.
        long timeConsume = currentTime - mStartTime;

        // compute leftTime and nextDuration
        long leftTime = mLastDuration - timeConsume;
        long nextDuration;
        // While a previous boost still runs, the new one waits for it to end and covers only the
        // rest of the requested window. For example, a boost started at 1000 for 500 ms leaves 300
        // at 1200, so a request for 800 becomes 500 ms after a 300 ms delay.
        if (leftTime > 0) {
            nextDuration = duration - leftTime;
        } else {
            nextDuration = duration;
        }

        long boostDelay = Math.max(leftTime, 0);
        final long finalDuration = nextDuration;
        // A request the running boost already covers, such as 200 ms with 300 left, gives a
        // non-positive duration and is dropped.
        if (finalDuration <= 0) {
            return;
        }

        // we should cancel last boost thread task
        BackgroundThread.getHandler().removeCallbacksAndMessages(mNormalBoostToken);

        // Posted under mNormalBoostToken after any earlier pending bindCore task was removed, so
        // the new window replaces it.
        BackgroundThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // get main-thread tid
                    int mainThreadID = android.os.Process.myPid();
                    // get render-thread tid
                    int renderThreadID = getRenderThreadId(rootView);

                    // Start and duration are recorded before the manager lookup, so the next
                    // bindCore measures overlap from here even if the call below fails.
                    mStartTime = System.currentTimeMillis();
                    mLastDuration = finalDuration;
                    if (mTurboSchedManagerClass == null) {
                        mTurboSchedManagerClass = ReflectUtils.getClass("miui.turbosched.TurboSchedManager");
                        mTurboSchedManagerObject = ReflectUtils.createNewInstance(mTurboSchedManagerClass, new Class<?>[]{Context.class},
                                rootView.getContext().getApplicationContext());
                    }
                    // A missing manager also disables turbo sched for later invokeTurboSched
                    // calls.
                    if (mTurboSchedManagerClass == null || mTurboSchedManagerObject == null) {
                        mIsTurboSchedDisabled = true;
                        return;
                    }
                    // boost
                    ReflectUtils.invoke(mTurboSchedManagerClass, mTurboSchedManagerObject, "setTurboSchedAction",
                            boolean.class, new Class<?>[]{Class.forName("[I"), long.class},
                            new int[]{mainThreadID, renderThreadID}, finalDuration);

                    Log.d(TAG, "bindcore " + finalDuration);
                } catch (Exception e) {
                }
            }
        }, mNormalBoostToken, boostDelay);
    }

    public void bindCore(final View rootView, final long duration) {
        if (mIsTurboSchedDisabled) {
            return;
        }
        bindCoreInternal(rootView, duration);
    }

    /**
     * Bind duration for ui thread with specific threads
     */
    private void boostThreadInternal(final long duration, final int[] tids) {
        // The scheduling call runs on the background thread; an empty tid array skips it, and
        // failures are ignored.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tids.length > 0) {
                        ReflectUtils.callStaticMethod(mProcessManagerClass, void.class, "beginSchedThreads",
                                new Class[]{Class.forName("[I"), long.class}, tids, duration);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Bind duration for ui thread with both main and render threads
     */
    public void boostMainThreadAndRenderThread(final long duration, final View rootView) {
        if (mIsSchedRTDisabled) {
            return;
        }
        ArrayList<Integer> tids = new ArrayList<Integer>();
        // Tids that are not positive are left out.
        if (android.os.Process.myPid() > 0) {
            tids.add(android.os.Process.myPid());
        }
        try {
            // Called only to fill the mRenderThreadTid cache, which is read just below. A failed
            // read leaves it 0, so it is skipped.
            getRenderThreadId(rootView);
        } catch (Exception e) {
            // do nothing
        }
        if (mRenderThreadTid > 0) {
            tids.add(mRenderThreadTid);
        }
        // Unboxes the list into the int array that beginSchedThreads takes.
        if (tids.size() > 0) {
            int[] threads = new int[tids.size()];
            for (int i = 0; i < tids.size(); i++) {
                threads[i] = tids.get(i).intValue();
            }
            boostThreadInternal(duration, threads);
        }
    }

    /**
     * Bind duration for ui thread with main、render and the given threads
     */
    public void boostGesture(final long duration, final View rootView, final int tid1, final int tid2) {
        if (mIsSchedRTDisabled) {
            return;
        }
        ArrayList<Integer> tids = new ArrayList<Integer>();
        if (android.os.Process.myPid() > 0) {
            tids.add(android.os.Process.myPid());
        }
        try {
            getRenderThreadId(rootView);
        } catch (Exception e) {
            // do nothing
        }
        if (mRenderThreadTid > 0) {
            tids.add(mRenderThreadTid);
        }
        // Non-positive extra tids, such as an unknown 0, are skipped, so the array holds between
        // zero and four tids.
        if (tid1 > 0) {
            tids.add(tid1);
        }
        if (tid2 > 0) {
            tids.add(tid2);
        }
        if (tids.size() > 0) {
            int[] threads = new int[tids.size()];
            for (int i = 0; i < tids.size(); i++) {
                threads[i] = tids.get(i).intValue();
            }
            boostThreadInternal(duration, threads);
        }
    }
}
