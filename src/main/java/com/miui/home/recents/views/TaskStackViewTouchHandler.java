/*
 * Turns touches on the recents task stack into either a scroll of the stack or a swipe that
 * dismisses one task view. Touch events first go to a SwipeHelperForRecents built in the
 * constructor; whatever it does not claim is handled by handleTouchEvent. That method tracks the
 * active pointer and velocity, maps finger travel onto the stack scroll with a damped rubber band
 * past the bounds, and flings or springs back on release. As the helper's callback, the class
 * records each swipe animation by view and snapshots task transforms when a drag ends. It then
 * moves the remaining views between those snapshots as the swipe progresses, and posts a dismiss
 * event or restores the view when the swipe finishes; a tap on empty space hides recents.
 */
package com.miui.home.recents.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.ArrayMap;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.messages.HideRecentsEvent;
import com.miui.home.recents.messages.TaskViewDismissedEvent;
import com.miui.home.recents.util.FreePathInterpolator;
import com.miui.home.recents.util.SpringAnimationUtils;
import com.miui.home.recents.util.Utilities;

import java.util.ArrayList;
import java.util.List;

class TaskStackViewTouchHandler implements SwipeHelperForRecents.Callback {

    /**
     * Eases the overscroll amount in handleTouchEvent; the static block builds it from a cubic
     * path that starts at (0, 0) and ends at (1, 0.3), flattening as it nears its end.
     */
    private static final Interpolator OVERSCROLL_INTERP;

    private TaskStackViewScroller mScroller;

    // Overscroll range, in scroll progress units
    private static final float FLING_MEASURE_SCALE = 2.3333333f;
    /**
     * Marks that no pointer is tracked; reset stores it, and the move and up handlers fall back to
     * pointer 0 when this id is not found in the event.
     */
    private static final int INACTIVE_POINTER_ID = -1;

    final int mWindowTouchSlop;
    int mScrollTouchSlop;
    int mMinimumVelocity;
    int mMaximumVelocity;
    int mRecentsTaskLockDistance;
    private int mOverscrollSize;
    private int mScrollDirection;

    private SwipeHelperForRecents mSwipeHelper;
    boolean mInterceptedBySwipeHelper;

    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    /**
     * Stack scroll when the tracked pointer went down; each move sets the scroll to this plus the
     * finger's delta, so the scroll follows total travel from the down point rather than summing
     * per-event steps.
     */
    private float mDownScrollP;
    int mActivePointerId = INACTIVE_POINTER_ID;
    /**
     * Y of the previous move event, used only to tell whether the finger is moving down or up when
     * the exit threshold is crossed.
     */
    private float mLastY;
    /**
     * Scroll written by the previous move while scrolling; compared with the new value to detect
     * crossing the exit threshold in either direction.
     */
    float mLastScrollP;
    /**
     * Task view under the down point, or null for empty space; a null here on release without
     * scrolling means a possible background tap.
     */
    private TaskView mActiveTaskView = null;
    @ViewDebug.ExportedProperty(category = "recents")
    private boolean mIsScrolling;

    // Swipe to dismiss record views properties
    private TaskStackView mTaskStackView;
    private boolean mSnappingChild;
    /**
     * Snapshot of the stack tasks taken in onDragEnd; its indexes pair each task with its entries
     * in the two transform lists below and give the removed task's position for analytics.
     */
    private ArrayList<Task> mCurrentTasks = new ArrayList<>();
    private ArrayList<TaskViewTransform> mCurrentTaskTransforms = new ArrayList<>();
    /**
     * Transforms at mTargetStackScroll with the dismissed task ignored; updateTaskViewTransforms
     * moves each view from its entry in the current list toward its entry here by the swipe
     * progress.
     */
    private ArrayList<TaskViewTransform> mFinalTaskTransforms = new ArrayList<>();
    private float mOldStackScroll;
    /**
     * Scroll the stack settles at after a dismiss, computed in onDragEnd and applied in
     * onChildDismissedStart.
     */
    private float mTargetStackScroll;
    /**
     * Dismiss or snap-back animation per swiped view, added by the helper hooks in the constructor
     * and removed when the view is dismissed or snaps back. A view present here cannot start
     * another dismiss, and only such views drive neighbour layout in updateSwipeProgress.
     */
    private ArrayMap<View, Object> mSwipeHelperAnimations = new ArrayMap<>();

