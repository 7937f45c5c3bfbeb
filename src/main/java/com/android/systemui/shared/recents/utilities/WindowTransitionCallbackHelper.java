/*
 * Coordinates how one shell remote transition is finished once the recents or launcher animation
 * is done. It holds a main finish callback, a merge finish callback, an optional hyper finish
 * callback and an optional recents controller. executeFinishCallback decides which of them to
 * finish, reorders tasks in a WindowContainerTransaction and, when going home, can build a
 * transaction that shows the wallpaper and launcher and hides apps. The main finish either runs at
 * once or is deferred through a runnable on the work handler. After the main finish, the queued
 * ShellTransitionCallback listeners run once in checkCallbackSync, triggered by the framework
 * acknowledgement, a timeout or a failure path, and cached leashes are removed later. Most state
 * is guarded by mLock; the leash cache uses its own monitor.
 */
package com.android.systemui.shared.recents.utilities;

import com.miui.home.common.MainThreadExecutor;
import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.app.WindowConfiguration.ACTIVITY_TYPE_STANDARD;
import static android.window.TransitionInfo.FLAG_IS_WALLPAPER;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Trace;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.SurfaceControl;
import android.window.IHyperRemoteTransitionFinishedCallback;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.IWindowContainerTransactionCallback;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.hideapi.TransitionInfoExpose;
import com.android.systemui.shared.recents.system.RecentsAnimationControllerCompat;
import com.android.wm.shell.util.CounterRotator;
import com.android.wm.shell.util.TransitionUtil;
import com.miui.launcher.utils.ConfigurationUtils;
import com.miui.launcher.utils.ReflectUtils;
import com.miui.launcher.utils.SystemProperties;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Several flags and callbacks are volatile so that the unlocked getters read current values;
 * compound updates still happen under mLock.
 */
public class WindowTransitionCallbackHelper {

    private static final String TAG = "TransitionCallback";
    /**
     * Cleared once finishMainCallbackSync has used it; while it is non-null, executeFinishCallback
     * can take the full finish path.
     */
    private volatile IRemoteTransitionFinishedCallback mMainAnimFinishCallback;
    /**
     * Finished with no transactions by finishMergeCallbackSync, which then clears it.
     */
    private volatile IRemoteTransitionFinishedCallback mMergeAnimFinishCallback;
    /**
     * When this is the only thing pending, with no main or merge callback, executeFinishCallback
     * finishes just this controller and posts the listener run itself.
     */
    private volatile RecentsAnimationControllerCompat recentFinishController;
    /**
     * Keyed by non-empty strings only. Entries are removed from the surface tree in clearLeashMap,
     * which runs 800 ms after the listeners.
     */
    private final ArrayMap<String, SurfaceControl> mLeashCacheMap = new ArrayMap<>();
    /**
     * Surfaces of these exposes are released when the main callback finishes;
     * findHomeSurfaceControl searches them in insertion order.
     */
    private final List<TransitionInfoExpose> mInfoExposeList = new ArrayList<>();
    /**
     * Cleaned up into a transaction that is merged into the main finish transaction, then emptied.
     */
    private final List<CounterRotator> mCounterRotatorList = new ArrayList<>();
    /**
     * Leashes saved without a key; they are removed together with the cached ones.
     */
    private final List<SurfaceControl> mNoCacheLeashList = new ArrayList<>();
    private SurfaceControl mRoot;
    private final Object mLock = new Object();
    private SurfaceControl mOpenLeash;
    private SurfaceControl mElementLeash;
    /**
     * Task ids added by addTaskId; containsTaskId matches against these as well as mOpenTaskId,
     * and clearTempSaveOpenLeash empties the list.
     */
    private final List<Integer> mOpenMergeTaskId = new ArrayList<>();
    private int mOpenTaskId;
    /**
     * Token and info of the latest merged transition; executeFinishCallback reads the info for the
     * to-home transaction and reordering, then nulls both.
     */
    private volatile IBinder mRecentsMergeAnimToken;
    private volatile TransitionInfo mRecentsMergeTransitionInfo;
    /**
     * When set, it takes priority over the merge info in reorderAppIfNeed.
     */
    private volatile TransitionInfo mAppSelfOpenTransitionInfo;
    /**
     * Listeners run once by checkCallbackSync. addCallbackListenerSync does not check for
     * duplicates.
     */
    private final List<ShellTransitionCallback> mTransactionCallbackList = new ArrayList<>();
    /**
     * Delay in milliseconds before a deferred main finish runs; checkHandlerRunnable can push it
     * back by the same amount again.
     */
    public static final int WAIT_MERGE_ANIM_CALLBACK_TIME = 50;
    /**
     * Set by launcherOnNewIntent or by a to-home hyper finish. When going home with merge info, it
     * makes executeFinishCallback build a show-launcher transaction, and is then cleared so it is
     * used only once.
     */
    private boolean mNeedShowLauncher;
    /**
     * Lets one onFrameWorkAnimCall pass without clearing mNeedShowLauncher.
     */
    private volatile boolean mWaitForAnimCallback;
    /**
     * Set by setMainAnimNoNeedMerge and reset when the main callback finishes.
     */
    private boolean mIsNoNeedHandleMerge = false;
    private boolean mIsMainAnimSplit;
    /**
     * Once true, later executeFinishCallback calls run their listener directly instead of queueing
     * it, because the queue has already been drained.
     */
    private boolean mIsAllTransactionCallbacksExecuted;
    private volatile boolean mIsStartedRecentTransition = false;
    /**
     * Makes the full finish path of executeFinishCallback run at most once. It is only set when
     * there was something to finish, so a call with nothing pending leaves the path open for
     * later.
     */
    private volatile boolean mIsFinishCalled = false;
    private volatile boolean mIsMainCallbackFinished = false;

    /**
     * Shared by all instances; its handler runs checkCallbackSync 20 ms after a recents-only
     * finish and clearAllLeashes 800 ms after the listeners.
     */
    private static final MainThreadExecutor sMainThreadExecutor = new MainThreadExecutor();

    /**
     * Transaction handed to the deferred main finish; mergeStartT accumulates into it, and
     * runnableExecuteFinish nulls it after use.
     */
    private SurfaceControl.Transaction mMainFinishSCT;

