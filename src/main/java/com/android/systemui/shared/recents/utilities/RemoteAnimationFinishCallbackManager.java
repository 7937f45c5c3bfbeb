/*
 * Collects the finish callbacks of a main remote transition, a merged transition and an older
 * remote animation, and decides when and how each one is called. executeFinishCallback is the
 * central path. It first calls the older callback. It then uses the recorded merge TransitionInfo
 * to build a visibility or reorder change, and either finishes the merge and main callbacks at
 * once or puts off the main finish on a work-thread handler. Finishing the main callback releases
 * the per-transition surfaces and sets mWaitFinishCallback. That flag stays set until the
 * framework's transaction-ready callback, a timeout or an error path calls
 * notifyFinishTransitionEnd, which runs the queued ShellTransitionCallbacks. Most state is guarded
 * by mLock, but the leash cache is guarded by its own map monitor.
 */
package com.android.systemui.shared.recents.utilities;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.SurfaceControl;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.IWindowContainerTransactionCallback;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import com.android.hideapi.TransitionInfoExpose;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.wm.shell.util.CounterRotator;
import com.android.wm.shell.util.TransitionUtil;
import com.miui.launcher.utils.ConfigurationUtils;
import com.miui.launcher.utils.SystemProperties;

import java.util.ArrayList;
import java.util.List;

public class RemoteAnimationFinishCallbackManager {

    private static final String TAG = "ConnectAnimFinishCallbackManager";
    /**
     * Read once when the class loads. When true, the main finish goes through
     * onTransitionFinishedWithCallback and a 100 ms timeout is armed.
     */
    private static final boolean FRAMEWORK_ENABLE_CALLBACK = isFrameworkEnableCallback();
    /**
     * Always true when Utilities.atLeastAndroidU holds; otherwise it follows a system property
     * that defaults to false.
     */
    public static final boolean USE_CONNECT_ANIM = enableConnectAnim();

    /**
     * Milliseconds finishMainCallbackSync waits for the framework's transaction-ready callback
     * before mFinishCallbackTimeOut ends the wait.
     */
    private static final int FINISH_CALLBACK_TIME_OUT = 100;
    /**
     * One initial post plus MAX_POST_TIMES - 1 = 2 reposts from checkHandlerRunnable. For example,
     * posted at t=0 and checked at t=40 and t=80, the runnable runs at t=130; a third check no
     * longer reposts.
     */
    private static final int MAX_POST_TIMES = 3;
    private static final int WAIT_MERGE_ANIM_CALLBACK_TIME = 50;

    private volatile boolean mConnectAnimRunning;

    private volatile IRemoteAnimationFinishedCallback mFinishedCallback;
    private volatile IRemoteTransitionFinishedCallback mMainAnimFinishCallback;
    private volatile IBinder mMainAnimToken;
    private volatile IRemoteTransitionFinishedCallback mMergeAnimFinishCallback;
    private volatile IBinder mMergeAnimToken;
    /**
     * Keyed by a non-empty package string. Guarded by synchronizing on the map itself, not on
     * mLock.
     */
    private final ArrayMap<String, SurfaceControl> mLeashCacheMap = new ArrayMap<>();
    /**
     * Set by setTransitionInfo. executeFinishCallback reads it while a main callback is pending
     * and then clears it, together with the token.
     */
    private volatile TransitionInfo mRecentsMergeTransitionInfo;
    private volatile IBinder mRecentsMergeAnimToken;
    private volatile SurfaceControl mRoot;
    private volatile boolean mQuickSwitchApp;
    /**
     * When true, the next onFrameWorkAnimCall only consumes this flag, so mNeedShowLauncher
     * survives one more framework call.
     */
    private boolean mWaitForAnimCallback;
    private boolean mNeedShowLauncher;
    /**
     * Starts at 0 and becomes -1 after clearTempSaveOpenLeash. It is kept apart from the volatile
     * taskId used by setOpenTaskId and getTaskId.
     */
    private int mOpenTaskId;
    private volatile int taskId = -1;
    /**
     * Together with useGesture, decides canNoStartActivity; both start as false.
     */
    private volatile boolean activityIsCloseType;
    private volatile boolean useGesture;

