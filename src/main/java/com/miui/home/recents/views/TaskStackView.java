/*
 * Keeps a row of pooled task views in step with a task stack, a scroll value and the layout
 * algorithm of the current style. Stack callbacks, event bus messages and scroller callbacks all
 * funnel into the same sequence: recount the non-ignored tasks in the algorithm, bind views for
 * the tasks visible at the scroll, then apply each task's transform to its view. Every child is
 * laid out at 0,0, so a card's on-screen place comes only from translation, scale and alpha.
 * mTaskViews is kept in visible-task order, and mCurrentTaskTransforms shares its indexes with the
 * visible task list. The algorithm must be initialized with bounds, insets and the task rect
 * before any transform is read.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.home.launcher.Application;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.TaskStackViewLayoutStyle;
import com.miui.home.recents.messages.AllTaskViewsDismissedEvent;
import com.miui.home.recents.messages.DeleteTaskDataEvent;
import com.miui.home.recents.messages.DismissAllTaskViewsEvent;
import com.miui.home.recents.messages.TaskViewDismissedEvent;
import com.miui.home.recents.util.SpringAnimationImpl;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the task stack: asks the layout algorithm of the current style where each task sits at the
 * current scroll, binds task views (from a pool) to the visible tasks and moves them there. The
 * touch handler scrolls the stack and swipes cards away.
 */
