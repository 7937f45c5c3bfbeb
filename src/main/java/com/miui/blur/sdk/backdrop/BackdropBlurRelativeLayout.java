/*
 * Gives a RelativeLayout a blurred backdrop through two paths. A BackdropBlurViewBinder receives
 * the draw, visibility, attach, detach and enable calls. When BlurManager reports platform
 * background blur, a BackgroundBlurDrawable is also created from the view root and installed as
 * the background. Its methods are looked up once by reflection in the constructor and invoked
 * through ReflectUtils. Radius and corner setters store their values first, so values set before
 * attachment still reach the drawable created in onAttachedToWindow.
 */
package com.miui.blur.sdk.backdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.widget.RelativeLayout;

import com.android.internal.graphics.drawable.BackgroundBlurDrawable;

import java.lang.reflect.Method;

/**
 * A Relative Layout which can have blured backdrop.
 */
public class BackdropBlurRelativeLayout extends RelativeLayout implements ViewBlurDrawInfo {

    private final Paint mBlendPaint = new Paint();
    private final BackdropBlurViewBinder mBlurViewBinder = new BackdropBlurViewBinder(this, this);
    private final BlurLayerHolderForGoogle mBlurLayerHolder;

    /**
     * Holds the object returned by the view root's createBackgroundBlurDrawable; because it is
     * typed Object, every use checks instanceof BackgroundBlurDrawable first.
     */
    private Object mBlurBackground;


    /**
     * These are set only when platform blur is supported and stay null otherwise; each use of them
     * is guarded by the same support check.
     */
    private Method setBlurRadius;
    private Method setCornerRadius;
    private Method setAlpha;
    private Method createBackgroundBlurDrawable;

    private int mBlurRadius;

    private float mCornerRadiusTL;
    private float mCornerRadiusTR;
    private float mCornerRadiusBL;

    private float mCornerRadiusBR;

    public BackdropBlurRelativeLayout(Context context) {
        this(context, null);
    }

