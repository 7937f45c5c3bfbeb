/*
 * Animates a view by sliding it horizontally while a clip rectangle grows or shrinks around it, so
 * the content appears to be revealed inside a narrow window. The XML constructor reads width,
 * height and corner radius from app-namespace attributes as resource references, turns them into
 * pixels with getDimensionPixel, and picks an interpolator by name. The other constructor takes
 * explicit rects and offsets instead. updateValueIfNeed recomputes the clip edges and X offsets
 * for opening or closing from the current bounds. initialize copies the stored edges into the two
 * rects, and applyTransformation blends between those rects on each frame.
 */
package android.view.animation;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * @hide
 */
public class TranslateWithClipAnimation extends Animation {
    /**
     * Namespace of the custom attributes the XML constructor reads; attributes declared under any
     * other namespace are not found.
     */
    private static final String NS_APP_RES_AUTO = "http://schemas.android.com/apk/res-auto";
    /**
     * Clip rectangles at the start and end of the run; applyTransformation interpolates each edge
     * linearly between them.
     */
    private final Rect mFromRect = new Rect();
    private final Rect mToRect = new Rect();
    private DisplayMetrics mDisplayMetrics;
    private Context mContext;
    /**
     * Translation at the start and end of the run, in pixels; updateValueIfNeed sets both Y values
     * to 0, so motion is horizontal only.
     */
    protected float mFromX = 0.0F;
    protected float mToX = 0.0F;
    protected float mFromY = 0.0F;
    protected float mToY = 0.0F;
    /**
     * Edges kept apart from the rects so that initialize can rebuild mFromRect and mToRect from
     * them.
     */
    private int mFromLeftValue;
    private int mFromTopValue;
    private int mFromRightValue;
    private int mFromBottomValue;
    private int mToLeftValue;
    private int mToTopValue;
    private int mToRightValue;
    private int mToBottomValue;
    /**
     * Resource ids parsed from the width and height attributes, kept so that updateValueIfNeed can
     * resolve them again against freeform bounds.
     */
    private int mWidthResId;
    private int mHeightResId;
    private float mWidth;
    private float mHeight;
    /**
     * Corner radius in pixels; the closed clip is twice this wide.
     */
    private float mCornerRadius;
    /**
     * No method of this class changes it, so getCornerRadius returns the radius unchanged.
     */
    private float mScale = 1.0F;
    /**
     * Interpolator chosen by name; null when the name is empty or matches nothing.
     */
    private Interpolator mInterpolator;

