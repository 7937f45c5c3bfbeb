/*
 * Sizes and rounds the panel behind the hotseats list content, with the same resize logic as the
 * blur variant but no blur. The inflated shape drawable is installed as the view background, so
 * radius changes show up when the background is redrawn. The outline is replaced only when
 * MiShadowUtils.isSupportMiShadow is set. setupViews must run before updateBackgroundSize or
 * getHitRect, because both read the content view.
 */
package com.miui.home.launcher.hotseats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.common.MiShadowUtils;
import com.miui.home.launcher.common.Utilities;

public class HotSeatsListContentNormalBackground extends FrameLayout implements HotSeatsListContentBackground {
    /**
     * Width animation setter. It also rebuilds the outline from the current height and radius on
     * every frame; the height and radius setters do not.
     */
    public static final Property<HotSeatsListContentNormalBackground, Integer> WIDTH_PROPERTY = new Property<HotSeatsListContentNormalBackground, Integer>(Integer.TYPE, "width") {
        public void set(HotSeatsListContentNormalBackground folderView, Integer num) {
            folderView.setBackgroundWidth(num);
            folderView.updateRoundRect(folderView.getBackgroundWidth(), folderView.getBackgroundHeight(), folderView.getBackgroundRadius());
        }

        public Integer get(HotSeatsListContentNormalBackground folderView) {
            return folderView.getBackgroundWidth();
        }
    };

    public static final Property<HotSeatsListContentNormalBackground, Integer> HEIGHT_PROPERTY = new Property<HotSeatsListContentNormalBackground, Integer>(Integer.TYPE, "height") {
        public void set(HotSeatsListContentNormalBackground folderView, Integer num) {
            folderView.setBackgroundHeight(num);
        }

        // Here the measured height catches up with mHeight only after the requested layout pass
        // has measured the view.
        public Integer get(HotSeatsListContentNormalBackground folderView) {
            return folderView.getMeasuredHeight();
        }
    };

    public static final Property<HotSeatsListContentNormalBackground, Float> RADIUS_PROPERTY = new Property<HotSeatsListContentNormalBackground, Float>(Float.TYPE, "radius") {
        public void set(HotSeatsListContentNormalBackground folderView, Float f) {
            folderView.setBackgroundRadius(f);
        }

        public Float get(HotSeatsListContentNormalBackground folderView) {
            return folderView.getBackgroundRadius();
        }
    };

    private GradientDrawable mBackground;
    private HotSeatsListContent mContentView;
    private float mDockIconScale = 1.0f;

    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Placeholder values; updateBackgroundSize sets the real start and end before each run.
     */
    private final ObjectAnimator mViewWidthAnimator = ObjectAnimator.ofInt(this, WIDTH_PROPERTY, 0, 0);
    private final ObjectAnimator mViewHeightAnimator = ObjectAnimator.ofInt(this, HEIGHT_PROPERTY, 0, 0);
    private final ObjectAnimator mViewRadiusAnimator = ObjectAnimator.ofFloat(this, RADIUS_PROPERTY, 0f, 0f);

    /**
     * Must come before mWidth and mHeight, since field initializers run in order and calcMaxHeight
     * reads mLauncher.
     */
    private final Launcher mLauncher = Launcher.getLauncher(this);
    private int mWidth = calcMinWidth();
    private int mHeight = calcMaxHeight();
    private final int mRadiusMax;

    public HotSeatsListContentNormalBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadiusMax = context.getResources().getDimensionPixelSize(R.dimen.hotseats_list_content_background_radius);
        // refreshBgColor installs mBackground as the view background, so the radius set next is
        // drawn directly.
        refreshBgColor();
        setBackgroundRadius(mRadiusMax);
    }


    @Override
    public void setupViews(HotSeatsListContent contentView) {
        mContentView = contentView;
    }

    /**
     * Always measures at exactly mWidth by mHeight, whatever the parent asks for.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    public int getBackgroundWidth() {
        return mWidth;
    }

    /**
     * No immediate measure here; the new size takes effect on the next layout pass. Setting the
     * same value does nothing.
     */
    public void setBackgroundWidth(int width) {
        if (mWidth != width) {
            mWidth = width;
            requestLayout();
        }
    }

    public int getBackgroundHeight() {
        return mHeight;
    }

    public void setBackgroundHeight(int height) {
        if (mHeight != height) {
            mHeight = height;
            requestLayout();
        }
    }

    /**
     * Height is clamped to between 0 and calcMaxHeight: with a maximum of 240, a request of 300
     * becomes 240. The width passes through unchanged.
     */
    public void updateBackgroundSize(int newWidth, int newHeight, float scale) {
        int newHeightClipped = Utilities.boundToRange(newHeight, calcMinHeight(), calcMaxHeight());
        MiuiHomeLog.debug("HotSeatsListContentNormalBackground", "update dock radius by dockIcon scale, set mDockIconScale = " + scale);
        float newRadius = calculateDockRadius(scale);
        // Cancel first so a running resize cannot overwrite the new target; cancel also fires the
        // previous end listener.
        animatorSet.cancel();
        // While the workspace loads, the size, radius and outline are set directly without
        // animation.
        if (mLauncher.isWorkspaceLoading()) {
            // 冷启动赋值
            setBackgroundWidth(newWidth);
            setBackgroundHeight(newHeightClipped);
            setBackgroundRadius(newRadius);
            updateRoundRect(newWidth, newHeightClipped, getBackgroundRadius());
        } else {
            mViewWidthAnimator.setIntValues(getBackgroundWidth(), newWidth);
            mViewHeightAnimator.setIntValues(getBackgroundHeight(), newHeightClipped);
            mViewRadiusAnimator.setFloatValues(getBackgroundRadius(), newRadius);

            animatorSet.playTogether(mViewWidthAnimator, mViewHeightAnimator, mViewRadiusAnimator);
            // The set is reused, so earlier end listeners are dropped before adding one.
            animatorSet.removeAllListeners();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The final outline uses the end values, since frame order among the three
                    // animators is not guaranteed.
                    updateRoundRect(getBackgroundWidth(), getBackgroundHeight(), getBackgroundRadius());
                }
            });

            animatorSet.setDuration(200L);
            animatorSet.start();
        }
    }

    private float calculateDockRadius(float scale) {
        mDockIconScale = scale;
        return Utilities.calculateDockRadius(mLauncher, mContentView, mDockIconScale);
    }

    private int calcMinWidth() {
        return 0;
    }


    /**
     * Example: hotseats height 300 minus paddings of 40 and 20 gives 240.
     */
    private int calcMaxHeight() {
        return DeviceConfig.getHotSeatsHeight()
                - mLauncher.getResources().getDimensionPixelSize(R.dimen.hotseats_padding_top)
                - mLauncher.getResources().getDimensionPixelSize(R.dimen.hotseats_padding_bottom);
    }

    private int calcMinHeight() {
        return 0;
    }

    /**
     * Values rejected by Utilities.isInvalidFloat fall back to the resource maximum. A changed
     * radius is written to the installed background and redrawn.
     */
    private void setBackgroundRadius(float radius) {
        if (Utilities.isInvalidFloat(radius)) {
            radius = mRadiusMax;
        }
        if (getBackgroundRadius() != radius) {
            MiuiHomeLog.debug("HotSeatsListContentNormalBackground", "setBackgroundRadius from " + mBackground.getCornerRadius() + " to " + radius);
            mBackground.setCornerRadius(radius);
            invalidate();
        }
    }

    private float getBackgroundRadius() {
        return mBackground.getCornerRadius();
    }

    @Override
    public void onTranslationChanged() {
        invalidate();
    }

    /**
     * Ends the touch area half a cell past the divider's middle: the right edge in left-to-right
     * layout, the left edge in right-to-left layout. Without a divider the plain hit rect is kept.
     */
    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);

        View divider = mContentView.getDividerView();
        if (divider == null) {
            return;
        }
        int increment = DeviceConfig.getHotSeatsCellWidth() / 2;
        int clipX = mContentView.getLeft() + divider.getRight() - (divider.getWidth() / 2);
        if (DeviceConfig.isLayoutRtl()) {
            outRect.left = Math.max(outRect.left, clipX - increment);
        } else {
            outRect.right = Math.min(outRect.right, clipX + increment);
        }
    }

    /**
     * Reloads the shape drawable but keeps the current radius, with -1 meaning no earlier
     * drawable, then installs it as the view background.
     */
    private void refreshBgColor() {
        float radius = -1;
        if (mBackground != null) {
            radius = mBackground.getCornerRadius();
        }
        mBackground = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.bg_hotseats_list_content);
        if (radius != -1 && mBackground != null) {
            mBackground.setCornerRadius(radius);
        }
        setBackground(mBackground);
    }

    /**
     * Without MiShadow support the outline provider is left unchanged.
     */
    public void updateRoundRect(int finalScaleX, int finalScaleY, float finalRadius) {
        if (MiShadowUtils.isSupportMiShadow) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, finalScaleX, finalScaleY, finalRadius);
                }
            });
        }
    }
}
