package com.miui.home.recents;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the split-screen (sosc) state for recents: where recents is shown while one half holds
 * an app (state 0: recents in the left or top half, 1: in the right or bottom half, -1: full
 * screen), both as predicted during the drag and as confirmed, and tells the recents views.
 */
public class RecentsSoscStateHelper {
    /** Hears the part of the screen that recents may use. */
    public interface RecentSoscListener {
        void onRecentsVisibleBoundChanged(Rect bound, boolean isHalfSplit);

        void onRecentsVisibleBoundChangedWithAnim(Rect bound, boolean isHalfSplit);
    }

    private final List<RecentSoscListener> mListeners = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Rect mPredictRecentsVisibleBound = new Rect();
    private final Rect mRecentsVisibleBound = new Rect();
    private int mPredictState = -1;
    private int mState = -1;
    private boolean mPredictMinimized;
    private int mPredictMinimizedPosition = -1;
    private ActivityManager.RunningTaskInfo mSplitTaskInfo;

    public void addRecentSoscListener(RecentSoscListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeRecentSoscListener(RecentSoscListener listener) {
        mListeners.remove(listener);
    }

    private static boolean isHalfSplit(int state) {
        return state == 0 || state == 1;
    }

    private static Rect recentsBoundFor(int state, Rect rootBounds, Rect leftOrTopBounds, Rect rightOrBottomBounds) {
        if (state == 0 && leftOrTopBounds != null) {
            return leftOrTopBounds;
        } else if (state == 1 && rightOrBottomBounds != null) {
            return rightOrBottomBounds;
        }
        return rootBounds;
    }

    /** A state predicted while the split is dragged; the recents views follow it with animation. */
    public void onPreSoScStateChanged(Rect rootBounds, Rect leftOrTopBounds, Rect rightOrBottomBounds,
            int predictState, boolean topLeftVisible, boolean visible, int minimized, int minimizedPosition) {
        mPredictState = predictState;
        mPredictMinimized = minimized != 0;
        mPredictMinimizedPosition = minimizedPosition;
        Rect bound = recentsBoundFor(predictState, rootBounds, leftOrTopBounds, rightOrBottomBounds);
        if (bound != null) {
            mPredictRecentsVisibleBound.set(bound);
        }
        Rect notified = new Rect(mPredictRecentsVisibleBound);
        boolean halfSplit = isHalfSplit(predictState);
        mMainHandler.post(() -> {
            for (RecentSoscListener listener : new ArrayList<>(mListeners)) {
                listener.onRecentsVisibleBoundChangedWithAnim(notified, halfSplit);
            }
        });
    }

    /** The confirmed state; the task in the other half is kept as the split task. */
    public void setSoScState(Rect rootBounds, Rect leftOrTopBounds, Rect rightOrBottomBounds, int state,
            ActivityManager.RunningTaskInfo leftOrTopTaskInfo, ActivityManager.RunningTaskInfo rightOrBottomTaskInfo,
            boolean visible, int mainStageTaskId, int position) {
        mState = state;
        mPredictState = state;
        mSplitTaskInfo = state == 0 ? rightOrBottomTaskInfo : (state == 1 ? leftOrTopTaskInfo : null);
        Rect bound = recentsBoundFor(state, rootBounds, leftOrTopBounds, rightOrBottomBounds);
        if (bound != null) {
            mRecentsVisibleBound.set(bound);
            mPredictRecentsVisibleBound.set(bound);
        }
        Rect notified = new Rect(mRecentsVisibleBound);
        boolean halfSplit = isHalfSplit(state);
        mMainHandler.post(() -> {
            for (RecentSoscListener listener : new ArrayList<>(mListeners)) {
                listener.onRecentsVisibleBoundChanged(notified, halfSplit);
            }
        });
    }

    public int getPredictState() {
        return mPredictState;
    }

    public int getState() {
        return mState;
    }

    public boolean isPredictHalfSplitMode() {
        return isHalfSplit(mPredictState);
    }

    public Rect getPredictRecentsVisibleBound() {
        return mPredictRecentsVisibleBound;
    }

    public boolean isPredictMinimized() {
        return mPredictMinimized;
    }

    public int getPredictMinimizedPosition() {
        return mPredictMinimizedPosition;
    }

    public ActivityManager.RunningTaskInfo getSplitTaskInfo() {
        return mSplitTaskInfo;
    }
}
