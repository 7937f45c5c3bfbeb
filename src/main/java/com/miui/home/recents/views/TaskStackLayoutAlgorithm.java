package com.miui.home.recents.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;

import com.miui.home.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.Utilities;

/**
 * Base of the recents layouts: holds the window, stack and task view rects, and maps a stack scroll
 * value to each task view's transform. A scroll of 1 moves the tasks by one task view width (or
 * height, for vertical layouts); subclasses decide where each task sits.
 */
public abstract class TaskStackLayoutAlgorithm {
    protected final Context mContext;
    /** The recents window; in multi-window mode this is the part recents occupies. */
    protected final Rect mWindowRect = new Rect();
    /** The whole display, whatever the multi-window mode. */
    protected final Rect mWindowRectIgnoreMultiWindowMode = new Rect();
    protected final Rect mTaskStackViewRect = new Rect();
    protected final Rect mTaskStackViewPaddingRect = new Rect();
    protected final Rect mSystemInsets = new Rect();
    /** One task view (thumbnail plus header) at its unscrolled place, before the offsets. */
    protected final RectF mTaskViewRectF = new RectF();
    protected final Rect mTaskViewRect = new Rect();
    protected final RectF mFirstTaskRectF = new RectF();
    protected float mHorizontalGap;
    protected int mNumStackTasks;
    protected int mRecentsTaskViewHeaderHeight;
    protected boolean mIsRtlLayout;
    public float mMaxScrollP;
    public float mMinScrollP;

