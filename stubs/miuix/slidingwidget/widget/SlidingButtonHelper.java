package miuix.slidingwidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.CompoundButton;

import miuix.animation.physics.SpringAnimation;
import miuix.animation.property.FloatProperty;

/**
 * Stand-in for the miuix sliding widget (not served): draws a sliding switch (a rounded track
 * and a round slider) for a compound button, and springs the slider between its ends and its
 * size while pressed.
 */
public class SlidingButtonHelper {
    private static final float WIDTH_DP = 48;
    private static final float HEIGHT_DP = 28;
    private static final float SLIDER_INSET_DP = 3;
    private static final float PRESSED_SCALE = 1.1f;

    private static final FloatProperty<SlidingButtonHelper> SLIDER_OFFSET =
            new FloatProperty<SlidingButtonHelper>("sliderOffset") {
                @Override
                public float getValue(SlidingButtonHelper helper) {
                    return helper.mSliderOffset;
                }

                @Override
                public void setValue(SlidingButtonHelper helper, float value) {
                    helper.mSliderOffset = value;
                    helper.mView.invalidate();
                }
            };

    private static final FloatProperty<SlidingButtonHelper> SLIDER_SCALE =
            new FloatProperty<SlidingButtonHelper>("sliderScale") {
                @Override
                public float getValue(SlidingButtonHelper helper) {
                    return helper.mSliderScale;
                }

                @Override
                public void setValue(SlidingButtonHelper helper, float value) {
                    helper.mSliderScale = value;
                    helper.mView.invalidate();
                }
            };

    private final CompoundButton mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private SpringAnimation<SlidingButtonHelper> mSliderMoveAnim;
    private SpringAnimation<SlidingButtonHelper> mSliderPressedAnim;
    private SpringAnimation<SlidingButtonHelper> mSliderReleasedAnim;
    /** Drawn around the slider when set. */
    private Drawable mSliderStroke;
    private int mTrackOnColor;
    private int mTrackOffColor;
    private int mSliderColor;
    /** 0 at the off end, 1 at the on end. */
    private float mSliderOffset;
    private float mSliderScale = 1f;

    public SlidingButtonHelper(CompoundButton view) {
        mView = view;
        mSliderOffset = view.isChecked() ? 1f : 0f;
        initResource(view.getContext(), null);
    }

    /** Makes the springs for moving and pressing the slider. */
    public void initAnim() {
        mSliderMoveAnim = new SpringAnimation<>(this, SLIDER_OFFSET, mSliderOffset);
        mSliderPressedAnim = new SpringAnimation<>(this, SLIDER_SCALE, PRESSED_SCALE);
        mSliderReleasedAnim = new SpringAnimation<>(this, SLIDER_SCALE, 1f);
    }

    /**
     * The track takes the theme's accent colour when on and a plain grey when off, so the white
     * slider shows on a light sheet even in the launcher's dark theme. The array is not read, as
     * this stand-in defines no attributes of its own.
     */
    public void initResource(Context context, TypedArray array) {
        mTrackOnColor = themeColor(context, android.R.attr.colorAccent, 0xFF0D84FF);
        mTrackOffColor = 0x4D000000;
        mSliderColor = 0xFFFFFFFF;
    }

    private static int themeColor(Context context, int attr, int def) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return def;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : def;
    }

    public int getMeasuredWidth() {
        return dp(WIDTH_DP);
    }

    public int getMeasuredHeight() {
        return dp(HEIGHT_DP);
    }

    private int dp(float dp) {
        return Math.round(dp * mView.getResources().getDisplayMetrics().density);
    }

    /** Moves the slider to the end of the checked state, springing when asked. */
    public void setChecked(boolean checked, boolean animate) {
        float target = checked ? 1f : 0f;
        if (animate && mSliderMoveAnim != null && mView.isAttachedToWindow()) {
            mSliderMoveAnim.animateToFinalPosition(target);
        } else {
            if (mSliderMoveAnim != null) {
                mSliderMoveAnim.cancel();
                mSliderMoveAnim.getSpring().setFinalPosition(target);
            }
            SLIDER_OFFSET.setValue(this, target);
        }
    }

    public void setPressed(boolean pressed) {
        if (mSliderPressedAnim == null) {
            return;
        }
        if (pressed) {
            mSliderReleasedAnim.cancel();
            mSliderPressedAnim.start();
        } else {
            mSliderPressedAnim.cancel();
            mSliderReleasedAnim.start();
        }
    }

    public void draw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float left = (mView.getWidth() - width) / 2f;
        float top = (mView.getHeight() - height) / 2f;
        mRect.set(left, top, left + width, top + height);
        mPaint.setColor(blend(mTrackOffColor, mTrackOnColor, mSliderOffset));
        mPaint.setAlpha(mView.isEnabled() ? mPaint.getAlpha() : mPaint.getAlpha() / 2);
        canvas.drawRoundRect(mRect, height / 2f, height / 2f, mPaint);

        float radius = (height / 2f - dp(SLIDER_INSET_DP)) * mSliderScale;
        float startX = left + height / 2f;
        float cx = startX + (width - height) * mSliderOffset;
        float cy = top + height / 2f;
        mPaint.setColor(mSliderColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (mSliderStroke != null) {
            mSliderStroke.setBounds(Math.round(cx - radius), Math.round(cy - radius),
                    Math.round(cx + radius), Math.round(cy + radius));
            mSliderStroke.draw(canvas);
        }
    }

    private static int blend(int from, int to, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        int a = Math.round(((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * f);
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * f);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * f);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