    /**
     * The width, height and radius attributes must hold references: substring(1) drops the first
     * character and the rest must parse as a decimal id. If an attribute is missing, a null string
     * makes substring throw; if the rest is not a number, parseInt throws.
     */
    public TranslateWithClipAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        String width = attrs.getAttributeValue(NS_APP_RES_AUTO, "floatingWidth");
        String height = attrs.getAttributeValue(NS_APP_RES_AUTO, "floatingHeight");
        // isAutoDpi defaults to true and, together with the device PPI, selects the DisplayMetrics
        // used to turn dimension resources into pixels.
        boolean autoDpi = attrs.getAttributeBooleanValue(NS_APP_RES_AUTO, "isAutoDpi", true);
        this.mDisplayMetrics = DensityUtil.getDensity(this.mContext,
                DensityUtil.getPPIOfDevice(this.mContext), autoDpi);
        this.mWidthResId = Integer.parseInt(width.substring(1));
        this.mHeightResId = Integer.parseInt(height.substring(1));
        // The true flag resolves a fraction width against the real display width; the false flag
        // on the next call resolves the height against the display height.
        this.mWidth = (float) getDimensionPixel(this.mContext, this.mWidthResId,
                this.mDisplayMetrics, true);
        this.mHeight = (float) getDimensionPixel(this.mContext, this.mHeightResId,
                this.mDisplayMetrics, false);
        String interpolatorName = attrs.getAttributeValue(NS_APP_RES_AUTO, "interpolatorName");
        // Both default to 0 when absent; getInterpolatorByName uses them only for some
        // interpolator types.
        float damping = attrs.getAttributeFloatValue(NS_APP_RES_AUTO, "damping", 0.0f);
        float response = attrs.getAttributeFloatValue(NS_APP_RES_AUTO, "response", 0.0f);
        this.mInterpolator = getInterpolatorByName(interpolatorName, damping, response);
        // When no name matched, the interpolator set up by the superclass stays in place.
        if (this.mInterpolator != null) {
            setInterpolator(this.mInterpolator);
        }
        String radius = attrs.getAttributeValue(NS_APP_RES_AUTO, "roundCornerRadius");
        // The radius uses the height flag, so a fraction radius scales with the display height.
        this.mCornerRadius = (float) getDimensionPixel(this.mContext, Integer.parseInt(
                radius.substring(1)), this.mDisplayMetrics, false);
    }

    /**
     * Copies each edge instead of keeping the caller's rects, so later changes to those rects do
     * not affect the animation, and initialize can rebuild the same rects from the stored edges.
     */
    public TranslateWithClipAnimation(Rect fromRect, Rect toRect,
            float fromX, float toX, float fromY, float toY) {
        this.mFromRect.left = this.mFromLeftValue = fromRect.left;
        this.mFromRect.top = this.mFromTopValue = fromRect.top;
        this.mFromRect.right = this.mFromRightValue = fromRect.right;
        this.mFromRect.bottom = this.mFromBottomValue = fromRect.bottom;
        this.mToRect.left = this.mToLeftValue = toRect.left;
        this.mToRect.top = this.mToTopValue = toRect.top;
        this.mToRect.right = this.mToRightValue = toRect.right;
        this.mToRect.bottom = this.mToBottomValue = toRect.bottom;
        this.mFromX = fromX;
        this.mToX = toX;
        this.mFromY = fromY;
        this.mToY = toY;
    }

    /** @hide */
    public int getDimensionPixel(Context context, int resId,
            DisplayMetrics displayMetrics, boolean defalt) {
        // Resolves a resource to whole pixels. A dimension is converted with the given metrics and
        // a plain float is truncated. A fraction is taken of the real display width when defalt is
        // true, or of its height otherwise. Base and parent base are equal, so plain and
        // parent-relative fractions give the same result. Any other type yields 0. Example: 50% on
        // a 1080-pixel-wide display with defalt true gives 540.
        TypedValue value = new TypedValue();
        // Passing true follows references through to the final value before the type is checked.
        context.getResources().getValue(resId, value, true);
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return (int) value.getDimension(displayMetrics);
        } else if (value.type == TypedValue.TYPE_FLOAT) {
            return (int) value.getFloat();
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            return defalt ? (int) value.getFraction(getRealWidth(context), getRealWidth(context))
                    : (int) value.getFraction(getRealHeight(context), getRealHeight(context));
        }
        return 0;
    }

    /** @hide */
    public int getDimensionPixel(Context context, int resId, DisplayMetrics displayMetrics,
            boolean defalt, Rect mCurrentRect, boolean inFreeformWindowMode) {
        // Works like the four-argument form, except that in freeform mode a fraction is taken of
        // mCurrentRect instead of the display. Example: 50% of a 600-pixel-wide freeform rect
        // gives 300.
        TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return (int) value.getDimension(displayMetrics);
        } else if (value.type == TypedValue.TYPE_FLOAT) {
            return (int) value.getFloat();
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            if (defalt) {
                int width = inFreeformWindowMode ? mCurrentRect.width() : getRealWidth(context);
                return (int) value.getFraction(width, width);
            } else {
                int height = inFreeformWindowMode ? mCurrentRect.height() : getRealHeight(context);
                return (int) value.getFraction(height, height);
            }
        }
        return 0;
    }

    /**
     * getRealMetrics reports the full display size; with no WindowManager this returns 0, so a
     * fraction then resolves to 0.
     */
    private int getRealHeight(Context context) {
        Display display = getDisplay(context);
        if (display == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm.heightPixels;
    }

    private int getRealWidth(Context context) {
        Display display = getDisplay(context);
        if (display == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        return dm.widthPixels;
    }
    /**
     * Returns null when the context offers no window service.
     */
    private Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm != null ?  wm.getDefaultDisplay() : null;
    }

    /** @hide */
    public void updateValueIfNeed(boolean isOpen, Rect currentRect,
            boolean inFreeformWindowMode) {
        // Only freeform mode resolves width and height again, against currentRect; otherwise the
        // values resolved in the constructor are kept. Either way the clip is then centred in
        // currentRect.
        if (inFreeformWindowMode) {
            mWidth = (float) getDimensionPixel(mContext, mWidthResId, mDisplayMetrics,
                    true, currentRect, inFreeformWindowMode);
            mHeight = (float) getDimensionPixel(mContext, mHeightResId, mDisplayMetrics,
                    false, currentRect, inFreeformWindowMode);
        }
        // Opening starts with a clip two radii wide at the centred left edge and widens it to the
        // full width, while the content slides from mWidth minus two radii back to 0. Example:
        // rect width 1000, mWidth 600, radius 20 gives left 200, clip right going from 240 to 800,
        // and an X offset going from 560 to 0.
        if (isOpen) {
            mFromX = mWidth - mCornerRadius * 2;
            mToX = 0;
            mFromY = 0;
            mToY = 0;
            mFromLeftValue = (int) (((float) currentRect.width() - mWidth) / 2);
            mFromTopValue = (int) (((float) currentRect.height() - mHeight) / 2);
            mFromRightValue = (int) (mFromLeftValue + mCornerRadius * 2);
            mFromBottomValue = (int) (mFromTopValue + mHeight);
            mToLeftValue = mFromLeftValue;
            mToTopValue = mFromTopValue;
            mToRightValue = (int) (mFromLeftValue + mWidth);
            mToBottomValue = mFromBottomValue;
        } else {
            // Closing is the exact reverse: the full-width clip narrows to two radii while the
            // content slides from 0 out to mWidth minus two radii.
            mFromX = 0;
            mToX = mWidth - mCornerRadius * 2;
            mFromY = 0;
            mToY = 0;
            mToLeftValue = (int) (((float) currentRect.width() - mWidth) / 2);
            mToTopValue = (int) (((float) currentRect.height() - mHeight) / 2);
            mToRightValue = (int) (mToLeftValue + mCornerRadius * 2);
            mToBottomValue = (int) (mToTopValue + mHeight);
            mFromLeftValue = mToLeftValue;
            mFromTopValue = mToTopValue;
            mFromRightValue = (int) (mToLeftValue + mWidth);
            mFromBottomValue = mToBottomValue;
        }
        // The rects are set here as well, and initialize rebuilds them from the same edges, so
        // they match whether this runs before or after initialize.
        mFromRect.set(mFromLeftValue, mFromTopValue, mFromRightValue, mFromBottomValue);
        mToRect.set(mToLeftValue, mToTopValue, mToRightValue, mToBottomValue);
    }

    /**
     * damping is the only parameter passed to the one-argument interpolators (decelerate factor,
     * cycle count, tension). response reaches only SpringInterpolator, together with damping.
     */
    private Interpolator getInterpolatorByName(String interpolatorName, float damping,
            float reaponse) {
        Interpolator interpolator = null;
        if (!TextUtils.isEmpty(interpolatorName)) {
            if (interpolatorName.equals("springInterpolator")) {
                interpolator = new SpringInterpolator(damping, reaponse);
            } else if (interpolatorName.equals("linearInterpolator")) {
                interpolator = new LinearInterpolator();
            } else if (interpolatorName.equals("accelerateInterpolator")) {
                interpolator = new AccelerateInterpolator();
            } else if (interpolatorName.equals("decelerateInterpolator")) {
                interpolator = new DecelerateInterpolator(damping);
            } else if (interpolatorName.equals("accelerateDecelerateInterpolator")) {
                interpolator = new AccelerateDecelerateInterpolator();
            } else if (interpolatorName.equals("cycleInterpolator")) {
                interpolator = new CycleInterpolator(damping);
            } else if (interpolatorName.equals("anticipateInterpolator")) {
                interpolator = new AnticipateInterpolator(damping);
            } else if (interpolatorName.equals("overshootInterpolator")) {
                interpolator = new OvershootInterpolator(damping);
            } else if (interpolatorName.equals("anticipateOvershootInterpolator")) {
                interpolator = new AnticipateOvershootInterpolator(damping);
            } else if (interpolatorName.equals("bounceInterpolator")) {
                interpolator = new BounceInterpolator();
            }
        }
        return interpolator;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Each clip edge moves linearly by the interpolated time. Example: right going from 240 to
        // 800 at time 0.5 gives 520.
        float currentLeft = mFromRect.left + (mToRect.left - mFromRect.left) * interpolatedTime;
        float currentTop = mFromRect.top + (mToRect.top - mFromRect.top) * interpolatedTime;
        float currentRight = mFromRect.right + (mToRect.right - mFromRect.right) * interpolatedTime;
        float currentBottom = mFromRect.bottom +
                (mToRect.bottom - mFromRect.bottom) * interpolatedTime;
        float dx = mFromX;
        float dy = mFromY;
        // An offset is interpolated only when its two ends differ; otherwise the start value is
        // used as is.
        if (mFromX != mToX) {
            dx = mFromX + (mToX - mFromX) * interpolatedTime;
        }
        if (mFromY != mToY) {
            dy = mFromY + (mToY - mFromY) * interpolatedTime;
        }
        // setTranslate replaces the whole matrix, so any earlier content of the transformation
        // matrix is dropped.
        t.getMatrix().setTranslate(dx, dy);
        // Makes the frame fully transparent once the truncated clip width is zero or less.
        if ((int) currentRight - (int) currentLeft <= 0) {
            t.setAlpha(0);
        }
        // Edges are truncated to ints, so fractional progress is rounded toward zero.
        t.setClipRect((int) currentLeft, (int) currentTop,
                (int) currentRight, (int) currentBottom);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Rebuilds the rects from the stored edges, which are kept in step with the rects by the
        // rect-based constructor and updateValueIfNeed.
        mFromRect.set(mFromLeftValue, mFromTopValue, mFromRightValue, mFromBottomValue);
        mToRect.set(mToLeftValue, mToTopValue, mToRightValue, mToBottomValue);
    }

    /** @hide */
    public float getCornerRadius() {
        return mCornerRadius * mScale;
    }

    /** @hide */
    public float getHeight() {
        // Height in pixels from the constructor, or from the last freeform update.
        return mHeight;
    }

    /** @hide */
    public float getWidth() {
        return mWidth;
    }
}
