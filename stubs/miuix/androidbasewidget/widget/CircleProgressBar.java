package miuix.androidbasewidget.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the miuix base widgets (not served): a round progress bar. A background drawable
 * is drawn whole and a foreground drawable only over the sector that the progress covers,
 * clockwise from the top; with several levels, the progress picks the level's pair.
 */
public class CircleProgressBar extends ProgressBar {
    private final Path mSector = new Path();
    private final RectF mBounds = new RectF();
    private Drawable[] mBackgrounds;
    private Drawable[] mForegrounds;
    private Drawable[] mMiddles;
    private Animator mProgressAnimator;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setIndeterminate(false);
    }

    /** Resource ids of the drawables per level; middle ones, drawn between the two, may be null. */
    public void setDrawablesForLevels(int[] backgroundIds, int[] foregroundIds, int[] middleIds) {
        mBackgrounds = load(backgroundIds);
        mForegrounds = load(foregroundIds);
        mMiddles = load(middleIds);
        requestLayout();
        invalidate();
    }

    private Drawable[] load(int[] ids) {
        if (ids == null) {
            return null;
        }
        Drawable[] drawables = new Drawable[ids.length];
        for (int i = 0; i < ids.length; i++) {
            drawables[i] = ids[i] != 0 ? getContext().getDrawable(ids[i]) : null;
        }
        return drawables;
    }

    private Drawable pick(Drawable[] drawables) {
        if (drawables == null || drawables.length == 0) {
            return null;
        }
        int max = Math.max(1, getMax());
        int level = Math.min(drawables.length - 1, getProgress() * drawables.length / max);
        return drawables[Math.max(0, level)];
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable bg = pick(mBackgrounds);
        if (bg == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(bg.getIntrinsicWidth(), widthMeasureSpec),
                resolveSize(bg.getIntrinsicHeight(), heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Drawable bg = pick(mBackgrounds);
        if (bg != null) {
            bg.setBounds(0, 0, w, h);
            bg.draw(canvas);
        }
        Drawable middle = pick(mMiddles);
        if (middle != null) {
            middle.setBounds(0, 0, w, h);
            middle.draw(canvas);
        }
        Drawable fg = pick(mForegrounds);
        if (fg != null && getMax() > 0) {
            float sweep = 360f * getProgress() / getMax();
            mBounds.set(-w, -h, 2 * w, 2 * h);
            mSector.reset();
            mSector.moveTo(w / 2f, h / 2f);
            mSector.arcTo(mBounds, -90f, sweep);
            mSector.close();
            canvas.save();
            canvas.clipPath(mSector);
            fg.setBounds(0, 0, w, h);
            fg.draw(canvas);
            canvas.restore();
        }
    }

    /** Animates the progress from its current value to progress, then tells listener. */
    public void setProgressByAnimator(int progress, Animator.AnimatorListener listener) {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        mProgressAnimator = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
        if (listener != null) {
            mProgressAnimator.addListener(listener);
        }
        mProgressAnimator.start();
    }
}
