/*
 * Draws the dock list's blurred, rounded background as a FrameLayout whose size is forced to
 * mWidth by mHeight in every measure pass, whatever the parent asks for. The dock list's layout
 * code calls updateBackgroundSize with a new width, height and icon scale. During workspace
 * loading the size and radius are applied at once. Otherwise width and height animate together in
 * an AnimatorSet and the radius runs on its own animator, each frame going through the static
 * Property objects into the setters. A radius change re-applies the blur, while the shadow outline
 * is rebuilt from width, height and radius on width frames and at animation end. Touches are
 * clipped at the divider view of the content set through setupViews.
 */
package com.miui.home.launcher.hotseats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.common.BlurUtilities;
import com.miui.home.launcher.common.MiShadowUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.laptop.utils.LaptopLogUtils;

public class HotSeatsListContentBlurBackground2 extends FrameLayout implements HotSeatsListContentBackground {
    private static final String TAG = HotSeatsListContentBlurBackground2.class.getSimpleName();
    private final Launcher mLauncher;
    /**
     * Pixel radius from resources, used when no radius has been set yet on attach and when a
     * computed radius is rejected by Utilities.isInvalidFloat.
     */
    private final int mRadiusMax;
    private HotSeatsListContent mContentView;

    private AnimatorSet animatorSet = null;
    /**
     * Exact size forced in onMeasure and triggerMeasure; only the two setters below change it.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Starts at 0, and onAttachedToWindow treats 0 as "not set yet" and falls back to mRadiusMax.
     */
    private float mCornerRadius;

    /**
     * These animators are reused across runs; updateBackgroundSize resets their start and end
     * values with setIntValues/setFloatValues before each start.
     */
    private final ObjectAnimator mViewWidthAnimator =
            ObjectAnimator.ofInt(this, WIDTH_PROPERTY, 0, 0);
    private final ObjectAnimator mViewHeightAnimator =
            ObjectAnimator.ofInt(this, HEIGHT_PROPERTY, 0, 0);
    private final ObjectAnimator mViewRadiusAnimator =
            ObjectAnimator.ofFloat(this, RADIUS_PROPERTY, 0, 0);

    /**
     * The radius is computed from the product of both scales, and each one is updated by a
     * different method, so both are kept to let either caller recompute it.
     */
    private float mHotSeatsViewScale = 1.0f;
    private float mDockIconScale = 1.0f;