    /**
     * Reused for each view in updateTaskViewTransforms, so it is refilled from the current
     * transform before every interpolation.
     */
    private TaskViewTransform mTmpTransform = new TaskViewTransform();
    /**
     * In vertical scrolling, the other visible task view whose top equals the swiped one's, found
     * at drag start; its header fades while the swipe moves toward it and is restored in
     * onDragEnd.
     */
    private TaskView mSameTopPositionTaskView;


    static {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(0.2f, 0.175f, 0.25f, 0.3f, 1f, 0.3f);
        OVERSCROLL_INTERP = new FreePathInterpolator(path);
    }

    /**
     * Reads slops, fling velocity limits and the overscroll size from the view configuration and
     * resources, then builds the swipe helper with hooks that feed this handler's animation map
     * and neighbour fade.
     */
    public TaskStackViewTouchHandler(Context context,
            TaskStackView taskStackView, TaskStackViewScroller taskStackViewScroller) {
        Resources res = context.getResources();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTaskStackView = taskStackView;
        mScroller = taskStackViewScroller;
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScrollTouchSlop = res.getDimensionPixelSize(R.dimen.scroll_touch_slop);
        mWindowTouchSlop = configuration.getScaledWindowTouchSlop();
        mOverscrollSize = res.getDimensionPixelSize(R.dimen.recents_fling_overscroll_distance);
        mRecentsTaskLockDistance = res.getDimensionPixelSize(R.dimen.recents_task_lock_distance);

        mSwipeHelper = new SwipeHelperForRecents(this, context){
            @Override
            protected float getSize(View view) {
                // Every view uses the stack view's larger side as its swipe size.
                return getScaledDismissSize();
            }

            @Override
            protected void prepareDismissAnimation(View view, Object animation) {
                mSwipeHelperAnimations.put(view, animation);
            }

            @Override
            protected void prepareSnapBackAnimation(View view, Object animation) {
                // Unlike a dismiss, a snap back also sets mSnappingChild, which onChildSnappedBack
                // clears.
                mSwipeHelperAnimations.put(view, animation);
                mSnappingChild = true;
            }

            @Override
            protected void onMoveUpdate(View v, float totalTrans, float delta){
                MiuiHomeLog.debug("SwipeHelperForRecents", "swipe taskView, totalTrans=" + totalTrans + ", delta=" + delta);

                // Fade the header of the task on the same row while swiping towards it
                if (isScrollDirectionY() && mSameTopPositionTaskView != null) {
                    int screenW = mSameTopPositionTaskView.getWidth();
                    // True when the neighbour's gap to the stack's left edge is smaller than its
                    // gap to the right edge, that is, it sits on the left.
                    boolean isSameTopChildOnLeft = mSameTopPositionTaskView.getLeft() < mTaskStackView.getWidth() - mSameTopPositionTaskView.getRight();
                    // Only a swipe toward the neighbour fades it: negative translation when it is
                    // on the left, positive when it is on the right.
                    if ((isSameTopChildOnLeft && totalTrans < 0) || ((!isSameTopChildOnLeft) && totalTrans > 0)) {
                        // Alpha falls linearly from 1 to 0 over half the neighbour's width; for a
                        // width of 400 and totalTrans of -100, alpha is -100/200 + 1 = 0.5.
                        float alpha = -1f / (screenW * 0.5f) * Math.abs(totalTrans) + 1;
                        mSameTopPositionTaskView.getHeaderView().setAlpha(alpha);
                    }
                }
            }

            @Override
            protected float getUnscaledEscapeVelocity() {
                return 800;
            }


        };
        mSwipeHelper.setDisableHardwareLayers(true);
    }

    /**
     * Takes a LinearLayout orientation; VERTICAL selects the y axis for scrolling and enables the
     * vertical-only animations, any other value selects the x axis.
     */
    public void setScrollDirection(int direction) {
        mScrollDirection = direction;
    }

    private boolean isScrollDirectionY() {
        return mScrollDirection == LinearLayout.VERTICAL;
    }

    public void setSwipeDirection(int direction) {
        mSwipeHelper.setSwipeDirection(direction);
    }

