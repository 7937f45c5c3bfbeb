/*
 * Base gesture mode: it supplies a no-op or false default for each lifecycle hook and query that
 * subclasses override, plus shared helpers. A mode holds a set of GestureOperation entries;
 * isSupportGestureOperation asks whether a touch matches any of them, and isPointInOperationRegion
 * checks by position alone. The tracker is injected through setGestureTouchEventTracker after
 * construction, and the animation-flag setters and getSourceStackBounds depend on it. Other
 * helpers count tasks to hide, broadcast an action-up gesture to one package, and read corner
 * radii and the recents-disabled state.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.ArraySet;
import android.util.Log;
import android.view.MotionEvent;

import com.android.systemui.shared.recents.model.Task;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.TaskViewTransform;
import com.miui.home.smallwindow.SmallWindowStateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import miui.app.MiuiFreeFormManager;

public class GestureMode implements GestureTouchEventTracker.GestureModeCallback {
    /**
     * Being a set, adding the same operation twice keeps one entry; the first matching entry in
     * iteration order decides a match.
     */
    ArraySet<GestureOperation> mSupportGestureOperationSet;
    GestureTouchEventTracker mTracker;
    Context mContext;
    Launcher mLauncher;
    ActivityManager.RunningTaskInfo mRunningTaskInfo;
    protected final ClipAnimationHelper mClipAnimationHelper;

    /**
     * updateGestureOperations runs inside this constructor. A subclass override therefore runs
     * before that subclass's own field initializers and before mClipAnimationHelper is assigned.
     */
    public GestureMode() {
        mSupportGestureOperationSet = new ArraySet<>();
        mContext = Application.getInstance();
        updateGestureOperations();
        mClipAnimationHelper = new ClipAnimationHelper();
        //是否使用于手势Home
        mClipAnimationHelper.setIsUseForHomeGesture(true);
    }

    public GestureTouchEventTracker getTracker() {
        return mTracker;
    }

    /**
     * Base modes report HOME, and GestureInputHelper passes this to the dock helper when a gesture
     * starts.
     */
    GestureTriggerMode triggerMode() {
        return GestureTriggerMode.HOME;
    }

    /**
     * Update the supported gesture operations.
     */
    public void updateGestureOperations() {
    }

    public void addGestureOperation(GestureOperation... gestureOperations) {
        mSupportGestureOperationSet.addAll(Arrays.asList(gestureOperations));
    }

    public void clearGestureOperations() {
        mSupportGestureOperationSet.clear();
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public void setGestureTouchEventTracker(GestureTouchEventTracker tracker) {
        Log.d("MiuiPadHome_GestureMode","setGestureTouchE1ventTracker: " + tracker);
        mTracker = tracker;
    }

    /************************* GestureModeCallback *************************/
    @Override
    public boolean isSupportGestureOperation(float x, float y, MotionEvent event, int initialPointerId) {
        // Returns on the first operation that accepts the position, pointer count, initial pointer
        // id and input source; an empty set returns false.
        for (GestureOperation gestureOperation : mSupportGestureOperationSet) {
            Log.d("MiuiPadHome_GestureMode","isSupportGestureOperation   gestureOperation=" + gestureOperation);
            if (gestureOperation.match(x, y, event.getPointerCount(), initialPointerId,
                    event.getSource())) {
                Log.d("MiuiPadHome_GestureMode", "gestureOperation=" + gestureOperation);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportDockFollowGesture() {
        return Application.getLauncher() != null && Application.getLauncher().isInState(
                LauncherState.NORMAL) && !Application.getLauncher().isUninstallDialogShowing();
    }

    /**
     * Unlike isSupportGestureOperation, this checks position only, ignoring pointer count and
     * source.
     */
    public boolean isPointInOperationRegion(float x, float y) {
        for (GestureOperation gestureOperation : mSupportGestureOperationSet) {
            if (gestureOperation.matchRegion(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public float getTaskRadius() {
        return WindowCornerRadiusUtil.getCornerRadius();
    }

    @Override
    public float[] getTaskRadii() {
        // Uses radii variant 1 in up-down split mode and 0 otherwise, then converts the result to
        // the animation form.
        return new WindowCornerRadiusUtil().getCornerRadii(GestureSoscController.getInstance().isUpDownSplitMode() ? 1 : 0).convertToAnimCornerRadii();
    }

    @Override
    public void onResetToDragState() {

    }

    @Override
    public boolean isResetToDragState() {
        return false;
    }

    @Override
    public void onChangeToHoldState() {

    }

    @Override
    public boolean isSupportChangeToHoldState() {
        return false;
    }

    @Override
    public boolean isToHoldState() {
        return false;
    }

    /* -------------------------------- Gesture Lifecycle API --------------------- */

    public void onTouchEvent(MotionEvent event) {

    }

    public void onStartGesture() {

    }

    /**
     * Updates each task's hide state from the current small windows and the single-app touch flag,
     * then counts the hidden ones. Example: three tasks with one reporting isNeedHide return 1,
     * and an empty list returns 0.
     */
    protected int setTaskIfNeedHide(List<Task> tasks) {
        int hideTask = 0;

        Set<MiuiFreeFormManager.MiuiFreeFormStackInfo> freeformStackInfoSet = SmallWindowStateHelper.getInstance().getAllSmallWindows();
        boolean touchSingleApp = GestureSoscController.getInstance().isTouchSingleApp();

        for (Task task : tasks) {
            task.updateIsNeedHideState(freeformStackInfoSet, touchSingleApp);
            if (task.isNeedHide()) {
                hideTask++;
            }
        }
        return hideTask;
    }

    /**
     * Does nothing without a launcher; the broadcast is limited to pkg and carries the gesture
     * code as an extra.
     */
    protected void sendBroadcastToAppForHandleGesture(int gesture, String pkg) {
        if (mLauncher != null) {
            Intent intent = new Intent("com.miui.home.fullScreenGesture.actionUp");
            intent.setPackage(pkg).putExtra("actionUpSpeedAndDirection", gesture);
            Log.d("MiuiPadHome_GestureMode", "sendBroadcastToAppForHandleGesture, pkgName=" + pkg + ", gesture=" + gesture);

            mLauncher.sendBroadcast(intent);
        }
    }

    public void modifyTransformVisible(ArrayList<TaskViewTransform> taskViewTransforms) {
    }

    public boolean isTriggerMistakeTouch() {
        return false;
    }

    public boolean isHandleKeyboardInputEvent() {
        return false;
    }

    public boolean shouldPerformAppToAppByKeyBoard() {
        return false;
    }

    public void startSwitchTaskByKeyboard() {
    }

    protected boolean isRecentsDisabled() {
        // Falls back to false when the application has no recents impl.
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (recentsImpl != null) {
            return recentsImpl.isRecentDisabled();
        }
        return false;
    }

    public void onRecentsContainerTouchDown() {
    }

    /**
     * A null type clears all three tracker flags; otherwise at most one is set. For example,
     * CLOSE_TO_HOME sets only the launcher flag, and a type matching none of the three clears all.
     * Requires the tracker to be set.
     */
    public void setWindowAnimType(RectFSpringAnim.AnimType type) {
        if (type == null) {
            mTracker.setIsAnimatingToLauncher(false);
            mTracker.setIsAnimatingToRecents(false);
            mTracker.setIsAnimatingToApp(false);
        } else {
            mTracker.setIsAnimatingToLauncher(type == RectFSpringAnim.AnimType.CLOSE_TO_HOME);
            mTracker.setIsAnimatingToRecents(type == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS);
            mTracker.setIsAnimatingToApp(type == RectFSpringAnim.AnimType.APP_TO_APP);
        }
    }

    public void setIsAnimatingToRecents(boolean animatingToRecents) {
        mTracker.setIsAnimatingToRecents(animatingToRecents);
    }

    public void onConfigurationChanged(int configChanges, boolean skipMultiWindowModeChange) {

    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {

    }

    public void onEnterNextGestureMode(GestureMode gestureModeV1) {

    }

    public Rect getSourceStackBounds() {
        // Returns null before a tracker is set instead of failing.
        return mTracker == null ? null : mTracker.getSourceStackBounds();
    }

    public ClipAnimationHelper getClipAnimationHelper() {
        return mClipAnimationHelper;
    }

    public void disableInputConsumer() {

    }
}
