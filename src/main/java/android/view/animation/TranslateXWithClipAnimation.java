package android.view.animation;

import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * @hide
 */
public class TranslateXWithClipAnimation extends TranslateXAnimation {
    Rect mSourceRect;
    /**
     * Constructor used when someone wants v to move horizontally from one location
     * fromXDelta to anther location toXDelta within clip of sourceRect.
     */
    public TranslateXWithClipAnimation(float fromXDelta, float toXDelta, Rect sourceRect) {
        super(fromXDelta, toXDelta);
        mSourceRect = sourceRect;
    }

    /**
     * Translates horizontally and clips to the source rect shifted by the current offset.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix m = t.getMatrix();
        m.getValues(mTmpValues);
        float x = mFromXDelta + (mToXDelta - mFromXDelta) * interpolatedTime;

        t.getMatrix().setTranslate(x, mTmpValues[Matrix.MTRANS_Y]);
        if (mSourceRect != null && mSourceRect.left != 0) {
            Rect targetRect = new Rect((int) (mSourceRect.left - x), mSourceRect.top,
                    mSourceRect.right, mSourceRect.bottom);
            t.setClipRect(targetRect);
        } else if (mSourceRect != null && mSourceRect.right != 0) {
            Rect targetRect = new Rect(mSourceRect.left, mSourceRect.top,
                    (int) (mSourceRect.right - x), mSourceRect.bottom);
            t.setClipRect(targetRect);
        }
    }
}
