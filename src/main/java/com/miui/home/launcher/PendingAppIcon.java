/*
 * Shows an app icon as a bitmap with a progress overlay, drawn by ApplicationProgressProcessor and
 * scaled to fit the view. setImageDrawable caches a bitmap of the drawable. setProgress jumps
 * straight to a value, while animProgress moves from the current value to the target over one
 * second. Every progress change posts an invalidate so draw repaints with the new value.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.progress.ApplicationProgressProcessor;

public class PendingAppIcon extends ImageView {
    private ValueAnimator mAnimator;
    private int mProgress;
    private Bitmap mBitmap;

    public PendingAppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same animator is reused for every call; only its fraction is read, never its 0..1
        // values.
        mAnimator = ValueAnimator.ofInt(0, 1);
        mAnimator.setDuration(1000);
    }

    public void animProgress(int progress) {
        // The start is captured at call time, so retargeting mid-animation continues from the
        // shown value. For example, going from 40 to 100 gives a delta of 60, and at fraction 0.5
        // the progress is 70.
        int start = mProgress;
        int delta = progress - start;
        mAnimator.cancel();
        // Clearing the old listener keeps an earlier start and delta from writing mProgress
        // alongside the new one.
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                mProgress = (int) (start + delta * fraction);
                postInvalidateOnAnimation();
            }
        });
        mAnimator.start();
    }

    /**
     * super.draw is never called, so the ImageView's own background and drawable are not painted.
     * Until a drawable is set, nothing is drawn at all.
     */
    public void draw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.save();
            // Maps the bitmap's pixel size onto the view. For example, a 192 px bitmap in a 144 px
            // view scales by 0.75.
            float scaleX = (float) getWidth() / mBitmap.getWidth();
            float scaleY = (float) getHeight() / mBitmap.getHeight();
            canvas.scale(scaleX, scaleY);
            ApplicationProgressProcessor.drawProgressIcon(getContext(), canvas, mBitmap, mProgress);
            canvas.restore();
        }
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = Utilities.createIconBitmap(drawable);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidateOnAnimation();
    }
}