    /**
     * A property value of 2 or more makes a deferred main finish run immediately, makes
     * checkHandlerRunnable a no-op and turns off FRAMEWORK_ENABLE_CALLBACK.
     */
    private static final boolean IS_HYPER_TRANSITION_SUPPORT =
            SystemProperties.getInt("persist.sys.hyper_transition_v", 0) >= 2;

    // whether enable framework callback when all transaction callbacks executed.
    private static final boolean FRAMEWORK_ENABLE_CALLBACK =
            SystemProperties.getBoolean("ro.miui.shell_anim_enable_fcb",
                    false) && !IS_HYPER_TRANSITION_SUPPORT;

    /**
     * When the callback-carrying finish fails, this makes the listeners be notified from the work
     * handler, because no framework acknowledgement will arrive.
     */
    private static final boolean ALLOW_SHELL_FINISH_CALLBACK = true;

    /**
     * WindowContainerTransaction stored with mMainFinishSCT for the deferred main finish.
     */
    private WindowContainerTransaction mFinalWct;

    /**
     * Single-use: nulled in a finally block after it is invoked, whether or not the remote call
     * throws.
     */
    private volatile IHyperRemoteTransitionFinishedCallback mHyperRemoteTransitionFinishedCallback;
    /**
     * Once true, checkAndFinishTransitionIfHyperFinish finishes incoming transitions itself.
     */
    private volatile boolean mIsHyperFinishTransitionBeenCalled;

    /**
     * Passed back to the hyper callback so it can match the finish to its transition.
     */
    private volatile int mRemoteTransitionSynId;
    /**
     * Registered as a listener on the first finish, and notified directly when there is neither a
     * main callback nor a pending framework acknowledgement.
     */
    private ShellTransitionCallback windowTransitionCompatCallback;

    public WindowTransitionCallbackHelper(ShellTransitionCallback windowTransitionCompatCallback) {
        this.windowTransitionCompatCallback = windowTransitionCompatCallback;
        // Deferred finishes, the acknowledgement timeout and the failure notify all run on this
        // shared handler.
        mWorkHandler = RemoteAnimationFinishCallbackManager.getInstance().getWorkHandler();
        Log.d(TAG, "isFrameworkEnableCallback = " + FRAMEWORK_ENABLE_CALLBACK);
    }

    /**
     * The token is only logged; only the callback is kept.
     */
    public void setMainFinishCallback(IBinder token,
            IRemoteTransitionFinishedCallback callback) {
        Log.i(TAG, this + " setMainFinishCallback, token = " + token + ", callback = " + callback);
        mMainAnimFinishCallback = callback;
    }

    public void setHyperRemoteTransitionFinishedCallback(
            IHyperRemoteTransitionFinishedCallback hyperFinishedCallback,
            int synId) {
        // Id and callback are stored together because executeHyperFinishCallbackIfNeeded sends
        // both.
        mRemoteTransitionSynId = synId;
        mHyperRemoteTransitionFinishedCallback = hyperFinishedCallback;
    }

    public void onStartRecentTransition() {
        // Until this is called, executeFinishCallback overrides the caller's toHome with true.
        mIsStartedRecentTransition = true;
    }

    // to detect whether recents animation has been requested.
    public boolean isRecentTransitionRequested() {
        return mIsStartedRecentTransition;
    }

    public void setMergeFinishCallback(IBinder token,
            IRemoteTransitionFinishedCallback callback) {
        // A later call replaces any previous merge callback without finishing it.
        Log.i(TAG, this + " setMergeFinishCallback, token = " + token + ", callback = " + callback);
        mMergeAnimFinishCallback = callback;
    }

    public void setRecentFinishController(RecentsAnimationControllerCompat controller) {
        // Reassigned only when the instance differs; a null clears the controller.
        if (controller != recentFinishController) {
            recentFinishController = controller;
        }
    }

    public RecentsAnimationControllerCompat getRecentFinishController() {
        return recentFinishController;
    }

    public boolean hasRecentFinishController() {
        return recentFinishController != null;
    }

    public boolean isAnimInterrupted() {
        // Example: with a main callback and a merge callback both pending, this returns true; with
        // only a main callback it returns false.
        return hasMainFinishCallback() && (hasRecentFinishController() || hasMergeFinishCallback());
    }

    /**
     * record the TransitionInfo and token of the latest finish anim callback
     *
     * @param token merge anim or finish anim token
     * @param info  the transitionInfo
     */
    public void setTransitionInfo(IBinder token, TransitionInfo info) {
        Log.i(TAG, this + " setTransitionInfo token = " + token + ", info = " + info);
        // Both are consumed and nulled by executeFinishCallback; lastAnimIsOpenAppAnim reads the
        // info until then.
        mRecentsMergeAnimToken = token;
        mRecentsMergeTransitionInfo = info;
    }

    public void setAppSelfOpenTransitionInfo(@Nullable TransitionInfo info) {
        // When non-null, reorderAppIfNeed uses only this info and ignores the merge info.
        mAppSelfOpenTransitionInfo = info;
    }

    public void executeFinishCallback(boolean toHome, boolean animated, boolean forSosc, int transition) {
        // Reorders the arguments for the full overload, with no final transaction and no extra
        // listener, and with deferFinish true.
        this.executeFinishCallback(toHome, forSosc, transition, null, null, true, animated);
    }

    public void executeFinishCallback(boolean toHome, boolean forSosc, int transition, WindowContainerTransaction wct, ShellTransitionCallback callback, boolean animated) {
        // Same as the full overload, with deferFinish fixed to true.
        this.executeFinishCallback(toHome, forSosc, transition, wct, callback, true, animated);
    }