    /**
     * Called on ACTION_DOWN so velocity samples from an earlier gesture are cleared before the new
     * one is tracked.
     */
    void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    /**
     * Used for every event because reset recycles the tracker after each up or cancel, so the next
     * event may find it null.
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * While the menu shows, every touch is intercepted. Otherwise the swipe helper looks first,
     * and the flag remembers its answer so onTouchEvent can route later events to it; if it
     * declines, intercepting starts only once handleTouchEvent reports scrolling, letting taps
     * reach the task views.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTaskStackView.isShowingMenu()) {
            return true;
        }

        mInterceptedBySwipeHelper = mSwipeHelper.onInterceptTouchEvent(ev);
        if (mInterceptedBySwipeHelper) {
            return true;
        }
        return handleTouchEvent(ev);
    }

    /**
     * Always returns true so the stack keeps receiving the gesture; events go to handleTouchEvent
     * unless the swipe helper owns the gesture and consumes them.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mInterceptedBySwipeHelper || !mSwipeHelper.onTouchEvent(ev)) {
            handleTouchEvent(ev);
        }
        return true;
    }

    /**
     * Returns false when no swipe animation is pending. Otherwise stops the transform animations
     * of every task view not ignored, cancels each recorded animation that is an ObjectAnimator,
     * and empties the map so canChildBeDismissed no longer blocks those views.
     */
    @Override
    public boolean cancelDismissTaskViewAnimIfNeed() {
        if (mSwipeHelperAnimations.isEmpty()) {
            return false;
        }

        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView taskView = taskViews.get(i);
            Task task = taskView.getTask();
            if (mTaskStackView.isIgnoredTask(task)) {
                continue;
            }
            taskView.cancelTransformAnimation();
        }

