/*
 * Computes where each task card sits in a horizontal recent-tasks list. initRecentLayoutConfig
 * picks an IHorizontalLayoutConfig based on the device checks. The gap and vertical centre are
 * fractions of the window read from that config, so it must run before calculateGap or
 * computeTaskStackViewPadding. With more than one task, cards run right to left from the right
 * padding edge, each one card width plus a gap further left. getTaskViewTransform adds the scroll
 * offset and limits visibility to half a stack width beyond each side. Several curves go through
 * afterFrictionValue, which eases a value toward a limit.
 */
package com.miui.home;

import android.content.Context;
import android.graphics.RectF;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.recents.layoutconfig.TaskHorizonalLayoutConfig;
import com.miui.home.recents.layoutconfig.TaskHorizonalLayoutConfigForSpecial;
import com.miui.home.recents.layoutconfig.TaskInnerHorizonalLayoutConfig;
import com.miui.home.recents.layoutconfig.TaskOuterHorizonalLayoutConfig;
import com.miui.home.recents.util.Utilities;
import com.miui.home.recents.views.TaskStackLayoutAlgorithm;
import com.solrovex.center.Utils;

public class MiuiHomeConfig extends TaskStackLayoutAlgorithm {
    /**
     * Assigned only in initRecentLayoutConfig and null before that call.
     */
    private IHorizontalLayoutConfig mRecentLayoutConfig;

    /**
     * Where a boolean is passed here, it is isLandscapeVisually().
     */
    public interface IHorizontalLayoutConfig {
        float getHorizontalGapInWindowFraction(boolean z);

        float getLeftPaddingInWindowFraction(boolean z);

        float getRightPaddingInWindowFraction(boolean z);

        float getTaskViewCenterYInWindowFraction();

        float getTaskViewCenterYInWindowFractionForLandscape();

        float getTaskViewScale();

        float getTaskViewScaleForLandscape();
    }

    public MiuiHomeConfig(Context context) {
        super(context);
    }

    private float calculateTaskViewCenterYInWindowFraction() {
        if (isLandscapeVisually()) {
            return this.mRecentLayoutConfig.getTaskViewCenterYInWindowFractionForLandscape();
        }
        return this.mRecentLayoutConfig.getTaskViewCenterYInWindowFraction();
    }

    private int getPreloadWidth() {
        return this.mTaskStackViewRect.width() / 2;
    }

    private int getTaskViewOffsetY() {
        return this.mTaskStackViewPaddingRect.top + this.mWindowRect.top - (int) this.mTaskViewRectF.top;
    }

