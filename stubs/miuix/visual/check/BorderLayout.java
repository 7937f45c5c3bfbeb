package miuix.visual.check;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Stand-in for the miuix visual check widgets (not served): a frame whose border (its
 * background) fades in while its check box is checked and out otherwise. The border is a
 * rounded outline in the theme's accent colour.
 */
public class BorderLayout extends FrameLayout implements VisualCheckItem {
    private static final long FADE_MS = 200;

    private Drawable mBackGround;
    private DrawableTarget mDrawableTarget;
    private ObjectAnimator mFade;

    public BorderLayout(Context context) {
        this(context, null);
    }

    public BorderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(12 * density);
        border.setStroke(Math.round(2 * density), accentColor(context));
        mBackGround = border;
        mDrawableTarget = new DrawableTarget(border);
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            return 0xFF0D84FF;
        }
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    @Override
    public void onChecked(boolean checked) {
        if (mFade != null) {
            mFade.cancel();
        }
        if (getBackground() != mBackGround) {
            mDrawableTarget.setAlpha(0);
            setBackground(mBackGround);
        }
        mFade = ObjectAnimator.ofInt(mDrawableTarget, "alpha", mDrawableTarget.getAlpha(), checked ? 255 : 0);
        mFade.setDuration(FADE_MS);
        mFade.start();
    }

    /** The border drawable as a target of the fade. */
    public static class DrawableTarget {
        private final Drawable mDrawable;
        private int mAlpha = 255;

        private DrawableTarget(Drawable drawable) {
            mDrawable = drawable;
        }

        public void setAlpha(int alpha) {
            mAlpha = alpha;
            mDrawable.setAlpha(alpha);
            mDrawable.invalidateSelf();
        }

        public int getAlpha() {
            return mAlpha;
        }
    }
}
