/*
 * Draws the rounded, optionally blurred panel behind the hotseats list content and resizes it.
 * updateBackgroundSize clamps the requested height and derives a corner radius from the dock icon
 * scale. It then either jumps to the new size while the workspace loads, or animates width, height
 * and radius together over 200 ms through the three Property objects. The size lives in mWidth and
 * mHeight, which onMeasure forces on the view, and the radius lives in the GradientDrawable
 * mBackground and reaches the screen through an outline that the view clips to. When
 * HyperMaterialUtils reports support, a MiuiBlurUiHelper switches the view background between a
 * transparent drawable and the inflated one as blur is applied or dropped.
 */
package com.miui.home.launcher.hotseats;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import com.miui.home.launcher.common.Utilities;

import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MaterialConfig;
import miuix.core.util.MaterialDayNightConfig;
import miuix.core.util.MiuiBlurUtils;
import miuix.theme.token.MaterialDayNightToken;
import miuix.theme.token.MaterialToken;
import miuix.view.BlurableWidget;
import miuix.view.MiuiBlurUiHelper;

public class HotSeatsListContentMiuiXBlurBackground extends FrameLayout implements HotSeatsListContentBackground, BlurableWidget {
    private static final String TAG = "HotSeatsListContentMiuiXBlurBackground";

    /**
     * Width animation setter. Besides storing the width, it rebuilds the outline from the current
     * height and radius, so the clip shape follows every frame while the three animators run
     * together. The height and radius setters leave the outline alone.
     */
    public static final Property<HotSeatsListContentMiuiXBlurBackground, Integer> WIDTH_PROPERTY = new Property<HotSeatsListContentMiuiXBlurBackground, Integer>(Integer.TYPE, "width") {
        public void set(HotSeatsListContentMiuiXBlurBackground folderView, Integer num) {
            folderView.setBackgroundWidth(num);
            folderView.updateRoundRect(folderView.getBackgroundWidth(), folderView.getBackgroundHeight(), folderView.getBackgroundRadius());
        }

        public Integer get(HotSeatsListContentMiuiXBlurBackground folderView) {
            return folderView.getBackgroundWidth();
        }
    };

    /**
     * Only stores the height; the outline picks it up on the next width frame or in the end
     * listener of updateBackgroundSize.
     */
    public static final Property<HotSeatsListContentMiuiXBlurBackground, Integer> HEIGHT_PROPERTY = new Property<HotSeatsListContentMiuiXBlurBackground, Integer>(Integer.TYPE, "height") {
        public void set(HotSeatsListContentMiuiXBlurBackground folderView, Integer num) {
            folderView.setBackgroundHeight(num);
        }

        // Measured height equals mHeight after a measure pass, because onMeasure and
        // triggerMeasure both measure at exactly mHeight.
        public Integer get(HotSeatsListContentMiuiXBlurBackground folderView) {
            return folderView.getMeasuredHeight();
        }
    };

    /**
     * The radius is kept in the GradientDrawable, not in a field of the view.
     */
    public static final Property<HotSeatsListContentMiuiXBlurBackground, Float> RADIUS_PROPERTY = new Property<HotSeatsListContentMiuiXBlurBackground, Float>(Float.TYPE, "radius") {
        public void set(HotSeatsListContentMiuiXBlurBackground folderView, Float f) {
            folderView.setBackgroundRadius(f);
        }

        public Float get(HotSeatsListContentMiuiXBlurBackground folderView) {
            return folderView.getBackgroundRadius();
        }
    };

    private GradientDrawable mBackground;
    private HotSeatsListContent mContentView;
    private float mDockIconScale = 1.0f;

    /**
     * The start and end values are placeholders; updateBackgroundSize replaces them with
     * setIntValues and setFloatValues before each run.
     */
    private final ObjectAnimator mViewWidthAnimator = ObjectAnimator.ofInt(this, WIDTH_PROPERTY, 0, 0);
    private final ObjectAnimator mViewHeightAnimator = ObjectAnimator.ofInt(this, HEIGHT_PROPERTY, 0, 0);
    private final ObjectAnimator mViewRadiusAnimator = ObjectAnimator.ofFloat(this, RADIUS_PROPERTY, 0f, 0f);