    /**
     * finish the recents controller if present.
     * @return true only when there is no main or merge finish callback and recentFinishController != null
     */
    private boolean onlyFinishRecentsIfNeeded(boolean toHome, boolean animated, boolean forSosc, int transition) {
        // With only a controller pending, no framework finish callback will run, so
        // checkCallbackSync is posted after 20 ms to run the listeners and true stops the caller.
        // With a main or merge callback also pending, the controller is finished and false lets
        // the caller go on to finish those callbacks.
        if (!hasMainFinishCallback() && !hasMergeFinishCallback() && recentFinishController != null) {
            if (forSosc) {
                Log.i("TransitionCallback_FW_FINISH", "onlyFinishRecentsForSosc toHome = " + toHome);
                // The sosc finish takes the transition id and passes false for overview and true
                // for the last flag.
                recentFinishController.finishForSosc(transition, false/* overview*/, toHome, true);
            } else {
                Log.i("TransitionCallback_FW_FINISH", "onlyFinishRecents");
                recentFinishController.finish(toHome, animated, null);
            }
            sMainThreadExecutor.getHandler().postDelayed(this::checkCallbackSync, 20);
            return true;
        } else if (recentFinishController != null) {
            Log.i("TransitionCallback_FW_FINISH", "FinishRecentsController");
            recentFinishController.finish(toHome, animated, null);
        }
        return false;
    }

    private boolean executeHyperFinishCallbackIfNeeded(boolean toHome) {
        // && binds tighter than ||, so this fires when no main callback is pending, or when
        // recents was requested but no controller was set. Example: hyper and main callbacks
        // pending, recents requested, no controller, so it fires; same case without recents
        // requested, so it does not.
        if (hasHyperFinishCallback()
                && (!hasMainFinishCallback() || isRecentTransitionRequested() && !hasRecentFinishController())) {
            try {
                Log.i(TAG, "executeHyperFinishCallback, toHome: " + toHome);
                // Recorded so checkAndFinishTransitionIfHyperFinish knows whether to build a
                // to-home transaction for later transitions.
                mHyperFinishToHome = toHome;
                mIsHyperFinishTransitionBeenCalled = true;
                mHyperRemoteTransitionFinishedCallback.onTransitionFinished(mRemoteTransitionSynId, toHome);
                Log.d("TransitionCallback_FW_FINISH", "executeHyperFinishCallbackIfNeeded: onTransitionFinished");
                if (toHome) {
                    // Makes the next executeFinishCallback with merge info build the show-launcher
                    // transaction.
                    mNeedShowLauncher = true;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "executeHyperFinishCallback error", e);
            } finally {
                mHyperRemoteTransitionFinishedCallback = null;
            }
            // Returns true even when the remote call threw, because the callback was consumed
            // either way.
            return true;
        }
        return false;
    }

    /**
     * execute callBacks only once
     *
     * @param toHome          whether to return to Launcher.
     * @param forSosc         whether execute SoSc finishCallback.
     * @param transition      finish current Transition ID.
     * @param finalWct        a WindowContainerTransaction.
     * @param callback        added listeners in mTransactionCallbackList.
     * @param deferFinish     whether defer finish.
     * @param animated        whether animation is animated.
     */
    public void executeFinishCallback(boolean toHome, boolean forSosc, int transition,
            WindowContainerTransaction finalWct, ShellTransitionCallback callback,
            boolean deferFinish, boolean animated) {
        // The whole decision runs under mLock so that mIsFinishCalled, the listener list and the
        // wait flags change together.
        synchronized (mLock) {
            // The new Exception records the caller's stack in the log; it is never thrown.
            Log.d(TAG, "call executeFinishCallback, toHome = " + toHome, new Exception());
            if (!mIsFinishCalled) {
                // Only marks the finish as done when some callback or controller existed; a call
                // with nothing pending can be repeated.
                if (hasMainFinishCallback() || hasMergeFinishCallback() || recentFinishController != null || hasHyperFinishCallback()) {
                    mIsFinishCalled = true;
                }
                if (finalWct == null) {
                    // Ensures setWillFinishToHome and reorderAppIfNeed always have a transaction
                    // to write into.
                    finalWct = new WindowContainerTransaction();
                }
                // Runs before toHome may be forced below, so the hyper callback receives the
                // caller's value.
                executeHyperFinishCallbackIfNeeded(toHome);

                if (!isRecentTransitionRequested()) {
                    // Without a recents request the finish always goes home, whatever the caller
                    // asked.
                    toHome = true;
                }
                setWillFinishToHome(finalWct, toHome);
                // Queued first, so it runs before the caller's listener when checkCallbackSync
                // drains the list.
                this.addCallbackListenerSync(windowTransitionCompatCallback);
                // On the recents-only path, the caller's listener is queued and the posted
                // checkCallbackSync runs both listeners.
                if (this.onlyFinishRecentsIfNeeded(toHome, animated, forSosc, transition)) {
                    this.addCallbackListenerSync(callback);
                    Log.i(TAG, "onlyFinishRecentsIfNeeded return!");
                    return;
                }

                // No main callback. If a previous main finish still waits for the framework
                // acknowledgement, the listener is queued for it; otherwise both listeners run
                // now, and the compat one is removed from the queue first so a later drain does
                // not run it twice.
                if (mMainAnimFinishCallback == null) {
                    Log.i(TAG, "call executeFinishCallback, mMainAnimFinishCallback is null, "
                            + "waitFinishCallback = " + mWaitFinishCallback);
                    if (mWaitFinishCallback) {
                        this.addCallbackListenerSync(callback);
                    } else {
                        mTransactionCallbackList.remove(windowTransitionCompatCallback);
                        if (callback != null) {
                            callback.onFinish();
                        }
                        windowTransitionCompatCallback.onFinish();
                    }
                    return;
                }

                // A main finish has already been deferred. With deferFinish, the pending runnable
                // will handle it; without, the runnable is cancelled and the finish runs now. The
                // listener is queued in both cases.
                if (mWaitFinishMainAnim) {
                    addCallbackListenerSync(callback);
                    if (deferFinish) {
                        Log.i(TAG, "now is wait for finish main, can' finish right now");
                    } else {
                        Log.i(TAG,
                                "mWaitFinishMainAnim but no wait, finish direct");
                        mWorkHandler.removeCallbacks(mFinishRunnable);
                        runnableExecuteFinish();
                    }
                    return;
                }
                reorderAppIfNeed(finalWct, toHome);
                // Read once into a local because the field is nulled below and may change on other
                // threads.
                TransitionInfo mergeInfo = mRecentsMergeTransitionInfo;
                SurfaceControl.Transaction sct = null;
                boolean isOpen = false;
                if (mergeInfo != null) {
                    if (toHome) {
                        // isOpen is true when the merged transition is not an app opening; only
                        // then can the main finish be deferred.
                        isOpen = !TransitionUtil.isAppOpening(mergeInfo);
                        Log.i(TAG, "mNeedShowLauncher = " + mNeedShowLauncher);
                        if (mNeedShowLauncher) {
                            mNeedShowLauncher = false;
                            mWaitForAnimCallback = false;
                            // Builds a transaction that shows the wallpaper and home task and
                            // hides standard tasks, applied with the main finish.
                            sct = buildToHomeFinishTransaction(mergeInfo, true, true);
                        }
                    }
                    // Cleared so that a later transition does not reuse this merge state.
                    mRecentsMergeTransitionInfo = null;
                    mRecentsMergeAnimToken = null;
                }
                this.addCallbackListenerSync(callback);
                // Deferral needs deferFinish, a non-opening merge and a pending merge callback.
                // The merge is finished now and the main finish is stored for
                // runnableExecuteFinish.
                if (deferFinish && isOpen && hasMergeFinishCallback()) {
                    finishMergeCallbackSync();
                    mWaitFinishMainAnim = true;
                    mMainFinishSCT = sct;
                    mFinalWct = finalWct;
                    if (IS_HYPER_TRANSITION_SUPPORT) {
                        runnableExecuteFinish();
                        Log.i(TAG,
                                "set is waitFinishMainAnim true, hyper transition support, " +
                                        "execute directly!");
                    } else {
                        mWorkHandler.postDelayed(mFinishRunnable,
                                WAIT_MERGE_ANIM_CALLBACK_TIME);
                        // MAX_POST_TIMES minus one gives 2, so checkHandlerRunnable can push the
                        // pending finish back by 50 ms at most twice more.
                        mWaitMergeAnimTimes = MAX_POST_TIMES - 1;
                        Log.i(TAG, "set is waitFinishMainAnim true, postDelayed");
                    }
                } else {
                    // Merge is finished before main so the framework sees the merged transition
                    // end first.
                    finishMergeCallbackSync();
                    finishMainCallbackSync(sct, finalWct);
                    Log.i(TAG, "execute finishMainCallbackSync return, no need post delay");
                }
                return;
            }
            // Later calls only deal with their listener: it runs now if the queue was already
            // drained, otherwise it is queued unless it is already present.
            if (mIsAllTransactionCallbacksExecuted) {
                if (callback != null) {
                    callback.onFinish();
                    Log.i(TAG, "mTransactionCallbackList has been called, execute directly!");
                }
            } else {
                if (!mTransactionCallbackList.contains(callback)) {
                    this.addCallbackListenerSync(callback);
                }
            }
            Log.i(TAG, "mIsFinishCalled is true, return!");
        }
    }

