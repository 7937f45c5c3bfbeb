/*
 * Lays out the recents row horizontally. Index 0 is placed against the right padding edge, and
 * each higher index sits one task width plus one gap further left. A lone task is centred instead.
 * A scroll value becomes an extra x offset shared by every task: the maximum scroll is 0, and the
 * minimum is the negative scroll that brings the last task to the left padding edge. Gap, padding
 * and scale come from the layout config chosen in initRecentLayoutConfig, and the scale is
 * multiplied by the static tuning factors.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.graphics.RectF;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.recents.layoutconfig.TaskHorizonalLayoutConfig;
import com.miui.home.recents.layoutconfig.TaskHorizonalLayoutConfigForSpecial;
import com.miui.home.recents.layoutconfig.TaskInnerHorizonalLayoutConfig;
import com.miui.home.recents.layoutconfig.TaskOuterHorizonalLayoutConfig;
import com.miui.home.recents.util.Utilities;

/**
 * Horizontal row of task views laid out from the right edge leftwards (the newest task rightmost);
 * scrolling to negative values brings the older tasks in from the left.
 */
public class TaskStackViewsAlgorithmHorizontal extends TaskStackLayoutAlgorithm {
    /** Layout fractions of one device class and orientation. */
    public interface IHorizontalLayoutConfig {
        /**
         * Each padding and gap fraction is a share of the window width; the flag picks the
         * multi-window value.
         */
        float getLeftPaddingInWindowFraction(boolean isMultiWindowMode);

        float getRightPaddingInWindowFraction(boolean isMultiWindowMode);

        float getHorizontalGapInWindowFraction(boolean isMultiWindowMode);

        /**
         * A fraction of the window height, used to place the centre of the task views in portrait.
         */
        float getTaskViewCenterYInWindowFraction();

        float getTaskViewScale();

        float getTaskViewCenterYInWindowFractionForLandscape();

        float getTaskViewScaleForLandscape();

        /** The padding of the original (unscaled) layout; the same as the normal one unless a config differs. */
        default float getOriginLeftPaddingInWindowFraction(boolean isLandscape) {
            // The default ignores isLandscape and always returns the non-multi-window left
            // padding.
            return getLeftPaddingInWindowFraction(false);
        }

        /**
         * Like the left default, this ignores its argument and returns the non-multi-window right
         * padding.
         */
        default float getOriginRightPaddingInWindowFraction(boolean isLandscape) {
            return getRightPaddingInWindowFraction(false);
        }
    }

    /** Live factors of the recents customize screen; the defaults leave the layout as configured. */
    public static float Recents_x_factor = 1.0f;
    /**
     * These fields are static, so a value set here applies to every instance of this layout.
     */
    public static float Recents_y_factor = 1.0f;
    public static int Recents_speed_factor = 9;
    public static float Recents_scale_factor = 1.0f;
    /**
     * Multiplies the configured portrait or landscape scale in getTaskViewScale.
     */
    public static float Recents_basic_scale_factor = 1.0f;
    /**
     * Multiplies the drag-to-scroll ratio in calculatePer.
     */
    public static float Recents_scroll_speed_factor = 1.0f;

    /**
     * Set by initRecentLayoutConfig and read by calculateGap, computeTaskStackViewPadding and
     * getTaskViewScale.
     */
    private IHorizontalLayoutConfig mRecentLayoutConfig;

    public TaskStackViewsAlgorithmHorizontal(Context context) {
        super(context);
        initRecentLayoutConfig();
    }

    @Override
    public void initRecentLayoutConfig() {
        // The first matching branch wins: special device, then the fold's large inner screen, then
        // fold outer versus plain phone.
        if (DeviceTypeUtils.isSpecialDevice()) {
            mRecentLayoutConfig = new TaskHorizonalLayoutConfigForSpecial();
        } else if (Application.getInstance().isInFoldLargeScreen()) {
            mRecentLayoutConfig = new TaskInnerHorizonalLayoutConfig();
        } else {
            mRecentLayoutConfig = DeviceConfig.IS_FOLD_DEVICE
                    ? new TaskOuterHorizonalLayoutConfig() : new TaskHorizonalLayoutConfig();
        }
    }

    private int getPreloadWidth() {
        // Tasks within this many pixels outside the stack view still count as visible, so they are
        // ready before they scroll in.
        return mTaskStackViewRect.width() / 2;
    }

    @Override
    public void getTaskViewTransform(int index, float scroll, TaskViewTransform out, TaskViewTransform prevTaskTransform) {
        int[] offset = calculateTaskViewOffsetXAndY(index);
        out.scale = 1.0f;
        out.alpha = 1.0f;
        out.translationZ = 0;
        out.rect.set(mTaskViewRectF);
        // Adds the scroll's x shift to the per-index offset; only x depends on the scroll.
        out.rect.offset(offset[0] + getXForDeltaP(0, scroll), offset[1]);
        // A task is visible when its rect overlaps the stack view widened by half its width on
        // each side.
        out.setVisible(out.rect.left < mTaskStackViewRect.right + getPreloadWidth()
                && out.rect.right > mTaskStackViewRect.left - getPreloadWidth());
        out.clipWidth = Float.MAX_VALUE;
    }

