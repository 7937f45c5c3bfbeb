/*
 * Lays out recent tasks in two vertically scrolling columns, giving the first task its own rect
 * when there are several. calculateTaskViewOffsetXAndY places a task by replaying every earlier
 * task into whichever column is shorter. getTaskViewTransform then shifts that position by scroll
 * times card height and marks visibility with a preload margin. The scroll range runs from 0 to
 * however far the last card overhangs the window. The gaps and padding come from the config and
 * padding ratio that initRecentLayoutConfig picks.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.recents.layoutconfig.TaskInnerVerticalLayoutConfig;
import com.miui.home.recents.layoutconfig.TaskInnerVerticalLayoutWhenLandscapeConfig;
import com.miui.home.recents.layoutconfig.TaskVerticalLayoutConfig;
import com.miui.home.recents.layoutconfig.TaskVerticalLayoutConfigForSpecial;
import com.miui.home.recents.layoutconfig.TaskVerticalLayoutLandscapeConfigForSpecial;
import com.miui.home.recents.layoutconfig.TaskVerticalLayoutWhenLandscapeConfig;
import com.miui.home.recents.util.Utilities;

public class TaskStackViewsAlgorithmVertical extends TaskStackLayoutAlgorithm {
    /**
     * Chosen in initRecentLayoutConfig by device type, fold large-screen state and orientation.
     */
    private IVerticalLayoutConfig mRecentLayoutConfig;
    /**
     * Space above each card in a column, set by calculateGap.
     */
    private int mVerticalGap;
    /**
     * Fraction of window width added to the horizontal gap as the outer margin of each column.
     */
    private float mPaddingRatio;

    private AccelerateInterpolator mAccelerateInterpolator = new AccelerateInterpolator();

    /**
     * The top and bottom ratios are fractions of card height used as stack padding; the gap
     * fraction scales the header height into the vertical gap.
     */
    public interface IVerticalLayoutConfig {

        float getBottomRatio();

        float getTopRatio(boolean isInMultiWindowMode, int taskCount);

        default float getVerticalGapFraction() {
            return 1.0f;
        }
    }

    public TaskStackViewsAlgorithmVertical(Context context) {
        super(context);
        initRecentLayoutConfig();
    }

    @Override
    public void getTaskViewTransform(int index, float scroll, TaskViewTransform outTransform, TaskViewTransform prevTaskTransform) {
        outTransform.scale = 1.0f;
        float alpha = 1.0f;
        // Negative scroll means overscrolling past the top, and alpha falls with the interpolated
        // overscroll; e.g. |scroll| 0.5 gives 1 - 0.25/3 ≈ 0.917 with the default quadratic curve.
        if (!(scroll >= 0)){
            alpha = 1f - (mAccelerateInterpolator.getInterpolation(Math.abs(scroll)) / 3f);
        }
        outTransform.alpha = alpha;
        outTransform.translationZ = 0;
        outTransform.viewOutlineAlpha = 0;
        RectF rect = new RectF();
        // The first card uses its own rect only when other tasks share the columns.
        if (index == 0 && mNumStackTasks > 1) {
            rect.set(mFirstTaskRectF);
        } else {
            rect.set(mTaskViewRectF);
        }
        int[] xyOffset = calculateTaskViewOffsetXAndY(index);
        // A single task's horizontal position comes only from the centre-task shift.
        xyOffset[0] = (mNumStackTasks == 1) ? (int) getTransXForCenterTask() : xyOffset[0];
        // Each unit of scroll moves every card up by one card height.
        xyOffset[1] = (int) (xyOffset[1] - scroll * mTaskViewRectF.height());
        rect.offset(xyOffset[0], xyOffset[1]);
        outTransform.rect.set(rect);
        // Cards within a fifth of the stack height above or below the window count as visible, so
        // they are ready before they scroll in.
        boolean isVisible = outTransform.rect.bottom > (float) (mWindowRect.top - getPreloadHeight()) && outTransform.rect.top < (float) (mWindowRect.bottom + getPreloadHeight());
        outTransform.setVisible(isVisible);
        outTransform.clipWidth = Float.MAX_VALUE;
    }

    private int getPreloadHeight(){
        return mTaskStackViewRect.height() / 5;
    }

    @Override
    protected int[] calculateTaskViewOffsetXAndY(int index) {
        int[] xyOffset = new int[2];
        int xOffset;
        int xOut;
        int yOffset = this.mTaskStackViewPaddingRect.top;
        int xPadding = (int) ((((float) this.mHorizontalGap) + (mPaddingRatio * ((float) mWindowRect.width()))) + ((float) 0));
        // In multi-window mode the left padding is not added to the left column; both modes
        // subtract the right padding for the right column.
        if (isMultiWindowMode()) {
            xOffset = (this.mTaskStackViewRect.left + xPadding) - ((int) this.mTaskViewRectF.left);
            xOut = ((this.mTaskStackViewRect.right - xPadding) - ((int) this.mTaskViewRectF.right)) - this.mTaskStackViewPaddingRect.right;
        } else {
            xOffset = ((this.mTaskStackViewRect.left + xPadding) - ((int) this.mTaskViewRectF.left)) + this.mTaskStackViewPaddingRect.left;
            xOut = (((this.mTaskStackViewRect.right - xPadding) - ((int) this.mTaskViewRectF.right)) - this.mTaskStackViewPaddingRect.right);
        }
        // yOffset tracks the bottom of the left column and taskViewBottom that of the right; both
        // start at the top padding.
        int taskViewBottom = yOffset;
        // Replays every earlier task: the first goes right in RTL and left otherwise, and later
        // ones go to the shorter column, left on a tie. E.g. LTR, first card 900, others 600, gap
        // 40, top 100: index 1 lands right at 140, index 2 right at 780, index 3 left at 1080,
        // before the window offset.
        for (int i = 0; i < index; i++) {
            if (i != 0) {
                if (yOffset > taskViewBottom) {
                    taskViewBottom += this.mVerticalGap + ((int) this.mTaskViewRectF.height());
                } else {
                    yOffset += this.mVerticalGap + ((int) this.mTaskViewRectF.height());
                }
            } else if (this.mIsRtlLayout) {
                taskViewBottom += this.mVerticalGap + ((int) this.mFirstTaskRectF.height());
            } else {
                yOffset += this.mVerticalGap + ((int) this.mFirstTaskRectF.height());
            }
        }
        // The requested task takes the shorter column by the same rule, except that index 0 goes
        // right in RTL.
        if (yOffset <= taskViewBottom && (!this.mIsRtlLayout || index != 0)) {
            xyOffset[0] = xOffset;
            // Adds the gap above the card and turns the column position into an offset from the
            // card's own rect.
            xyOffset[1] = (yOffset + this.mVerticalGap) + mWindowRect.top - ((int) this.mTaskViewRectF.top);
            return xyOffset;
        }
        xyOffset[0] = xOut;
        xyOffset[1] = (taskViewBottom + this.mVerticalGap) + mWindowRect.top - ((int) this.mTaskViewRectF.top);
        return xyOffset;

    }

    @Override
    public void initRecentLayoutConfig() {
        boolean isLandscapeVisually = isLandscapeVisually();
        if (DeviceTypeUtils.isSpecialDevice()) {
            mRecentLayoutConfig = isLandscapeVisually ? new TaskVerticalLayoutLandscapeConfigForSpecial() :
                    new TaskVerticalLayoutConfigForSpecial();
        } else if (Application.getInstance().isInFoldLargeScreen()) {
            mRecentLayoutConfig = isLandscapeVisually ? new TaskInnerVerticalLayoutWhenLandscapeConfig() :
                    new TaskInnerVerticalLayoutConfig();
        } else {
            mRecentLayoutConfig = isLandscapeVisually ? new TaskVerticalLayoutWhenLandscapeConfig()
                    : new TaskVerticalLayoutConfig();
        }
        mPaddingRatio = Utilities.getTaskViewPaddingRatio(Application.getLauncher());
    }

    @Override
    public int getDefaultCenterTaskViewIndex() {
        return 0;
    }

    @Override
    public int getTargetTaskViewIndex(boolean goUp, int focusLastFocusedTaskIndex, int launchTarget) {
        int index;

        // No shift here: the chosen task is itself the target, clamped into range.
        index = !goUp ? launchTarget : focusLastFocusedTaskIndex;

        return Utilities.clamp(index, 0, mNumStackTasks - 1);
    }

    @Override
    protected float calculateMaxScrollP() {
        // How far the last card's bottom plus the bottom padding passes the window bottom, in card
        // heights; 0 when everything fits.
        int[] xyOffset = calculateTaskViewOffsetXAndY(mNumStackTasks - 1);
        return Math.max(0, (xyOffset[1] + mTaskViewRectF.top + mTaskViewRectF.height() - mWindowRect.bottom +
                        mTaskStackViewPaddingRect.bottom) / mTaskViewRectF.height());
    }

    @Override
    protected float calculateMinScrollP() {
        return 0;
    }

    @Override
    protected float calculateStackScroll(int[] xyOffset, int[] xyOffset1){
        if (mTaskViewRectF.width() == 0) {
            return 0;
        }
        // Vertical distance between two offsets, measured in card heights.
        return (xyOffset1[1] - xyOffset[1]) * 1.0f / mTaskViewRectF.height();

    }

    @Override
    protected void calculateGap(int width, int taskViewWidth){
        // The width left after two cards, the paddings and two padding-ratio margins is split into
        // three equal gaps: left edge, between columns and right edge. E.g. width 1080, cards 460,
        // no padding and ratio 0.02 give (1080-920-43.2)/3 ≈ 38.9; multi-window mode subtracts
        // only the right padding.
        if (isMultiWindowMode()) {
            mHorizontalGap = ((float) (((width - (taskViewWidth * 2)) - this.mTaskStackViewPaddingRect.right) - (
                    2.0f * mPaddingRatio * ((float) mWindowRect.width())))) / 3.0f;
        } else {
            mHorizontalGap = ((float) (((width - (taskViewWidth * 2)) - this.mTaskStackViewPaddingRect.left) -
                    this.mTaskStackViewPaddingRect.right)
                    - (2.0f * mPaddingRatio * ((float) mWindowRect.width()))) / 3.0f;
        }

        // The vertical gap is 0.8 of the header height in multi-window mode, otherwise the config
        // fraction (1.0 by default) of it.
        if (isMultiWindowMode()) {
            mVerticalGap = (int) (((double) mRecentsTaskViewHeaderHeight) * 0.8d);
        } else {
            mVerticalGap = (int) (mRecentLayoutConfig.getVerticalGapFraction() * ((float) mRecentsTaskViewHeaderHeight));
        }
    }

    @Override
    protected void computeTaskStackViewPadding(int numTasks) {
        // With no tasks the previous padding is left as it was.
        if (numTasks <= 0) {
            return;
        }

        float topRatio = mRecentLayoutConfig.getTopRatio(isMultiWindowMode(),numTasks);
        float bottomRatio = mRecentLayoutConfig.getBottomRatio();

        Log.d("TaskStackViewsAlgorithmVertical", "computeTaskStackViewPadding topRatio:" + topRatio + ",bottomRatio: " + bottomRatio);

        mTaskStackViewPaddingRect.top = ((int) (topRatio * ((float) mTaskViewRectF.height())));
        // Bottom padding applies only with more than two tasks.
        mTaskStackViewPaddingRect.bottom = ((numTasks <= 2) ? 0 :
                    ((int) (bottomRatio * ((float) mTaskViewRectF.height()))));

        mTaskStackViewPaddingRect.left = 0;
        mTaskStackViewPaddingRect.right = 0;
        computePaddingForFloatingIfNeed(mTaskStackViewPaddingRect);
    }

    @Override
    protected void scaleTaskView(RectF outRect) {
        Utilities.scaleRectAboutCenter(outRect, getTaskViewScale());
    }

    @Override
    public float getTaskViewScale() {
        return Utilities.getTaskViewScale(Application.getLauncher());
    }

    @Override
    public float calculatePer(float currentTouchX, float taskViewWidth) {
        // A leftward drag maps to positive progress in card widths; the other direction goes
        // through friction capped at 0.2/3.
        float percent = -currentTouchX / taskViewWidth;
        if (percent < 0) {
            percent = afterFrictionValue(percent, 0.2f);
        }
        return percent;
    }

    @Override
    public float calculateTaskRatio(float taskRatio, float stackRightPaddingInPx, float stackLeftPaddingInPx, boolean isFloatWindow) {
        return taskRatio;
    }

    @Override
    protected float afterFrictionValue(float per, float maximumVelocity) {
        float sign = per >= 0 ? 1 : -1;

        float ratio = (Math.abs(per) / maximumVelocity);
        ratio = Math.min(1, ratio);

        // Same cubic as the stack layout: slope 1 near zero, flattening to a stop at
        // maximumVelocity/3 once |per| reaches maximumVelocity.
        float val = ratio * ratio * ratio / 3 - ratio * ratio + ratio;

        return sign * val * maximumVelocity;
    }
}
