/*
 * Draws one filled circle per call whose radius moves from a begin value to an end value while the
 * circle fades out. The owner drives it by calling draw from its own drawing pass. Each call adds
 * the time since the previous call to mTotalFrameTime, maps it through the optional interpolator
 * to a progress, and uses that progress for both radius and alpha. The listener hears begin on the
 * first frame, progress on every frame, and end on the first call after the duration has passed.
 * The animation is marked running from construction, so it only advances while draw keeps being
 * called; cancel stops it at any time.
 */
package com.miui.home.launcher.allapps.anim;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.miui.home.launcher.graphics.IconPalette;

public class RevealDrawable {
    /**
     * Animate
     */
    private float x;
    private float y;
    private final int mEndRadius;
    private final int mBeginRadius;

    /**
     * Paint
     */
    private Paint mPaint;

    private RevealProgressListener mProgressListener;

    private boolean mIsAnimationRunning;
    // animation during
    private int mDuring = 200;
    /**
     * Seeded in the constructor, so the first frame's delta includes the time since construction.
     */
    private long mLastAnimFrameTime;
    // animation totalFrameTime
    private int mTotalFrameTime;
    /**
     * Holds the result of IconPalette.setColorAlpha with 0.2f. draw passes it through the same
     * call again with each frame's fade fraction.
     */
    private int mColor;
    // interpolator
    private Interpolator mInterpolator;

    /**
     * reveal point[x,y,beginRadius,endRadius,color]
     */
    public RevealDrawable(float x, float y, int beginRadius, int endRadius, int color) {
        this.x = x;
        this.y = y;
        mEndRadius = endRadius;
        mBeginRadius = beginRadius;
        mIsAnimationRunning = true;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // set color of paint alpha range
        mColor = IconPalette.setColorAlpha(color, 0.2f);
        mTotalFrameTime = 0;
        mLastAnimFrameTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public void draw(Canvas canvas) {
        if (mIsAnimationRunning) {
            if (mTotalFrameTime < mDuring) {
                // Fires while no time has accumulated yet, which is normally only the first frame.
                if (mTotalFrameTime == 0 && mProgressListener != null) {
                    mProgressListener.onRevealBegin();
                }
                // how much time of this frame

                long frameTimeDelta = AnimationUtils.currentAnimationTimeMillis() - mLastAnimFrameTime;

                // how much time of the whole process
                mTotalFrameTime += frameTimeDelta;

                // frameTime/during
                float percent = Math.min(1f, (float) mTotalFrameTime / mDuring);

                // interpolator
                percent = mInterpolator == null ? percent : mInterpolator.getInterpolation(percent);
                float fraction = 1 - percent;
                // calculate the percent of this frame so as to calculate new radius of new point
                int currentR = (int) (this.mBeginRadius * fraction + this.mEndRadius * percent);

                // draw reveal circle
                mPaint.setColor(IconPalette.setColorAlpha(mColor, fraction));
                canvas.drawCircle(x, y, currentR, mPaint);

                // inform listener percent
                if (mProgressListener != null) {
                    // The value passed is after the interpolator, so an overshooting interpolator
                    // can report values outside 0 to 1.
                    mProgressListener.onProgress(percent);
                }

                // Taken after drawing, so time spent inside this call is left out of the next
                // frame's delta.
                mLastAnimFrameTime = AnimationUtils.currentAnimationTimeMillis();
            } else {
                // The end is reached on the call after the total passes the duration, and that
                // call draws nothing. Clearing the flag first makes onRevealEnd fire only once.
                mIsAnimationRunning = false;
                if (mProgressListener != null) {
                    mProgressListener.onRevealEnd();
                }
            }
        }
    }

    /**
     * whether the status of animation running
     */
    public boolean isAnimating() {
        return mIsAnimationRunning;
    }

    // set reveal listener
    public void setRevealListener(RevealProgressListener listener) {
        this.mProgressListener = listener;
    }

    /**
     * cancel animation
     */
    public void cancel() {
        // The running flag is not checked, so calling cancel after the end still reports
        // onRevealCancel.
        mIsAnimationRunning = false;
        if (null != mProgressListener) {
            mProgressListener.onRevealCancel();
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.mInterpolator = interpolator;
    }

    // setting animation during

    public void setDuring(int during) {
        this.mDuring = during;
    }

    /**
     * animation listener
     */
    public interface RevealProgressListener {
        void onRevealBegin();

        void onProgress(float progress);

        void onRevealEnd();

        void onRevealCancel();
    }
}
