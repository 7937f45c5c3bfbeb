/*
 * Lays out recent-task cards as a depth stack that fans out from the right. Each card's offset,
 * scale, alpha, dimming and title, header and shadow fades all come from one depth value, built
 * from the scroll and the card's index. getTaskViewTransform turns the negated scroll into that
 * depth, and the private helpers map depth to the offset and the fades. Each clipWidth builds on
 * the previous card's transform, so overlapping cards can be clipped. The offset and scroll-bound
 * overrides set the resting positions and a scroll range from a non-positive minimum up to 0,
 * while mRecentLayoutConfig supplies the scale and padding fractions.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.graphics.RectF;

import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.recents.layoutconfig.TaskInnerStackLayoutConfig;
import com.miui.home.recents.layoutconfig.TaskStackLayoutConfig;
import com.miui.home.recents.util.RotationHelper;
import com.miui.home.recents.util.Utilities;
import com.miui.home.recents.util.WindowCornerRadiusUtil;

public class TaskStackViewsAlgorithmStack extends TaskStackLayoutAlgorithm {
    /**
     * Multiplies several tuning constants below; at 1 it leaves them unchanged.
     */
    private static final float CENTER_TASK_LEFT_PERCENT = 1f;

    /**
     * Chosen by initRecentLayoutConfig from the inner-task-scale setting; its getTaskViewScale
     * also serves as the base scale and horizontal ratio in the depth math.
     */
    private TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig mRecentLayoutConfig;
    /**
     * Read once at construction; a card whose left edge lies more than this past the stack view's
     * right edge gets zero alpha.
     */
    public final int navBarHeight;

    public TaskStackViewsAlgorithmStack(Context context) {
        super(context);
        navBarHeight = DeviceConfigUtils.getNavigationBarHeight(context);
        initRecentLayoutConfig();
    }

    private float clamp(float val) {
        return Math.max((float)0, Math.min((float)1, val));
    }

    /**
     * Maps val onto 0..1 between start and end; end may be below start, giving a falling ramp, e.g.
     * start=5, end=2, val=4 gives 1/3.
     */
    private float perFromVal(float val, float start, float end, boolean isClamp){
        float per = (val - start) / (end-start);

        if (isClamp){
            per = clamp(per);
        }
        return per;
    }

    @Override
    public void getTaskViewTransform(int index, float scroll, TaskViewTransform out, TaskViewTransform prevTaskTransform) {
        // Scroll runs from 0 down into negative values, so negating it makes progress through the
        // stack grow with the gesture.
        float updateScroll = -scroll;
        int numTasks = mNumStackTasks;

        boolean isHugeScreen = RotationHelper.isLandscapeRotation() || Utilities.isNeedInnerTaskScale();
        // currentLine ramps 0→1 over the first unit of scroll and outLine falls 1→0 between
        // numTasks+1 and numTasks-2. Their product adds a bump of up to 0.9 (large layouts) or
        // 0.15 in mid-range and nothing at either end; e.g. with 5 tasks and updateScroll 2, both
        // are 1 and a phone's scroll becomes 2.15.
        float currentLine = perFromVal(updateScroll,0.f,1.f,true);
        float outLine = perFromVal(updateScroll,numTasks+1.f,numTasks-2.f,true);
        updateScroll += (isHugeScreen ? 0.9f: CENTER_TASK_LEFT_PERCENT*0.15f) * currentLine * outLine;
        float windowWidth = (float)mWindowRect.width();
        float depthRange = isHugeScreen ? 0.11f : 0.125f;
        float translationXPer = mRecentLayoutConfig.getTaskViewScale();
        // Negative horizontal shift, a fixed fraction of window width, shrunk for large layouts;
        // it feeds both getScrollMin and getOffsetX, so the two agree on where offset zero lies.
        float xWidth = CENTER_TASK_LEFT_PERCENT * -0.087064676f * windowWidth * (isHugeScreen? 0.75714285714f : 1.0f);
        // With zero tasks this would divide by zero, so temp falls back to 0.
        float temp = numTasks == 0? 0.0f : updateScroll / numTasks;
        float exp = (isHugeScreen ? 0.75714285714f : CENTER_TASK_LEFT_PERCENT) * 8.f;
        // Since the depth range is numTasks*depthRange, depth reduces to scrollMin +
        // depthRange*(updateScroll - index). Each index step puts a card depthRange deeper (more
        // negative), and one unit of scroll brings every card forward by the same amount.
        float depth = getDepth(temp, getScrollMin(windowWidth, translationXPer, xWidth, exp), getDepthRange(depthRange, numTasks), depthRange, index);
        float rScale = getScale(depth, translationXPer);
        float x = getOffsetX(depth, rScale, windowWidth,translationXPer, xWidth, exp);
        float alpha = getAlpha(depth);
        float dim = getDimming(depth);
        float title = getTitleAlpha(depth);
        float headerMaskAlpha = getHeaderAlpha(depth);
        float shadowAlpha = getShadowAlpha(depth);
        int yOffset = getTaskViewOffsetY();
        // The front card keeps a fully opaque title whatever its depth.
        if (numTasks != 0 && index == 0) {
            title = (float)1;
        }
        // rScale already includes the config scale, so dividing leaves depth*0.2+1, e.g. 0.95 at
        // depth -0.25.
        out.scale = rScale / mRecentLayoutConfig.getTaskViewScale();
        out.alpha = alpha;
        out.dimming = dim;
        out.titleAlpha = title;
        out.headerAlpha = headerMaskAlpha;
        out.shadowAlpha = shadowAlpha;
        out.rect.set(mTaskViewRectF);
        out.rect.offset(x, (float)yOffset);
        // Lower indices sit higher in Z, so the front card draws over the ones behind it.
        out.translationZ = 100 - index;
        roundUpRect(out.rect);
        // A card counts as visible only while it overlaps the span from the stack view's left edge
        // to one stack-width past its right edge and still has some alpha.
        boolean isVisible = out.rect.left < (float)(mTaskStackViewRect.right + mTaskStackViewRect.width()) && ((float)mTaskStackViewRect.left) < out.rect.right && alpha > 0 ? true : false;
        // This runs after isVisible is computed, so zeroing alpha here does not change the
        // visibility flag.
        if (out.rect.left > (float) (mTaskStackViewRect.right + navBarHeight)) {
            out.alpha = 0;
        }
        out.setVisible(isVisible);

        // A card's clip grows by how far the previous card's left edge sits right of its own. That
        // amount is added to the previous clip, or to the corner radius when the previous card had
        // none; e.g. previous left 300, this left 250, previous clip 40 gives 90. Float.MAX_VALUE
        // means no clip.
        if(prevTaskTransform != null && prevTaskTransform.visible) {
            float deltaWidth = Math.max(prevTaskTransform.rect.left - out.rect.left, (float) 0);
            if(prevTaskTransform.clipWidth != Float.MAX_VALUE) {
                out.clipWidth = deltaWidth + prevTaskTransform.clipWidth;
            } else {
                out.clipWidth = deltaWidth + WindowCornerRadiusUtil.getTaskViewCornerRadius();
            }

        } else {
            out.clipWidth = Float.MAX_VALUE;
        }
    }

    /**
     * Floors left and top but keeps the original width and height, so the card snaps to whole
     * pixels without changing size.
     */
    private void roundUpRect(RectF rf){
        float width = rf.width();
        float height = rf.height();

        float left = (float) Math.floor(rf.left);
        float top = (float) Math.floor(rf.top);

        rf.set(left, top, left + width, top + height);
    }

    /**
     * Returns 0 while depth is at or above -offset and rises linearly to 1 at depth -offset -
     * 1/per; e.g. offset 0.4, per 4 gives 0 at -0.4, 0.6 at -0.55 and 1 from -0.65 down.
     */
    private float valueAlongDepth(float depth, float offset, float per){
        float val = (float)(-depth - offset)*per;
        val = (float)Math.max((float)0,Math.min((float)1,val));
        return val;
    }

    /**
     * Solves getOffsetX = 0 for depth: windowWidth*exp(depth*exp) must equal
     * 0.5*windowWidth*(1-scale) - xWidth. Because xWidth is negative, the log argument stays
     * positive for scales up to 1.
     */
    private float getScrollMin(float windowWidth, float translationXPer,float xWidth, float exp){
        double ln = (double)((0.5f* windowWidth * (float)(1.f - translationXPer)- xWidth)/windowWidth );
        return (float)(Math.log(ln) / exp);
    }

    private float getDepth(float temp, float scrollMin, float depthRange, float depthRangePer, int i){
        return scrollMin + depthRange*temp - depthRangePer*i;
    }

    private float getDepthRange(float depthRangePer, float tasks) {
        return tasks * depthRangePer;
    }

    /**
     * Scale grows by 0.2 per unit of depth relative to the config scale, so depth 0 gives exactly
     * taskViewScale.
     */
    private float getScale(float depth, float taskViewScale) {
        return (depth * 0.2f + 1) * taskViewScale;
    }

    /**
     * The title fades fastest; with the portrait phone values it is fully opaque down to depth
     * -0.2 and gone by about -0.283.
     */
    private float getTitleAlpha(float depth) {
        return 1.0f - (Utilities.isNeedInnerTaskScale() ?
                valueAlongDepth(depth, 0.17f, 16.f) :
                (RotationHelper.isLandscapeRotation() ? valueAlongDepth(depth, 0.2f, 20.0f) :
                        valueAlongDepth(depth, 0.2f, 12.0f)));
    }

    /**
     * Dimming tops out at 0.5; it starts at depth -0.23 and is full by -0.63.
     */
    private float getDimming(float depth) {
        return valueAlongDepth(depth, 0.23f, 2.5f) * 0.5f;
    }

    private float getHeaderAlpha(float depth) {
        return 1.f - valueAlongDepth(depth, 0.35f, 6.f);
    }

    /**
     * Values under 0.01 snap to 0, so a nearly hidden card fails the alpha check in
     * getTaskViewTransform.
     */
    private float getAlpha(float depth) {
        float alpha = 1.0f - valueAlongDepth(depth, 0.4f, 4.0f);
        return alpha < 0.01f ? (float) 0 : alpha;
    }

    private float getShadowAlpha(float depth){
        // High-level devices start fading the shadow deeper (from -0.23 instead of -0.15); either
        // way it is gone 0.125 further back.
        float offset = DeviceLevelUtils.isHighLevelDeviceFromFolme() ? 0.23f : 0.15f;
        float alpha = 1.f - valueAlongDepth(depth, offset, 8.f);
        return alpha < 0.01f ? (float) 0 : alpha;
    }

    /**
     * Exponential in depth, so cards further back crowd together toward a leftward limit; at depth
     * scrollMin the offset is 0.
     */
    private float getOffsetX(float depth, float taskViewScale, float windowWidth,float translationXPer, float xScroll, float exp) {
        return  ((xScroll + windowWidth * (float)Math.exp(depth * exp)
                + windowWidth * (1.f - translationXPer) * -0.5f) / translationXPer) * taskViewScale;
    }

    @Override
    protected int[] calculateTaskViewOffsetXAndY(int index) {
        int offsetX;
        // A lone task is centred in the stack view plus the centre-task shift. Otherwise cards run
        // right to left, with index i's right edge i card widths (plus i gaps, zero here) in from
        // the padded right edge.
        if (mNumStackTasks == 1) {
            offsetX = (int) (mTaskStackViewRect.centerX() - mTaskViewRectF.centerX()) + (int) getTransXForCenterTask();
        } else {
            offsetX = (int) (mTaskStackViewRect.right - mTaskStackViewPaddingRect.right  - (mTaskViewRectF.width() * (index + 1)) - (mHorizontalGap * index) - mTaskViewRectF.left);
        }

        int offsetY = getTaskViewOffsetY();

        return new int[]{offsetX, offsetY};
    }

    /**
     * Offset that puts the card's top at the top padding below the window's top.
     */
    private int getTaskViewOffsetY() {
        return mTaskStackViewPaddingRect.top + mWindowRect.top - (int)(mTaskViewRectF.top);
    }

    @Override
    public int getDefaultCenterTaskViewIndex() {
        return 1;
    }

    @Override
    public void initRecentLayoutConfig() {
        mRecentLayoutConfig = Utilities.isNeedInnerTaskScale() ? new TaskInnerStackLayoutConfig() : new TaskStackLayoutConfig();
    }

    @Override
    protected float calculateMaxScrollP() {
        // Scroll tops out at 0; the range extends negative from there.
        return 0;
    }

    @Override
    protected float calculateMinScrollP() {
        // The range is set by where the last task rests relative to the padded left edge of the
        // stack view.
        int[] xyOffset = calculateTaskViewOffsetXAndY(mNumStackTasks - 1);
        int taskViewLeft = (int) mTaskViewRectF.left;
        int offsetX = xyOffset[0] + taskViewLeft;
        int stackViewLeft = mTaskStackViewRect.left + mTaskStackViewPaddingRect.left;

        // Truncate toward zero and never scroll past the start
        float scrollMin = getDeltaPForX(offsetX, stackViewLeft);
        scrollMin = (float) ((scrollMin >= 0) ? Math.floor(scrollMin) : Math.ceil(scrollMin));
        scrollMin = Math.min(scrollMin, 0);

        return scrollMin;
    }

    @Override
    public int getTargetTaskViewIndex(boolean goUp, int focusLastFocusedTaskIndex, int launchTarget) {
        int index;

        // Targets one past the chosen task (e.g. launchTarget 2 gives 3), clamped into the task
        // range.
        index = !goUp ? launchTarget : focusLastFocusedTaskIndex;
        index = index + 1;

        return Utilities.clamp(index, 0, mNumStackTasks - 1);
    }

    @Override
    protected float calculateStackScroll(int[] xyOffset, int[] xyOffset1) {
        // Horizontal distance in card widths; a zero width returns 0 instead of dividing by zero.
        if (mTaskViewRectF.width() == 0) {
            return 0;
        }
        return (xyOffset1[0] - xyOffset[0]) * 1.0f / mTaskViewRectF.width();

    }

    @Override
    protected void calculateGap(int width, int taskViewWidth){
        // At rest, cards step by exactly one card width, with no horizontal gap.
        mHorizontalGap = 0;
    }

    private float calculateTaskViewCenterYInWindowFraction() {
        return isLandscapeVisually() ? mRecentLayoutConfig.getTaskViewCenterYInWindowFractionForLandscape() :
                mRecentLayoutConfig.getTaskViewCenterYInWindowFraction();
    }

    @Override
    protected void computeTaskStackViewPadding(int numTask) {
        boolean isLandscape = isLandscapeVisually();
        // The top padding puts the card's centre at the configured fraction of the full window
        // height; e.g. height 2000, fraction 0.45 and card height 800 give 500.
        mTaskStackViewPaddingRect.top = (int) (mWindowRectIgnoreMultiWindowMode.height() * calculateTaskViewCenterYInWindowFraction() -
                mTaskViewRectF.height() / 2);
        mTaskStackViewPaddingRect.bottom = 0;
        mTaskStackViewPaddingRect.left = (int) (mWindowRectIgnoreMultiWindowMode.width() *
                mRecentLayoutConfig.getLeftPaddingInWindowFraction(isLandscape));
        mTaskStackViewPaddingRect.right = (int) (mWindowRectIgnoreMultiWindowMode.width() *
                mRecentLayoutConfig.getRightPaddingInWindowFraction(isLandscape));
        computePaddingForFloatingIfNeed(mTaskStackViewPaddingRect);
    }

    @Override
    protected void scaleTaskView(RectF outRect) {
        Utilities.scaleRectAboutCenter(outRect, getTaskViewScale());
    }

    @Override
    public float getTaskViewScale() {
        return isLandscapeVisually() ? mRecentLayoutConfig.getTaskViewScaleForLandscape()
                : mRecentLayoutConfig.getTaskViewScale();
    }

    @Override
    public float calculatePer(float currentTouchX, float taskViewWidth) {
        // A leftward drag maps to positive progress in card widths; a drag the other way gets
        // friction, so it can never exceed 0.2/3 of a card.
        float percent = -currentTouchX / taskViewWidth;
        if (percent < 0) {
            percent = afterFrictionValue(percent, 0.2f);
        }
        return percent;
    }

    @Override
    public float calculateTaskRatio(float taskRatio, float stackRightPaddingInPx, float stackLeftPaddingInPx, boolean isFloatWindow) {
        // Passes the ratio through unchanged; the padding and floating arguments are unused here.
        return taskRatio;
    }

    @Override
    protected float afterFrictionValue(float per, float maximumVelocity) {
        // The cubic r³/3 - r² + r has slope 1 at r=0 and slope 0 at r=1, so resistance builds
        // until the output stops at maximumVelocity/3. For example, per -0.1 with max 0.2 gives r
        // 0.5 and a result of about -0.0583.
        float sign = per >= 0 ? 1 : -1;

        float ratio = (Math.abs(per) / maximumVelocity);
        ratio = Math.min(1, ratio);

        float val = ratio * ratio * ratio / 3 - ratio * ratio + ratio;

        return sign * val * maximumVelocity;
    }
}