    // setWillFinishToHome is invoked reflectively
    public void setWillFinishToHome(WindowContainerTransaction wct, boolean toHome) {
        // Looks up setWillFinishToHome(boolean) by name on the runtime class of wct and invokes it
        // with toHome.
        ReflectUtils.invoke(wct.getClass(), wct, "setWillFinishToHome",
                void.class, new Class[]{boolean.class}, toHome);
    }

    private void reorderAppIfNeed(WindowContainerTransaction wct, boolean toHome) {
        // Only receives visibility changes from the reorder helpers; the reorders themselves are
        // written into wct.
        SurfaceControl.Transaction sct = new SurfaceControl.Transaction();
        // Example: with app-self-open info present and toHome false, nothing is reordered, even if
        // merge info exists.
        if (mAppSelfOpenTransitionInfo != null) {
            if (toHome) {
                reorderAppToBottom(mAppSelfOpenTransitionInfo, wct, sct);
            }
        } else if (mRecentsMergeTransitionInfo != null) {
            if (!toHome) {
                reorderAppToTop(mRecentsMergeTransitionInfo, wct, sct);
            }
        }
    }

    private void reorderAppToTop(@NonNull TransitionInfo info, @NonNull WindowContainerTransaction wct,
            @NonNull SurfaceControl.Transaction sct) {
        // The leaf filter limits reordering to leaf tasks, so a parent task and its child are not
        // both moved.
        TransitionUtil.LeafTaskFilter leafFilter = new TransitionUtil.LeafTaskFilter();
        for (TransitionInfo.Change change : info.getChanges()) {
            // Only closing leaf app tasks are raised, which brings back the apps the recents
            // transition was closing.
            if (!TransitionUtil.isAppType(change)) continue;
            final boolean isLeafTask = leafFilter.test(change);
            final boolean isClosing = TransitionUtil.isClosingType(change.getMode());
            if (isLeafTask && isClosing) {
                reorderAndSetVisibility(change, wct, sct, true);
            }
        }
    }

    private void reorderAppToBottom(@NonNull TransitionInfo info, @NonNull WindowContainerTransaction wct,
            @NonNull SurfaceControl.Transaction sct) {
        // Every app change goes to the bottom, with no leaf or mode filter.
        for (TransitionInfo.Change change : info.getChanges()) {
            if (!TransitionUtil.isAppType(change)) continue;
            reorderAndSetVisibility(change, wct, sct, false);
        }
    }

    private void reorderAndSetVisibility(TransitionInfo.Change change,
            WindowContainerTransaction wct, SurfaceControl.Transaction sct, boolean toTop) {
        // The order goes into wct; the visibility at finish goes into sct, keyed by the merge
        // token.
        TransitionUtil.reorderWindow(change, wct, toTop);
        TransitionUtil.setVisibilityWhenFinishTransaction(change, mRecentsMergeAnimToken, sct,
                toTop);
    }

    private void addCallbackListenerSync(ShellTransitionCallback callback) {
        Log.i(TAG, "addCallbackListenerSync callBack:" + callback);
        // A null listener is ignored, so callers can pass an optional listener straight through.
        if (callback == null) return;
        mTransactionCallbackList.add(callback);
    }