    public BackdropBlurRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackdropBlurRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A ViewGroup normally skips draw(); clearing this flag lets the override below run.
        setWillNotDraw(false);
        mBlendPaint.setAntiAlias(true);
        mBlurLayerHolder = new BlurLayerHolderForGoogle();
        if (isGoogleBlurSupported()) {

            setBlurRadius = ReflectUtils.getMethod(BackgroundBlurDrawable.class, "setBlurRadius", int.class);
            setCornerRadius = ReflectUtils.getMethod(BackgroundBlurDrawable.class, "setCornerRadius", float.class, float.class, float.class, float.class);
            setAlpha = ReflectUtils.getMethod(BackgroundBlurDrawable.class, "setAlpha", int.class);
            createBackgroundBlurDrawable = ReflectUtils.getMethod(ViewRootImpl.class, "createBackgroundBlurDrawable");
        }

    }

    @Override
    public void draw(Canvas canvas) {

        mBlurViewBinder.onDraw(canvas);
        // Background and children are drawn by the superclass only without platform blur or on a
        // hardware-accelerated canvas; a software canvas with platform blur receives only the
        // layer holder's output.
        if (!isGoogleBlurSupported() || canvas.isHardwareAccelerated()) {
            super.draw(canvas);
        }
        if (isGoogleBlurSupported()) {
            // The layer holder gets just the top-left radius, so differing corners are not
            // reflected in this layer.
            mBlurLayerHolder.draw(canvas, this, mCornerRadiusTL);
        }
    }



    public void dispatchAlphaChanged(float transitionAlpha) {
        if (getBackground() != null) {
            ViewParent parent = getParent();
            // Scales the given alpha by every ViewGroup ancestor's alpha up to the first parent
            // that is not a ViewGroup, leaving out the view's own alpha. Example: 0.5 under
            // parents of 0.8 and 1.0 gives 0.4, and the background alpha becomes (int) 102.0 =
            // 102.
            while (parent instanceof ViewGroup) {
                transitionAlpha *= ((ViewGroup) parent).getAlpha();
                parent = parent.getParent();
            }
            getBackground().setAlpha((int) (255 * transitionAlpha));
        }

    }

    public float getParentAlpha() {
        // This starts from the view's own alpha, unlike dispatchAlphaChanged, so a transparent
        // view or any transparent ancestor gives 0.
        float transitionAlpha = getAlpha();
        ViewParent parent = getParent();
        while (parent instanceof ViewGroup) {
            transitionAlpha *= ((ViewGroup) parent).getAlpha();
            parent = parent.getParent();
        }
        return transitionAlpha;

    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        mBlurViewBinder.onVisibilityAggregated(isVisible);

        postInvalidateOnAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBlurViewBinder.onAttachedToWindow();


        if (isGoogleBlurSupported()) {
            // An existing background other than the blur drawable is kept as is, and no blur
            // drawable is created for it.
            if (getBackground() != null && getBackground() != mBlurBackground) {
                getBackground();
                return;

            }


            // Each attach creates a fresh drawable from the view root and overwrites the previous
            // reference; the stored radius and corners are then applied to it.
            mBlurBackground = ReflectUtils.invokeMethod(getBlurViewRootImpl(), createBackgroundBlurDrawable);
            if (mBlurBackground instanceof BackgroundBlurDrawable) {
                ReflectUtils.invokeMethod(mBlurBackground, setBlurRadius, mBlurRadius);
                ReflectUtils.invokeMethod(mBlurBackground, setCornerRadius, mCornerRadiusTL, mCornerRadiusTR, mCornerRadiusBL, mCornerRadiusBR);
                // A fully transparent view or ancestor makes the drawable start invisible; other
                // alphas leave the drawable's alpha as created.
                if (getParentAlpha() == 0f) {
                    ReflectUtils.invokeMethod(mBlurBackground, setAlpha, 0);
                }

                setBackground((Drawable) mBlurBackground);
            }
        }

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBlurViewBinder.onDetachedFromWindow();
    }

    /**
     * With platform blur, enabling restores the cached drawable with the stored radius; disabling
     * stops the blur layer and removes the blur drawable from the background.
     */
    public void setBlurEnabled(boolean blurEnabled) {
        mBlurViewBinder.setBlurEnabled(blurEnabled);
        if (isGoogleBlurSupported()) {
            mBlurLayerHolder.setEnable(blurEnabled);
            if (blurEnabled) {
                if (mBlurBackground instanceof BackgroundBlurDrawable) {
                    setBlurRadius(mBlurRadius);
                    setBackground((Drawable) mBlurBackground);
                }
            } else {
                // Only the blur drawable is cleared, so a background installed by other code is
                // kept when blur is disabled.
                if (getBackground() == mBlurBackground) {
                    setBackground(null);
                }

            }
        }
        postInvalidateOnAnimation();
    }



    @Override
    public void damageInParent() {
        super.damageInParent();
        // After damaging the parent, the view also invalidates itself so its own draw, including
        // the binder's, runs again.
        invalidate();
    }

    public void setBlurRadius(int radius) {
        // A repeated radius returns early; a new radius is stored even before any drawable exists
        // and is applied in onAttachedToWindow.
        if (mBlurRadius == radius) {
            return;
        }
        mBlurRadius = radius;
        if (isGoogleBlurSupported()) {
            if (mBlurBackground instanceof BackgroundBlurDrawable) {
                ReflectUtils.invokeMethod(mBlurBackground, setBlurRadius, radius);
            }
        }
    }

    public void setCornerRadius(float cornerRadius) {
        setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    public void setCornerRadius(float cornerRadiusTL, float cornerRadiusTR, float cornerRadiusBL,
                                float cornerRadiusBR) {
        // Compares all four corners with exact float equality; a change in any one stores all four
        // and sends them to the drawable.
        if (mCornerRadiusTL == cornerRadiusTL && mCornerRadiusTR == cornerRadiusTR && mCornerRadiusBL == cornerRadiusBL && mCornerRadiusBR == cornerRadiusBR) {
            return;
        }
        mCornerRadiusTL = cornerRadiusTL;
        mCornerRadiusTR = cornerRadiusTR;
        mCornerRadiusBL = cornerRadiusBL;
        mCornerRadiusBR = cornerRadiusBR;
        if (isGoogleBlurSupported()) {
            if (mBlurBackground instanceof BackgroundBlurDrawable) {
                ReflectUtils.invokeMethod(mBlurBackground, setCornerRadius, mCornerRadiusTL, mCornerRadiusTR, mCornerRadiusBL, mCornerRadiusBR);
            }
        }
    }

    public boolean isBackdropBlurSupported() {
        return mBlurViewBinder.isBackdropBlurSupported();
    }

    public boolean isBlurEnabledAndSupported() {
        return mBlurViewBinder.isBlurEnabledAndSupported();
    }

    public boolean isGoogleBlurSupported() {
        // Reads the static BlurManager flag on every call; the reflective lookups in the
        // constructor follow its value at construction time.
        return BlurManager.GOOGLE_BACKGROUND_BLUR_SUPPORTED;
    }

}
