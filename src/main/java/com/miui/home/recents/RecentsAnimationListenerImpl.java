package com.miui.home.recents;

import android.graphics.Rect;
import android.util.ArraySet;
import android.util.Log;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.recents.system.RecentsAnimationListener;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.launcher.utils.LauncherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds the controller and targets of one recents animation and passes its events on to listeners.
 * Finishing normally runs on the background executor, and callbacks run on the main thread.
 */
public class RecentsAnimationListenerImpl implements RecentsAnimationListener {
    private RecentsAnimationControllerCompat mController;
    public Runnable mFinishControllerRunnable;
    private List<Runnable> mFinishCallbacks = new ArrayList<>();
    Rect mHomeContentInsets;
    public boolean mIsStart = false;
    Rect mInimizedHomeBounds;
    RemoteAnimationTargetSet mRemoteAnimationTargetSet;
    private final Set<SwipeAnimationListener> mListeners = new ArraySet<>();
    /**
     * Starts false, so the first change to true is what posts a controller update.
     */
    private boolean mWindowThresholdCrossed = false;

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
        // Posts a controller update only if the flag was left true by an earlier animation.
        setWindowThresholdCrossed(false);
        printStartRecentsAnimLog();
        for (SwipeAnimationListener swipeAnimationListener : this.mListeners) {
            swipeAnimationListener.onRecentsAnimationStart(this);
        }
    }

    private void printStartRecentsAnimLog() {
        Log.d("RecentsAnimationListenerImpl", "onAnimationStart, homeContentInsets=" + this.mHomeContentInsets + ", minimizedHomeBounds=" + this.mInimizedHomeBounds);
        this.mRemoteAnimationTargetSet.printAllUnfilteredRemoteAnimationTarget();
    }

    public RemoteAnimationTargetCompat findRemoteAnimationTargetCompat(int taskId) {
        return this.mRemoteAnimationTargetSet.findTask(taskId);
    }

    public RemoteAnimationTargetSet getTargetSet() {
        return this.mRemoteAnimationTargetSet;
    }

    public void setIsStart(boolean isStart) {
        this.mIsStart = isStart;
        Log.d("RecentsAnimationListenerImpl", "mIsStart=" + this.mIsStart);
    }

    /**
     * Runs a still-queued finish at once on the main thread instead of waiting in the background
     * queue. Does nothing if the finish already started or none was queued.
     */
    public void finishPendingController() {
        if (hasPendingFinishRunnable()) {
            TouchInteractionService.BACKGROUND_EXECUTOR.getHandler().removeCallbacks(this.mFinishControllerRunnable);
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(this.mFinishControllerRunnable);
        }
    }

    private boolean hasPendingFinishRunnable() {
        // True only while the runnable is queued and has not started.
        return this.mFinishControllerRunnable != null && LauncherUtils.hasCallbacks(TouchInteractionService.BACKGROUND_EXECUTOR.getHandler(), this.mFinishControllerRunnable);
    }

    /**
     * Each call replaces any queued finish, so only the latest toRecents and sendUserLeaveHint
     * take effect. Callbacks from every call are kept and run together afterwards.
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
                    for (Runnable callback : this.mFinishCallbacks) {
                        callback.run();
                    }
                }
            });
        };
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(this.mFinishControllerRunnable);
    }

    public void finishControllerAsync(boolean toRecents, boolean sendUserLeaveHint) {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> finishController(toRecents, sendUserLeaveHint));
    }

    public void finishControllerDirectly(boolean toRecents, boolean sendUserLeaveHint) {
        finishController(toRecents, sendUserLeaveHint);
    }

    /**
     * Without a controller this only clears mIsStart. The input consumer is turned off before
     * finish is called.
     */
    private void finishController(boolean toRecents, boolean sendUserLeaveHint) {
        RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
        if (recentsAnimationControllerCompat != null) {
            recentsAnimationControllerCompat.setInputConsumerEnabled(false);
            this.mController.finish(toRecents, sendUserLeaveHint);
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

    /**
     * Posts only on an actual change. Until the threshold is crossed, the targets stay behind the
     * system bars.
     */
    public void setWindowThresholdCrossed(boolean windowThresholdCrossed) {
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
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            RecentsAnimationControllerCompat recentsAnimationControllerCompat = this.mController;
            if (recentsAnimationControllerCompat != null) {
                recentsAnimationControllerCompat.setInputConsumerEnabled(true);
            }
        });
    }
}