    // Leashes detached from the cache, released on the next clearLeashMap call.
    private final List<SurfaceControl> mLastControls = new ArrayList<>();
    /**
     * These three lists belong to the current main transition; finishMainCallbackSync releases or
     * cleans their entries and empties them.
     */
    private final List<TransitionInfoExpose> mInfoExposeList = new ArrayList<>();
    private final List<CounterRotator> mCounterRotatorList = new ArrayList<>();
    private final List<SurfaceControl> mNoCacheLeashList = new ArrayList<>();
    private SurfaceControl mOpenLeash;

    /**
     * Guards the callback, merge-info and deferral state. getLock exposes it so callers can hold
     * it across several calls.
     */
    private final Object mLock = new Object();
    /**
     * Extra task ids that containsTaskId treats as open, next to mOpenTaskId.
     */
    private final List<Integer> mOpenMergeTaskId = new ArrayList<>();
    /**
     * Callbacks waiting for the framework to report the main finish. checkCallbackSync runs them
     * in insertion order and then empties the list.
     */
    private final List<ShellTransitionCallback> mTransactionCallbackList = new ArrayList<>();
    /**
     * Hold the wct and sct captured when the main finish is put off; runnableExecuteFinish passes
     * them on and nulls them.
     */
    private WindowContainerTransaction mFinalWct;
    private SurfaceControl.Transaction mMainFinishSCT;
    /**
     * True from the moment the deferred finish is posted until runnableExecuteFinish runs. While
     * it is true, executeFinishCallback only queues its callback.
     */
    private boolean mWaitFinishMainAnim;
    private int mWaitMergeAnimTimes;
    /**
     * True from finishMainCallbackSync until notifyFinishTransitionEnd, which makes sure the
     * queued callbacks run only once per finish.
     */
    private boolean mWaitFinishCallback;
    private boolean mIsMainAnimSplit;
    private boolean mIsNoNeedHandleMerge = false;
    private volatile static RemoteAnimationFinishCallbackManager sInstance;
    /**
     * Double-checked locking on the class monitor; the volatile field lets other threads see the
     * fully built instance. The first call starts the work HandlerThread, and this class never
     * quits it.
     */
    public static RemoteAnimationFinishCallbackManager getInstance() {
        if (sInstance == null) {
            synchronized(RemoteAnimationFinishCallbackManager.class) {
                if (sInstance == null) {
                    sInstance = new RemoteAnimationFinishCallbackManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isConnectAnimRunning() {
        return mConnectAnimRunning;
    }

    public void setConnectAnimRunning(boolean connectAnimRunning) {
        Log.i(TAG, "setConnectAnimRunning = " + connectAnimRunning);
        mConnectAnimRunning = connectAnimRunning;
    }

    /**
     * Replaces any earlier callback without calling it.
     */
    public void setFinishCallback(IRemoteAnimationFinishedCallback callback) {
        synchronized (mLock) {
            mFinishedCallback = callback;
        }
    }

    /**
     * Overwrites a pending main callback without finishing it, so a caller should finish the old
     * one first.
     */
    public void setMainFinishCallback(IBinder token, IRemoteTransitionFinishedCallback finishCallback) {
        synchronized (mLock) {
            Log.i(TAG, "setMainFinishCallback, token = " + token + ", callback = " + finishCallback);
            mMainAnimFinishCallback = finishCallback;
            mMainAnimToken = token;
        }
    }

    public void setMergeFinishCallback(IBinder token, IRemoteTransitionFinishedCallback finishCallback) {
        synchronized (mLock) {
            Log.i(TAG, "setMergeFinishCallback, token = " + token + ", callback = " + finishCallback);
            mMergeAnimToken = token;
            mMergeAnimFinishCallback = finishCallback;
        }
    }

    /**
     * Stores the merge info that executeFinishCallback consumes and that lastAnimIsOpenAppAnim
     * inspects.
     */
    public void setTransitionInfo(IBinder token, TransitionInfo info) {
        synchronized (mLock) {
            Log.i(TAG, "setTransitionInfo token = " + token + ", info = " + info);
            mRecentsMergeAnimToken = token;
            mRecentsMergeTransitionInfo = info;
        }
    }

    /**
     * Same as finishing to home with no wct and no callback, with deferral allowed.
     */
    public void executeFinishCallback() {
        executeFinishCallback(true, null, null, true);
    }

    /**
     * Passes needGoHome = false, so nothing is put off, and a finish that is already deferred is
     * run at once.
     */
    public void executeFinishCallbackDirect() {
        executeFinishCallback(true, null, null, false);
    }

    public void executeFinishCallback(boolean toHome, WindowContainerTransaction wct, ShellTransitionCallback callback) {
        executeFinishCallback(toHome, wct, callback, true);
    }

    /**
     * toHome chooses between showing the launcher and reordering a closing app to the front.
     * needGoHome is the only switch that allows the main finish to be put off.
     */
    public void executeFinishCallback(boolean toHome, WindowContainerTransaction wct,
                                      ShellTransitionCallback callback, boolean needGoHome) {
        synchronized (mLock) {
            // Logs at error level with a fresh Exception so the caller's stack trace is recorded
            // on every call.
            Log.e(TAG, "call executeFinishCallback, toHome = " + toHome, new Exception());
            if (mFinishedCallback != null) {
                try {
                    mFinishedCallback.onAnimationFinished();
                    Log.i(TAG, "mFinishedCallback.onAnimationFinished() end");
                } catch (Throwable t) {
                    Log.e(TAG, "onAnimationFinished fail", t);
                }
                // Cleared even when the call threw, so the older callback is never tried a second
                // time.
                mFinishedCallback = null;
            } else {
                Log.i(TAG, "mFinishedCallback is null");
            }

            if (mMainAnimFinishCallback != null) {
                // A deferred finish is already pending. The callback is queued, and either the
                // posted runnable finishes later or, when needGoHome is false, it is cancelled and
                // run now.
                if (mWaitFinishMainAnim) {
                    addCallbackListenerSync(callback);
                    if (needGoHome) {
                        Log.i(TAG, "now is wait for finish main, can' finish right now");
                    } else {
                        Log.i(TAG, "mWaitFinishMainAnim but no wait, finish direct");
                        mWorkHandler.removeCallbacks(mFinishRunnable);
                        runnableExecuteFinish();
                    }
                    return;
                }
                boolean needPostDelay = false;
                SurfaceControl.Transaction sct = null;
                if (mRecentsMergeTransitionInfo != null) {
                    if (toHome) {
                        // Deferral is considered only when the merge info is not an app opening.
                        needPostDelay = !TransitionUtil.isAppOpening(mRecentsMergeTransitionInfo);
                        Log.i(TAG, "mNeedShowLauncher = " + mNeedShowLauncher);
                        // Set by launcherOnNewIntent. The new sct makes the first home-type change
                        // visible and stays empty if there is none.
                        if (mNeedShowLauncher) {
                            mNeedShowLauncher = false;
                            mWaitForAnimCallback = false;
                            // launcher切前台
                            sct = new SurfaceControl.Transaction();
                            for (int index = 0; index < mRecentsMergeTransitionInfo.getChanges().size(); index++) {
                                TransitionInfo.Change change = mRecentsMergeTransitionInfo.getChanges().get(index);
                                ActivityManager.RunningTaskInfo runningTaskInfo = change.getTaskInfo();
                                if (runningTaskInfo != null && ConfigurationUtils.getActivityTypeFromTaskInfo(runningTaskInfo) == ACTIVITY_TYPE_HOME) {
                                    Log.i(TAG, "mNeedShowLauncher, create sct to show launcher");
                                    sct.setVisibility(change.getLeash(), true);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Going to an app instead of home: the first leaf, closing, non-home task
                        // is reordered in the wct, and its leash is made visible through
                        // addToFinishTransaction. The wct is created when missing so the reorder
                        // has a target.
                        if (wct == null) {
                            wct = new WindowContainerTransaction();
                        }
                        TransitionUtil.LeafTaskFilter filter = new TransitionUtil.LeafTaskFilter();
                        for (int i = 0; i < mRecentsMergeTransitionInfo.getChanges().size(); i++) {
                            final TransitionInfo.Change change = mRecentsMergeTransitionInfo.getChanges().get(i);
                            final boolean isLeafChange = filter.test(change);
                            final boolean isClosingType = TransitionUtil.isClosingType(change);
                            Log.i(TAG, "foreach changes, i = " + i + ", isLeafChange = " + isLeafChange + ", isClosingType = " + isClosingType);
                            if (isLeafChange && isClosingType) {
                                ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                                if (taskInfo != null && ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(taskInfo) != ACTIVITY_TYPE_HOME) {
                                    TransitionUtil.reorderWindow(change, wct);
                                    SurfaceControl leash = change.getLeash();
                                    IBinder token = mRecentsMergeAnimToken;
                                    // try-with-resources closes t after it is handed to
                                    // addToFinishTransaction; any failure is only logged and the
                                    // loop still stops.
                                    try (SurfaceControl.Transaction t = new SurfaceControl.Transaction()) {
                                        t.setVisibility(leash, true);
                                        Log.i(TAG, "before call addToFinishTransaction, change = " + change + ", token = " + token
                                                + ", wct = " + wct + ", sct = " + t);
                                        ActivityManagerWrapper.getInstance().addToFinishTransaction(token, t);
                                    } catch (Exception e) {
                                        Log.i(TAG, "call addToFinishTransaction fail", e);
                                    }
                                    break;
                                }

                                // Reached only for a leaf closing change whose task is null or
                                // home-type; the loop moves on to the next change.
                                Log.i(TAG, "taskInfo == null or no standard type, continue");
                            }
                        }
                    }
                    // Cleared so a later call never applies the same merge info twice.
                    mRecentsMergeTransitionInfo = null;
                    mRecentsMergeAnimToken = null;
                }

                // Queued before finishing so the callback runs once the framework reports that the
                // main finish has ended.
                addCallbackListenerSync(callback);
                // Example: toHome with a non-opening merge info and a pending merge callback
                // finishes the merge now and runs the main finish 50 ms later. If any condition
                // fails, both are finished in this call.
                if (needGoHome && needPostDelay && hasMergeFinishCallback()) {
                    finishMergeCallbackSync();
                    mWaitFinishMainAnim = true;
                    mMainFinishSCT = sct;
                    mFinalWct = wct;
                    mWorkHandler.postDelayed(mFinishRunnable, WAIT_MERGE_ANIM_CALLBACK_TIME);
                    // Set after the post, so two more reposts remain for checkHandlerRunnable.
                    mWaitMergeAnimTimes = MAX_POST_TIMES - 1;
                    Log.i(TAG, "set is waitFinishMainAnim true, postDelayed");
                } else {
                    finishMergeCallbackSync();
                    finishMainCallbackSync(sct, wct);
                    Log.i(TAG, "execute finishMainCallbackSync return, no need post delay");
                }
            } else {
                Log.i(TAG, "call executeFinishCallback, mMainAnimFinishCallback is null, waitFinishCallback = " + mWaitFinishCallback);
                // With no main callback pending, the callback waits for a framework end that is
                // still outstanding, or else runs at once while mLock is held.
                if (mWaitFinishCallback) {
                    addCallbackListenerSync(callback);
                } else if (callback != null) {
                    callback.onFinish();
                }
            }
        }
    }

    /**
     * Null is ignored. Adding the same callback twice makes it run twice.
     */
    private void addCallbackListenerSync(ShellTransitionCallback callback) {
        if (callback == null) {
            return;
        }
        mTransactionCallbackList.add(callback);
    }

    public void finishMergeCallback() {
        synchronized (mLock) {
            finishMergeCallbackSync();
        }
    }

    /**
     * Called with mLock held. It passes no wct, sct or wct-callback, so finishing the merge never
     * sets mWaitFinishCallback.
     */
    private void finishMergeCallbackSync() {
        if (mMergeAnimFinishCallback != null) {
            Log.e(TAG, "call finishMergeCallback, callback = " + mMergeAnimFinishCallback + ", token = " + mMergeAnimToken);
            finishTransitionAnimationCallback(mMergeAnimFinishCallback, null, null, null);
            mMergeAnimFinishCallback = null;
            mMergeAnimToken = null;
        }
    }

    /**
     * Called with mLock held. Counter-rotator cleanup is written into temp, and then the caller's
     * sct is merged after it, so one combined transaction is sent.
     */
    private void finishMainCallbackSync(SurfaceControl.Transaction sct, WindowContainerTransaction wct) {
        if (mMainAnimFinishCallback != null) {
            SurfaceControl.Transaction temp = null;
            if (mCounterRotatorList.size() > 0) {
                temp = new SurfaceControl.Transaction();
                for (CounterRotator rotator : mCounterRotatorList) {
                    rotator.cleanUp(temp);
                }
                mCounterRotatorList.clear();
            }
            if (sct != null) {
                if (temp != null) {
                    temp.merge(sct);
                    sct = temp;
                }
            } else if (temp != null) {
                sct = temp;
            }

            Log.i(TAG, "call finishMainCallback, wct = " + wct + ", sct = " + sct + ", callback = " + mMainAnimFinishCallback
                    + ", mCounterRotatorList.size = " + mCounterRotatorList.size()
                    + ", mInfoExposeList.size = " + mInfoExposeList.size() + ", token = " + mMainAnimToken);

            // Set before the call because both the error paths and the framework callback clear it
            // through notifyFinishTransitionEnd. The timeout is armed only on the path that waits
            // for the framework.
            mWaitFinishCallback = true;
            if (FRAMEWORK_ENABLE_CALLBACK) {
                mWorkHandler.postDelayed(mFinishCallbackTimeOut, FINISH_CALLBACK_TIME_OUT);
            }
            finishTransitionAnimationCallback(mMainAnimFinishCallback, wct, sct, mWindowContainerTransactionCallback);
            mMainAnimFinishCallback = null;
            mMainAnimToken = null;
            // Per-transition state is reset only after the callback is handed over.
            // clearTempSaveOpenLeash takes mLock again, which is allowed because the lock is
            // reentrant.
            mRoot = null;
            // reset
            mIsNoNeedHandleMerge = false;
            mIsMainAnimSplit = false;
            clearTempSaveOpenLeash();
            for (TransitionInfoExpose expose : mInfoExposeList) {
                expose.releaseAllSurfaces();
            }
            mInfoExposeList.clear();
            for (SurfaceControl control : mNoCacheLeashList) {
                control.release();
            }
            mNoCacheLeashList.clear();
        }
    }

    /**
     * With the framework callback enabled and a wct-callback given, the helper is used. A
     * NoSuchMethodError falls back to onTransitionFinished. Any failure posts
     * notifyFinishTransitionEnd, because the framework callback may never come. Without the
     * helper, onTransitionFinished is called, and a non-null wct-callback still gets the end
     * posted. sct is closed in every path.
     */
    private void finishTransitionAnimationCallback(IRemoteTransitionFinishedCallback callback, WindowContainerTransaction wct,
                                                   SurfaceControl.Transaction sct, IWindowContainerTransactionCallback wctCallback) {
        if (callback == null) {
            Log.i(TAG, "finishTransitionAnimationCallback callback is null");
            return;
        }
        if (wctCallback != null && FRAMEWORK_ENABLE_CALLBACK) {
            try {
                WindowTransitionCallbackHelper.onTransitionFinishedWithCallback(callback, wct, sct, wctCallback);
                Log.i(TAG + "_FW_FINISH", "call onTransitionFinishedWithCallback end");
            } catch (Throwable t) {
                Log.e(TAG + "_FW_FINISH", "finishTransitionAnimationCallback fail", t);
                if (t instanceof NoSuchMethodError) {
                    try {
                        callback.onTransitionFinished(wct, sct);
                        Log.i(TAG + "_FW_FINISH", "call onTransitionFinished end");
                    } catch (Throwable th) {
                        Log.e(TAG + "_FW_FINISH", "finishTransitionAnimationCallback again fail", th);
                    }
                }
                Log.i(TAG, "onTransitionFinishedWithCallback err, call notifyFinishTransitionEnd");
                // Posted instead of called here, so the queued callbacks run on the work thread
                // after the caller's locked section. A later timeout then finds
                // mWaitFinishCallback false and does nothing.
                mWorkHandler.post(this::notifyFinishTransitionEnd);
            } finally {
                if (sct != null) {
                    sct.close();
                }
            }
        } else {
            try {
                callback.onTransitionFinished(wct, sct);
                Log.i(TAG + "_FW_FINISH", "call onTransitionFinished end");
            } catch (Throwable t) {
                Log.e(TAG + "_FW_FINISH", "finishTransitionAnimationCallback fail", t);
            } finally {
                if (wctCallback != null) {
                    Log.i(TAG, "onTransitionFinished finally call notifyFinishTransitionEnd");
                    mWorkHandler.post(this::notifyFinishTransitionEnd);
                }
                if (sct != null) {
                    sct.close();
                }
            }
        }
    }

    public boolean hasMergeFinishCallback() {
        synchronized (mLock) {
            return mMergeAnimFinishCallback != null;
        }
    }

    public boolean hasMainFinishCallback() {
        synchronized (mLock) {
            return mMainAnimFinishCallback != null;
        }
    }

    /**
     * True while a main callback is pending, or while its finish has been sent but the framework
     * end has not been reported yet.
     */
    public boolean mainAnimNoFinishClear() {
        synchronized (mLock) {
            return mMainAnimFinishCallback != null || mWaitFinishCallback;
        }
    }

    private static boolean enableConnectAnim() {
        if (Utilities.atLeastAndroidU()) {
            return true;
        }
        return SystemProperties.getBoolean("persist.miui.home_reuse_leash", false);
    }

    private static boolean isFrameworkEnableCallback() {
        return SystemProperties.getBoolean("ro.miui.shell_anim_enable_fcb", false);
    }

    public void setOpenTaskId(int openTaskId) {
        Log.i(TAG, "setOpenTaskId = " + openTaskId);
        taskId = openTaskId;
    }

    public int getTaskId() {
        Log.i(TAG, "getTaskId = " + taskId);
        return taskId;
    }

    /**
     * True only when a gesture is in use and the activity is not of closing type.
     */
    public boolean canNoStartActivity() {
        Log.i(TAG, "useGesture = " + useGesture + ", activityIsCloseType = " + activityIsCloseType);
        return useGesture && !activityIsCloseType;
    }

    public void setActivityIsCloseType(boolean isActivityClose) {
        Log.i(TAG, "setActivityIsCloseType = " + isActivityClose);
        activityIsCloseType = isActivityClose;
    }

    public void setUseGesture(boolean useGesture0) {
        useGesture = useGesture0;
    }

    /**
     * Release happens in two steps. Leashes detached now are kept in mLastControls and released on
     * the next call, after the previous batch is released. Null or invalid entries are dropped
     * without being kept.
     */
    public void clearLeashMap() {
        synchronized (mLeashCacheMap) {
            for (SurfaceControl control : mLastControls) {
                control.release();
            }
            mLastControls.clear();
            for (String key : mLeashCacheMap.keySet()) {
                SurfaceControl control = mLeashCacheMap.get(key);
                if (control != null && control.isValid()) {
                    try (SurfaceControl.Transaction t = new SurfaceControl.Transaction()) {
                        // Reparenting to null takes the leash out of the surface hierarchy before
                        // the map forgets it.
                        t.reparent(control, null);
                        t.apply();
                    } catch (Exception e) {
                        Log.e(TAG, "release SurfaceControl fail", e);
                    }
                    mLastControls.add(control);
                }
                Log.i(TAG, "clear leash = " + control + ", key = " + key);
            }
            mLeashCacheMap.clear();
        }
    }

    /**
     * A null or empty key returns null. Otherwise the entry is removed, and its release is left to
     * the caller.
     */
    public SurfaceControl removeLeashFromCache(String packages) {
        if (TextUtils.isEmpty(packages)) {
            return null;
        }
        synchronized (mLeashCacheMap) {
            return mLeashCacheMap.remove(packages);
        }
    }

    public SurfaceControl getLeashFromCache(String packages) {
        if (TextUtils.isEmpty(packages)) {
            return null;
        }
        synchronized (mLeashCacheMap) {
            return mLeashCacheMap.get(packages);
        }
    }

    /**
     * A null or empty key is ignored. An existing entry for the key is overwritten without being
     * released.
     */
    public void saveLeash(String packages, SurfaceControl control) {
        if (TextUtils.isEmpty(packages)) {
            return;
        }
        synchronized (mLeashCacheMap) {
            mLeashCacheMap.put(packages, control);
        }
    }

    public IBinder getMergeToken() {
        synchronized (mLock) {
            return mMergeAnimToken;
        }
    }

    public IBinder getMainToken() {
        synchronized (mLock) {
            return mMainAnimToken;
        }
    }

    public SurfaceControl getRoot() {
        synchronized (mLock) {
            return mRoot;
        }
    }

    /**
     * Written without mLock, while getRoot reads under it; the volatile field keeps the two
     * consistent. finishMainCallbackSync nulls it.
     */
    public void setRoot(SurfaceControl rootLeash) {
        mRoot = rootLeash;
    }

    public void addInfoExpose(TransitionInfoExpose expose) {
        synchronized (mLock) {
            mInfoExposeList.add(expose);
        }
    }

    public void addCounterRotator(CounterRotator counterRotator) {
        synchronized (mLock) {
            mCounterRotatorList.add(counterRotator);
        }
    }

    public void setQuickSwitchApp(boolean value) {
        mQuickSwitchApp = value;
    }

    public boolean isQuickSwitchApp() {
        return mQuickSwitchApp;
    }

    public void tempSaveLeash(SurfaceControl leash) {
        synchronized (mLock) {
            mNoCacheLeashList.add(leash);
        }
    }

    public Object getLock() {
        return mLock;
    }

    /**
     * Asks the next toHome finish to make the home leash visible. When the flag is true, one
     * onFrameWorkAnimCall is tolerated before the request is dropped.
     */
    public void launcherOnNewIntent(boolean waitFrameworkAnimCallback) {
        synchronized (mLock) {
            mNeedShowLauncher = true;
            mWaitForAnimCallback = waitFrameworkAnimCallback;
            Log.i(TAG, "mNeedShowLauncher = true, waitFrameworkAnimCallback = " + waitFrameworkAnimCallback);
        }
    }

    /**
     * Example: after launcherOnNewIntent(true), the first call only clears the wait flag and the
     * second clears mNeedShowLauncher. With false, the first call clears it.
     */
    public void onFrameWorkAnimCall() {
        synchronized (mLock) {
            if (!mWaitForAnimCallback) {
                mNeedShowLauncher = false;
                Log.i(TAG, "mNeedShowLauncher = false");
            } else {
                Log.i(TAG, "onFrameWorkAnimCall mWaitForAnimCallback is true");
                mWaitForAnimCallback = false;
            }
        }
    }

    /**
     * False once executeFinishCallback has used up the merge info.
     */
    public boolean lastAnimIsOpenAppAnim() {
        synchronized (mLock) {
            if (mRecentsMergeTransitionInfo == null) {
                return false;
            }
            return TransitionUtil.isAppOpening(mRecentsMergeTransitionInfo);
        }
    }

    /**
     * Overwrites the previous leash and task id. clearTempSaveOpenLeash resets both when the main
     * callback finishes.
     */
    public void tempSaveOpenLeash(int taskId, SurfaceControl leash) {
        synchronized (mLock) {
            mOpenLeash = leash;
            mOpenTaskId = taskId;
        }
    }

    /**
     * Example: after tempSaveOpenLeash(5, l) and addTaskId(7), ids 5 and 7 match and 6 does not.
     * After a clear, -1 matches.
     */
    public boolean containsTaskId(int taskId) {
        synchronized (mLock) {
            if (mOpenTaskId != taskId) {
                return mOpenMergeTaskId.contains(taskId);
            }
            return true;
        }
    }

    public SurfaceControl getOpenLeash() {
        synchronized (mLock) {
            return mOpenLeash;
        }
    }

    public void addTaskId(int taskId) {
        synchronized (mLock) {
            mOpenMergeTaskId.add(taskId);
        }
    }

    /**
     * The framework callback and the timeout can both arrive; the flag makes only the first one
     * run the queued callbacks.
     */
    private void notifyFinishTransitionEnd() {
        synchronized (mLock) {
            if (mWaitFinishCallback) {
                mWaitFinishCallback = false;
                checkCallbackSync();
            }
        }
    }

    /**
     * Runs from the posted runnable or directly. Clearing the flag first makes any later trigger a
     * no-op.
     */
    private void runnableExecuteFinish() {
        synchronized (mLock) {
            Log.i(TAG, "mFinishRunnable run is waitFinishMainAnim = " + mWaitFinishMainAnim);
            if (mWaitFinishMainAnim) {
                mWaitFinishMainAnim = false;
                finishMergeCallbackSync();
                finishMainCallbackSync(mMainFinishSCT, mFinalWct);
                mMainFinishSCT = null;
                mFinalWct = null;
            } else {
                Log.i(TAG, "postDelay but mWaitFinishMainAnim is false");
            }
        }
    }

    /**
     * Lets a caller end the deferral early instead of waiting out the delay.
     */
    public void directExecuteWorkHandlerFinishRunnableIfNeed() {
        synchronized (mLock) {
            if (mWaitFinishMainAnim) {
                Log.i(TAG, "directExecuteWorkHandlerFinishRunnable");
                mWorkHandler.removeCallbacks(mFinishRunnable);
                runnableExecuteFinish();
            }
        }
    }

    /**
     * Pushes a pending deferred finish back by a full 50 ms each time, but only while reposts
     * remain. Once they are used up, the runnable keeps its scheduled time.
     */
    public void checkHandlerRunnable() {
        synchronized (mLock) {
            if (mWorkHandler.hasCallbacks(mFinishRunnable)) {
                Log.i(TAG, "checkHandlerRunnable has mFinishRunnable in handler, times = " + mWaitMergeAnimTimes);
                if (mWaitMergeAnimTimes > 0) {
                    mWaitMergeAnimTimes--;
                    mWorkHandler.removeCallbacks(mFinishRunnable);
                    mWorkHandler.postDelayed(mFinishRunnable, WAIT_MERGE_ANIM_CALLBACK_TIME);
                }
            } else {
                Log.i(TAG, "checkHandlerRunnable no mFinishRunnable in handler");
            }
        }
    }

    public boolean isWaitFinishMainAnim() {
        synchronized (mLock) {
            Log.i(TAG, "get is waitFinishMainAnim = " + mWaitFinishMainAnim);
            return mWaitFinishMainAnim;
        }
    }

    /**
     * Runs with mLock held, so each onFinish runs under the lock.
     */
    private void checkCallbackSync() {
        Log.i(TAG, "checkCallbackSync, size = " + mTransactionCallbackList.size());
        for(ShellTransitionCallback callback : mTransactionCallbackList) {
            callback.onFinish();
        }
        mTransactionCallbackList.clear();
    }

    /**
     * Binder callback from the framework once the finish transaction is ready. It cancels the
     * timeout and then reports the end.
     */
    private final IWindowContainerTransactionCallback mWindowContainerTransactionCallback =
            new IWindowContainerTransactionCallback.Stub() {
                @Override
                public void onTransactionReady(int id, SurfaceControl.Transaction t) throws RemoteException {
                    Log.d(TAG, "Transitions all anim call WindowOrganizer.finishTransition end");
                    mWorkHandler.removeCallbacks(mFinishCallbackTimeOut);
                    notifyFinishTransitionEnd();
                }
            };

    private final Runnable mFinishCallbackTimeOut = () -> {
        Log.d(TAG, "wait finish transition callback timeout");
        notifyFinishTransitionEnd();
    };

    /**
     * One shared instance, so removeCallbacks and hasCallbacks can match the posted runnable.
     */
    private final Runnable mFinishRunnable = this::runnableExecuteFinish;

    private final HandlerThread mWorkThread = new HandlerThread("HomeShellAnim");
    private final Handler mWorkHandler;
    /**
     * Starts the thread before building the handler, because the handler needs the thread's
     * looper.
     */
    private RemoteAnimationFinishCallbackManager() {
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        Log.d(TAG, "isFrameworkEnableCallback = " + FRAMEWORK_ENABLE_CALLBACK);
    }

    /**
     * Builds up transactions for a deferred main finish. executeFinishCallback overwrites this
     * field when it starts a deferral, and runnableExecuteFinish passes it on and then nulls it.
     */
    public void mergeStartT(SurfaceControl.Transaction t) {
        synchronized (mLock) {
            if (mMainFinishSCT == null) {
                mMainFinishSCT = t;
            } else {
                mMainFinishSCT.merge(t);
            }
        }
    }

    public void clearTempSaveOpenLeash() {
        synchronized (mLock) {
            mOpenLeash = null;
            mOpenTaskId = -1;
            mOpenMergeTaskId.clear();
        }
    }

    /**
     * Looks through the exposed infos in the order they were added and returns the leash of the
     * first home-type change, or null.
     */
    public SurfaceControl findHomeSurfaceControl() {
        synchronized (mLock) {
            for (TransitionInfoExpose expose : mInfoExposeList) {
                TransitionInfo info = expose.unbox();
                for (TransitionInfo.Change change : info.getChanges()) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = change.getTaskInfo();
                    if (runningTaskInfo != null && ConfigurationUtils.getActivityTypeFromTaskInfo(runningTaskInfo) == ACTIVITY_TYPE_HOME) {
                        return change.getLeash();
                    }
                }
            }
            return null;
        }
    }

    public boolean isMainAnimSplit() {
        return mIsMainAnimSplit;
    }

    /**
     * One-way flag; only finishMainCallbackSync clears it.
     */
    public void setMainAnimSplit() {
        mIsMainAnimSplit = true;
    }

    /**
     * Marks the merge as unneeded only while a main callback is pending and no merge callback is.
     * The log reads both states before the lock is taken, so they may differ from what the check
     * sees.
     */
    public void setMainAnimNoNeedMerge(String reason) {
        Log.d(TAG, "setMainAnimNoNeedMerge hasMainFinishCallback = " + hasMainFinishCallback()
                + " hasMergeFinishCallback = " + hasMergeFinishCallback() + " reason = " + reason);
        synchronized (mLock) {
            if (hasMainFinishCallback() && !hasMergeFinishCallback()) {
                mIsNoNeedHandleMerge = true;
            }
        }
    }

    public boolean isNoNeedHandleMerge() {
        return mIsNoNeedHandleMerge;
    }

    public Handler getWorkHandler() {
        return mWorkHandler;
    }
}