public class TaskStackView extends FrameLayout implements TaskStack.TaskStackCallbacks,
        TaskStackViewScroller.TaskStackViewScrollerCallback, ViewPool.ViewPoolConsumer<TaskView, Task> {
    /**
     * Replaced whenever the style is reloaded, so callers should not hold on to it across
     * onReload.
     */
    public TaskStackLayoutAlgorithm mLayoutAlgorithm;
    protected TaskStack mStack = new TaskStack();
    private TaskStackViewLayoutStyle mLayoutStyle;
    private TaskStackViewScroller mStackScroller;
    private TaskStackViewTouchHandler mTouchHandler;
    private final ViewPool<TaskView, Task> mViewPool;
    private final ArrayList<TaskView> mTaskViews = new ArrayList<>();
    /**
     * Reused transform objects; entry i belongs to the i-th non-ignored stack task from the last
     * bind or relayout.
     */
    private final ArrayList<TaskViewTransform> mCurrentTaskTransforms = new ArrayList<>();
    /**
     * Keys of tasks left out of layout and counting; their views are neither repositioned nor
     * returned to the pool while bound.
     */
    private final ArraySet<Task.TaskKey> mIgnoreTasks = new ArraySet<>();
    private final Rect mStackBounds = new Rect();
    private final Rect mVisualRotationSystemInsets = new Rect();
    /**
     * Scratch transform shared by the header-rect queries, so those results must be copied out
     * before the next call.
     */
    private final TaskViewTransform mTmpTransform = new TaskViewTransform();
    private final SpringAnimationImpl mSpringAnimationImpl;
    private TaskView mDismissingTaskView;
    private boolean mIsShowingMenu;
    private boolean mDeleteAllTasksAnimating;
    private boolean mEnterRecentsDragging;
    private boolean mForceDisableClipWidth;
    /**
     * While set, relayouts apply immediately instead of animating; starting a scroll clears it.
     */
    private boolean mDeferredTaskViewLayoutAnimation;
    /**
     * Id of the running task whose card is held at alpha 0 on every relayout; -1 means none.
     */
    private int mHiddenRunningTaskId = -1;

    public TaskStackView(Context context) {
        super(context);
        // The pool calls back into this view to create, bind and unbind views, so it takes this as
        // its consumer.
        mViewPool = new ViewPool<>(context, this);
        mSpringAnimationImpl = new SpringAnimationImpl(this);
        mStack.setCallbacks(this);
        // Children are not clipped to their bounds, so cards moved by translation and scale can
        // draw freely.
        setClipChildren(false);
        // Must run last in the constructor, because it creates the scroller and touch handler the
        // rest of the view relies on.
        updateLayoutStyle();
    }

    /** Takes the layout algorithm, scroller and touch handling of the current style. */
    private void updateLayoutStyle() {
        mLayoutStyle = Application.getLauncherApplication().getRecentsImpl().getTaskStackViewLayoutStyle();
        mLayoutAlgorithm = mLayoutStyle.getTaskStackLayoutAlgorithm();
        // The scroll is carried over from the old scroller, so a style change keeps the position;
        // on the first call there is no scroller yet and it starts at 0.
        float scroll = mStackScroller != null ? mStackScroller.getStackScroll() : 0;
        mStackScroller = mLayoutStyle.createTaskStackViewScroller(getContext(), this);
        mStackScroller.setStackScroll(scroll);
        // The touch handler is rebuilt because it holds the scroller it drives, and that scroller
        // was just replaced.
        mTouchHandler = new TaskStackViewTouchHandler(getContext(), this, mStackScroller);
        mTouchHandler.setScrollDirection(mLayoutStyle.getScrollDirection());
        mTouchHandler.setSwipeDirection(mLayoutStyle.getSwipeDirection());
    }

    public TaskStackViewLayoutStyle getTaskStackViewLayoutStyle() {
        return mLayoutStyle;
    }

    public TaskStackLayoutAlgorithm getStackAlgorithm() {
        return mLayoutAlgorithm;
    }

    public TaskStackViewScroller getStackScroller() {
        return mStackScroller;
    }

    public float getStackScroll() {
        return mStackScroller.getStackScroll();
    }

    /**
     * The scroll that window offsets follow: the stack scrolls along one axis, reported as x;
     * there is no separate vertical scroll, so y stays 0.
     */
    public float getScrollValueX() {
        return getStackScroll();
    }

    public float getScrollValueY() {
        return 0f;
    }

    /** Where the task at the index is laid out at the current scroll. */
    public TaskViewTransform getLayoutTaskTransform(int index) {
        TaskViewTransform transform = new TaskViewTransform();
        mLayoutAlgorithm.getTaskViewTransform(index, getStackScroll(), transform);
        return transform;
    }

    public TaskStack getStack() {
        return mStack;
    }

    public SpringAnimationImpl getSpringAnimationImpl() {
        return mSpringAnimationImpl;
    }

    public List<TaskView> getTaskViews() {
        return mTaskViews;
    }

    /** Shows a new stack; the scroll starts at the default center task. */
    public void setTasks(TaskStack stack) {
        // The old stack is detached first, so its later changes no longer reach this view.
        mStack.setCallbacks(null);
        mStack = stack;
        mStack.setCallbacks(this);
        // Ignore keys belong to the previous stack's tasks and would hide matching tasks in the
        // new one.
        mIgnoreTasks.clear();
        // The task count must be updated before computing the scroll below, since the scroll for
        // an index is bounded by it.
        updateLayoutAlgorithm(false);
        mStackScroller.setStackScrollP(getScrollForTaskView(mLayoutAlgorithm.getDefaultCenterTaskViewIndex()));
        requestLayout();
    }

    /** Reloads the style (after a style or configuration change) and lays out again. */
    public void onReload(boolean isOnConfigurationChange) {
        if (isOnConfigurationChange) {
            // Only on a configuration change are the views dropped, so they are rebound and
            // measured for the new size on the next layout.
            returnTaskViewsToPool();
        }
        updateLayoutStyle();
        requestLayout();
    }

    /** Sizes the algorithm for the stack, as if laid out in this view, before the view is shown. */
    public void initLayoutAlgorithm(TaskStack stack, boolean boundScroll) {
        if (stack != null && stack != mStack) {
            setTasks(stack);
        }
        // Before the view has been laid out, its size is 0, so the display size stands in as the
        // bounds.
        if (getWidth() > 0 && getHeight() > 0) {
            mStackBounds.set(0, 0, getWidth(), getHeight());
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mStackBounds.set(0, 0, dm.widthPixels, dm.heightPixels);
        }
        // Same order as onMeasure: bounds, then insets, then the task rect, and only then the task
        // count.
        mLayoutAlgorithm.initialize(mStackBounds);
        mLayoutAlgorithm.setSystemInsets(mVisualRotationSystemInsets);
        mLayoutAlgorithm.initTaskViewRect(mStackBounds, mStackBounds);
        updateLayoutAlgorithm(boundScroll);
    }

    /** Counts the tasks again (less the ignored ones); with boundScroll the scroll is kept in bounds. */
    public void updateLayoutAlgorithm(boolean boundScroll) {
        mLayoutAlgorithm.update(getVisibleStackTasks().size());
        if (boundScroll) {
            // Keeps the current scroll but clamps it, for example after the count shrinks and the
            // old scroll lies past the last task.
            mStackScroller.setStackScroll(mStackScroller.getBoundedStackScroll(mStackScroller.getStackScroll()));
        }
    }

    public void recalculateTaskViewsBound(Rect bounds) {
        mStackBounds.set(bounds);
        // Insets are not set again here; the algorithm keeps the ones it last received.
        mLayoutAlgorithm.initialize(mStackBounds);
        mLayoutAlgorithm.initTaskViewRect(mStackBounds, mStackBounds);
        updateLayoutAlgorithm(true);
        // Only views already bound are moved; binding for the new bounds waits for the next
        // measure or scroll change.
        relayoutTaskViews(AnimationProps.IMMEDIATE);
    }

    public void updateInsetsForLayoutAlgorithm(Rect insets) {
        // Stored too, so later calls to onMeasure and initLayoutAlgorithm pass the same insets
        // again.
        mVisualRotationSystemInsets.set(insets);
        mLayoutAlgorithm.setSystemInsets(insets);
        requestLayout();
    }

    public void setVisualRotationSystemInsets(Rect insets) {
        mVisualRotationSystemInsets.set(insets);
    }

    public void onRecentsVisibleBoundChanged(Rect bound, boolean isHalfSplit) {
        recalculateTaskViewsBound(bound);
    }

    private ArrayList<Task> getVisibleStackTasks() {
        ArrayList<Task> tasks = mStack.getStackTasks();
        // Walks backwards so removing an element does not shift the indexes still to be visited.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (isIgnoredTask(tasks.get(i))) {
                tasks.remove(i);
            }
        }
        return tasks;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mStackBounds.set(0, 0, width, height);
        mLayoutAlgorithm.initialize(mStackBounds);
        mLayoutAlgorithm.setSystemInsets(mVisualRotationSystemInsets);
        mLayoutAlgorithm.initTaskViewRect(mStackBounds, mStackBounds);
        updateLayoutAlgorithm(false);
        bindVisibleTaskViews(mStackScroller.getStackScroll());
        Rect taskRect = mLayoutAlgorithm.getTaskViewBounds();
        for (TaskView tv : mTaskViews) {
            // All cards get the algorithm's task size exactly; differences between cards come from
            // scale, not size.
            tv.measure(MeasureSpec.makeMeasureSpec(taskRect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(taskRect.height(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (TaskView tv : mTaskViews) {
            // Each card sits at 0,0; relayoutTaskViews then moves it with translation to the rect
            // of its transform.
            tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        }
        relayoutTaskViews(AnimationProps.IMMEDIATE);
    }

    /**
     * Binds task views to the tasks visible at the scroll and returns the others, but for ignored
     * (dragged) ones, to the pool.
     */
    void bindVisibleTaskViews(float stackScroll) {
        ArrayList<Task> tasks = getVisibleStackTasks();
        // Fills mCurrentTaskTransforms so that index i matches tasks.get(i), which the loops below
        // rely on.
        computeVisibleTaskTransforms(mCurrentTaskTransforms, tasks, stackScroll);
        ArrayList<TaskView> toReturn = new ArrayList<>();
        // Views are collected first and removed afterwards, because removing from mTaskViews
        // inside this loop would break the iteration.
        for (TaskView tv : mTaskViews) {
            int index = tasks.indexOf(tv.getTask());
            // A card being dragged away is ignored by the stack but keeps its view and task.
            if ((index < 0 && !isIgnoredTask(tv.getTask()))
                    || (index >= 0 && !mCurrentTaskTransforms.get(index).visible)) {
                toReturn.add(tv);
            }
        }
        for (TaskView tv : toReturn) {
            mTaskViews.remove(tv);
            mViewPool.returnViewToPool(tv);
        }
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            // A task gets a view only when it is visible and has none yet, so an existing binding
            // is never duplicated.
            if (mCurrentTaskTransforms.get(i).visible && getChildViewForTask(task) == null) {
                TaskView tv = mViewPool.pickUpViewFromPool(task, task);
                int insertIndex = 0;
                // Finds the first view whose task sits at or after i, keeping mTaskViews in
                // visible order; with bound views for A and C and B at i=1, A's index 0 is passed
                // and B goes before C. An ignored view has index -1 and is always passed.
                while (insertIndex < mTaskViews.size()
                        && tasks.indexOf(mTaskViews.get(insertIndex).getTask()) < i) {
                    insertIndex++;
                }
                mTaskViews.add(insertIndex, tv);
            }
        }
    }

    private void computeVisibleTaskTransforms(ArrayList<TaskViewTransform> transforms, List<Task> tasks,
            float stackScroll) {
        matchTaskListSize(tasks, transforms);
        TaskViewTransform prev = null;
        for (int i = 0; i < tasks.size(); i++) {
            TaskViewTransform transform = transforms.get(i);
            // i counts only visible tasks, and the previous transform is passed so the algorithm
            // can place each task relative to the one before it.
            mLayoutAlgorithm.getTaskViewTransform(i, stackScroll, transform, prev);
            if (mForceDisableClipWidth) {
                // Float.MAX_VALUE is the marker that updateTaskViewToTransform reads as no clip
                // width.
                transform.clipWidth = Float.MAX_VALUE;
            }
            prev = transform;
        }
    }

    /**
     * Grows or shrinks the list in place, so existing transform objects are reused rather than
     * reallocated on every pass.
     */
    private static void matchTaskListSize(List<Task> tasks, List<TaskViewTransform> transforms) {
        while (transforms.size() < tasks.size()) {
            transforms.add(new TaskViewTransform());
        }
        while (transforms.size() > tasks.size()) {
            transforms.remove(transforms.size() - 1);
        }
    }

    /** Moves every bound task view to its transform at the current scroll. */
    public void relayoutTaskViews(AnimationProps animation) {
        ArrayList<Task> tasks = getVisibleStackTasks();
        computeVisibleTaskTransforms(mCurrentTaskTransforms, tasks, mStackScroller.getStackScroll());
        // A pending deferred layout animation turns any requested animation into an immediate
        // move.
        AnimationProps props = mDeferredTaskViewLayoutAnimation ? AnimationProps.IMMEDIATE : animation;
        for (TaskView tv : mTaskViews) {
            int index = tasks.indexOf(tv.getTask());
            // Views of ignored tasks have index -1 and are left alone, so a card being dragged
            // keeps the position the drag gives it.
            if (index >= 0) {
                updateTaskViewToTransform(tv, mCurrentTaskTransforms.get(index), props);
            }
        }
    }

    public void updateTaskViewToTransform(TaskView tv, TaskViewTransform transform, AnimationProps animation) {
        // Translation is measured from the view's layout position; with the view at 0,0 and a rect
        // left of 120 the translation is 120.
        float translationX = transform.rect.left - tv.getLeft();
        float translationY = transform.rect.top - tv.getTop();
        // The hidden running task stays at alpha 0 whatever alpha the transform asks for.
        float alpha = tv.getTask() != null && tv.getTask().isSameTaskFromId(mHiddenRunningTaskId) ? 0 : transform.alpha;
        if (animation == null || animation.isImmediate()) {
            // Any running property animation is cancelled first, so it cannot overwrite the values
            // set here.
            tv.animate().cancel();
            tv.setTranslationX(translationX);
            tv.setTranslationY(translationY);
            tv.setTranslationZ(transform.translationZ);
            tv.setScaleX(transform.scale);
            tv.setScaleY(transform.scale);
            tv.setAlpha(alpha);
        } else {
            // The animated path uses the same target values, started after the delay and run over
            // the duration given in the props.
            tv.animate().translationX(translationX).translationY(translationY).translationZ(transform.translationZ)
                    .scaleX(transform.scale).scaleY(transform.scale).alpha(alpha)
                    .setStartDelay(animation.getStartDelay()).setDuration(animation.getDuration())
                    .setInterpolator(animation.getInterpolator()).start();
        }
        tv.setThumbnailDimming(transform.dimming);
        tv.setVisibility(transform.visible ? VISIBLE : INVISIBLE);
        // Clipping is enabled only when neither the force flag nor the MAX_VALUE marker disables
        // it, and the width is only set when a real value exists.
        tv.getThumbnailView().setEnableClipWidth(!mForceDisableClipWidth && transform.clipWidth != Float.MAX_VALUE);
        if (transform.clipWidth != Float.MAX_VALUE) {
            tv.getThumbnailView().setClipWidth(transform.clipWidth);
        }
    }

    /** Fills the transforms of the given tasks from the views where they stand now. */
    public void getCurrentTaskTransforms(ArrayList<Task> tasks, ArrayList<TaskViewTransform> transformsOut) {
        matchTaskListSize(tasks, transformsOut);
        for (int i = 0; i < tasks.size(); i++) {
            TaskView tv = getChildViewForTask(tasks.get(i));
            TaskViewTransform transform = transformsOut.get(i);
            if (tv != null) {
                // A bound view gives the place it is drawn at now, which may be partway through an
                // animation.
                transform.fillIn(tv);
            } else {
                // Without a view, the layout place at the current scroll is used with no previous
                // transform, and the result is marked invisible.
                mLayoutAlgorithm.getTaskViewTransform(i, mStackScroller.getStackScroll(), transform, null);
                transform.visible = false;
            }
        }
    }

    /** Fills the transforms the given tasks get at the scroll. */
    public void getLayoutTaskTransforms(float stackScroll, ArrayList<Task> tasks,
            ArrayList<TaskViewTransform> transformsOut) {
        // Ignored tasks are skipped by default, matching what the view actually shows.
        getLayoutTaskTransforms(stackScroll, tasks, transformsOut, true);
    }

    public void getLayoutTaskTransforms(float stackScroll, ArrayList<Task> tasks,
            ArrayList<TaskViewTransform> transformsOut, boolean skipIgnoredTasks) {
        matchTaskListSize(tasks, transformsOut);
        int index = 0;
        TaskViewTransform prev = null;
        for (int i = 0; i < tasks.size(); i++) {
            TaskViewTransform transform = transformsOut.get(i);
            if (skipIgnoredTasks && isIgnoredTask(tasks.get(i))) {
                transform.visible = false;
                continue;
            }
            // index advances only for laid-out tasks, so a skipped task leaves no gap: with A, B
            // ignored, C, task A gets 0 and C gets 1. A skipped entry keeps its old values apart
            // from visible.
            mLayoutAlgorithm.getTaskViewTransform(index++, stackScroll, transform, prev);
            prev = transform;
        }
    }

    @Override
    public void onStackScrollChanged(float prevScroll, float curScroll, AnimationProps animation) {
        // Binding comes before relayout, so views that just scrolled into view are placed in the
        // same pass.
        bindVisibleTaskViews(curScroll);
        relayoutTaskViews(animation);
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames while the scroller reports it is still moving.
        if (mStackScroller.computeScroll()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mTouchHandler.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mTouchHandler.onTouchEvent(ev);
    }

    public void onScrollStart() {
        cancelDeferredTaskViewLayoutAnimation();
    }

    public void stopScroll() {
        mStackScroller.stopScroller();
        mStackScroller.stopBoundScrollAnimation();
    }

    public void scrollToNearestMotionlessPosition() {
        // Snaps to the nearest resting scroll found by the scroller from the current one.
        mStackScroller.setStackScrollP(mStackScroller.getNearestMotionlessScrollP(mStackScroller.getStackScroll()));
    }

    public void scrollToDefaultCenterTaskViewIndex() {
        mStackScroller.setStackScrollP(getScrollForTaskView(mLayoutAlgorithm.getDefaultCenterTaskViewIndex()));
    }

    public void scrollTaskStackViewToPosition(int index) {
        mStackScroller.setStackScrollP(getScrollForTaskView(index));
    }

    /**
     * Puts the scroll at targetScroll but moves the views back by the difference, so nothing jumps;
     * the views then settle at their new places.
     */
    public void changeTaskStackViewScrollAndTaskViewTranslation(float currentScroll, float targetScroll) {
        mStackScroller.setStackScrollP(targetScroll);
        // dx is always computed, but only the component along the scroll axis is applied below;
        // direction 0 is the horizontal axis.
        float dx = mLayoutAlgorithm.getXForDeltaP(targetScroll, currentScroll);
        float dy = mLayoutStyle.getScrollDirection() == 0 ? 0 : mLayoutAlgorithm.getYForDeltaP(targetScroll, currentScroll);
        for (TaskView tv : mTaskViews) {
            if (mLayoutStyle.getScrollDirection() == 0) {
                tv.setTranslationX(tv.getTranslationX() + dx);
            } else {
                tv.setTranslationY(tv.getTranslationY() + dy);
            }
        }
    }

    /** The scroll that brings the task at the stack index to the default center place. */
    public float getScrollForTaskView(int index) {
        // The raw scroll for the index is bounded, so the first and last tasks cannot scroll past
        // the ends.
        return mLayoutAlgorithm.getBoundedScroll(mLayoutAlgorithm.getStackScrollForTaskIndex(index));
    }

    public RectF getTaskViewWithoutHeaderRectF(int index) {
        return getTaskViewWithoutHeaderRectF(index, mStackScroller.getStackScroll());
    }

    /** The thumbnail part of the task's rect at the given scroll (the header cut off the top). */
    public RectF getTaskViewWithoutHeaderRectF(int index, float stackScroll) {
        // The rect is taken at the given scroll without a previous transform, then scaled about
        // its center.
        mLayoutAlgorithm.getTaskViewTransform(index, stackScroll, mTmpTransform, null);
        RectF rect = new RectF(mTmpTransform.rect);
        float scale = mTmpTransform.scale;
        if (scale != 1.0f) {
            float cx = rect.centerX();
            float cy = rect.centerY();
            // With a rect from 0 to 100 wide and scale 0.8, the center stays at 50 and the new
            // edges are 10 and 90.
            rect.set(cx - rect.width() * scale / 2, cy - rect.height() * scale / 2,
                    cx + rect.width() * scale / 2, cy + rect.height() * scale / 2);
        }
        // The header height is scaled too; a header of 40 at scale 0.8 moves the top down by 32.
        rect.top += mLayoutAlgorithm.getRecentsTaskViewHeaderHeight() * scale;
        return rect;
    }

    public RectF getTaskViewWithoutHeaderRectF(Task task) {
        // A task that is ignored or not in the stack gives -1, which is clamped to index 0.
        return getTaskViewWithoutHeaderRectF(Math.max(0, getVisibleStackTasks().indexOf(task)));
    }

    public TaskView getChildViewForTask(Task task) {
        for (TaskView tv : mTaskViews) {
            // Matches by object identity, not by task key or id.
            if (tv.getTask() == task) {
                return tv;
            }
        }
        return null;
    }

    public TaskView getChildViewForId(int taskId) {
        for (TaskView tv : mTaskViews) {
            // Compares the raw key id, whereas getTaskViewFromTaskId below uses the task's own id
            // check.
            if (tv.getTask() != null && tv.getTask().key.id == taskId) {
                return tv;
            }
        }
        return null;
    }

    public TaskView getTaskViewFromTaskId(int taskId) {
        for (TaskView tv : mTaskViews) {
            if (tv.getTask() != null && tv.getTask().isSameTaskFromId(taskId)) {
                return tv;
            }
        }
        return null;
    }

    public TaskView getTaskViewFromStackIndex(int stackIndex) {
        // Uses the full stack list, including ignored tasks, so this index can differ from the
        // visible index used in layout.
        ArrayList<Task> tasks = mStack.getStackTasks();
        if (stackIndex < 0 || stackIndex >= tasks.size()) {
            return null;
        }
        return getChildViewForTask(tasks.get(stackIndex));
    }

    public int getTaskViewIndex(TaskView tv) {
        return mTaskViews.indexOf(tv);
    }

    public int getStackIndexFromTaskViewIndex(int taskViewIndex) {
        if (taskViewIndex < 0 || taskViewIndex >= mTaskViews.size()) {
            return -1;
        }
        // Returns the stack's index for the task, or whatever indexOfStackTask gives when the task
        // is not found there.
        return mStack.indexOfStackTask(mTaskViews.get(taskViewIndex).getTask());
    }

    public int getStackIndexFromTaskId(int taskId) {
        ArrayList<Task> tasks = mStack.getStackTasks();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).isSameTaskFromId(taskId)) {
                return i;
            }
        }
        return -1;
    }

    public int getTaskIdFromStackIndex(int stackIndex) {
        ArrayList<Task> tasks = mStack.getStackTasks();
        return stackIndex >= 0 && stackIndex < tasks.size() ? tasks.get(stackIndex).key.id : -1;
    }

    /** The view of the newest task (stack index 0), or of the newest visible one. */
    public TaskView getFrontMostTaskView(boolean stackTasksOnly) {
        if (mTaskViews.isEmpty()) {
            return null;
        }
        // mTaskViews is in visible order, so the first match is the bound view with the lowest
        // index.
        for (TaskView tv : mTaskViews) {
            if (!stackTasksOnly || (tv.getTask() != null && tv.getTask().isStackTask)) {
                return tv;
            }
        }
        return null;
    }

    public boolean isTaskViewFirstVisible(TaskView taskView) {
        for (TaskView tv : mTaskViews) {
            // Only the first visible view is compared; invisible views before it are skipped.
            if (tv.getVisibility() == VISIBLE) {
                return tv == taskView;
            }
        }
        return false;
    }

    /** Whether the point (in this view) falls on the task view where it is drawn now. */
    public boolean isTouchPointInView(float x, float y, TaskView tv) {
        float left = tv.getLeft();
        float top = tv.getTop();
        // Some views ask to be hit-tested at their layout position, ignoring translation.
        if (!tv.getIgnoreTranslationWhenFindTouchView()) {
            left += tv.getTranslationX();
            top += tv.getTranslationY();
        }
        // Scale is applied about the view center: with width 200, left 0 and scaleX 0.5, x from 50
        // to 150 hits.
        float scaledWidth = tv.getWidth() * tv.getScaleX();
        float scaledHeight = tv.getHeight() * tv.getScaleY();
        float cx = left + tv.getWidth() / 2.0f;
        float cy = top + tv.getHeight() / 2.0f;
        return x >= cx - scaledWidth / 2 && x <= cx + scaledWidth / 2
                && y >= cy - scaledHeight / 2 && y <= cy + scaledHeight / 2;
    }

    public void addIgnoreTask(Task task) {
        mIgnoreTasks.add(task.key);
    }

    public void removeIgnoreTask(Task task) {
        mIgnoreTasks.remove(task.key);
    }

    public boolean isIgnoredTask(Task task) {
        // Null tasks are never ignored.
        return task != null && mIgnoreTasks.contains(task.key);
    }

    public TaskView getDismissingTaskView() {
        return mDismissingTaskView;
    }

    public boolean isDeleteAllTasksAnimating() {
        return mDeleteAllTasksAnimating;
    }

    public boolean isShowingMenu() {
        return mIsShowingMenu;
    }

    public void setIsShowingMenu(boolean isShowingMenu) {
        mIsShowingMenu = isShowingMenu;
    }

    public void setEnterRecentsDragging(boolean dragging) {
        mEnterRecentsDragging = dragging;
    }

    public void setForceDisableClipWidth(boolean disable) {
        mForceDisableClipWidth = disable;
        // Relayouts at once so the change reaches every bound thumbnail without waiting for a
        // scroll.
        relayoutTaskViews(AnimationProps.IMMEDIATE);
    }

    public void setAllThumbnailViewHardware(boolean hardware) {
        // Only views bound now get the layer type; views picked from the pool later keep their
        // own.
        int layerType = hardware ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE;
        for (TaskView tv : mTaskViews) {
            tv.getThumbnailView().setLayerType(layerType, null);
        }
    }

    /** Hides the card of the running task while its window animates in its place. */
    public void setRunningTaskHidden(int runningTaskId, boolean isHidden) {
        // Storing the id keeps later relayouts from bringing the card back, while the direct alpha
        // covers the view bound now.
        mHiddenRunningTaskId = isHidden ? runningTaskId : -1;
        TaskView tv = getTaskViewFromTaskId(runningTaskId);
        if (tv != null) {
            // Showing the card sets alpha 1 directly, not the transform's alpha, until the next
            // relayout.
            tv.setAlpha(isHidden ? 0 : 1);
        }
    }

    public void cancelDeferredTaskViewLayoutAnimation() {
        mDeferredTaskViewLayoutAnimation = false;
    }

    public void onDarkModeChanged() {
        for (TaskView tv : mTaskViews) {
            tv.getThumbnailView().onDarkModeChanged();
        }
    }

    /** Leaving recents: the running card is shown again and any scroll stops. */
    public void onExitState() {
        stopScroll();
        mEnterRecentsDragging = false;
        // Passes the stored id with false, which clears the field to -1 and brings the hidden card
        // back.
        setRunningTaskHidden(mHiddenRunningTaskId, false);
    }

    public void returnTaskViewsToPool() {
        for (TaskView tv : mTaskViews) {
            // Each return detaches the view from this layout through onReturnViewToPool; the list
            // itself is cleared only after the loop.
            mViewPool.returnViewToPool(tv);
        }
        mTaskViews.clear();
    }

    @Override
    public TaskView createView(Context context) {
        return new TaskView(context);
    }

    @Override
    public void onReturnViewToPool(TaskView tv) {
        // Animation, task binding and transform properties are all reset so the view starts clean
        // when picked up for another task.
        tv.cancelTransformAnimation();
        tv.unbindFromTask();
        TaskViewTransform.reset(tv);
        removeView(tv);
    }

    @Override
    public void onPickUpViewFromPool(TaskView tv, Task task, boolean isNewView) {
        // The view is bound with the task's index in the full stack, not its visible index.
        tv.onTaskBound(task, true, mStack.indexOfStackTask(task));
        addView(tv);
        // The view is measured and laid out at once at 0,0, so it has its size and position before
        // any transform is applied, even between layout passes.
        Rect taskRect = mLayoutAlgorithm.getTaskViewBounds();
        tv.measure(MeasureSpec.makeMeasureSpec(taskRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(taskRect.height(), MeasureSpec.EXACTLY));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
    }

    @Override
    public boolean hasPreferredData(TaskView tv, Task preferredData) {
        // Lets the pool hand back the view last bound to this exact task, by identity.
        return tv.getTask() == preferredData;
    }

    @Override
    public void onStackTaskRemoved(TaskStack stack, Task removedTask) {
        TaskView tv = getChildViewForTask(removedTask);
        if (tv != null) {
            // The view is taken out of mTaskViews before returning it, so the rebind below does
            // not see it.
            mTaskViews.remove(tv);
            mViewPool.returnViewToPool(tv);
        }
        // Drops the key so a stale ignore entry cannot hide a task later.
        removeIgnoreTask(removedTask);
        // The scroll is bounded because a shorter stack can leave it past the end.
        updateLayoutAlgorithm(true);
        bindVisibleTaskViews(mStackScroller.getStackScroll());
        relayoutTaskViews(AnimationProps.IMMEDIATE);
    }

    @Override
    public void onStackTasksRemoved(TaskStack stack) {
        // Every view and every ignore key goes, since no task remains to match them.
        returnTaskViewsToPool();
        mIgnoreTasks.clear();
        updateLayoutAlgorithm(true);
        bindVisibleTaskViews(mStackScroller.getStackScroll());
        relayoutTaskViews(AnimationProps.IMMEDIATE);
    }

    @Override
    public void onStackTasksUpdated(TaskStack stack) {
        // Binding and measuring wait for the layout pass that requestLayout starts.
        updateLayoutAlgorithm(true);
        requestLayout();
    }

    /** A card was swiped away: the task leaves the stack and its data is deleted. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskViewDismissedEvent event) {
        // The swiped card is finished, so nothing is dismissing any more.
        mDismissingTaskView = null;
        mStack.removeTask(event.task);
        // Data deletion is posted as a separate event after the task leaves the stack.
        AsyncTaskExecutorHelper.getEventBus().post(new DeleteTaskDataEvent(event.task));
        // The all-dismissed event is posted only when this removal emptied the stack.
        if (mStack.getStackTaskCount() == 0) {
            AsyncTaskExecutorHelper.getEventBus().post(new AllTaskViewsDismissedEvent(0, true, false));
        }
    }

    /** Clear all: every task that isn't locked is animated away, removed and its data deleted. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DismissAllTaskViewsEvent event) {
        // A second clear-all request during the animation is dropped.
        if (mDeleteAllTasksAnimating) {
            return;
        }
        mDeleteAllTasksAnimating = true;
        // The task list is captured before the animation starts and used in the callback, after
        // the stack's tasks are removed.
        ArrayList<Task> tasks = mStack.getStackTasks();
        mLayoutStyle.dismissTaskViewAnim(this, () -> {
            mDeleteAllTasksAnimating = false;
            // Every task is removed from the stack here, protected ones included; protected tasks
            // are only spared the data deletion below.
            mStack.removeAllTasks();
            for (Task task : tasks) {
                if (!task.isProtected()) {
                    AsyncTaskExecutorHelper.getEventBus().post(new DeleteTaskDataEvent(task));
                }
            }
            // The second argument reports whether the stack ended up empty after the removal.
            AsyncTaskExecutorHelper.getEventBus().post(
                    new AllTaskViewsDismissedEvent(0, mStack.getStackTaskCount() == 0, false));
        });
    }
}
