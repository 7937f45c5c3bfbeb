/*
 * Receives the system's recents-animation callbacks for a swipe gesture and keeps the controller
 * and animation targets they bring. A start is fanned out to registered SwipeAnimationListeners
 * and sent to StateManager as an event. While the listener is pre-requested and not yet taken up,
 * the start is instead held and delivered later through onHandlePreRecentShell. Finishing is
 * scheduled on the background executor: a later finish request cancels one still queued, and the
 * callbacks collected so far then run on the main thread. mState, moved by changeState and the
 * finish paths, controls holding, re-requesting and finalizing.
 */
package com.miui.home.recents;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.ArraySet;
import android.util.Log;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.recents.system.RecentsAnimationListener;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.InjectRecentTransitionEvent;
import com.miui.home.recents.event.RecentTransitionInfo;
import com.miui.home.recents.event.RecentTransitionReceivedEvent;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RecentsAnimationListenerImpl implements RecentsAnimationListener {
    /**
     * Null until onAnimationStart; each controller call here checks it first.
     */
    private RecentsAnimationControllerCompat mController;
    private boolean mIsMergedAnimation;
    /**
     * The finish job scheduled last; a new finish request removes it while it is still queued and
     * replaces it.
     */
    public Runnable mFinishControllerRunnable;
    /**
     * Added to by callers and emptied on the main thread after a finish job runs;
     * addFinishCallBack also adds here.
     */
    private List<Runnable> mFinishCallbacks = new ArrayList<>();
    Rect mHomeContentInsets;
    public boolean mIsStart = false;
    Rect mInimizedHomeBounds;
    RemoteAnimationTargetSet mRemoteAnimationTargetSet;
    private final Set<SwipeAnimationListener> mListeners = new ArraySet<>();
    /**
     * Last value sent to the controller; setWindowThresholdCrossed posts only when this changes.
     */
    private boolean mWindowThresholdCrossed = false;
    private boolean mIsPre;
    private int mState;
    /** The shell's transition of a pre-request, kept until the gesture's window element asks for it. */
    private RecentTransitionInfo mHeldTransition;
    /** Sync id of the fast-launch transition this listener serves, -1 for none. */
    private final int mRemoteSyncId;

    public RecentsAnimationListenerImpl() {
        // -1 marks a listener that serves no fast-launch transition.
        this(-1);
    }

    public RecentsAnimationListenerImpl(int remoteSyncId) {
        this.mRemoteSyncId = remoteSyncId;
    }

    public interface SwipeAnimationListener {
        void onRecentsAnimationCanceled(boolean flag);

        void onRecentsAnimationStart(RecentsAnimationListenerImpl recentsAnimationListenerImpl);

        void onTaskAppeared(RemoteAnimationTargetCompat remoteAnimationTargetCompat);
    }

    public void addListener(SwipeAnimationListener swipeAnimationListener) {
        this.mListeners.add(swipeAnimationListener);
    }

    @Override // com.android.systemui.shared.recents.system.RecentsAnimationListener
    public void onAnimationStart(RecentsAnimationControllerCompat recentsAnimationControllerCompat, RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr, Rect homeContentInsets, Rect minimizedHomeBounds) {
        this.mRemoteAnimationTargetSet = new RemoteAnimationTargetSet(remoteAnimationTargetCompatArr, 1);
        this.mController = recentsAnimationControllerCompat;
        this.mHomeContentInsets = homeContentInsets;
        this.mInimizedHomeBounds = minimizedHomeBounds;
        // Resets to not crossed; this posts a controller call only if a previous start had left it
        // crossed.
        setWindowThresholdCrossed(false);
        printStartRecentsAnimLog();
        RecentTransitionInfo transition = new RecentTransitionInfo(this, this.mRemoteAnimationTargetSet, recentsAnimationControllerCompat);
        synchronized (this) {
            // A pre-request that no gesture has taken up yet keeps the start for it.
            if (this.mIsPre && this.mState == 1) {
                // The start is stored rather than delivered. onHandlePreRecentShell later hands it
                // out as an InjectRecentTransitionEvent, and no listener is told yet.
                this.mHeldTransition = transition;
                return;
            }
        }
        // Listeners are told of the start before StateManager receives the event.
        for (SwipeAnimationListener swipeAnimationListener : this.mListeners) {
            swipeAnimationListener.onRecentsAnimationStart(this);
        }
        StateManager.Companion.getInstance().sendEvent(new RecentTransitionReceivedEvent(transition));
    }

    private void printStartRecentsAnimLog() {
        Log.d("RecentsAnimationListenerImpl", "onAnimationStart, remoteSyncId=" + this.mRemoteSyncId + ", homeContentInsets=" + this.mHomeContentInsets + ", minimizedHomeBounds=" + this.mInimizedHomeBounds);
        this.mRemoteAnimationTargetSet.printAllUnfilteredRemoteAnimationTarget();
    }

    public RemoteAnimationTargetCompat findRemoteAnimationTargetCompat(int taskId) {
        // Only valid after onAnimationStart; before it the target set is null.
        return this.mRemoteAnimationTargetSet.findTask(taskId);
    }

    public RemoteAnimationTargetSet getTargetSet() {
        return this.mRemoteAnimationTargetSet;
    }

    @Override
    public RecentsAnimationControllerCompat getRecentController() {
        return this.mController;
    }

    /** Set while the recents animation is merged into a shell transition. */
    @Override
    public void setIsMergedAnimation(boolean isMergedAnimation) {
        this.mIsMergedAnimation = isMergedAnimation;
    }

    public boolean isMergedAnimation() {
        return this.mIsMergedAnimation;
    }

    public void setIsStart(boolean isStart) {
        this.mIsStart = isStart;
        Log.d("RecentsAnimationListenerImpl", "mIsStart=" + this.mIsStart);
    }

    /**
     * Takes a finish job still waiting on the background handler and runs it through the
     * main-thread executor instead, so it does not wait its turn.
     */
    public void finishPendingController() {
        if (hasPendingFinishRunnable()) {
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(this.mFinishControllerRunnable);
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(this.mFinishControllerRunnable);
        }
    }

    private boolean hasPendingFinishRunnable() {
        // True only while the job is queued and has not yet started on the background handler.
        return this.mFinishControllerRunnable != null && LauncherUtils.hasCallbacks(TouchInteractionService.BACKGROUND_EXECUTOR.getHandler(), this.mFinishControllerRunnable);
    }

    /**
     * Debounces finishes. Example: a call with callback A and then one with B before the first job
     * runs removes the first job, so one finish runs with the second call's arguments, then A and
     * B run.
     */
    public void finishController(boolean toRecents, Runnable runnable, boolean sendUserLeaveHint) {
        if (runnable != null) {
            this.mFinishCallbacks.add(runnable);
        }
        if (hasPendingFinishRunnable()) {
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(this.mFinishControllerRunnable);
        }
        // Finish in the background, then run the collected callbacks on the main thread.
        this.mFinishControllerRunnable = () -> {
            finishController(toRecents, sendUserLeaveHint);
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                if (this.mFinishCallbacks.size() > 0) {
                    // Copied and cleared before running, so a callback that adds another callback
                    // doesn't change the list being iterated.
                    List<Runnable> callbacks = new ArrayList<>(this.mFinishCallbacks);
                    this.mFinishCallbacks.clear();
                    for (Runnable callback : callbacks) {
                        callback.run();
                    }
                }
            });
        };
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(this.mFinishControllerRunnable);
    }

    public void finishControllerAsync(boolean toRecents, boolean sendUserLeaveHint) {
        // Unlike the public finishController, this neither cancels a queued finish job nor runs
        // the collected callbacks.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> finishController(toRecents, sendUserLeaveHint));
    }

    public void finishControllerDirectly(boolean toRecents, boolean sendUserLeaveHint) {
        finishController(toRecents, sendUserLeaveHint);
    }

    /**
     * Input consumption is switched off before finishing. State becomes 3 only when a controller
     * exists, but mIsStart is cleared either way.
     */
    private void finishController(boolean toRecents, boolean sendUserLeaveHint) {
        RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
        if (recentsAnimationControllerCompat != null) {
            recentsAnimationControllerCompat.setInputConsumerEnabled(false);
            this.mController.finish(toRecents, sendUserLeaveHint);
            this.mState = 3;
            Log.d("RecentsAnimationListenerImpl", "finish, toRecents=" + toRecents + ", sendUserLeaveHint=" + sendUserLeaveHint);
        }
        setIsStart(false);
    }

    public ThumbnailData screenshotTask(int taskId) {
        RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
        if (recentsAnimationControllerCompat != null) {
            return recentsAnimationControllerCompat.screenshotTask(taskId);
        }
        return null;
    }

    public void setWindowThresholdCrossed(boolean windowThresholdCrossed) {
        // Posts only on change. Crossing the threshold sends false, so the animating targets are
        // no longer placed behind the system bars.
        if (this.mWindowThresholdCrossed != windowThresholdCrossed) {
            this.mWindowThresholdCrossed = windowThresholdCrossed;
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
                RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
                if (recentsAnimationControllerCompat != null) {
                    recentsAnimationControllerCompat.setAnimationTargetsBehindSystemBars(!windowThresholdCrossed);
                }
            });
        }
    }

    @Override // com.android.systemui.shared.recents.system.RecentsAnimationListener
    public void onAnimationCanceled(boolean flag) {
        // Listeners are told after mIsStart is cleared, so they see the animation as not running.
        setIsStart(false);
        for (SwipeAnimationListener swipeAnimationListener : this.mListeners) {
            swipeAnimationListener.onRecentsAnimationCanceled(flag);
        }
    }

    @Override // com.android.systemui.shared.recents.system.RecentsAnimationListener
    public void onTaskAppeared(RemoteAnimationTargetCompat remoteAnimationTargetCompat) {
        for (SwipeAnimationListener swipeAnimationListener : this.mListeners) {
            swipeAnimationListener.onTaskAppeared(remoteAnimationTargetCompat);
        }
    }

    public void hideCurrentInputMethod() {
        RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
        if (recentsAnimationControllerCompat != null) {
            recentsAnimationControllerCompat.hideCurrentInputMethod();
        }
    }

    public void enableInputConsumer() {
        // Runs later on the background executor and reads mController then, so a controller set in
        // between is the one used.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
            if (recentsAnimationControllerCompat != null) {
                recentsAnimationControllerCompat.setInputConsumerEnabled(true);
            }
        });
    }

    public void disableInputConsumer() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
            if (recentsAnimationControllerCompat != null) {
                recentsAnimationControllerCompat.setInputConsumerEnabled(false);
            }
        });
    }

    /** Keeps touches away from the animating window by turning its input consumer off at once. */
    public void disableWindowInput() {
        RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
        if (recentsAnimationControllerCompat != null) {
            recentsAnimationControllerCompat.setInputConsumerEnabled(false);
        }
    }

    public void setWillFinishToHome(boolean willFinishToHome) {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
            if (recentsAnimationControllerCompat != null) {
                recentsAnimationControllerCompat.setWillFinishToHome(willFinishToHome);
            }
        });
    }

    /**
     * During a fast launch this listener may hold no controller yet; the task's snapshot is then
     * taken from the system.
     */
    public ThumbnailData screenshotTaskForFastLaunch(int taskId) {
        if (this.mController != null) {
            return this.mController.screenshotTask(taskId);
        }
        // Anything other than a TaskSnapshot with a hardware buffer yields an empty ThumbnailData
        // instead of null.
        Object result = ActivityManagerWrapper.getInstance().takeTaskSnapshot(taskId, false);
        if (!(result instanceof TaskSnapshot) || ((TaskSnapshot) result).getHardwareBuffer() == null) {
            return new ThumbnailData(null, null);
        }
        TaskSnapshot snapshot = (TaskSnapshot) result;
        TaskThumbnailInfo info = new TaskThumbnailInfo();
        info.taskWidth = snapshot.getHardwareBuffer().getWidth();
        info.taskHeight = snapshot.getHardwareBuffer().getHeight();
        info.screenOrientation = snapshot.getOrientation();
        info.insets.set(snapshot.getContentInsets());
        info.appearance = snapshot.getAppearance();
        info.mWindowMod = snapshot.getWindowingMode();
        // The bitmap wraps the snapshot's hardware buffer with its colour space rather than
        // drawing into a new bitmap.
        return new ThumbnailData(info, Bitmap.wrapHardwareBuffer(snapshot.getHardwareBuffer(), snapshot.getColorSpace()));
    }

    /** Finishes a split-screen (sosc) recents animation of the given task; toRecents also lands home. */
    public void finishSoscController(int taskId, boolean toRecents, boolean sendUserLeaveHint) {
        // No callback, but this still goes through the debounced background path.
        finishSoscController(taskId, toRecents, null, sendUserLeaveHint);
    }

    /** Like {@link #finishController(boolean, Runnable, boolean)}, on the background executor. */
    public void finishSoscController(int taskId, boolean toRecents, Runnable runnable, boolean sendUserLeaveHint) {
        if (runnable != null) {
            this.mFinishCallbacks.add(runnable);
        }
        if (hasPendingFinishRunnable()) {
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(this.mFinishControllerRunnable);
        }
        // Same replace-and-cancel scheme as finishController, so a queued plain finish and a
        // split-screen finish replace each other.
        this.mFinishControllerRunnable = () -> {
            finishSoscControllerDirectly(taskId, toRecents, sendUserLeaveHint);
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                List<Runnable> callbacks = new ArrayList<>(this.mFinishCallbacks);
                this.mFinishCallbacks.clear();
                for (Runnable callback : callbacks) {
                    callback.run();
                }
            });
        };
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(this.mFinishControllerRunnable);
    }

    public void finishSoscControllerAsync(int taskId, boolean toRecents, boolean sendUserLeaveHint) {
        // Like finishControllerAsync, this skips cancelling and runs no callbacks.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> finishSoscControllerDirectly(taskId, toRecents, sendUserLeaveHint));
    }

    private void finishSoscControllerDirectly(int taskId, boolean toRecents, boolean sendUserLeaveHint) {
        RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
        if (recentsAnimationControllerCompat != null) {
            recentsAnimationControllerCompat.setInputConsumerEnabled(false);
            recentsAnimationControllerCompat.finishForSosc(taskId, toRecents, toRecents, sendUserLeaveHint);
            Log.d("RecentsAnimationListenerImpl", "finishSosc, taskId=" + taskId + ", toRecents=" + toRecents);
        }
        // Unlike the plain finish, state becomes 3 even when there is no controller.
        this.mState = 3;
        setIsStart(false);
    }

    /**
     * Runs the callback when the controller finishes, or after timeoutMs if it has not by then;
     * either way it runs once.
     */
    public void addFinishCallBack(Runnable callback, long timeoutMs) {
        // The same instance goes in the finish list and in the delayed post. Both run on the main
        // thread, so whichever comes first runs the callback and the other does nothing.
        Runnable once = new Runnable() {
            private boolean mDone;

            @Override
            public void run() {
                if (!mDone) {
                    mDone = true;
                    callback.run();
                }
            }
        };
        this.mFinishCallbacks.add(once);
        // The delayed post is never removed; after an earlier finish it still fires, but only as a
        // no-op.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(once, timeoutMs);
    }

    /** Marks this listener as asked for before the shell starts the transition (state 1 follows). */
    public void preRequest() {
        this.mIsPre = true;
    }

    public boolean isPre() {
        return this.mIsPre;
    }

    /** 0 idle, 1 pre-requested, -1 taken up by a window element or finalized, 3 finished. */
    public int getState() {
        return this.mState;
    }

    public void changeState(int state) {
        Log.d("RecentsAnimationListenerImpl", "changeState " + this.mState + " -> " + state);
        this.mState = state;
    }

    /**
     * A window element takes up the pre-requested animation: a finger lifting no longer finishes
     * it, and a start the shell has already sent goes to the listeners and the element.
     */
    public void onHandlePreRecentShell() {
        RecentTransitionInfo held;
        synchronized (this) {
            // Acts once: the first call moves the state to -1, so later calls and non-pre
            // listeners return here.
            if (!this.mIsPre || this.mState != 1) {
                return;
            }
            changeState(-1);
            held = this.mHeldTransition;
            this.mHeldTransition = null;
        }
        // With nothing held, the shell has not started yet; its later onAnimationStart finds state
        // -1 and delivers normally as a RecentTransitionReceivedEvent.
        if (held != null) {
            for (SwipeAnimationListener swipeAnimationListener : this.mListeners) {
                swipeAnimationListener.onRecentsAnimationStart(this);
            }
            StateManager.Companion.getInstance().sendEvent(new InjectRecentTransitionEvent(held));
        }
    }

    /** True while a pre-request of this listener is still live, so none is asked again. */
    public boolean rePreRecentShell() {
        // Example: after a finish sets state 3, this returns false, so a new pre-request may be
        // made.
        return this.mIsPre && (this.mState == 1 || this.mState == -1);
    }

    /** Retires this listener: it forwards no more events to its listeners. */
    public void setFinalize() {
        changeState(-1);
        // State -1 also stops onAnimationStart from holding a start; StateManager still receives
        // it, but the emptied listener set gets nothing.
        this.mListeners.clear();
    }
}
