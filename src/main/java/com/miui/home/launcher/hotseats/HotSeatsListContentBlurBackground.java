/*
 * Draws a blurred, rounded backdrop whose size is set in code and not by its parent. onMeasure
 * always uses the mWidth and mHeight fields. updateBackgroundSize clamps the target height and
 * derives the corner radius from the dock icon scale. While the workspace is loading, it applies
 * both at once; otherwise it animates width, height and radius together through the three Property
 * objects. The outline is rebuilt from the current size and radius in updateRoundRect. setupViews
 * must run before updateBackgroundSize or getHitRect, since both read mContentView.
 */
package com.miui.home.launcher.hotseats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.miui.blur.sdk.backdrop.BackdropBlurFrameLayout;
import com.miui.blur.sdk.backdrop.BlurStyle;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.common.MiShadowUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.laptop.utils.LaptopLogUtils;

public class HotSeatsListContentBlurBackground extends BackdropBlurFrameLayout implements HotSeatsListContentBackground {

    /**
     * Built once when the class loads, from application colors. The light style blends with
     * COLOR_DODGE and the dark one with COLOR_BURN, and they are returned for day and night mode.
     */
    private static final BlurStyle BLUR_LIGHT = new BlurStyle.Builder()
            .addBlendLayer(ContextCompat.getColor(Application.getInstance(),
                    R.color.hotseats_list_content_background_color_light),
                    BlendMode.COLOR_DODGE)
            .build();

    private static final BlurStyle BLUR_DARK = new BlurStyle.Builder()
            .addBlendLayer(ContextCompat.getColor(Application.getInstance(),
                    R.color.hotseats_list_content_background_color_dark),
                    BlendMode.COLOR_BURN)
            .build();

    private final int mRadiusMax;
    /**
     * Starts at 0, so the constructor's setBackgroundRadius(mRadiusMax) passes the change check
     * and applies the radius.
     */
    private float mCornerRadius;
    /**
     * The running resize animation, cancelled before a new one starts so that two animations never
     * drive the same properties.
     */
    private AnimatorSet animatorSet = null;
    private int mWidth;
    private int mHeight;

    /**
     * Setting the width also rebuilds the outline on every frame. The height and radius setters do
     * not, so during an animation the outline catches up on those at onAnimationEnd.
     */
    public static final Property<HotSeatsListContentBlurBackground, Integer> WIDTH_PROPERTY =
            new Property<>(int.class, "width") {
                @Override
                public void set(HotSeatsListContentBlurBackground backdropBlurFrameLayout, Integer width) {
                    backdropBlurFrameLayout.setBackgroundWidth(width);
                    backdropBlurFrameLayout.updateRoundRect(backdropBlurFrameLayout.getBackgroundWidth(),
                            backdropBlurFrameLayout.getBackgroundHeight(),backdropBlurFrameLayout.getBackgroundRadius());
                }

                @Override
                public Integer get(HotSeatsListContentBlurBackground backdropBlurFrameLayout) {
                    return backdropBlurFrameLayout.getBackgroundWidth();
                }
            };

    public static final Property<HotSeatsListContentBlurBackground, Integer> HEIGHT_PROPERTY =
            new Property<>(int.class, "height") {
                @Override
                public void set(HotSeatsListContentBlurBackground backdropBlurFrameLayout, Integer height) {
                    backdropBlurFrameLayout.setBackgroundHeight(height);
                }

                @Override
                public Integer get(HotSeatsListContentBlurBackground backdropBlurFrameLayout) {
                    return backdropBlurFrameLayout.getMeasuredHeight();
                }
            };

    public static final Property<HotSeatsListContentBlurBackground, Float> RADIUS_PROPERTY =
            new Property<>(float.class, "radius") {
                @Override
                public void set(HotSeatsListContentBlurBackground backdropBlurFrameLayout, Float radius) {
                    backdropBlurFrameLayout.setBackgroundRadius(radius);
                }

                @Override
                public Float get(HotSeatsListContentBlurBackground backdropBlurFrameLayout) {
                    return backdropBlurFrameLayout.getBackgroundRadius();
                }
            };