        for (Object anim : mSwipeHelperAnimations.values()) {
            Log.d("TaskStackViewTouchHandler", "cancelDismissTaskAnimations, anim=" + anim);
            if (anim instanceof ObjectAnimator) {
                ((ObjectAnimator) anim).cancel();
            }
        }
        mSwipeHelperAnimations.clear();
        return true;
    }

    /**
     * Scrolling starts when travel along the scroll axis passes the slop and exceeds travel on the
     * other axis; with a slop of 20 in vertical mode, dy 25 and dx 5 starts a scroll, while dy 25
     * and dx 30 does not.
     */
    private boolean canStartScroll(float distanceX, float distanceY) {
        boolean isScrollDirectionY = isScrollDirectionY();
        if (!isScrollDirectionY) {
            // should scroll along x direction
            return distanceX > mScrollTouchSlop && distanceX > distanceY;
        } else {
            // should scroll along y direction
            return distanceY > mScrollTouchSlop && distanceY > distanceX;

        }
    }

    /**
     * Only the coordinate on the scroll axis counts; travel on the other axis is ignored.
     */
    private float getDeltaP(float downX, float downY, float x, float y, TaskStackLayoutAlgorithm stackAlgorithm) {
        // Map the touch position onto the scroll scalar
        if (!isScrollDirectionY()) {
            // should scroll along x direction
            return stackAlgorithm.getDeltaPForX(downX, x);
        } else {
            // should scroll along y direction
            return stackAlgorithm.getDeltaPForY(downY, y);
        }
    }

    /**
     * Only the change from false to true notifies the stack view through onScrollStart; clearing
     * the flag notifies nobody, and setting the same value again does nothing.
     */
    public void setIsScrolling(boolean isScrolling) {
        if (mIsScrolling == isScrolling) {
            return;
        }
        if (isScrolling) {
            mTaskStackView.onScrollStart();
        }
        mIsScrolling = isScrolling;
    }

    /**
     * Returns whether a scroll is in progress, which onInterceptTouchEvent passes on as its
     * answer.
     */
    private boolean handleTouchEvent(MotionEvent ev) {
        if (mTaskStackView.isShowingMenu()) {
            return true;
        }

        initVelocityTrackerIfNotExists();

        TaskStackLayoutAlgorithm stackAlgorithm = mTaskStackView.getStackAlgorithm();
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch stops any fling, bounds spring and pending layout animation, so the
                // scroll under the finger is settled before it is read into mDownScrollP.
                mScroller.stopScroller();// stop current scrolling
                mScroller.stopBoundScrollAnimation();
                mTaskStackView.cancelDeferredTaskViewLayoutAnimation();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDownScrollP = mScroller.getStackScroll();
                mActivePointerId = ev.getPointerId(0);
                mActiveTaskView = findViewAtPoint(mDownX, mDownY);
                Log.d("TaskStackViewTouchHandler", "handleTouchEvent, mActiveTaskView=" + mActiveTaskView);
                if (isScrollDirectionY()) {
                    SpringAnimationUtils.getInstance().startTaskViewTouchDownAnim(mActiveTaskView);
                }

                initOrResetVelocityTracker();
                mVelocityTracker.addMovement(ev);
                break;
            }
            // The newest pointer takes over, and the down point and down scroll are rebased so the
            // stack does not jump when control changes fingers.
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                mActivePointerId = ev.getPointerId(index);
                mDownX = ev.getX(index);
                mDownY = ev.getY(index);
                mLastY = mDownY;
                mDownScrollP = mScroller.getStackScroll();
                mVelocityTracker.addMovement(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                int pointerId = ev.getPointerId(index);
                if (pointerId == mActivePointerId) {
                    // Select a new active pointer id and reset the motion state
                    final int newPointerIndex = (index == 0) ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                    mDownX = ev.getX(newPointerIndex);
                    mDownY = ev.getY(newPointerIndex);
                    mLastY = mDownY;
                    mDownScrollP = mScroller.getStackScroll();
                }
                mVelocityTracker.addMovement(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                if (activePointerIndex < 0 || activePointerIndex >= ev.getPointerCount()) {
                    // Fall back to the first pointer
                    mActivePointerId = ev.getPointerId(0);
                    activePointerIndex = 0;
                }

                float y = ev.getY(activePointerIndex);
                float x = ev.getX(activePointerIndex);

                // Once the slop is passed, the parent is told to stop intercepting so it cannot
                // take the gesture away mid-scroll.
                if (!mIsScrolling) {
                    float yDiff = Math.abs(y - mDownY);
                    float xDiff = Math.abs(x - mDownX);
                    if (canStartScroll(xDiff, yDiff)) {
                        setIsScrolling(true);
                        ViewParent parent = mTaskStackView.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        SpringAnimationUtils.getInstance().startTaskViewTouchMoveOrUpAnim(mActiveTaskView);
                    }
                }
                if (mIsScrolling) {
                    float deltaP = getDeltaP(mDownX, mDownY, x, y, stackAlgorithm);

                    // Keep the task deltaP between the bounds
                    float minDeltaP = stackAlgorithm.mMinScrollP;
                    float maxDeltaP = stackAlgorithm.mMaxScrollP;
                    float overDeltaP = 0;
                    // Unclamped target scroll; for example, mDownScrollP 2 and deltaP 1.5 give
                    // 3.5.
                    float newDeltaP = mDownScrollP + deltaP;

                    // Check for over scroll
                    if (newDeltaP < minDeltaP || newDeltaP > maxDeltaP) {
                        newDeltaP = Utilities.clamp(newDeltaP, minDeltaP, maxDeltaP);
                        overDeltaP = mDownScrollP + deltaP - newDeltaP;
                        float maxOverScroll = FLING_MEASURE_SCALE;
                        overDeltaP = maxOverScroll *
                                OVERSCROLL_INTERP.getInterpolation(Math.abs(overDeltaP) / maxOverScroll) * Math.signum(overDeltaP);
                        newDeltaP += overDeltaP;
                    }

                    if (mTaskStackView.getTaskStackViewLayoutStyle().canExitRecentsWhenScrollOverThreshold()) {
                        // Crossing the threshold downward while the finger moves down (y grows)
                        // plays haptic feedback and the drag-exit animation; crossing back up
                        // while the finger moves up cancels it. With a threshold of -0.5, going
                        // from -0.4 to -0.6 triggers the first.
                        float threshold = -mScroller.getExitRecentOverscrollThreshold();
                        if (mLastScrollP > threshold && newDeltaP < threshold && y - mLastY > 0) {
                            mTaskStackView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            SpringAnimationUtils.getInstance().startDragExitRecentsAnim(mTaskStackView);
                        }
                        if (mLastScrollP < threshold && newDeltaP > threshold && y - mLastY < 0) {
                            SpringAnimationUtils.getInstance().startCancelDragExitRecentsAnim(mTaskStackView);
                        }
                    }
                    mScroller.setStackScroll(newDeltaP);

                    mLastScrollP = newDeltaP;
                }

                mLastY = y;
                mVelocityTracker.addMovement(ev);
                break;
            }
            case MotionEvent.ACTION_UP: {
                mVelocityTracker.addMovement(ev);
                // Units of 1000 give velocity in pixels per second, capped at the configured
                // maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                if (activePointerIndex < 0 || activePointerIndex >= ev.getPointerCount()) {
                    // Fall back to the first pointer
                    mActivePointerId = ev.getPointerId(0);
                    activePointerIndex = 0;
                }
                int velocityX = (int) mVelocityTracker.getXVelocity(mActivePointerId);
                int velocityY = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                int overscrollRange = mOverscrollSize;

                if (mIsScrolling) {
                    if (mScroller.isScrollOutOfBounds()) {
                        // Past a bound the scroll springs back, seeded with the velocity on the
                        // scroll axis only.
                        mScroller.animateBoundScroll(mScrollDirection == LinearLayout.HORIZONTAL ? velocityX : velocityY);
                    } else {
                        int currentX = (int) ev.getX(activePointerIndex);
                        int currentY = (int) ev.getY(activePointerIndex);
                        final int minX, maxX, minY, maxY;
                        // Fling bounds are given as touch positions: the finger coordinate at
                        // which the scroll would reach each limit, measured from the down point
                        // and down scroll. The cross axis gets 0 for both bounds.
                        if (isScrollDirectionY()) {
                            maxY = (int) (mDownY + stackAlgorithm.getYForDeltaP(mDownScrollP, stackAlgorithm.mMaxScrollP));
                            minY = (int) (mDownY + stackAlgorithm.getYForDeltaP(mDownScrollP, stackAlgorithm.mMinScrollP));
                            minX = maxX = 0;
                        } else {
                            maxX = (int) (mDownX + stackAlgorithm.getXForDeltaP(mDownScrollP, stackAlgorithm.mMaxScrollP));
                            minX = (int) (mDownX + stackAlgorithm.getXForDeltaP(mDownScrollP, stackAlgorithm.mMinScrollP));
                            minY = maxY = 0;
                        }
                        mScroller.fling(mDownScrollP, (int) mDownX, (int) mDownY, currentX, currentY, velocityX, velocityY,
                                maxX, minX, maxY, minY, overscrollRange);
                        mTaskStackView.invalidate();
                    }
                } else if (mActiveTaskView == null) {
                    // A release without scrolling on empty space is only a candidate tap; the
                    // called method still rejects it if the finger drifted beyond the slop.
                    maybeHideRecentsFromBackgroundTap(ev.getX(), ev.getY());
                } else {
                    SpringAnimationUtils.getInstance().startTaskViewTouchMoveOrUpAnim(mActiveTaskView);
                }
                // Every up or cancel ends with reset, so velocity and pointer state do not carry
                // into the next gesture.
                reset("scroll up");
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mActiveTaskView != null) {
                    SpringAnimationUtils.getInstance().startTaskViewTouchMoveOrUpAnim(mActiveTaskView);
                }
                reset("scroll cancel");
                break;
            }
        }
        return mIsScrolling;
    }

    private void reset(String by) {
        Log.d("TaskStackViewTouchHandler", "reset by " + by);
        mActiveTaskView = null;
        mActivePointerId = INACTIVE_POINTER_ID;
        setIsScrolling(false);
        recycleVelocityTracker();
    }

    /**
     * Hides recents only if the finger stayed within the scroll slop on both axes from the down
     * point; with a slop of 20, a drift of 10 by 25 is ignored.
     */
    private void maybeHideRecentsFromBackgroundTap(float x, float y) {
        float xDiff = Math.abs(mDownX - x);
        float yDiff = Math.abs(mDownY - y);
        Log.d("TaskStackViewTouchHandler", "maybeHideRecentsFromBackgroundTap, dx=" + xDiff + ", dy=" + yDiff + ", mScrollTouchSlop=" + mScrollTouchSlop);
        if (xDiff > mScrollTouchSlop || yDiff > mScrollTouchSlop) {
            return;
        }

        AnalyticalDataCollectorForRecents.sendHideRecentsEvent("clickEmptySpace");
        AsyncTaskExecutorHelper.getEventBus().post(new HideRecentsEvent(false, true, false, false));
    }

    /**
     * Claims scroll actions from pointer-class sources such as a mouse wheel without moving the
     * stack; all other generic events return false.
     */
    public boolean onGenericMotionEvent(MotionEvent ev) {
        int action = ev.getAction();
        if ((ev.getSource() & InputDevice.SOURCE_CLASS_POINTER) == InputDevice.SOURCE_CLASS_POINTER) {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_SCROLL: {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * *** SwipeHelperForRecents.Callback Implementation ***
     */
    @Override
    public View getChildAtPosition(MotionEvent ev) {
        // Coordinates are truncated to whole pixels before the hit test.
        TaskView taskView = findViewAtPoint((int) ev.getX(), (int) ev.getY());
        if (taskView != null) {
            return taskView;
        }
        return null;
    }

    /**
     * A view can be dismissed only if its task is still in the stack and no dismiss or snap-back
     * animation is recorded for it, which keeps one view from being dismissed twice.
     */
    @Override
    public boolean canChildBeDismissed(View v) {
        Task task = ((TaskView) v).getTask();
        return !mSwipeHelperAnimations.containsKey(v) && mTaskStackView.getStack().indexOfStackTask(task) != -1;
    }

    /**
     * Raises the view above its neighbours, disables its own touch handling and keeps the parent
     * from intercepting. It then calls reset so the scroll tracking in handleTouchEvent drops this
     * gesture while the swipe helper owns it.
     */
    @Override
    public void onBeginDrag(View v) {
        TaskView tv = (TaskView) v;
        tv.setTranslationZ(10);
        SpringAnimationUtils.getInstance().startTaskViewSwipeAnim(tv, isScrollDirectionY());
        if (isScrollDirectionY()) {
            tv.getHeaderView().startDismissTaskAnim();
            mSameTopPositionTaskView = findSameTopPositionTaskView(tv);
        }
        tv.setTouchEnabled(false);
        ViewParent parent = mTaskStackView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        reset("swipe begin");
    }

    @Override
    public void onDragMove(View v, float yDelta, float xDelta, float totalDelta) {
        // The move is handled in the swipe helper's onMoveUpdate above (neighbour header fade).
    }

    /**
     * Prepares the neighbour animation before the dismiss runs. The task is ignored first so
     * updateLayoutAlgorithm lays out the stack without it; current transforms are captured before
     * that update and final ones after, over the same task snapshot, so each index pairs a start
     * and an end transform.
     */
    @Override
    public void onDragEnd(View v) {
        if (v instanceof TaskView) {
            // 上拉删除task时，重置相邻TaskView的头部
            if (mSameTopPositionTaskView != null && mSameTopPositionTaskView.getHeaderView().getAlpha() != 1) {
                mSameTopPositionTaskView.getHeaderView().animate()
                        .alpha(1)
                        .setDuration(150)
                        .start();
            }

            // Add this task to the set of tasks we are deleting
            TaskView taskView = (TaskView) v;
            Task task = taskView.getTask();
            mTaskStackView.addIgnoreTask(task);
            mCurrentTasks = new ArrayList<>(mTaskStackView.getStack().getStackTasks());
            mTaskStackView.getCurrentTaskTransforms(mCurrentTasks, mCurrentTaskTransforms);

            mTaskStackView.updateLayoutAlgorithm(false);
            mOldStackScroll = mScroller.getStackScroll();

            mTargetStackScroll = calcTargetStackScroll(mOldStackScroll, (TaskView) v);
            // The target is snapped to a resting scroll inside the stack bounds, and the views
            // visible at that scroll are bound before their final transforms are read.
            mTargetStackScroll = mScroller.getNearestMotionlessScrollP(mTaskStackView.getStackAlgorithm().getBoundedScroll(mTargetStackScroll));
            mTaskStackView.bindVisibleTaskViews(mTargetStackScroll);
            mTaskStackView.getLayoutTaskTransforms(mTargetStackScroll, mCurrentTasks, mFinalTaskTransforms);

        }
    }

    /**
     * Vertical layouts keep the scroll. Horizontally, the resting scroll's magnitude divided by
     * the gap gives the index in view; if the removed task lies before it, the scroll moves
     * forward by that many gaps. With gap 1, resting scroll -3 and task index 1, the index is 3
     * and the result is the old scroll plus 2.
     */
    private float calcTargetStackScroll(float oldStackScroll, TaskView taskView) {
        if (isScrollDirectionY()) {
            return oldStackScroll;
        }

        int taskIndex = mTaskStackView.getStack().indexOfStackTask(taskView.getTask());

        float restingScroll = mScroller.getNearestMotionlessScrollP(oldStackScroll);
        int stackScrollIndex = (int) (Math.abs(restingScroll) / mTaskStackView.getStackAlgorithm().getScrollPGap());

        boolean shouldMoveToNext = taskIndex < stackScrollIndex;
        if (shouldMoveToNext) {
            int moveIndex = stackScrollIndex - taskIndex;
            return oldStackScroll + moveIndex * mTaskStackView.getStackAlgorithm().getScrollPGap();
        }

        return oldStackScroll;
    }

    public float getOldStackScroll() {
        return mOldStackScroll;
    }

    /**
     * Only views with a recorded animation move their neighbours. Progress is taken as an absolute
     * value, so swipes either way give the same fraction: -0.5 becomes 0.5, eased with
     * FAST_OUT_SLOW_IN in vertical mode and used as is otherwise.
     */
    @Override
    public boolean updateSwipeProgress(View v, float progress, boolean dismiss) {
        if (mSwipeHelperAnimations.containsKey(v)) {
            final float interpolatedProgress = isScrollDirectionY() ?
                    Interpolators.FAST_OUT_SLOW_IN.getInterpolation(Math.abs(progress)) : Math.abs(progress);
            updateTaskViewTransforms(interpolatedProgress);
        }
        return true;
    }

    /**
     * Relies on onDragEnd having set mTargetStackScroll for this swipe.
     */
    @Override
    public void onChildDismissedStart() {
        // Update the scroll to be the final scroll position
        mScroller.setStackScrollP(mTargetStackScroll);
    }

    @Override
    public void onChildDismissedEnd(View v) {
        // Posts the dismiss event, frees the view's entry in the animation map, and reports the
        // package with the task's index in the onDragEnd snapshot, or -1 if it is absent.
        TaskView taskView = (TaskView) v;
        Log.d("TaskStackViewTouchHandler", "onChildDismissedEnd, taskView=" + taskView);
        // Read before the event: removing the task from the stack returns its view to the pool.
        Task task = taskView.getTask();
        AsyncTaskExecutorHelper.getEventBus().post(new TaskViewDismissedEvent(task, taskView, null));
        mSwipeHelperAnimations.remove(v);

        String packageName = task.key.getComponent().getPackageName();
        int position = -1;
        if (mCurrentTasks != null) {
            position = mCurrentTasks.indexOf(task);
        }
        AnalyticalDataCollectorForRecents.sendRemoveTaskEvent(packageName, position);
    }

    @Override
    public void onChildSnappedBack(View v, float targetLeft) {
        // Undoes onBeginDrag and onDragEnd: touch and elevation are restored, the task is no
        // longer ignored, and the stack is laid out again at once so neighbours drop any partial
        // transform.
        TaskView tv = (TaskView) v;
        tv.setTouchEnabled(true);
        tv.setTranslationZ(0);
        mSnappingChild = false;
        Task task = tv.getTask();
        mTaskStackView.removeIgnoreTask(task);

        mTaskStackView.updateLayoutAlgorithm(false);
        mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);

        mSwipeHelperAnimations.remove(v);
    }

    /**
     * True from the start of a snap-back animation until onChildSnappedBack or
     * resetIsSnappingChild clears it.
     */
    public boolean isSnappingChild() {
        return mSnappingChild;
    }

    public void resetIsSnappingChild() {
        mSnappingChild = false;
    }

    @Override
    public void onDragCancelled(View v) {
        // Horizontal layouts fade the header back in; vertical ones play the swipe-cancel spring
        // and reset the header, matching the vertical-only start in onBeginDrag.
        TaskView tv = (TaskView) v;
        if (!isScrollDirectionY()) {
            tv.getHeaderView().animate().alpha(1f).start();
        } else {
            SpringAnimationUtils.getInstance().startTaskViewSwipeCancelAnim(tv);
            tv.getHeaderView().startResetTaskAnim();
        }
    }

    @Override
    public boolean isAntiFalsingNeeded() {
        return false;
    }

    @Override
    public float getFalsingThresholdFactor() {
        return 0;
    }

    @Override
    public boolean checkToBeginDrag(View v) {
        // A task view starts no drag and drop of its own, so the swipe may always begin.
        return true;
    }

    @Override
    public float getChildDismissFraction() {
        // The neighbours follow the dismiss animation from its start, with no floor.
        return 0f;
    }


    /**
     * 当滑动删除task view时，使相邻task view的位置变化
     */
    private void updateTaskViewTransforms(float animationFraction) {
        // Each non-ignored view whose task is in the snapshot gets its start transform with rect,
        // outline alpha and Z interpolated toward the end transform; at 0.5, a Z going from 2 to 4
        // becomes 3. Views whose task is not in the snapshot keep their place.
        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        int taskViewCount = taskViews.size();
        for (int j = 0; j < taskViewCount; j++) {
            TaskView tv = taskViews.get(j);
            Task task = tv.getTask();

            if (mTaskStackView.isIgnoredTask(task)) {
                continue;
            }

            int taskIndex = mCurrentTasks.indexOf(task);
            if (taskIndex == -1) {
                continue;
            }

            // Indexes outside either transform list are logged and the view is left unchanged.
            if (taskIndex >= 0 && taskIndex < mCurrentTaskTransforms.size() && taskIndex < mFinalTaskTransforms.size()) {
                TaskViewTransform current = mCurrentTaskTransforms.get(taskIndex);
                TaskViewTransform toTransform = mFinalTaskTransforms.get(taskIndex);
                mTmpTransform.copyFrom(current);
                mTmpTransform.rect.set(evaluate(animationFraction, current.rect, toTransform.rect));
                mTmpTransform.viewOutlineAlpha = current.viewOutlineAlpha +
                        ((toTransform.viewOutlineAlpha - current.viewOutlineAlpha) * animationFraction);
                mTmpTransform.translationZ = current.translationZ +
                        ((toTransform.translationZ - current.translationZ) * animationFraction);
                mTaskStackView.updateTaskViewToTransform(tv, mTmpTransform, AnimationProps.IMMEDIATE);
            } else {
                Log.w("TaskStackViewTouchHandler", "updateTaskViewTransforms error, taskIndex = "
                        + taskIndex + ",  mCurrentTaskTransforms.size() = " + mCurrentTaskTransforms.size()
                        + ",  mCurrentTaskTransforms.size() = " + mFinalTaskTransforms.size());
            }
        }
    }

    /**
     * Interpolates each edge on its own and returns a new rectangle; at fraction 0.25, a left edge
     * going from 0 to 100 becomes 25. Fractions outside 0 to 1 extrapolate.
     */
    public RectF evaluate(float fraction, RectF startValue, RectF endValue) {
        float left = startValue.left + (endValue.left - startValue.left) * fraction;
        float top = startValue.top + (endValue.top - startValue.top) * fraction;
        float right = startValue.right + (endValue.right - startValue.right) * fraction;
        float bottom = startValue.bottom + (endValue.bottom - startValue.bottom) * fraction;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Returns the view at the specified coordinates
     */
    private TaskView findViewAtPoint(float x, float y) {
        // Walks from the last stack task to the first and returns the first visible view
        // containing the point, so where views overlap the view for the later task wins.
        List<Task> tasks = mTaskStackView.getStack().getStackTasks();
        for (int j = tasks.size() - 1; j >= 0; j--) {
            Task task = tasks.get(j);
            TaskView tv = mTaskStackView.getChildViewForTask(task);
            if (tv != null && tv.getVisibility() == View.VISIBLE) {
                if (mTaskStackView.isTouchPointInView(x, y, tv)) {
                    return tv;
                }
            }
        }
        return null;
    }

    // 左右排布时，找到当前滑动中task的顶部相邻task
    private TaskView findSameTopPositionTaskView(TaskView tsk) {
        // Matches another visible view whose top equals the swiped view's exactly; among several,
        // the one for the last task in stack order wins.
        List<Task> tasks = mTaskStackView.getStack().getStackTasks();
        for (int j = tasks.size() - 1; j >= 0; j--) {
            Task task = tasks.get(j);
            TaskView tv = mTaskStackView.getChildViewForTask(task);
            if (tv != null && tv.getVisibility() == View.VISIBLE) {
                if (tv != tsk && tv.getTop() == tsk.getTop()) {
                    return tv;
                }
            }
        }
        return null;
    }


    /**
     * Returns the effective swipe size for the task view: the larger dimension of the stack view.
     */
    public float getScaledDismissSize() {
        // For a 1080 by 2400 stack this is 2400, the same for every view.
        return Math.max(mTaskStackView.getWidth(), mTaskStackView.getHeight()) * 1.0f;
    }
}