    /**
     * Locked entry point for outside callers; the Sync variant expects mLock to be held already.
     */
    public void finishMergeCallback() {
        synchronized (mLock) {
            this.finishMergeCallbackSync();
        }
    }

    private void finishMergeCallbackSync() {
        IRemoteTransitionFinishedCallback mergeCallback = mMergeAnimFinishCallback;
        if (mergeCallback != null) {
            Log.d(TAG, "call finishMergeCallback, callback = " + mergeCallback);
            // Passing no transactions and no transaction callback always takes the plain
            // onTransitionFinished path.
            finishTransitionAnimationCallback(mergeCallback, null,
                    null, null);
            mMergeAnimFinishCallback = null;
        }
    }

    private void finishMainCallbackSync(SurfaceControl.Transaction sct,
            WindowContainerTransaction wct) {
        // Read once into a local; the field is cleared only after the finish call.
        IRemoteTransitionFinishedCallback mainCallback = mMainAnimFinishCallback;
        if (mainCallback != null) {
            SurfaceControl.Transaction counterTransaction = null;
            // Rotator cleanup goes into a new transaction; counterTransaction.merge(sct) moves
            // sct's changes into it, so one transaction carries both. If only one exists, that one
            // is used; if neither, null is passed.
            if (mCounterRotatorList.size() > 0) {
                counterTransaction = new SurfaceControl.Transaction();
                for (CounterRotator counterRotator : mCounterRotatorList) {
                    counterRotator.cleanUp(counterTransaction);
                }
                mCounterRotatorList.clear();
            }
            if (sct != null) {
                if (counterTransaction != null) {
                    counterTransaction.merge(sct);
                    sct = counterTransaction;
                }
            } else {
                sct = counterTransaction;
            }
            Log.i(TAG, this + " call finishMainCallback, wct = " + wct +
                    ", sct = " + sct + ", callback = " + mainCallback
                    + ", mCounterRotatorList.size = " + mCounterRotatorList.size()
                    + ", mInfoExposeList.size = " + mInfoExposeList.size());
            // Set before the finish call, because the plain path can notify synchronously and
            // notifyFinishTransitionEnd only acts while this is true.
            mWaitFinishCallback = true;
            if (FRAMEWORK_ENABLE_CALLBACK) {
                // 100 ms fallback in case the framework never calls onTransactionReady.
                mWorkHandler.postDelayed(mFinishCallbackTimeOut, FINISH_CALLBACK_TIME_OUT);
            }
            finishTransitionAnimationCallback(mainCallback, wct, sct,
                    mWindowContainerTransactionCallback);
            // Resets the per-transition state so that the next transition starts clean.
            mIsMainCallbackFinished = true;
            mMainAnimFinishCallback = null;
            mRoot = null;
            mIsNoNeedHandleMerge = false;
            mIsMainAnimSplit = false;
            clearTempSaveOpenLeash();
            clearTempSaveElementLeash();
            clearTransitionInfo();
        }
    }

    /**
     * The finish variant with a transaction callback is an OS addition to the callback
     * interface, so it is reached by reflection. Where the framework lacks it, this throws
     * NoSuchMethodError as a direct call would, and the callers fall back to the plain finish.
     */
    static void onTransitionFinishedWithCallback(IRemoteTransitionFinishedCallback callback,
            WindowContainerTransaction wct, SurfaceControl.Transaction sct,
            IWindowContainerTransactionCallback wctCallback) throws Exception {
        // Invoked reflectively; failures inside the target arrive wrapped in
        // InvocationTargetException, and callers catch any Throwable.
        Method method = ReflectUtils.getMethod(IRemoteTransitionFinishedCallback.class,
                "onTransitionFinishedWithCallback", null, WindowContainerTransaction.class,
                SurfaceControl.Transaction.class, IWindowContainerTransactionCallback.class);
        if (method == null) {
            throw new NoSuchMethodError("onTransitionFinishedWithCallback");
        }
        method.invoke(callback, wct, sct, wctCallback);
    }

    private void finishTransitionAnimationCallback(IRemoteTransitionFinishedCallback callback,
            WindowContainerTransaction wct, SurfaceControl.Transaction sct,
            IWindowContainerTransactionCallback wctCallback) {
        // A null callback is only logged; nothing is finished or notified.
        if (callback == null) {
            Log.i(TAG, "finishTransitionAnimationCallback callback is null");
            return;
        }
        // Plain path: used when there is no transaction callback or the framework flag is off. If
        // a transaction callback was passed, which only the main finish does, the listeners are
        // notified right after, since no framework acknowledgement will come.
        if (wctCallback == null || !FRAMEWORK_ENABLE_CALLBACK) {
            try {
                callback.onTransitionFinished(wct, sct);
                Log.i("TransitionCallback_FW_FINISH", "call onTransitionFinished end");
            } catch (Throwable e) {
                Log.e("TransitionCallback_FW_FINISH", "finishTransitionAnimationCallback fail", e);
            } finally {
                if (wctCallback != null) {
                    Log.i(TAG, "onTransitionFinished finally call notifyFinishTransitionEnd");
                    Trace.beginSection("notifyFinishTransitionEnd");
                    notifyFinishTransitionEnd();
                    Trace.endSection();
                }
                if (sct != null) {
                    // Closed in every outcome, once the finish call has received it.
                    sct.close();
                }
            }
        } else {
            try {
                onTransitionFinishedWithCallback(callback, wct, sct, wctCallback);
                Log.i("TransitionCallback_FW_FINISH",
                        "call onTransitionFinishedWithCallback end");
            } catch (Throwable e) {
                Log.e("TransitionCallback_FW_FINISH", "finishTransitionAnimationCallback fail", e);
                // Only a missing method retries the plain finish; any other failure is just
                // logged.
                if (e instanceof NoSuchMethodError) {
                    try {
                        callback.onTransitionFinished(wct, sct);
                        Log.i("TransitionCallback_FW_FINISH", "call onTransitionFinished end");
                    } catch (Throwable e1) {
                        Log.e("TransitionCallback_FW_FINISH",
                                "finishTransitionAnimationCallback again fail", e1);
                    }
                }
                if (ALLOW_SHELL_FINISH_CALLBACK) {
                    // There is no framework callback executed,
                    // we need notify all transition callbacks here.
                    Log.i(TAG, "onTransitionFinishedWithCallback err, call notifyFinishTransitionEnd");
                    // Posted instead of called directly so that the listeners run outside the
                    // current lock hold; notifyFinishTransitionEnd's flag check still lets them
                    // run only once if the acknowledgement or timeout also fires.
                    mWorkHandler.post(this::notifyFinishTransitionEnd);
                }
            } finally {
                if (sct != null) {
                    sct.close();
                }
            }
        }
    }