    /**
     * Each animator is bound to this view through a Property. Its 0 to 0 range is replaced by
     * setIntValues or setFloatValues before every start.
     */
    private final ObjectAnimator mViewWidthAnimator =
            ObjectAnimator.ofInt(this, WIDTH_PROPERTY, 0, 0);
    private final ObjectAnimator mViewHeightAnimator =
            ObjectAnimator.ofInt(this, HEIGHT_PROPERTY, 0, 0);
    private final ObjectAnimator mViewRadiusAnimator =
            ObjectAnimator.ofFloat(this, RADIUS_PROPERTY, 0f, 0f);
    private HotSeatsListContent mContentView;
    private float mDockIconScale = 1f;
    private final Launcher mLauncher;

    /**
     * mLauncher is assigned first because calcMinWidth and calcMaxHeight both read it. The initial
     * size is a width of 0 and the full available height.
     */
    public HotSeatsListContentBlurBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(this);
        mWidth = calcMinWidth();
        mHeight = calcMaxHeight();
        mRadiusMax = context.getResources().getDimensionPixelSize(R.dimen.hotseats_list_content_background_radius);
        setBlurRadius(100);
        setBackgroundRadius(mRadiusMax);
    }

    @Override
    public void setupViews(HotSeatsListContent contentRoot) {
        this.mContentView = contentRoot;
    }

    /**
     * Ignores the parent's specs, so the view always measures exactly mWidth by mHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    public int getBackgroundWidth() {
        return mWidth;
    }

    /**
     * Acts only on a change. It measures at once so the measured size matches mWidth before the
     * next layout pass, then asks the parent to lay out again.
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

    /**
     * Calls measure with the same exact specs that onMeasure builds.
     */
    private void triggerMeasure() {
        MiuiHomeLog.log("HotSeatsListContentBlurBackground",
                "triggerMeasure width = " + mWidth + ", mHeight = " + mHeight);
        int widthSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        measure(widthSpec, heightSpec);
    }

    @Override
    public void updateBackgroundSize(int nextWidth, int nextHeight, float dockIconScale) {
        // Only the height is clamped, to the range 0 to calcMaxHeight; with a maximum of 164, a
        // target of 200 gives 164 and a target of -5 gives 0. The width is used as given.
        final int newHeight = Utilities.boundToRange(nextHeight,
                calcMinHeight(), calcMaxHeight());
        final String tag = "HotSeatsListContentBlurBackground";
        MiuiHomeLog.debug(tag, "update dock radius by dockIcon scale, set mDockIconScale = "
                + dockIconScale);
        final float newRadius = calculateDockRadius(dockIconScale);

        if (animatorSet != null) {
            animatorSet.cancel();
        }

        // While the workspace is loading, the size and radius jump straight to their targets and
        // the outline is rebuilt directly, with no animation.
        if (mLauncher.isWorkspaceLoading()) {
            setBackgroundWidth(nextWidth);
            setBackgroundHeight(newHeight);
            setBackgroundRadius(newRadius);
            updateRoundRect(nextWidth, newHeight, getBackgroundRadius());
            return;
        }

        // Each animation starts from the current values, so a cancelled animation resumes from
        // wherever it stopped.
        mViewWidthAnimator.setIntValues(getBackgroundWidth(), nextWidth);
        mViewHeightAnimator.setIntValues(getBackgroundHeight(), newHeight);
        mViewRadiusAnimator.setFloatValues(getBackgroundRadius(), newRadius);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(mViewWidthAnimator, mViewHeightAnimator, mViewRadiusAnimator);
        // Android also calls onAnimationEnd after cancel, so the outline is rebuilt even when a
        // newer resize cuts this one short.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LaptopLogUtils.printDockRelatedLog("onAnimationEnd updateBackgroundSize" +
                        " width = " + getBackgroundWidth() + " height = "+ getBackgroundHeight());
                updateRoundRect(getBackgroundWidth(), getBackgroundHeight(),getBackgroundRadius());
            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * Gives the constructor its initial width; the result is 0.
     */
    private int calcMinWidth() {
        int width = 0;

        if (mLauncher.isLapTopMode()) {
            float factor = ResourcesCompat.getFloat(mLauncher.getResources(), R.dimen.laptop_dock_scale);
            width *= factor;
        }

        return width;
    }

    /**
     * The hot seats height minus the top and bottom padding, e.g. 200 - 20 - 16 = 164 px.
     */
    private int calcMaxHeight() {
        return DeviceConfig.getHotSeatsHeight()
                - mLauncher.getResources().getDimensionPixelSize(R.dimen.hotseats_padding_top)
                - mLauncher.getResources().getDimensionPixelSize(R.dimen.hotseats_padding_bottom);
    }

    /**
     * An invalid float, as judged by Utilities.isInvalidFloat, falls back to mRadiusMax. Equal
     * values skip the work, and the log runs before the assignment so it shows the old and new
     * radius.
     */
    private void setBackgroundRadius(float radius) {
        if (Utilities.isInvalidFloat(radius)) {
            radius = mRadiusMax;
        }

        if (mCornerRadius != radius) {
            setCornerRadius(radius);
            MiuiHomeLog.debug("HotSeatsListContentBlurBackground",
                    "setBackgroundRadius from " + mCornerRadius + " to " + radius);
            mCornerRadius = radius;
            invalidate();
        }
    }

    private float getBackgroundRadius() {
        return mCornerRadius;
    }

    /**
     * Stores the scale and passes mContentView to Utilities.calculateDockRadius, so setupViews
     * must have run first.
     */
    private float calculateDockRadius(float dockIconScale) {
        mDockIconScale = dockIconScale;
        return Utilities.calculateDockRadius(mLauncher, mContentView, dockIconScale);
    }

    /**
     * Lower bound for the height clamp in updateBackgroundSize.
     */
    private int calcMinHeight() {
        return 0;
    }

    @Override
    public BlurStyle getBlurStyleDayMode() {
        return BLUR_LIGHT;
    }

    @Override
    public BlurStyle getBlurStyleNightMode() {
        return BLUR_DARK;
    }
    /**
     * The blur depends on what lies behind the view, so a move requires a redraw, but only while
     * blur is enabled and supported.
     */
    @Override
    public void onTranslationChanged() {
        if (isBlurEnabledAndSupported()) {
            invalidate();
        }
    }

    /**
     * Limits touches to end half a hot seats cell past the divider's centre: on the right edge in
     * left-to-right layouts, on the left edge in RTL. For example, content left 100, divider right
     * 500 and divider width 4 put the centre at 598; with a cell width of 120 the right edge is
     * capped at 658. Without a divider the rect is unchanged.
     */
    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
        View dividerView = mContentView.getDividerView();
        if (dividerView == null) {
            return;
        }
        int halfCellWidth = DeviceConfig.getHotSeatsCellWidth() / 2;
        int dividerRight = mContentView.getLeft() + dividerView.getRight() - dividerView.getWidth() / 2;
        if (DeviceConfig.isLayoutRtl()) {
            int hitRectLeft = dividerRight - halfCellWidth;
            outRect.left = Math.max(outRect.left, hitRectLeft);
        } else {
            int hitRectRight = dividerRight + halfCellWidth;
            outRect.right = Math.min(outRect.right, hitRectRight);
        }
    }

    /**
     * Does nothing unless MiShadow is supported. Each call installs a new provider that holds the
     * values passed in, and setting a provider makes the view recompute its outline.
     */
    public void updateRoundRect(final int width, final int height,final float radius) {
        if (MiShadowUtils.isSupportMiShadow) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, width, height, radius);
                }
            });
        }
    }
}
