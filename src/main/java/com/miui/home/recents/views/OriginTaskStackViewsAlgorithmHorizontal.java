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
    private TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig mRecentLayoutConfig;

    public OriginTaskStackViewsAlgorithmHorizontal(Context context) {
        super(context);
    }

    private float calculateTaskViewCenterYInWindowFraction() {
        return isLandscapeVisually() ? this.mRecentLayoutConfig.getTaskViewCenterYInWindowFractionForLandscape() : this.mRecentLayoutConfig.getTaskViewCenterYInWindowFraction();
    }

    public static float getHorizontalTaskCardScaleValue(){
        // Squared ratio of the setting: the default 100 gives (100 / 136)² ≈ 0.54.
        float scale = ((float)SettingsHelper.getIntofSettings("htask_size",100)/136.0f);
        return scale * scale;
    }

    private int getPreloadWidth() {
        return this.mTaskStackViewRect.width() / 2;
    }

    private int getTaskViewOffsetY() {
        return (this.mTaskStackViewPaddingRect.top + this.mWindowRect.top) - ((int) this.mTaskViewRectF.top);
    }

    /**
     * Returns f unchanged below f2. Above f2 the excess is damped, so the result never exceeds f2
     * + f3 / 3.
     */
    private float laterFriction(float f, float f2, float f3) {
        return f < f2 ? f : f2 + afterFrictionValue(f - f2, f3);
    }

    protected float afterFrictionValue(float f, float f2) {
        int i = f >= 0.0f ? 1 : -1;
        // Eases the input toward a ceiling: with x = min(1, |f| / f2) it returns (x³/3 − x² + x) ·
        // f2, keeping the sign of f. The slope is (1 − x)², so it starts at 1 and flattens to 0 at
        // x = 1. Any |f| ≥ f2 gives exactly f2 / 3, for example f = f2 = 3 gives 1.
        float min = Math.min(1.0f, Math.abs(f) / f2);
        return ((((min * min) * min) / 3.0f) - (min * min) + min) * i * f2;
    }

    protected void calculateGap(int i, int i2) {
        this.mHorizontalGap = this.mWindowRectIgnoreMultiWindowMode.width() * this.mRecentLayoutConfig.getHorizontalGapInWindowFraction(isLandscapeVisually());
    }

    protected float calculateMaxScrollP() {
        return 0.0f;
    }

    protected float calculateMinScrollP() {
        // Scroll needed to bring the last task to the left padding edge. It is clamped to 0 so a
        // short stack never gets a positive minimum.
        int[] calculateTaskViewOffsetXAndY = calculateTaskViewOffsetXAndY(this.mNumStackTasks - 1);
        return Math.min(getDeltaPForX(calculateTaskViewOffsetXAndY[0] + ((int) this.mTaskViewRectF.left), this.mTaskStackViewRect.left + this.mTaskStackViewPaddingRect.left), 0.0f);
    }

    public float calculatePer(float f, float f2) {
        // Positive results pass through as is. Negative ones are damped and never go below −0.2 /
        // 3.
        float f3 = (-f) / f2;
        return f3 < 0.0f ? afterFrictionValue(f3, 0.2f) : f3;
    }

    protected float calculateStackScroll(int[] iArr, int[] iArr2) {
        // Guards against dividing by a zero card width before layout.
        return mTaskViewRectF.width() == 0.0f ? 0.0f : ((iArr2[0] - iArr[0]) * 1.0f) / mTaskViewRectF.width();
    }

    public float calculateTaskRatio(float f, float f2, float f3, boolean z) {
        return f;
    }

    /**
     * A lone task is centered. Otherwise tasks are laid out from the right padding edge leftward:
     * task i sits i + 1 card widths plus i gaps left of it.
     */
    protected int[] calculateTaskViewOffsetXAndY(int i) {
        return new int[]{this.mNumStackTasks == 1 ? ((int) (this.mTaskStackViewRect.centerX() - this.mTaskViewRectF.centerX())) + ((int) getTransXForCenterTask()) : (int) ((((((float) this.mTaskStackViewRect.right) - ((float) this.mTaskStackViewPaddingRect.right)) - (this.mTaskViewRectF.width() * ((float) (i + 1)))) - (((float) i) * this.mHorizontalGap)) - this.mTaskViewRectF.left), getTaskViewOffsetY()};
    }

    public float calculateTaskWidthNew(float f, float f2) {
        // f2 / 0.5 maps f2 = 0.5 to the knee of 1. For example f2 = 0.25 keeps 0.7 of the width.
        // The damped term tops out at 4/3, so the width never drops below 0.2 of f.
        return f * (1.0f - (laterFriction(f2 / 0.5f, 1.0f, 1.0f) * 0.6f));
    }

    public float calculateTaskX(float f, float f2, float f3, float f4) {
        if (isUseDistanceForTaskX()) {
            return f2 - f;
        }
        return f3 != 0.0f ? f2 - (f4 * (f / f3)) : 0.0f;
    }

    public float calculateTaskY(float f, float f2, float f3, float f4, float f5) {
        // laterFriction(f5, 1, 2) tops out at 5/3, and 5/3 · 0.85 ≈ 1.42, so the multiplier on f3
        // can reach about −0.42.
        return (f3 * (1.0f - (laterFriction(f5, 1.0f, 2.0f) * 0.85f))) - f4;
    }

    protected void computeTaskStackViewPadding(int i) {
        boolean isLandscapeVisually = isLandscapeVisually();
        this.mTaskStackViewPaddingRect.top = (int) ((((float) this.mWindowRectIgnoreMultiWindowMode.height()) * calculateTaskViewCenterYInWindowFraction()) - (this.mTaskViewRectF.height() / 2.0f));
        this.mTaskStackViewPaddingRect.bottom = 0;
        this.mTaskStackViewPaddingRect.left = (int) (((float) this.mWindowRectIgnoreMultiWindowMode.width()) * this.mRecentLayoutConfig.getOriginLeftPaddingInWindowFraction(isLandscapeVisually));
        this.mTaskStackViewPaddingRect.right = (int) (((float) this.mWindowRectIgnoreMultiWindowMode.width()) * this.mRecentLayoutConfig.getOriginRightPaddingInWindowFraction(isLandscapeVisually));
        computePaddingForFloatingIfNeed(this.mTaskStackViewPaddingRect);
    }

    public int getDefaultCenterTaskViewIndex() {
        return 1;
    }

    public int getTargetTaskViewIndex(boolean reverse, int targetTaskViewIndex, int centerTaskViewIndex) {
        int i;
        if (reverse) {
            i = targetTaskViewIndex + 1;
        } else {
            i = centerTaskViewIndex + 1;
        }
        // Keeps the next index within the stack.
        return Utilities.clamp(i, 0, this.mNumStackTasks - 1);
    }

    public void getTaskViewTransform(int position, float deltaP, TaskViewTransform out) {
        int[] calculateTaskViewOffsetXAndY = calculateTaskViewOffsetXAndY(position);
        float xForDeltaP = (float) (calculateTaskViewOffsetXAndY[0] + getXForDeltaP(0.0f, deltaP));
        out.scale = 1.0f;
        out.alpha = 1.0f;
        out.rect.set(this.mTaskViewRectF);
        out.rect.offset(xForDeltaP, (float) calculateTaskViewOffsetXAndY[1]);
        // Cards stay visible within half the stack width beyond either side, so neighbours are
        // ready before they scroll in.
        boolean z = out.rect.left < ((float) (this.mTaskStackViewRect.right + getPreloadWidth())) && out.rect.right > ((float) (this.mTaskStackViewRect.left - getPreloadWidth()));
        out.setVisible(z);
    }

    public void initRecentLayoutConfig() {
        if (Utilities.isNeedInnerTaskScale()) {
            this.mRecentLayoutConfig = new TaskInnerHorizonalLayoutConfig();
        } else {
            this.mRecentLayoutConfig = DeviceConfig.IS_FOLD_DEVICE ? new TaskOuterHorizonalLayoutConfig() : new TaskHorizonalLayoutConfig();
        }
    }

    protected void scaleTaskView(RectF rectF) {
        if (isLandscapeVisually()) {
            Utilities.scaleRectAboutCenter(rectF, getHorizontalTaskCardScaleValue());
        } else {
            Utilities.scaleRectAboutCenter(rectF, getHorizontalTaskCardScaleValue());
        }
    }
}