    @Override
    protected int[] calculateTaskViewOffsetXAndY(int index) {
        int x;
        // With one task it is centred in the stack view, moved by getTransXForCenterTask.
        if (mNumStackTasks == 1) {
            x = (int) (mTaskStackViewRect.centerX() - mTaskViewRectF.centerX() + getTransXForCenterTask());
        } else {
            // Example with right 1080, right padding 60, width 400, gap 20 and rect left 0: index
            // 0 gets x 620, index 1 gets 200, and index 2 gets -220.
            x = (int) (mTaskStackViewRect.right - mTaskStackViewPaddingRect.right
                    - mTaskViewRectF.width() * (index + 1) - index * mHorizontalGap - mTaskViewRectF.left);
        }
        // Moves the task rect so its top lands at the top padding below the window top.
        int y = mTaskStackViewPaddingRect.top + mWindowRect.top - (int) mTaskViewRectF.top;
        return new int[]{x, y};
    }

    @Override
    public int getDefaultCenterTaskViewIndex() {
        // Index 1 is the second task from the right.
        return 1;
    }

    @Override
    public int getTargetTaskViewIndex(boolean goUp, int focusLastFocusedTaskIndex, int launchTarget) {
        // When going up, the target is the task after the last focused one; otherwise it is the
        // task after the launch target. The result is clamped to a valid index.
        int index = goUp ? focusLastFocusedTaskIndex + 1 : launchTarget + 1;
        return Utilities.clamp(index, 0, mNumStackTasks - 1);
    }

    @Override
    protected float calculateMaxScrollP() {
        return 0;
    }

    @Override
    protected float calculateMinScrollP() {
        int[] last = calculateTaskViewOffsetXAndY(mNumStackTasks - 1);
        // Capped at 0, so when every task already fits, the minimum equals the maximum and the row
        // does not scroll.
        return Math.min(getDeltaPForX(last[0] + mTaskViewRectF.left,
                mTaskStackViewRect.left + mTaskStackViewPaddingRect.left), 0);
    }

    @Override
    protected float calculateStackScroll(int[] xyOffset, int[] xyOffset1) {
        // Converts the x distance between two offsets into task widths; a zero width returns 0 to
        // avoid dividing by zero.
        return mTaskViewRectF.width() == 0 ? 0 : (xyOffset1[0] - xyOffset[0]) / mTaskViewRectF.width();
    }

    @Override
    protected void calculateGap(int width, int taskViewWidth) {
        // Both parameters are ignored; the gap is a fraction of the window width.
        mHorizontalGap = mWindowRect.width() * mRecentLayoutConfig.getHorizontalGapInWindowFraction(isMultiWindowMode());
    }

    @Override
    protected void computeTaskStackViewPadding(int numTasks) {
        boolean multiWindow = isMultiWindowMode();
        float centerY = isLandscapeVisually()
                ? mRecentLayoutConfig.getTaskViewCenterYInWindowFractionForLandscape()
                : mRecentLayoutConfig.getTaskViewCenterYInWindowFraction();
        // Puts the task centre at the configured fraction of the window height. For example,
        // height 2400, fraction 0.45 and task height 1000 give a top of 580.
        mTaskStackViewPaddingRect.top = (int) (mWindowRect.height() * centerY - mTaskViewRectF.height() / 2);
        mTaskStackViewPaddingRect.bottom = 0;
        mTaskStackViewPaddingRect.left = (int) (mWindowRect.width() * mRecentLayoutConfig.getLeftPaddingInWindowFraction(multiWindow));
        mTaskStackViewPaddingRect.right = (int) (mWindowRect.width() * mRecentLayoutConfig.getRightPaddingInWindowFraction(multiWindow));
        // Runs after the four sides are set, so it sees the values just computed.
        computePaddingForFloatingIfNeed(mTaskStackViewPaddingRect);
    }

    @Override
    protected void scaleTaskView(RectF outRect) {
        Utilities.scaleRectAboutCenter(outRect, getTaskViewScale());
    }

    @Override
    public float getTaskViewScale() {
        return Recents_basic_scale_factor * (isLandscapeVisually() ? mRecentLayoutConfig.getTaskViewScaleForLandscape()
                : mRecentLayoutConfig.getTaskViewScale());
    }

    @Override
    public float calculatePer(float currentTouchX, float taskViewWidth) {
        // Example: a touch x of 200 on a 400 wide task with factor 1 gives -0.5. Negative values
        // go through afterFrictionValue with 0.2, while positive values pass unchanged.
        float per = -currentTouchX / taskViewWidth * Recents_scroll_speed_factor;
        return per < 0 ? afterFrictionValue(per, 0.2f) : per;
    }

    @Override
    public float calculateTaskRatio(float taskRatio, float stackRightPaddingInPx, float stackLeftPaddingInPx, boolean isFloatWindow) {
        // The ratio is returned unchanged; the padding and float-window arguments have no effect
        // here.
        return taskRatio;
    }
}
