/*
 * Lays out recent-task cards in a horizontal row and turns a scroll value into a transform for
 * each card. Each card is placed by its index, working leftward from the right padding edge with a
 * fixed gap between cards. A layout config supplies the window fractions for the gap, the padding
 * and the vertical center. It is assigned in initRecentLayoutConfig, which must run before
 * calculateGap or computeTaskStackViewPadding, because both read it. The gesture helpers pass
 * values beyond a threshold through afterFrictionValue, so a drag keeps moving but slows toward a
 * ceiling.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.graphics.RectF;
import android.preference.SettingsHelper;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.recents.layoutconfig.TaskHorizonalLayoutConfig;
import com.miui.home.recents.layoutconfig.TaskInnerHorizonalLayoutConfig;
import com.miui.home.recents.layoutconfig.TaskOuterHorizonalLayoutConfig;
import com.miui.home.recents.util.Utilities;

public class OriginTaskStackViewsAlgorithmHorizontal extends TaskStackLayoutAlgorithm {
    /**
     * Null until initRecentLayoutConfig picks one of three configs.
     */
    private TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig mRecentLayoutConfig;

    public OriginTaskStackViewsAlgorithmHorizontal(Context context) {
        super(context);
    }

    private float calculateTaskViewCenterYInWindowFraction() {
        return isLandscapeVisually() ? this.mRecentLayoutConfig.getTaskViewCenterYInWindowFractionForLandscape() : this.mRecentLayoutConfig.getTaskViewCenterYInWindowFraction();
    }

    public static float getHorizontalTaskCardScaleValue(){
        // The setting is divided by 136 and the result is squared. The default of 100 gives
        // 100/136 ≈ 0.735, which squared is about 0.54.
        float scale = ((float)SettingsHelper.getIntofSettings("htask_size",100)/136.0f);
        return scale * scale;
    }

    private int getPreloadWidth() {
        // The margin allowed on each side of the stack in the visibility test in
        // getTaskViewTransform.
        return this.mTaskStackViewRect.width() / 2;
    }

    private int getTaskViewOffsetY() {
        // The base rect's top is subtracted because transforms offset mTaskViewRectF. After the
        // offset, the card top lands at padding top plus window top.
        return (this.mTaskStackViewPaddingRect.top + this.mWindowRect.top) - ((int) this.mTaskViewRectF.top);
    }

    /**
     * Returns value unchanged below bound. Above bound the excess is damped, so the result never
     * exceeds bound + maximum / 3.
     */
    private float laterFriction(float value, float bound, float maximum) {
        return value < bound ? value : bound + afterFrictionValue(value - bound, maximum);
    }

    protected float afterFrictionValue(float per, float maximum) {
        int sign = per >= 0.0f ? 1 : -1;
        // Eases the input toward a ceiling: with x = min(1, |per| / maximum) it returns
        // (x³/3 − x² + x) · maximum, keeping the sign of per. The slope is (1 − x)², so it starts at
        // 1 and flattens to 0 at x = 1. Any |per| ≥ maximum gives exactly maximum / 3, for example
        // per = maximum = 3 gives 1.
        float ratio = Math.min(1.0f, Math.abs(per) / maximum);
        return ((((ratio * ratio) * ratio) / 3.0f) - (ratio * ratio) + ratio) * sign * maximum;
    }

    protected void calculateGap(int width, int taskViewWidth) {
        this.mHorizontalGap = this.mWindowRectIgnoreMultiWindowMode.width() * this.mRecentLayoutConfig.getHorizontalGapInWindowFraction(isLandscapeVisually());
    }

    protected float calculateMaxScrollP() {
        return 0.0f;
    }

    protected float calculateMinScrollP() {
        // The last card's offset gives the furthest scroll. The distance from that card's left
        // edge to the left padding edge is converted by getDeltaPForX. Math.min caps the result at
        // 0, which matches the max of 0, so a row that already fits has no scroll range.
        int[] calculateTaskViewOffsetXAndY = calculateTaskViewOffsetXAndY(this.mNumStackTasks - 1);
        return Math.min(getDeltaPForX(calculateTaskViewOffsetXAndY[0] + ((int) this.mTaskViewRectF.left), this.mTaskStackViewRect.left + this.mTaskStackViewPaddingRect.left), 0.0f);
    }

    public float calculatePer(float currentTouchX, float taskViewWidth) {
        // A leftward drag gives a positive per. A rightward drag gives a negative per, which is
        // damped with a maximum of 0.2, so it never goes below about −0.067.
        float per = (-currentTouchX) / taskViewWidth;
        return per < 0.0f ? afterFrictionValue(per, 0.2f) : per;
    }

    protected float calculateStackScroll(int[] xyOffset, int[] xyOffset1) {
        // The distance between the two offsets, in card widths. Offsets 600 px apart with 300 px
        // cards give 2. A zero width returns 0 instead of dividing.
        return mTaskViewRectF.width() == 0.0f ? 0.0f : ((xyOffset1[0] - xyOffset[0]) * 1.0f) / mTaskViewRectF.width();
    }

    public float calculateTaskRatio(float taskRatio, float stackRightPaddingInPx, float stackLeftPaddingInPx, boolean isFloatWindow) {
        return taskRatio;
    }

    /**
     * A lone task is centered. Otherwise tasks are laid out from the right padding edge leftward:
     * task index sits index + 1 card widths plus index gaps left of it.
     */
    protected int[] calculateTaskViewOffsetXAndY(int index) {
        // For example, with stack right 1000, padding right 50, card width 300, gap 20 and rect
        // left 0, index 0 gets x 650 and index 1 gets x 330.
        return new int[]{this.mNumStackTasks == 1 ? ((int) (this.mTaskStackViewRect.centerX() - this.mTaskViewRectF.centerX())) + ((int) getTransXForCenterTask()) : (int) ((((((float) this.mTaskStackViewRect.right) - ((float) this.mTaskStackViewPaddingRect.right)) - (this.mTaskViewRectF.width() * ((float) (index + 1)))) - (((float) index) * this.mHorizontalGap)) - this.mTaskViewRectF.left), getTaskViewOffsetY()};
    }

    public float calculateTaskWidthNew(float width, float per) {
        // per / 0.5 maps per = 0.5 to the knee of 1. For example per = 0.25 keeps 0.7 of the
        // width. The damped term tops out at 4/3, so the width never drops below 0.2 of width.
        return width * (1.0f - (laterFriction(per / 0.5f, 1.0f, 1.0f) * 0.6f));
    }

    public float calculateTaskX(float downX, float currentX, float appWidth, float curTaskWidth) {
        if (isUseDistanceForTaskX()) {
            // In distance mode the card follows the raw drag.
            return currentX - downX;
        }
        // Otherwise the touch stays at the same fraction across the shrunken card. With downX 540,
        // appWidth 1080, card width 400 and currentX 600, the result is 400. A zero appWidth
        // returns 0.
        return appWidth != 0.0f ? currentX - (curTaskWidth * (downX / appWidth)) : 0.0f;
    }

    public float calculateTaskY(float downY, float currentY, float appHeight, float curTaskHeight, float per) {
        // laterFriction(per, 1, 2) tops out at 5/3, and 5/3 · 0.85 ≈ 1.42, so the multiplier on
        // appHeight can reach about −0.42.
        return (appHeight * (1.0f - (laterFriction(per, 1.0f, 2.0f) * 0.85f))) - curTaskHeight;
    }

    protected void computeTaskStackViewPadding(int numTasks) {
        boolean isLandscapeVisually = isLandscapeVisually();
        // Places the card's center at the config fraction of the window height. With height 2000,
        // fraction 0.5 and card height 1000, the top is 500.
        this.mTaskStackViewPaddingRect.top = (int) ((((float) this.mWindowRectIgnoreMultiWindowMode.height()) * calculateTaskViewCenterYInWindowFraction()) - (this.mTaskViewRectF.height() / 2.0f));
        this.mTaskStackViewPaddingRect.bottom = 0;
        this.mTaskStackViewPaddingRect.left = (int) (((float) this.mWindowRectIgnoreMultiWindowMode.width()) * this.mRecentLayoutConfig.getOriginLeftPaddingInWindowFraction(isLandscapeVisually));
        this.mTaskStackViewPaddingRect.right = (int) (((float) this.mWindowRectIgnoreMultiWindowMode.width()) * this.mRecentLayoutConfig.getOriginRightPaddingInWindowFraction(isLandscapeVisually));
        // Called last, so it receives the padding values set above.
        computePaddingForFloatingIfNeed(this.mTaskStackViewPaddingRect);
    }

    public int getDefaultCenterTaskViewIndex() {
        return 1;
    }

    public int getTargetTaskViewIndex(boolean reverse, int targetTaskViewIndex, int centerTaskViewIndex) {
        int nextIndex;
        // A reverse move steps on from the target. Otherwise it steps on from the center. The
        // result is then clamped to the task indices.
        if (reverse) {
            nextIndex = targetTaskViewIndex + 1;
        } else {
            nextIndex = centerTaskViewIndex + 1;
        }
        return Utilities.clamp(nextIndex, 0, this.mNumStackTasks - 1);
    }

    public void getTaskViewTransform(int position, float deltaP, TaskViewTransform out) {
        int[] calculateTaskViewOffsetXAndY = calculateTaskViewOffsetXAndY(position);
        // Adds the shift for deltaP to the card's resting x offset.
        float xForDeltaP = (float) (calculateTaskViewOffsetXAndY[0] + getXForDeltaP(0.0f, deltaP));
        out.scale = 1.0f;
        out.alpha = 1.0f;
        out.rect.set(this.mTaskViewRectF);
        out.rect.offset(xForDeltaP, (float) calculateTaskViewOffsetXAndY[1]);
        // A card counts as visible while it overlaps the stack rect widened by half its width on
        // each side, so cards just off screen still get laid out.
        boolean isVisible = out.rect.left < ((float) (this.mTaskStackViewRect.right + getPreloadWidth())) && out.rect.right > ((float) (this.mTaskStackViewRect.left - getPreloadWidth()));
        out.setVisible(isVisible);
    }

    public void initRecentLayoutConfig() {
        // The inner config takes priority. The outer config applies only on fold devices.
        if (Utilities.isNeedInnerTaskScale()) {
            this.mRecentLayoutConfig = new TaskInnerHorizonalLayoutConfig();
        } else {
            this.mRecentLayoutConfig = DeviceConfig.IS_FOLD_DEVICE ? new TaskOuterHorizonalLayoutConfig() : new TaskHorizonalLayoutConfig();
        }
    }

    protected void scaleTaskView(RectF rectF) {
        // Both orientations apply the squared setting factor, scaled about the center so the
        // card's center stays put.
        if (isLandscapeVisually()) {
            Utilities.scaleRectAboutCenter(rectF, getHorizontalTaskCardScaleValue());
        } else {
            Utilities.scaleRectAboutCenter(rectF, getHorizontalTaskCardScaleValue());
        }
    }
}