    public boolean hasMergeFinishCallback() {
        return mMergeAnimFinishCallback != null;
    }

    public boolean hasMainFinishCallback() {
        return mMainAnimFinishCallback != null;
    }

    public boolean hasHyperFinishCallback() {
        return mHyperRemoteTransitionFinishedCallback != null;
    }

    public boolean mainAnimNoFinishClear() {
        Log.i(TAG,
                "mainAnimNoFinishClear ALLOW_SHELL_FINISH_CALLBACK=true,"
                        + " mMainAnimFinishCallback="
                        + (mMainAnimFinishCallback == null) + ", recentFinishController="
                        + (recentFinishController == null) + ", mWaitFinishCallback: " +
                        mWaitFinishCallback
        );
        // True while a main callback or controller is pending or a main finish awaits its
        // acknowledgement.
        return mMainAnimFinishCallback != null
                || recentFinishController != null || mWaitFinishCallback;
    }

    /**
     * Total number of 50 ms waits allowed for a deferred main finish: the first post plus two
     * re-posts.
     */
    private static final int MAX_POST_TIMES = 3;

    /**
     * Milliseconds to wait for onTransactionReady before the listeners run anyway.
     */
    private static final int FINISH_CALLBACK_TIME_OUT = 100;

    private final Handler mWorkHandler;

    public void setOpenTaskId(int openTaskId) {
        Log.i(TAG, "setOpenTaskId = " + openTaskId);
        // Writes taskId, which getTaskId returns; containsTaskId checks mOpenTaskId instead.
        this.taskId = openTaskId;
    }

    public int getTaskId() {
        Log.i(TAG, "getTaskId = " + taskId);
        return taskId;
    }

    public boolean isMainCallbackFinished() {
        return mIsMainCallbackFinished;
    }

    private void clearAllLeashes() {
        // Runs on the main handler 800 ms after checkCallbackSync.
        clearLeashMap();
        clearNoCacheList();
    }