    /**
     * Values below splitValue pass through unchanged; above it, only the excess is eased. With
     * split 1 and coeff 1, an input of 1.5 gives 1 + 0.2917 = 1.2917.
     */
    private float laterFriction(float startValue, float splitValue, float coeff) {
        return !(startValue < splitValue) ? splitValue + afterFrictionValue(startValue - splitValue, coeff) : startValue;
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    protected float afterFrictionValue(float f, float f2) {
        int i = 1;
        if (f < 0.0f) {
            i = -1;
        }
        float min = Math.min(1.0f, Math.abs(f) / f2);
        float minSquared = min * min;
        return i * ((minSquared * min) / 3.0f - minSquared + min) * f2;
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    protected void calculateGap(int i, int i2) {
        // The gap is a fraction of the full window width; a fraction of 0.05 on a 1080-wide window
        // gives 54.
        this.mHorizontalGap = this.mWindowRectIgnoreMultiWindowMode.width() * this.mRecentLayoutConfig.getHorizontalGapInWindowFraction(isLandscapeVisually());
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    protected float calculateMaxScrollP() {
        return 0.0f;
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    protected float calculateMinScrollP() {
        // Scroll that brings the last card to the stack's padded left edge, converted by
        // getDeltaPForX. Math.min keeps the range at or below the maximum of 0.
        return Math.min(getDeltaPForX((calculateTaskViewOffsetXAndY(this.mNumStackTasks - 1)[0] + ((int) this.mTaskViewRectF.left)) + 0, this.mTaskStackViewRect.left + this.mTaskStackViewPaddingRect.left), 0.0f);
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    public float calculatePer(float targetRectY, float y) {
        // Negative ratios are damped with limit 0.2, so they never fall below about -0.0667.
        float per = (-targetRectY) / y;
        return per < 0.0f ? afterFrictionValue(per, 0.2f) : per;
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    protected float calculateStackScroll(int[] targetCenterByIndex, int[] centerByIndex) {
        // Distance between two centres measured in card widths; 300 apart with a 600-wide card
        // gives 0.5. A zero-width card returns 0 instead of dividing by zero.
        return this.mTaskViewRectF.width() == 0.0f ? 0.0f : ((centerByIndex[0] - targetCenterByIndex[0]) * 1.0f) / this.mTaskViewRectF.width();
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    public float calculateTaskRatio(float height, float scroll, float normalRatio, boolean isNewHorizontal) {
        return height;
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    protected int[] calculateTaskViewOffsetXAndY(int i) {
        // A single task is centred in the stack plus getTransXForCenterTask(). Otherwise, with
        // right edge 1080, right padding 240, card width 600, left 0 and gap 54, i = 0 gives 240
        // and i = 1 gives -414.
        int scrollP = this.mNumStackTasks == 1 ? (int) (this.mTaskStackViewRect.centerX() - this.mTaskViewRectF.centerX()) + getTransXForCenterTask() : (int) ((((this.mTaskStackViewRect.right - this.mTaskStackViewPaddingRect.right) - (this.mTaskViewRectF.width() * (i + 1))) - (this.mHorizontalGap * i)) - this.mTaskViewRectF.left);
        return new int[]{scrollP, getTaskViewOffsetY()};
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    public float calculateTaskWidthNew(float normalRatio, float scroll) {
        // Scroll 0.5 makes the width 40% of normalRatio. Beyond that the friction caps the factor
        // at 4/3, so the width never drops below 20%.
        float laterFriction = laterFriction(scroll / 0.5f, 1.0f, 1.0f);
        return normalRatio * (1.0f - (laterFriction * 0.6f));
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    public float calculateTaskX(float f, float f2, float f3, float f4) {
        // When f3 is 0, the result is 0 rather than a division by zero.
        if (isUseDistanceForTaskX()) {
            return f2 - f;
        }
        if (f3 != 0.0f) {
            return f2 - (f4 * (f / f3));
        }
        return 0.0f;
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    public float calculateTaskY(float f, float f2, float f3, float f4, float f5) {
        // f5 up to 1 passes straight through; for example, f5 = 0.5 gives f3 * 0.575 - f4.
        return (f3 * (1.0f - (laterFriction(f5, 1.0f, 2.0f) * 0.85f))) - f4;
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    protected void computeTaskStackViewPadding(int i) {
        // The top padding puts the card centre at the configured fraction of the window height.
        // The left and right padding centre the card horizontally; for example, (1080 / 2) - (600
        // / 2) = 240.
        this.mTaskStackViewPaddingRect.top = (int) ((this.mWindowRectIgnoreMultiWindowMode.height() * calculateTaskViewCenterYInWindowFraction()) - (this.mTaskViewRectF.height() / 2.0f));
        this.mTaskStackViewPaddingRect.bottom = 0;
        this.mTaskStackViewPaddingRect.left = (int) ((this.mTaskStackViewRect.width() / 2) - (this.mTaskViewRectF.width() / 2.0f));
        this.mTaskStackViewPaddingRect.right = this.mTaskStackViewPaddingRect.left;
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    public int getDefaultCenterTaskViewIndex() {
        return Utilities.centerTaskView();
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    public int getTargetTaskViewIndex(boolean isNext, int i, int minScrollP) {
        // A nonzero centerTaskView() moves to i + 1 for next, otherwise to minScrollP + 1; zero
        // keeps i. The clamp keeps the index valid, so with 5 tasks, next from 4 stays 4.
        return Utilities.clamp(Utilities.centerTaskView() != 0 ? isNext ? i + 1 : minScrollP + 1 : i, 0, this.mNumStackTasks - 1);
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    public void getTaskViewTransform(int i, float scroll, DeviceConfigs transform) {
        int[] offset = calculateTaskViewOffsetXAndY(i);
        int transX = offset[0] + getXForDeltaP(0.0f, scroll);
        transform.scale = 1.0f;
        transform.alpha = 1.0f;
        transform.rect.set(this.mTaskViewRectF);
        transform.rect.offset(transX, offset[1]);
        // A card is visible while it overlaps the stack rectangle widened by half its width on
        // each side; for a 0..1080 stack, that band is -540..1620.
        transform.setVisible(transform.rect.left < ((float) (this.mTaskStackViewRect.right + getPreloadWidth())) && transform.rect.right > ((float) (this.mTaskStackViewRect.left - getPreloadWidth())));
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    public void initRecentLayoutConfig() {
        // The special-device check comes first, then inner scaling, then the fold check.
        if (DeviceConfig.isSpecialDevice()) {
            this.mRecentLayoutConfig = new TaskHorizonalLayoutConfigForSpecial();
        } else if (Utilities.isNeedInnerTaskScale()) {
            this.mRecentLayoutConfig = new TaskInnerHorizonalLayoutConfig();
        } else {
            this.mRecentLayoutConfig = DeviceConfig.IS_FOLD_DEVICE ? new TaskOuterHorizonalLayoutConfig() : new TaskHorizonalLayoutConfig();
        }
    }

    @Override // com.miui.home.recents.views.TaskStackLayoutAlgorithm
    protected void scaleTaskView(RectF rectF) {
        float f;
        if (isLandscapeVisually()) {
            // Separate keys give landscape and portrait percentages. The factor is squared before
            // scaling about the centre, so a value of 80 gives 0.64.
            f = Utils.getInt("aF9zaXplX2NhcmRzX2hvciA3NA==") / 100f;
        } else {
            f = Utils.getInt("aF9zaXplX2NhcmRzX3ZlciA3NA==") / 100f;
        }
        Utilities.scaleRectAboutCenter(rectF, f * f);
    }
}