    public HotSeatsListContentBlurBackground2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before calcMinWidth and calcMaxHeight, which both read mLauncher.
        mLauncher = Launcher.getLauncher(this);
        // calcMinWidth yields 0 in both of its branches, so the width stays 0 until the first size
        // update.
        mWidth = calcMinWidth();
        mHeight = calcMaxHeight();
        mRadiusMax =
                context.getResources()
                        .getDimensionPixelSize(R.dimen.hotseats_list_content_background_radius);
    }

    @Override
    public void setupViews(HotSeatsListContent hotSeatsListContent) {
        mContentView = hotSeatsListContent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored; the view always measures to the stored size.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setBackgroundColor(Color.TRANSPARENT);
        // Re-applies the blur on each attach, using the current radius if one was set, else
        // mRadiusMax.
        addBlur(this, getBackgroundRadius() != 0 ? getBackgroundRadius() : mRadiusMax);
    }

    /**
     * Uses the same radius for all four corners and passes the dark and light blur colors, each
     * paired with its own number, then sets the blur alpha to the accumulated ancestor alpha so
     * the blur fades with the view tree.
     */
    private void addBlur(View view, float radius) {
        if (view == null) return;
        BlurUtilities.setBackgroundBlur(
                view,
                100,
                new float[] {radius, radius, radius, radius},
                new int[][] {
                    {
                        106,
                        ContextCompat.getColor(
                                Application.getInstance(),
                                R.color.hotseats_list_content_background_blur_color_dark)
                    },
                    {
                        100,
                        ContextCompat.getColor(
                                Application.getInstance(),
                                R.color.hotseats_list_content_background_blur_color_light)
                    }
                });
        BlurUtilities.setBackgroundBlurAlpha(view, getParentAlpha());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The drawable alpha is the product of this view's and all ancestors' alphas scaled to 0..255,
     * e.g. own 0.5 and parent 0.8 give 0.4, so (int) 102.
     */
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (getBackground() != null) {
            float alphaFinal = getParentAlpha();
            getBackground().setAlpha((int) (alphaFinal * 255));
        }
    }

    /**
     * 视图层级,逐级向上取alpha乘积,结果才是最终透明度
     *
     * @return 最终透明度
     */
    public float getParentAlpha() {
        float alpha = getAlpha();
        ViewParent parent = getParent();
        // The walk stops at the first parent that is not a ViewGroup, such as the view root, so
        // only ViewGroup ancestors count.
        while (parent instanceof ViewGroup) {
            alpha *= ((ViewGroup) parent).getAlpha();
            parent = parent.getParent();
        }
        return alpha;
    }

    public int getBackgroundWidth() {
        return mWidth;
    }

    /**
     * Measures right away with the new exact spec so the measured size is current during animation
     * frames before the next layout pass; requestLayout then lets the parent reposition the view.
     * Equal values do nothing.
     */
    public void setBackgroundWidth(int width) {
        if (mWidth != width) {
            mWidth = width;
            triggerMeasure();
            requestLayout();
        }
    }

    public int getBackgroundHeight() {
        return mHeight;
    }

    public void setBackgroundHeight(int height) {
        if (mHeight != height) {
            mHeight = height;
            triggerMeasure();
            requestLayout();
        }
    }

    private void triggerMeasure() {
        MiuiHomeLog.log(TAG, "triggerMeasure width = " + mWidth + ", mHeight = " + mHeight);
        measure(
                View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY));
    }

    /**
     * The height is clamped to 0..calcMaxHeight; the width is not clamped. Example: a hotseat
     * height of 200 with paddings 20 and 30 gives a max of 150, so 180 becomes 150.
     */
    @Override
    public void updateBackgroundSize(int width, int height, float dockIconScale) {
        height = Utilities.boundToRange(height, calcMinHeight(), calcMaxHeight());
        MiuiHomeLog.debug(
                TAG,
                "update dock radius by dockIcon scale, set mDockIconScale = "
                        + dockIconScale
                        + ", and mHotSeatsViewScale = "
                        + mHotSeatsViewScale);
        // Stored so a later updateBlurBgRadiusScale can combine it with the hot seats scale.
        if (mDockIconScale != dockIconScale) {
            mDockIconScale = dockIconScale;
        }
        float calculateDockRadius =
                calculateDockRadius(dockIconScale);
        // Stops only the width and height set; mViewRadiusAnimator is outside the set and is
        // restarted by its own start() below.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        // No animation while loading. updateRoundRect is called explicitly because the setters
        // alone do not rebuild the outline.
        if (mLauncher.isWorkspaceLoading()) {
            setBackgroundWidth(width);
            setBackgroundHeight(height);
            setBackgroundRadius(calculateDockRadius);
            updateRoundRect(width, height, calculateDockRadius);
        } else {
            // Starting from the current values lets an interrupted run continue from where it
            // stopped instead of jumping.
            mViewWidthAnimator.setIntValues(getBackgroundWidth(), width);
            mViewHeightAnimator.setIntValues(getBackgroundHeight(), height);
            mViewRadiusAnimator.setFloatValues(getBackgroundRadius(), calculateDockRadius);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(mViewWidthAnimator, mViewHeightAnimator);
            animatorSet.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            LaptopLogUtils.printDockRelatedLog(
                                    "onAnimationEnd updateBackgroundSize width = "
                                            + HotSeatsListContentBlurBackground2.this.getBackgroundWidth()
                                            + " height = "
                                            + HotSeatsListContentBlurBackground2.this.getBackgroundHeight());
                            // Also runs when the set is cancelled. It rebuilds the outline with
                            // the final radius, because WIDTH_PROPERTY frames used whatever radius
                            // was current at that moment.
                            updateRoundRect(
                                    getBackgroundWidth(),
                                    getBackgroundHeight(),
                                    getBackgroundRadius());
                        }
                    });
            // Both durations match so size and radius reach their ends together.
            animatorSet.setDuration(200L);
            mViewRadiusAnimator.setDuration(200L);
            animatorSet.start();
            mViewRadiusAnimator.start();
        }
    }

    private float calculateDockRadius(float dockIconScale) {
        return Utilities.calculateDockRadius(
                mLauncher, mContentView, dockIconScale * mHotSeatsViewScale);
    }

    private int calcMinWidth() {
        if (mLauncher.isLapTopMode()) {
            return (int) (0 * ResourcesCompat.getFloat(mLauncher.getResources(), R.dimen.laptop_dock_scale));
        }
        return 0;
    }

    private int calcMinHeight() {
        return 0;
    }

    /**
     * The full hotseat height minus its top and bottom padding dimensions.
     */
    private int calcMaxHeight() {
        return DeviceConfig.getHotSeatsHeight()
                - mLauncher.getResources().getDimensionPixelSize(R.dimen.hotseats_padding_top)
                - mLauncher.getResources().getDimensionPixelSize(R.dimen.hotseats_padding_bottom);
    }

    /**
     * An unchanged radius skips the blur call. Because RADIUS_PROPERTY writes through here, every
     * animation frame with a new value re-applies the blur and invalidates.
     */
    private void setBackgroundRadius(float radius) {
        if (Utilities.isInvalidFloat(radius)) {
            radius = mRadiusMax;
        }
        if (getBackgroundRadius() != radius) {
            MiuiHomeLog.debug(TAG, "setBackgroundRadius from " + getBackgroundRadius() + " to " + radius);
            mCornerRadius = radius;
            addBlur(this, radius);
            invalidate();
        }
    }

    private float getBackgroundRadius() {
        return mCornerRadius;
    }

    /**
     * Sets the radius immediately without animating and leaves the outline as it was.
     */
    public void updateBlurBgRadiusScale(float scale) {
        MiuiHomeLog.debug(
                TAG,
                "update dockBackground radius by hotSeats scale, set mHotSeatsViewScale = "
                        + scale
                        + ", and mDockIconScale = "
                        + mDockIconScale);
        mHotSeatsViewScale = scale;
        // A running radius animation is cancelled so its next frame cannot overwrite the radius
        // set below.
        if (mViewRadiusAnimator != null && mViewRadiusAnimator.isRunning()) {
            mViewRadiusAnimator.cancel();
        }
        setBackgroundRadius(
                Utilities.calculateDockRadius(
                        mLauncher, mContentView, mHotSeatsViewScale * mDockIconScale));
    }

    @Override
    public void onTranslationChanged() {
        invalidate();
    }

    /**
     * The touch area is cut at the divider's horizontal center plus half a hotseat cell. Example:
     * cell width 100 gives 50; content left 20, divider right 300 and width 4 give divX 318, so in
     * LTR the right edge becomes at most 368, while RTL limits the left edge instead. setupViews
     * must have run first, since mContentView is dereferenced.
     */
    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
        View divView = mContentView.getDividerView();
        if (divView == null) return;
        int iconSize = DeviceConfig.getHotSeatsCellWidth();
        int left = (iconSize / 2);
        int right = (iconSize / 2);
        int containerWidth = divView.getWidth();
        int divX = mContentView.getLeft() + divView.getRight() - (containerWidth / 2);
        if (DeviceConfig.isLayoutRtl()) {
            outRect.left = Math.max(outRect.left, divX - left);
        } else {
            outRect.right = Math.min(outRect.right, divX + right);
        }
    }

    public void updateRoundRect(int width, int height, float radius) {

        // Without MiShadow support the outline provider is never replaced. Each call installs a
        // new provider that captures the given values.
        if (MiShadowUtils.isSupportMiShadow) {
            setOutlineProvider(
                    new ViewOutlineProvider() {
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0, width, height, radius);
                        }
                    });
        }
    }

    /**
     * Each width frame also rebuilds the outline with the current height and radius, so the
     * outline tracks the size while width animates.
     */
    public static final Property<HotSeatsListContentBlurBackground2, Integer> WIDTH_PROPERTY =
            new Property<HotSeatsListContentBlurBackground2, Integer>(int.class, "width") {
                @Override
                public void set(HotSeatsListContentBlurBackground2 view, Integer value) {
                    view.setBackgroundWidth(value);
                    view.updateRoundRect(
                            view.getBackgroundWidth(),
                            view.getBackgroundHeight(),
                            view.getBackgroundRadius());
                }

                @Override
                public Integer get(HotSeatsListContentBlurBackground2 view) {
                    return view.getBackgroundWidth();
                }
            };

    public static final Property<HotSeatsListContentBlurBackground2, Integer> HEIGHT_PROPERTY =
            new Property<HotSeatsListContentBlurBackground2, Integer>(int.class, "height") {
                @Override
                public void set(HotSeatsListContentBlurBackground2 view, Integer value) {
                    view.setBackgroundHeight(value);
                }

                @Override
                public Integer get(HotSeatsListContentBlurBackground2 view) {
                    // Returns the measured height rather than mHeight; the two match after
                    // triggerMeasure.
                    return view.getMeasuredHeight();
                }
            };

    public static final Property<HotSeatsListContentBlurBackground2, Float> RADIUS_PROPERTY =
            new Property<HotSeatsListContentBlurBackground2, Float>(float.class, "radius") {
                @Override
                public void set(HotSeatsListContentBlurBackground2 view, Float value) {
                    view.setBackgroundRadius(value);
                }

                @Override
                public Float get(HotSeatsListContentBlurBackground2 view) {
                    return view.getBackgroundRadius();
                }
            };
}
