package com.miui.home.recents;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.event.GestureAppMoveEvent;
import com.miui.home.recents.event.GestureAppMoveEventInfo;
import com.miui.home.recents.event.GestureEnterAppHoldEvent;
import com.miui.home.recents.event.GestureEnterAppHoldEventInfo;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateBroadcastUtils;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackView;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class GestureModeApp extends GestureMode implements RecentsAnimationListenerImpl.SwipeAnimationListener {
    protected static GestureModeAppInfo sGestureModeAppInfo = new GestureModeAppInfo();
    protected WindowManager mWindowManager;
    protected boolean mNeedBreakOpenAnim;
    protected RectFSpringAnim mBreakOpenRectFAnim;
    private boolean mIsAppWaitTimeOut = false;
    private final RectF mPreRect = new RectF();
    protected RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    protected AntiMistakeTouchView mAntiMistakeTouchView;
    protected GlobalGestureDispatcherImpl mGlobalGestureDispatcher;
    protected boolean mIgnoreInputConsumer;
    protected RectF mRotationCurRect = new RectF();
    protected boolean mIsShowRecents = false;
    protected boolean mIsAppHandleGesture = false;
    private volatile boolean mIsFirstRecentsMove = false;
    protected int mRunningTaskId;
    private Predicate<MotionEvent> mEventReceiver;
    private Intent mHomeIntent;
    protected final ClipAnimationHelper.TransformParams mTransformParams;

    /**
     * Clears the snapshot-ignore flag and any open animation in progress first, so later task
     * snapshots and transitions are not blocked by the finished gesture.
     */
    protected void actionUpAppMode(MotionEvent ev) {
        RecentsModel.getInstance(mContext).setIgnoreTaskSnapshotChanged(false);
        cancelBreakOpenRectFAnim();
        // When the app itself handles the gesture, the launcher only resets its state and forwards
        // the up type to that app's package.
        if (mIsAppHandleGesture) {
            GestureSoscController.getInstance().onGestureEnd(4, false);
            if (mLauncher != null && mLauncher.getRecentsView() != null) {
                mLauncher.getRecentsView().setCurrentTaskId(-1);
            }
            resetLauncherProperty();
            onAppModeGestureEnd();
            if (mRunningTaskInfo != null && mRunningTaskInfo.topActivity != null) {
                sendBroadcastToAppForHandleGesture(mTracker.getUpType(),
                        mRunningTaskInfo.topActivity.getPackageName());
            }
        } else {
            // Hold and drag are resolved separately; a drag that ends before the remote animation
            // starts is deferred, not dropped.
            if (!mTracker.isInHoldState()) {
                if (isRecentsRemoteAnimStarted()) {
                    actionUpAppDrag(mTracker.getUpType());
                } else {
                    actionUpAppWaitToDrag(mTracker.getUpType());
                }
            } else {
                actionUpAppHold(mTracker.getUpType());
            }
            if (isMistakeTouch() && mAntiMistakeTouchView != null) {
                mAntiMistakeTouchView.slideDown(false);
            }
        }
    }

    private void removeRecentsAnimStartRunable() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler()
                .removeCallbacks(mPerformActionUpIfUpBeforeRecentsAnimStartRunable);
    }

    protected void performActionUpIfUpBeforeRecentsAnimStart(int millis) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler()
                .postDelayed(mPerformActionUpIfUpBeforeRecentsAnimStartRunable, millis);
    }

    private int mUpTypeBeforeRecentsAnimStart;

    /**
     * Called when the finger lifts before the recents remote animation has started. The up type is
     * stored so the delayed runnable can replay it.
     */
    protected void actionUpAppWaitToDrag(int upType) {
        Log.d("MiuiPadHome_GestureModeApp", "actionUpAppWaitToDrag: action up before recents animation start , upType = " + upType);
        mUpTypeBeforeRecentsAnimStart = upType;
        mIsAppWaitTimeOut = false;
        // Gives the recents remote animation time to start before the deferred action up runs:
        // 1500 ms on Android U and later, 500 ms before.
        performActionUpIfUpBeforeRecentsAnimStart(Utilities.atLeastAndroidU() ? 1500 : 500);
    }

    /**
     * Up types 6 and 8 both go right, 7 and 9 both go left. Type 10 stays on the current task
     * inside the safe area and opens recents outside it. Unknown types do nothing.
     */
    protected void actionUpAppDrag(int upType) {
        switch (upType) {
            case 4:
                performAppToApp(getCurrentPositionTaskIndex());
                break;
            case 5:
                performAppToHome();
                break;
            case 6:
                performAppToApp(getRightTaskIndex());
                break;
            case 7:
                performAppToApp(getLeftTaskIndex());
                break;
            case 8:
                performAppToApp(getRightTaskIndex());
                break;
            case 9:
                performAppToApp(getLeftTaskIndex());
                break;
            case 10:
                if (mTracker.isSafeArea()) {
                    performAppToApp(getCurrentPositionTaskIndex());
                } else {
                    performAppToRecents(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as a drag, except recents opens with the default overload and an unknown up
     * type goes home.
     */
    protected void actionUpAppHold(int upType) {
        switch (upType) {
            case 4:
                performAppToApp(getCurrentPositionTaskIndex());
                break;
            case 5:
                performAppToHome();
                break;
            case 6:
                performAppToApp(getRightTaskIndex());
                break;
            case 7:
                performAppToApp(getLeftTaskIndex());
                break;
            case 8:
                performAppToApp(getRightTaskIndex());
                break;
            case 9:
                performAppToApp(getLeftTaskIndex());
                break;
            case 10:
                if (mTracker.isSafeArea()) {
                    performAppToApp(getCurrentPositionTaskIndex());
                } else {
                    performAppToRecents();
                }
                break;

            default:
                performAppToHome();
                break;
        }
    }

    @Override
    public void onChangeToHoldState() {
        // Quick switch never enters the hold state, so recents is not shown.
        if (isQuickSwitchMode()) {
            return;
        }
        boolean stop = isNeedStopBecauseRecentsRemoteAnimStartFailed();
        Log.w("MiuiPadHome_GestureModeApp", "showRecents stop = " + stop + "\tmIsShowRecents = " + mIsShowRecents + "\tmLauncherNull = " + (mLauncher == null));
        if (!stop && !mIsShowRecents && mLauncher != null && mLauncher.getRootView() != null) {
            // Posts the hold event before the running index is looked up. The lookup runs on the
            // main thread because it reads the task stack view.
            StateManager.Companion_2.getInstance().sendEvent(
                    new GestureEnterAppHoldEvent(new GestureEnterAppHoldEventInfo(mRunningTaskId)));
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                if (mLauncher.getRecentsView().getTaskStackView() != null) {
                    mTracker.setRunningTaskIndex(mLauncher.getRecentsView().getTaskStackView()
                            .getStackIndexFromTaskId(mRunningTaskId));
                }
            });
            setIsShowRecents(true);
            // Allows overview restore only during a 200 ms window after entering hold, then blocks
            // it again.
            LauncherState.OVERVIEW.disableRestore = false;
            mLauncher.getRootView().postDelayed(() -> LauncherState.OVERVIEW.disableRestore = true, 200);
            mGlobalGestureDispatcher.dispatchHolding(triggerMode());
        }
    }

    public void enableInputProxy() {
        if (mRecentsAnimationListenerImpl == null) {
            return;
        }
        // During an element animation the window takes no input, and the input consumer stays off.
        if (isElementAnim()) {
            mRecentsAnimationListenerImpl.disableWindowInput();
            return;
        }

        if (mIsAppHandleGesture) {
            return;
        }
        mIgnoreInputConsumer = false;
        if (mRecentsAnimationListenerImpl != null) {
            mRecentsAnimationListenerImpl.enableInputConsumer();
        }
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (recentsImpl != null && recentsImpl.getInputConsumer() != null) {
            recentsImpl.getInputConsumer().setTouchListener(this::onInputConsumerEvent);
        }
        if (mLauncher != null && mLauncher.getRootView() != null) {
            mEventReceiver = mLauncher.getRootView()::dispatchTouchEvent;
        }
    }

    public void disableInputProxy() {
        mIgnoreInputConsumer = true;
        mRecentsAnimationListenerImpl.disableInputConsumer();
    }

    private boolean onInputConsumerEvent(MotionEvent ev) {
        // Ignored events are still consumed, so the app does not see them either.
        if (mIgnoreInputConsumer || isQuickSwitchMode() || DeviceConfig.isIsFixedRotating()) {
            Log.d("MiuiPadHome_GestureModeApp", "onInputConsumerEvent, don't handle touch event, because mIgnoreInputConsumer="
                    + mIgnoreInputConsumer + ", isQuickSwitchMode=" + isQuickSwitchMode() + ", isIsFixedRotating="
                    + DeviceConfig.isIsFixedRotating());
            return true;
        }
        // Copies the event because the consumer may recycle the original once this returns, while
        // the copy is used later on the main thread.
        MotionEvent newEv = MotionEvent.obtain(ev);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            // Reads the field once so a concurrent reset to null between the check and the call
            // cannot throw.
            Predicate<MotionEvent> eventReceiver = mEventReceiver;
            if (eventReceiver != null) {
                eventReceiver.test(newEv);
            }
        });
        // Always reports the event as consumed, even when it is ignored, so it never falls through
        // to the window below.
        return true;
    }

    public int getTaskIndexToSwitch() {
        if (isRecentsLoaded()) {
            int size = mLauncher.getRecentsView().getTaskStackView().getStack().getTaskCount();
            int indexToSwitch =
                    (getRightTaskIndex() == getQuickSwitchOrRunningTaskIndex()) ? getLeftTaskIndex() : sGestureModeAppInfo.mLastRunningTaskIndex;
            // Clamped to the last valid index; for example, with 3 tasks and a stored index of 5
            // this returns 2.
            return Math.min(size - 1, indexToSwitch);
        }
        return 0;
    }

    public int getLeftTaskIndex() {
        int leftIndex = getQuickSwitchOrRunningTaskIndex();
        TaskStack stack = Optional.ofNullable(mLauncher)
                .map(Launcher::getRecentsView)
                .map(RecentsView::getTaskStackView)
                .map(TaskStackView::getStack)
                .orElse(null);
        List<Task> taskList;
        if (stack != null && stack.getTaskCount() > 0) {
            taskList = stack.getStackTasks();
        } else {
            taskList = RecentsModel.getInstance(mContext).getTaskList();
        }

        int taskListSize = taskList.size();
        if (taskList.isEmpty()) {
            Log.e("MiuiPadHome_GestureModeApp", "getLeftTaskIndex : list is null or empty");
            // Only reached with an empty list, so taskListSize - 1 is -1 and the result is always
            // -1.
            return Math.min(taskListSize - 1, leftIndex + 1);
        }
        setTaskIfNeedHide(taskList);

        // Older tasks sit at higher indices; walks forward past hidden tasks. If every later task
        // is hidden, the running index is returned unchanged.
        for (int pre = leftIndex + 1; pre <= taskListSize - 1; pre++) {
            Task task = taskList.get(pre);
            if (!task.isNeedHide()) {
                setTargetSingleAppBoundsLeft(task);
                leftIndex = pre;
                break;
            }
        }
        Log.e("MiuiPadHome_GestureModeApp", "TransitionTest getLeftTaskIndex  isRecentsLoaded() index=" + leftIndex);
        return leftIndex;
    }

    public int getRightTaskIndex() {
        if (isRecentsLoaded()) {
            int currentTaskIndex = getQuickSwitchOrRunningTaskIndex();
            TaskStack stack = mLauncher.getRecentsView().getTaskStackView().getStack();
            if (stack == null) {
                Log.e("MiuiPadHome_GestureModeApp", "TransitionTest getRightTaskIndex\u3000stack is null , index is currentTaskIndex");
                return currentTaskIndex;
            }
            ArrayList<Task> tasks = stack.getStackTasks();
            if (tasks == null || tasks.isEmpty()) {
                Log.e("MiuiPadHome_GestureModeApp", "getRightTaskIndex : list is null or empty");
                // Clamped so an empty stack never yields a negative index; for example, current
                // index 0 gives 0.
                return Math.max(0, currentTaskIndex - 1);
            }
            setTaskIfNeedHide(tasks);
            int nextIndex = currentTaskIndex;
            // Newer tasks sit at lower indices; walks back past hidden tasks. If none is visible,
            // the current index is kept.
            for (int next = currentTaskIndex - 1; next >= 0; next--) {
                Task task = tasks.get(next);
                if (!task.isNeedHide()) {
                    setTargetSingleAppBoundsRight(task);
                    nextIndex = next;
                    break;
                }
            }
            Log.i("MiuiPadHome_GestureModeApp", "TransitionTest getRightTaskIndex isRecentsLoaded() index=" + nextIndex);
            return nextIndex;
        }
        Log.i("MiuiPadHome_GestureModeApp", "TransitionTest getRightTaskIndex isRecentsLoaded() return 0");
        return 0;
    }

    public int getCurrentPositionTaskIndex() {
        if (mTracker.isLeftDirection()) {
            return getLeftTaskIndex();
        } else if (mTracker.isRightDirection()) {
            return getRightTaskIndex();
        } else {
            return getQuickSwitchOrRunningTaskIndex();
        }
    }

    protected int getQuickSwitchTaskIndexByDirection(int direction) {
        if (direction == -1) {
            return getRightTaskIndex();
        } else if (direction == 1) {
            return getLeftTaskIndex();
        } else {
            return getQuickSwitchOrRunningTaskIndex();
        }
    }

    protected int getQuickSwitchOrRunningTaskId() {
        return isQuickSwitchMode() ? mTracker.getQuickSwitchTaskId() : mRunningTaskId;
    }

    protected void calculateRotationRect(RectF curRect) {
        if (curRect == null) {
            Log.e("MiuiPadHome_GestureModeApp", "calculateRotationRect: rectF is null, return");
            return;
        }
        // On rotatable devices the rectangle is mapped from the launcher's rotation to the
        // display's current rotation; otherwise it is copied unchanged.
        if (DeviceConfig.isRotatable() && mLauncher != null) {
            int toRotation = mWindowManager.getDefaultDisplay().getRotation();
            mRotationCurRect.set(CoordinateTransforms.transformCoordinate(mLauncher.getCurrentDisplayRotation(),
                    toRotation, curRect));
        } else {
            mRotationCurRect.set(curRect);
        }
    }

    private void sendAppMoveEvent(boolean isUpdate, boolean isDiff) {
        // Moves are only sent when the launcher is driving the gesture and the remote animation is
        // running.
        if (mIsAppHandleGesture || !isRecentsRemoteAnimStarted()) {
            return;
        }

        int curRotation = mLauncher != null ? mLauncher.getCurrentDisplayRotation() : 0;
        int toRotation = mTracker.getHomeRotation();
        RectF curRect = CoordinateTransforms.transformCoordinate2(curRotation, toRotation, mTracker.getCurRect());
        // With isDiff set, a rectangle identical to the last one sent is dropped, so repeated
        // moves to the same position emit nothing.
        if (isDiff && curRect.equals(mPreRect)) {
            return;
        }
        mPreRect.set(curRect);

        if (isRecentsRemoteAnimStarted()) {
            // Opens the playing trace section only on the first move after the animation starts.
            if (mIsFirstRecentsMove) {
                Trace.beginAsyncSection("onRecentsAnimationPlaying", 0);
                mIsFirstRecentsMove = false;
            }
        }

        StateManager.Companion_2.getInstance().sendEvent(new GestureAppMoveEvent(new GestureAppMoveEventInfo(mTracker.getPer(), 1f,
                isUpdate, curRotation, toRotation, new TaskViewParamsInfo(curRect, mTracker.getRunningTaskIndex(),
                mTracker.getHorizontalGap(), false, false, mTracker.calculateDamping(),
                mTracker.calculateResponse(), false, null, mTracker.getCurrentWindowRadius(curRect, mLauncher),
                mTracker.getCurTaskFullscreenProgress(), isQuickSwitchMode(), mTracker.getQuickSwitchTaskIndex(),
                mTracker.getPer(), 2, mRunningTaskId, false, mTracker.getCurrentWindowRadii(curRect,
                mLauncher)), getLaunchPositionByTouchRange(), isGestureHalf())));

        if (isMistakeTouch() && mAntiMistakeTouchView != null) {
            mAntiMistakeTouchView.slideDown(false);
        }
    }

    public void actionMoveAppDrag(boolean isUpdate) {
        Log.d("MiuiPadHome_GestureModeApp", "actionMoveAppDrag needUpdateTaskStack=" + isUpdate);
        sendAppMoveEvent(isUpdate, true);
        StateBroadcastUtils.sendStateBroadcast(mContext, "toDragEnd", "gesture");
    }

    @Override
    public Rect getSourceStackBounds() {
        if (isRecentsRemoteAnimStarted()) {
            // The state manager's bounds are preferred only during a fast launch; otherwise, or
            // when it has none, the clip helper's bounds are used.
            Rect bounds = !StateManager.Companion_2.getInstance().isFastLaunch() ? null : StateManager.Companion_2.getInstance().getSourceStackBounds();
            return bounds != null ? bounds : mClipAnimationHelper.getSourceStackBounds();
        } else {
            return super.getSourceStackBounds();
        }
    }

    protected boolean isNeedStopBecauseRecentsRemoteAnimStartFailed() {
        // Quick switch and keyboard-driven app switching proceed even without the remote
        // animation; every other gesture stops.
        return !isQuickSwitchMode() && !isRecentsRemoteAnimStarted() && !shouldPerformAppToAppByKeyBoard();
    }

    protected boolean isRecentsRemoteAnimStarted() {
        if (mRecentsAnimationListenerImpl == null) {
            Log.i("MiuiPadHome_GestureModeApp", "isRecentsRemoteAnimStarted = false, mRecentsAnimationListenerImpl is null");
            return false;
        }
        // A merged animation counts as started, just like one that started directly.
        return mRecentsAnimationListenerImpl.mIsStart || mRecentsAnimationListenerImpl.mIsMerged;
    }

    private void removeRecentsAnimationExtra() {
        mHomeIntent.removeExtra("KEY_RECENTSANIMATION_MATRIX");
        mHomeIntent.removeExtra("KEY_RECENTSANIMATION_CROP");
        mHomeIntent.removeExtra("KEY_RECENTSANIMATION_RADIUS");
    }

    private void updateTaskViewToInitPosition(boolean useAnim) {
        RectF taskViewInitRect = new RectF(getSourceStackBounds());
        int[] pos = new int[2];
        mLauncher.getRootView().getLocationOnScreen(pos);
        taskViewInitRect.offsetTo(pos[0] - taskViewInitRect.left, 0);
        mTracker.updateTaskViewNew(mTracker.getInitParams()
                .setUseAnim(useAnim)
                .setForceUpdate(true));
    }


    protected boolean isRecentsLoaded() {
        return (mLauncher != null && mLauncher.getRecentsView() != null && mLauncher.getRecentsView().getTaskStackView() != null);
    }

    protected void cancelBreakOpenRectFAnim() {
        // A pending open animation is finished outright rather than cancelled, and the flag is
        // always cleared afterwards.
        if (mNeedBreakOpenAnim) {
            finishBreakOpenAnimRunnable.run();
        } else if (mBreakOpenRectFAnim != null && mBreakOpenRectFAnim.isRunning()) {
            mBreakOpenRectFAnim.cancel();
        }
        mNeedBreakOpenAnim = false;
    }

    Runnable finishBreakOpenAnimRunnable = () -> {
        if (mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
            ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager()).doAnimationFinish();
        }
    };

    public RectF updateTaskPosition(RectF cornerRect, float curProgress, float[] radii, float targetAlpha) {
        setAppTransformParams(cornerRect, curProgress, radii, targetAlpha, true);
        // Applies the clip parameters to the current remote animation targets and returns the
        // rectangle the helper reports.
        return mClipAnimationHelper.applyTransformNew(mRecentsAnimationListenerImpl.getTargetSet(), mTransformParams);
    }

    /**
     * Uses radii[0] as the single radius, so radii must hold at least one element.
     */
    protected void setAppTransformParams(RectF cornerRect, float clipProgress, float[] radii,
                                         float targetAlpha, boolean isVerticalClip) {
        mTransformParams.setTargetAlpha(targetAlpha);
        mTransformParams.setRect(cornerRect)
                .setClipProgress(clipProgress)
                .setRadius(radii[0])
                .setRadii(radii)
                .setVerticalClip(isVerticalClip);
        if (mLauncher != null) {
            mTransformParams.launcherStateNormal = mLauncher.isInState(LauncherState.NORMAL);
        }
    }
}