    /**
     * Reused for every resize and cancelled before each new one, so only one animation writes the
     * size at a time.
     */
    private final AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Declared before mWidth and mHeight because field initializers run in order and calcMaxHeight
     * reads mLauncher.
     */
    private final Launcher mLauncher = Launcher.getLauncher(this);
    /**
     * Starts at zero width and full height until updateBackgroundSize sets the real size.
     */
    private int mWidth = calcMinWidth();
    private int mHeight = calcMaxHeight();
    private final int mRadiusMax;
    private boolean isLightMode;
    /**
     * Background inflated from the layout, captured before the blur helper exists so it can be
     * restored whenever blur is not applied.
     */
    private Drawable mBackgroundWithoutBlur;
    private final MiuiBlurUiHelper mBlurUiHelper;
    private MaterialDayNightConfig mMaterial;
    /**
     * Shown while blur is applied, so the blurred backdrop shows through instead of the inflated
     * background.
     */
    private Drawable mBackgroundInBlur;

    public HotSeatsListContentMiuiXBlurBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadiusMax = context.getResources().getDimensionPixelSize(R.dimen.hotseats_list_content_background_radius);
        refreshBgColor();
        // Sets the radius on the drawable only; the clip shape gets it on the first
        // updateRoundRect call.
        setBackgroundRadius(mRadiusMax);
        // Clipping to the outline is what rounds the panel; the outline itself comes from
        // updateRoundRect.
        setClipToOutline(true);
        isLightMode = !isDarkMode(getResources().getConfiguration());
        // Without support no helper is created, and every blur method below returns early on the
        // null check.
        if (HyperMaterialUtils.isEnable()) {
            mBackgroundWithoutBlur = getBackground();
            mBlurUiHelper = new MiuiBlurUiHelper(context, this, false, false, new MiuiBlurUiHelper.BlurStateCallback() {
                @Override
                public boolean isLightTheme() {
                    // Read on each helper refresh, which is why onApplicationConfigurationChanged
                    // updates isLightMode before refreshing.
                    return isLightMode;
                }

                @Override
                public MaterialConfig.BlurConfig getBlurConfig(boolean isKeyguardSecure) {
                    // No blur configuration exists until setMaterial has been called.
                    if (mMaterial == null) {
                        return null;
                    }
                    return mMaterial.getBlurConfig(isKeyguardSecure);
                }

                @Override
                public Drawable getBackground() {
                    return null;
                }

                @Override
                public void onBlurApplyStateChanged(boolean blurApplied) {

                    // Applied blur needs the transparent background; when blur is dropped, the
                    // inflated one comes back.
                    if (blurApplied) {
                        setBackground(mBackgroundInBlur);
                    } else {
                        setBackground(mBackgroundWithoutBlur);
                    }

                }

                @Override
                public void onBlurEnableStateChanged(boolean enabled) {

                }
            });
            mBackgroundInBlur = new ColorDrawable(Color.TRANSPARENT);
            mBlurUiHelper.setSupportBlur(true);
            mBlurUiHelper.setEnableBlur(true);
            MiuiBlurUtils.setPassWindowBlurEnabled(this, true);
            applyBlur(true);
        } else {
            mBlurUiHelper = null;
        }
    }

    /**
     * Each overload wraps its argument and ends in the MaterialDayNightConfig overload, which
     * stores the material and rebuilds the blur parameters so it takes effect at once.
     */
    public void setMaterial(MaterialToken material) {
        setMaterial(MaterialDayNightConfig.create(new MaterialDayNightToken(material)));
    }

    public void setMaterial(MaterialDayNightToken material) {
        setMaterial(MaterialDayNightConfig.create(material));
    }

    @Override
    public void setMaterial(MaterialConfig material) {
        setMaterial(new MaterialDayNightConfig(material));
    }

    @Override
    public void setMaterial(MaterialDayNightConfig material) {
        mMaterial = material;
        if (mBlurUiHelper != null) {
            mBlurUiHelper.resetBlurParams();
            mBlurUiHelper.refreshBlur();
        }
    }

    @Override
    public MaterialDayNightConfig getMaterial() {
        return mMaterial;
    }


    @Override
    public void setupViews(HotSeatsListContent contentView) {
        mContentView = contentView;
    }

    /**
     * Ignores the parent's constraints and always measures at exactly mWidth by mHeight, so the
     * animated values alone decide the size.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    public void setSupportBlur(boolean supportBlur) {
        if (mBlurUiHelper != null) {
            mBlurUiHelper.setSupportBlur(supportBlur);
        }
    }

    public void setEnableBlur(boolean enableBlur) {
        if (mBlurUiHelper != null) {
            mBlurUiHelper.setEnableBlur(enableBlur);
        }
    }

    @Override
    public void applyBlur(boolean isApply) {
        if (mBlurUiHelper != null) {
            mBlurUiHelper.applyBlur(isApply);
        }
    }

    public void onApplicationConfigurationChanged(Configuration newConfig) {
        isLightMode = !isDarkMode(newConfig);
        if (mBlurUiHelper != null) {
            mBlurUiHelper.onConfigChanged();
            mBlurUiHelper.refreshBlur();
        }
    }

    /**
     * Only the night bit of uiMode is tested; any configuration with that bit set counts as dark.
     */
    private boolean isDarkMode(Configuration config) {
        return (config.uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES;
    }

    public int getBackgroundWidth() {
        return mWidth;
    }

    /**
     * Measures right away so the measured size reflects the new width in the same frame, then
     * requests layout so the parent repositions the view. Setting the same value does nothing.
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
        measure(View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY));
    }


    /**
     * Height example: with a maximum of 240 px, a request of 300 becomes 240 and a request of -10
     * becomes 0. The width is not clamped.
     */
    public void updateBackgroundSize(int newWidth, int newHeight, float scale) {
        int newHeightClipped = Utilities.boundToRange(newHeight, calcMinHeight(), calcMaxHeight());
        float newRadius = calculateDockRadius(scale);
        // Cancelling first stops a running resize from overwriting the new values. Cancel also
        // fires the old end listener, which sets the outline to wherever that animation stopped.
        animatorSet.cancel();
        if (mLauncher.isWorkspaceLoading()) {
            // 冷启动赋值
            setBackgroundWidth(newWidth);
            setBackgroundHeight(newHeightClipped);
            setBackgroundRadius(newRadius);
            updateRoundRect(newWidth, newHeightClipped, getBackgroundRadius());
        } else {
            // Each animation starts from the current values, so an interrupted resize continues
            // from where it stopped.
            mViewWidthAnimator.setIntValues(getBackgroundWidth(), newWidth);
            mViewHeightAnimator.setIntValues(getBackgroundHeight(), newHeightClipped);
            mViewRadiusAnimator.setFloatValues(getBackgroundRadius(), newRadius);

            animatorSet.playTogether(mViewWidthAnimator, mViewHeightAnimator, mViewRadiusAnimator);
            // The set is reused, so old listeners are removed to keep a single end listener.
            animatorSet.removeAllListeners();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Applies the final outline, since the last width frame may run before the
                    // last height or radius frame.
                    updateRoundRect(getBackgroundWidth(), getBackgroundHeight(), getBackgroundRadius());
                }
            });

            animatorSet.setDuration(200L);
            animatorSet.start();
        }
    }

    /**
     * Stores the scale and lets Utilities compute the radius from the launcher, the content view
     * and that scale.
     */
    private float calculateDockRadius(float scale) {
        mDockIconScale = scale;
        return Utilities.calculateDockRadius(mLauncher, mContentView, mDockIconScale);
    }

    private int calcMinWidth() {
        return 0;
    }


    /**
     * Example: a hotseats height of 300 with paddings of 40 and 20 gives a maximum of 240.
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
     * When Utilities.isInvalidFloat rejects the value, the resource maximum is used instead. Only
     * a changed radius is written, and it changes the drawable, not the outline.
     */
    private void setBackgroundRadius(float radius) {
        if (Utilities.isInvalidFloat(radius)) {
            radius = mRadiusMax;
        }
        if (getBackgroundRadius() != radius) {
            MiuiHomeLog.debug(TAG, "setBackgroundRadius from " + getBackgroundRadius() + " to " + radius);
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
     * Narrows the touch area so it ends half a hotseat cell beyond the middle of the divider.
     * Example in left-to-right layout: content left 20, divider right 410 and divider width 10
     * give clipX 425, and a cell width of 120 caps the right edge at 485. In right-to-left layout
     * the left edge is raised to clipX minus the half cell instead. Requires setupViews to have
     * run.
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
     * Reloads the shape drawable while keeping the current corner radius; -1 means there was no
     * previous drawable, as in the constructor. The resource must be a GradientDrawable or the
     * cast fails. Here the drawable is not installed as the view background; it only holds the
     * radius.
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
    }

    /**
     * Installs a new outline provider; since the view clips to it, this is what shows the rounded
     * shape. The values are captured at call time, so every later size change needs another call.
     */
    public void updateRoundRect(int finalScaleX, int finalScaleY, float finalRadius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, finalScaleX, finalScaleY, finalRadius);
            }
        });
    }
}