    private void clearLeashMap() {
        // Locks the map itself, as do the other cache accessors, not mLock.
        synchronized (mLeashCacheMap) {
            SurfaceControl leash;
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            boolean needApply = false;
            for (String key : mLeashCacheMap.keySet()) {
                leash = mLeashCacheMap.get(key);
                if (leash != null && leash.isValid()) {
                    // Removal is queued through a reflective call to Transaction.remove and
                    // applied once at the end, only if some valid leash was queued.
                    ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transaction,
                            "remove", SurfaceControl.Transaction.class,
                            new Class[]{SurfaceControl.class}, leash);
                    needApply = true;
                }
                Log.i(TAG, "clear leash = " + leash + ", key = " + key);
            }
            if (needApply) {
                transaction.apply();
            }
            // Every entry is dropped, including invalid or null leashes that were not removed from
            // the surface tree.
            mLeashCacheMap.clear();
        }
    }

    private void clearTransitionInfo() {
        // Called from finishMainCallbackSync while mLock is held.
        for (TransitionInfoExpose infoExpose : mInfoExposeList) {
            infoExpose.releaseAllSurfaces();
        }
        mInfoExposeList.clear();
    }

    private void clearNoCacheList() {
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        boolean needApply = false;
        for (SurfaceControl leash : mNoCacheLeashList) {
            Log.d(TAG, "mNoCacheLeashList recycle " + leash);
            if (leash != null && leash.isValid()) {
                // Same reflective removal and single apply as clearLeashMap, for the leashes saved
                // without a key.
                ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transaction,
                        "remove", SurfaceControl.Transaction.class,
                        new Class[]{SurfaceControl.class}, leash);
                needApply = true;
            }
        }
        if (needApply) {
            transaction.apply();
        }
        mNoCacheLeashList.clear();
    }

    public SurfaceControl removeLeashFromCache(String key) {
        // TextUtils.isEmpty also covers null, so a null or empty key returns null without touching
        // the map.
        if (TextUtils.isEmpty(key)) return null;
        synchronized (mLeashCacheMap) {
            return mLeashCacheMap.remove(key);
        }
    }

    public SurfaceControl getLeashFromCache(String key) {
        if (TextUtils.isEmpty(key)) return null;
        synchronized (mLeashCacheMap) {
            return mLeashCacheMap.get(key);
        }
    }

    public void saveLeash(String key, SurfaceControl leash) {
        // Empty or null keys are dropped; a null leash is stored as given.
        if (TextUtils.isEmpty(key)) return;
        synchronized (mLeashCacheMap) {
            mLeashCacheMap.put(key, leash);
        }
    }

    public SurfaceControl getRoot() {
        synchronized (mLock) {
            // finishMainCallbackSync nulls this when the main callback is finished.
            return mRoot;
        }
    }

    public void setRoot(SurfaceControl root) {
        mRoot = root;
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

    public void tempSaveLeash(SurfaceControl leash) {
        synchronized (mLock) {
            mNoCacheLeashList.add(leash);
        }
    }

    public Object getLock() {
        // Exposed so that outside code can hold the same lock while reading or changing this
        // state.
        return mLock;
    }

    public void launcherOnNewIntent(boolean waitFrameworkAnimCallback) {
        synchronized (mLock) {
            // Example: launcherOnNewIntent(true) then onFrameWorkAnimCall keeps mNeedShowLauncher
            // true and clears the wait; a second onFrameWorkAnimCall then clears
            // mNeedShowLauncher.
            mNeedShowLauncher = true;
            mWaitForAnimCallback = waitFrameworkAnimCallback;
            Log.i(TAG, "mNeedShowLauncher = true, waitFrameworkAnimCallback = " + waitFrameworkAnimCallback);
        }
    }

    public void onFrameWorkAnimCall() {
        synchronized (mLock) {
            // Without a pending wait, a framework animation cancels the show-launcher request.
            if (!mWaitForAnimCallback) {
                mNeedShowLauncher = false;
                Log.i(TAG, "mNeedShowLauncher = false");
            } else {
                Log.i(TAG, "onFrameWorkAnimCall mWaitForAnimCallback is true");
                mWaitForAnimCallback = false;
            }
        }
    }

    public boolean lastAnimIsOpenAppAnim() {
        synchronized (mLock) {
            // False when no merge info is held, which includes the time after
            // executeFinishCallback has consumed it.
            if (mRecentsMergeTransitionInfo == null) return false;
            return TransitionUtil.isAppOpening(mRecentsMergeTransitionInfo);
        }
    }

    public void tempSaveOpenLeash(int taskId, SurfaceControl openLeash) {
        synchronized (mLock) {
            // Cleared together with mOpenMergeTaskId when the main callback finishes.
            mOpenLeash = openLeash;
            mOpenTaskId = taskId;
        }
    }

    public void tempSaveElementLeash(SurfaceControl elementLeash) {
        synchronized (mLock) {
            mElementLeash = elementLeash;
        }
    }

    public boolean containsTaskId(int taskId) {
        synchronized (mLock) {
            // Matches either the single open task or any task id added through addTaskId.
            if (mOpenTaskId == taskId) return true;
            if (mOpenMergeTaskId.contains(taskId)) return true;
            return false;
        }
    }

    public SurfaceControl getOpenLeash() {
        synchronized (mLock) {
            return mOpenLeash;
        }
    }

    public SurfaceControl getElementLeash() {
        synchronized (mLock) {
            return mElementLeash;
        }
    }

    public void addTaskId(int taskId) {
        synchronized (mLock) {
            mOpenMergeTaskId.add(taskId);
        }
    }

    /**
     * -1 until setOpenTaskId is called.
     */
    private volatile int taskId = -1;
    private final Runnable mFinishCallbackTimeOut = () -> {
        // Runs only if the framework has not acknowledged within FINISH_CALLBACK_TIME_OUT;
        // notifyFinishTransitionEnd's flag makes it a no-op after an acknowledgement.
        Log.d(TAG, "wait finish transition callback timeout");
        notifyFinishTransitionEnd();
    };

    /**
     * True from the main finish until notifyFinishTransitionEnd. While true, executeFinishCallback
     * with no main callback queues listeners instead of running them.
     */
    private volatile boolean mWaitFinishCallback;

    private final IWindowContainerTransactionCallback mWindowContainerTransactionCallback =
            new IWindowContainerTransactionCallback.Stub() {
                @Override
                public void onTransactionReady(int id, SurfaceControl.Transaction t)
                        throws RemoteException {
                    Log.d(TAG, "Transitions all anim call WindowOrganizer.finishTransition end");
                    mWorkHandler.removeCallbacks(mFinishCallbackTimeOut);
                    notifyFinishTransitionEnd();
                }
            };

    private void notifyFinishTransitionEnd() {
        synchronized (mLock) {
            // Clearing the flag first makes the first of acknowledgement, timeout or failure post
            // run the listeners, and the rest do nothing.
            if (mWaitFinishCallback) {
                mWaitFinishCallback = false;
                checkCallbackSync();
            }
        }
    }

    /**
     * Kept as one instance so that removeCallbacks and hasCallbacks find the same runnable that
     * was posted.
     */
    private final Runnable mFinishRunnable = this::runnableExecuteFinish;

    private void runnableExecuteFinish() {
        synchronized (mLock) {
            Log.i(TAG, "mFinishRunnable run is waitFinishMainAnim = " + mWaitFinishMainAnim);
            // Merge before main, using the transaction and wct stored when the finish was
            // deferred. A second run finds both callbacks null and only clears the stored values.
            if (mWaitFinishMainAnim) {
                finishMergeCallbackSync();
                finishMainCallbackSync(mMainFinishSCT, mFinalWct);
                // finishMainCallbackSync may not reset these two values.
                // set null to ensure for next using.
                mMainFinishSCT = null;
                mFinalWct = null;
            } else {
                Log.i(TAG, "postDelay but mWaitFinishMainAnim is false");
            }
        }
    }

    public void directExecuteWorkHandlerFinishRunnableIfNeed() {
        synchronized (mLock) {
            // Runs a deferred main finish now instead of waiting for the posted delay.
            if (mWaitFinishMainAnim) {
                Log.i(TAG, "directExecuteWorkHandlerFinishRunnable");
                mWorkHandler.removeCallbacks(mFinishRunnable);
                runnableExecuteFinish();
            }
        }
    }

    /**
     * Remaining re-posts checkHandlerRunnable may still do; set to 2 when a finish is deferred.
     */
    private int mWaitMergeAnimTimes;

    public void checkHandlerRunnable() {
        synchronized (mLock) {
            if (IS_HYPER_TRANSITION_SUPPORT) {
                Log.i(TAG,
                        "checkHandlerRunnable is hyper transition support, do nothing.");
            } else {
                if (mWorkHandler.hasCallbacks(mFinishRunnable)) {
                    Log.i(TAG,
                            "checkHandlerRunnable has mFinishRunnable in handler, times = " +
                                    mWaitMergeAnimTimes);
                    // re-post the pending finish runnable a limited number of times
                    if (mWaitMergeAnimTimes > 0) {
                        mWaitMergeAnimTimes--;
                        mWorkHandler.removeCallbacks(mFinishRunnable);
                        mWorkHandler.postDelayed(mFinishRunnable,
                                WAIT_MERGE_ANIM_CALLBACK_TIME);
                    }
                } else {
                    Log.i(TAG, "checkHandlerRunnable no mFinishRunnable in handler");
                }
            }
        }
    }

    /**
     * Set when a main finish is deferred; cleared only in checkCallbackSync, so it stays true
     * after the deferred finish runs until the listeners are drained.
     */
    private volatile boolean mWaitFinishMainAnim;

    public boolean isWaitFinishMainAnim() {
        Log.i(TAG, "get is waitFinishMainAnim = " + mWaitFinishMainAnim);
        return mWaitFinishMainAnim;
    }

    private void checkCallbackSync() {
        synchronized (mLock) {
            Log.i(TAG, "checkCallbackSync, size = " + mTransactionCallbackList.size());
            // Clears the deferral and marks the queue drained before running listeners, so late
            // listeners passed to executeFinishCallback run directly.
            mWaitFinishMainAnim = false;
            mIsAllTransactionCallbacksExecuted = true;
            for (ShellTransitionCallback callback : mTransactionCallbackList) {
                callback.onFinish();
            }
            // Leash removal is delayed by 800 ms on the main thread and runs after the listeners.
            sMainThreadExecutor.getHandler().postDelayed(this::clearAllLeashes, 800);
            // Cleared after iteration so each queued listener runs once per drain.
            mTransactionCallbackList.clear();
        }
    }

    public void mergeStartT(SurfaceControl.Transaction t) {
        synchronized (mLock) {
            // The first transaction is kept as is; later ones are merged into it, and
            // runnableExecuteFinish passes the result to the main finish.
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
            // -1 stands for no open task after a clear.
            mOpenTaskId = -1;
            mOpenMergeTaskId.clear();
        }
    }

    public void clearTempSaveElementLeash() {
        synchronized (mLock) {
            mElementLeash = null;
        }
    }

    public SurfaceControl findHomeSurfaceControl() {
        synchronized (mLock) {
            // Returns the leash of the first home-type task change across the stored infos in
            // order, or null if there is none.
            for (TransitionInfoExpose infoExpose : mInfoExposeList) {
                TransitionInfo transitionInfo = infoExpose.unbox();
                for (TransitionInfo.Change change : transitionInfo.getChanges()) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = change.getTaskInfo();
                    if (runningTaskInfo != null) {
                        int activityType = ConfigurationUtils.getActivityTypeFromTaskInfo(runningTaskInfo);
                        if (activityType == ACTIVITY_TYPE_HOME) {
                            return change.getLeash();
                        }
                    }
                }
            }
        }
        return null;
    }

    public boolean isMainAnimSplit() {
        return mIsMainAnimSplit;
    }

    public void setMainAnimSplit() {
        // Reset to false when the main callback finishes.
        mIsMainAnimSplit = true;
    }

    public void setMainAnimNoNeedMerge(String tag) {
        Log.d(TAG, "setMainAnimNoNeedMerge" +
                " hasMainFinishCallback = " + hasMainFinishCallback() +
                " hasMergeFinishCallback = " + hasMergeFinishCallback() +
                " reason = " + tag);
        // Only marks when a main callback is pending without a merge. Example: with main and merge
        // both pending, the flag stays false.
        if (hasMainFinishCallback() && !hasMergeFinishCallback()) {
            mIsNoNeedHandleMerge = true;
        }
    }

    public boolean isNoNeedHandleMerge() {
        return mIsNoNeedHandleMerge;
    }

    public Handler getWorkHandler() {
        return mWorkHandler;
    }

    /**
     * Set with mIsHyperFinishTransitionBeenCalled by executeHyperFinishCallbackIfNeeded.
     */
    private boolean mHyperFinishToHome = false;

    public boolean checkAndFinishTransitionIfHyperFinish(IBinder token,
            IRemoteTransitionFinishedCallback finishCallback, SurfaceControl.Transaction t,
            TransitionInfo info
    ) {
        // After the hyper finish has run, each later transition is finished here at once: its
        // start transaction is applied synchronously, then the finish callback gets the to-home
        // transaction or null. It returns true even if the remote call failed; false means the
        // caller must handle the transition.
        if (mIsHyperFinishTransitionBeenCalled) {
            try {
                SurfaceControl.Transaction finishSct = null;
                if (mHyperFinishToHome) {
                    finishSct = buildToHomeFinishTransaction(info, true, true);
                }
                t.apply(true /* sync */);
                finishCallback.onTransitionFinished(null, finishSct);
                Log.d("TransitionCallback_FW_FINISH", "checkAndFinishTransitionIfHyperFinish: ");
            } catch (RemoteException e) {
                Log.e(TAG, "finish transition error.", e);
            }
            return true;
        }
        return false;
    }

    public SurfaceControl.Transaction buildToHomeFinishTransaction(@NonNull TransitionInfo info, boolean handleHome,
            boolean handleApp) {
        // Always returns a new transaction, which is empty when no change matches.
        SurfaceControl.Transaction finishSct = new SurfaceControl.Transaction();
        for (int i = 0; i < info.getChanges().size(); i++) {
            TransitionInfo.Change change = info.getChanges().get(i);
            // A wallpaper change with handleHome false is not skipped; it falls through to the
            // task-type checks.
            if (change.hasFlags(FLAG_IS_WALLPAPER) && handleHome) {
                finishSct.setVisibility(change.getLeash(), true);
                Log.i(TAG, "buildToHomeTransaction, create sct to show wallpaper");
            } else {
                ActivityManager.RunningTaskInfo runningTaskInfo = change.getTaskInfo();
                if (runningTaskInfo != null) {
                    int activityType = ConfigurationUtils.getActivityTypeFromTaskInfo(runningTaskInfo);
                    // The home task is made visible at full alpha, and standard tasks are hidden;
                    // tasks of other activity types are left untouched.
                    if (activityType == ACTIVITY_TYPE_HOME && handleHome) {
                        Log.i(TAG, "buildToHomeTransaction, create sct to show launcher");
                        finishSct.setVisibility(change.getLeash(), true);
                        finishSct.setAlpha(change.getLeash(), 1f);
                    } else if (activityType == ACTIVITY_TYPE_STANDARD && handleApp) {
                        Log.i(TAG, "buildToHomeTransaction, create sct to hide app");
                        finishSct.setVisibility(change.getLeash(), false);
                    }
                }
            }
        }
        return finishSct;
    }

    public boolean isFinishCalled() {
        // Reflects only whether the full finish path has run; it is never reset here.
        return mIsFinishCalled;
    }

    public boolean hasFinishHyperCallback() {
        // True once the hyper finish callback has been invoked, even if that call threw.
        return mIsHyperFinishTransitionBeenCalled;
    }
}