    public TaskStackLayoutAlgorithm(Context context) {
        mContext = context;
        mRecentsTaskViewHeaderHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.recents_task_view_header_height);
    }

    /** Sets the stack bounds; the layout config is picked again for the current orientation. */
    public void initialize(Rect windowRect) {
        mWindowRect.set(windowRect);
        mTaskStackViewRect.set(windowRect);
        mWindowRectIgnoreMultiWindowMode.set(0, 0, DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
        if (mWindowRectIgnoreMultiWindowMode.isEmpty()) {
            mWindowRectIgnoreMultiWindowMode.set(windowRect);
        }
        mIsRtlLayout = mContext.getResources().getConfiguration().getLayoutDirection()
                == android.view.View.LAYOUT_DIRECTION_RTL;
        initRecentLayoutConfig();
    }

    /**
     * Sizes the task view after the app window (sourceStackBounds) scaled by the layout, with the
     * header on top, and recomputes gaps, padding and scroll bounds.
     */
    public void initTaskViewRect(Rect sourceStackBounds, Rect windowRect) {
        RectF rect = new RectF(sourceStackBounds.isEmpty() ? windowRect : sourceStackBounds);
        rect.offsetTo(0, 0);
        scaleTaskView(rect);
        mTaskViewRectF.set(rect);
        mTaskViewRectF.top -= mRecentsTaskViewHeaderHeight;
        mTaskViewRectF.offsetTo(0, 0);
        mFirstTaskRectF.set(mTaskViewRectF);
        mTaskViewRectF.round(mTaskViewRect);
        calculateGap(mTaskStackViewRect.width(), (int) mTaskViewRectF.width());
        computeTaskStackViewPadding(mNumStackTasks);
        updateScrollBounds();
    }

    /** Takes the number of tasks and recomputes padding and scroll bounds. */
    public void update(int numStackTasks) {
        mNumStackTasks = numStackTasks;
        computeTaskStackViewPadding(numStackTasks);
        updateScrollBounds();
    }

    private void updateScrollBounds() {
        if (mNumStackTasks <= 0 || mTaskViewRectF.isEmpty()) {
            mMinScrollP = 0;
            mMaxScrollP = 0;
            return;
        }
        mMinScrollP = calculateMinScrollP();
        mMaxScrollP = calculateMaxScrollP();
    }

    public void setSystemInsets(Rect insets) {
        mSystemInsets.set(insets);
    }

    public int getNumStackTasks() {
        return mNumStackTasks;
    }

    public Rect getTaskViewBounds() {
        Rect bounds = new Rect();
        mTaskViewRectF.round(bounds);
        return bounds;
    }

    public Rect getTaskStackViewRect() {
        return mTaskStackViewRect;
    }

    public Rect getWindowRect() {
        return mWindowRect;
    }

    public int getRecentsTaskViewHeaderHeight() {
        return mRecentsTaskViewHeaderHeight;
    }

    public float getTaskViewScale() {
        return Utilities.getTaskViewScale(mContext);
    }

    public float getTransXForCenterTask() {
        return 0;
    }

    public boolean isUseDistanceForTaskX() {
        return false;
    }

    public boolean isMultiWindowMode() {
        return DeviceConfigs.isInMultiWindowMode();
    }

    public boolean isLandscapeVisually() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null && DeviceConfig.isKeepRecentsViewPortrait()) {
            return RotationHelper.isLandscapeRotation(launcher.getCurrentDisplayRotation());
        }
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Keeps the stack clear of the system bars at the sides (a landscape navigation bar). */
    protected void computePaddingForFloatingIfNeed(Rect paddingRect) {
        paddingRect.left += mSystemInsets.left;
        paddingRect.right += mSystemInsets.right;
    }

    public void getTaskViewTransform(int index, float scroll, TaskViewTransform outTransform) {
        getTaskViewTransform(index, scroll, outTransform, null);
    }

    /** Places the task at its offset, moved by the scroll along the stack's axis. */
    public void getTaskViewTransform(int index, float scroll, TaskViewTransform outTransform,
            TaskViewTransform prevTaskTransform) {
        int[] offset = calculateTaskViewOffsetXAndY(index);
        outTransform.scale = 1.0f;
        outTransform.alpha = 1.0f;
        outTransform.rect.set(mTaskViewRectF);
        outTransform.rect.offset(offset[0] + getXForDeltaP(0, scroll), offset[1]);
        outTransform.setVisible(RectF.intersects(outTransform.rect, new RectF(mTaskStackViewRect)));
    }

    /** The scroll that brings the task at index to the place of the default center task. */
    public float getStackScrollForTaskIndex(int index) {
        return calculateStackScroll(calculateTaskViewOffsetXAndY(getDefaultCenterTaskViewIndex()),
                calculateTaskViewOffsetXAndY(index));
    }

    /** The scroll between two neighbouring tasks. */
    public float getScrollPGap() {
        if (mNumStackTasks < 2) {
            return 1.0f;
        }
        float gap = Math.abs(calculateStackScroll(calculateTaskViewOffsetXAndY(0), calculateTaskViewOffsetXAndY(1)));
        return gap == 0 ? 1.0f : gap;
    }

    public float getBoundedScroll(float scroll) {
        return Math.max(mMinScrollP, Math.min(mMaxScrollP, scroll));
    }

    public int getFirstTaskViewYWhenNoScroll() {
        return calculateTaskViewOffsetXAndY(0)[1] + (int) mTaskViewRectF.top;
    }

    public float getXForDeltaP(float downScrollP, float scrollP) {
        return -(scrollP - downScrollP) * mTaskViewRectF.width();
    }

    public float getYForDeltaP(float downScrollP, float scrollP) {
        return -(scrollP - downScrollP) * mTaskViewRectF.height();
    }

    public float getDeltaPForX(float downX, float x) {
        return mTaskViewRectF.width() == 0 ? 0 : -(x - downX) / mTaskViewRectF.width();
    }

    public float getDeltaPForY(float downY, float y) {
        return mTaskViewRectF.height() == 0 ? 0 : -(y - downY) / mTaskViewRectF.height();
    }

    /** The width of the app window while it shrinks towards a task view, per the gesture progress. */
    public float calculateTaskWidth(float width, float per) {
        return calculateTaskWidthNew(width, per);
    }

    public float calculateTaskWidth(int width, float per) {
        return calculateTaskWidth((float) width, per);
    }

    public float calculateTaskWidthNew(float width, float per) {
        float progress = Math.max(0, Math.min(1, per));
        return width * (1.0f - progress * (1.0f - getTaskViewScale()));
    }

    /** Keeps the touch point at the same relative place in the shrinking window. */
    public float calculateTaskX(float downX, float currentX, float appWidth, float curTaskWidth) {
        if (isUseDistanceForTaskX()) {
            return currentX - downX;
        }
        return appWidth != 0 ? currentX - curTaskWidth * (downX / appWidth) : 0;
    }

    public float calculateTaskX(float downX, float currentX, int appWidth, float curTaskWidth) {
        return calculateTaskX(downX, currentX, (float) appWidth, curTaskWidth);
    }

    public float calculateTaskX(float downX, float currentX, Rect sourceStackBounds, float curTaskWidth) {
        return calculateTaskX(downX, currentX, (float) sourceStackBounds.width(), curTaskWidth) + sourceStackBounds.left;
    }

    public float calculateTaskY(float downY, float currentY, float appHeight, float curTaskHeight, float per) {
        return appHeight != 0 ? currentY - curTaskHeight * (downY / appHeight) : 0;
    }

    /**
     * The top of the shrinking window along the gesture: its far edge rises from the app's edge as
     * the progress grows (85% of the way at progress 1), less the window's current size.
     */
    public float calculateTaskY(int gesturePosition, int appSize, float curTaskSize, float per) {
        float progress = Math.max(0, Math.min(1, per));
        return appSize * (1.0f - 0.85f * progress) - curTaskSize;
    }

    /** Softens values past the bound: the result never exceeds maximum / 3 in size. */
    protected float afterFrictionValue(float per, float maximum) {
        float sign = per >= 0 ? 1 : -1;
        float ratio = Math.min(1, Math.abs(per) / maximum);
        return sign * (ratio * ratio * ratio / 3 - ratio * ratio + ratio) * maximum;
    }

    protected abstract int[] calculateTaskViewOffsetXAndY(int index);

    public abstract void initRecentLayoutConfig();

    public abstract int getDefaultCenterTaskViewIndex();

    public abstract int getTargetTaskViewIndex(boolean goUp, int focusLastFocusedTaskIndex, int launchTarget);

    protected abstract float calculateMaxScrollP();

    protected abstract float calculateMinScrollP();

    protected abstract float calculateStackScroll(int[] xyOffset, int[] xyOffset1);

    protected abstract void calculateGap(int width, int taskViewWidth);

    protected abstract void computeTaskStackViewPadding(int numTasks);

    protected abstract void scaleTaskView(RectF outRect);

    public abstract float calculatePer(float currentTouchX, float taskViewWidth);

    public abstract float calculateTaskRatio(float taskRatio, float stackRightPaddingInPx,
            float stackLeftPaddingInPx, boolean isFloatWindow);
}
