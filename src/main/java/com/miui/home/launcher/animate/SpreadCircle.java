/*
 * A drawable that paints a filled circle growing from a minimum to a maximum radius around a
 * point, as a ripple. Callers set color, radii and duration, then call startAnimation. An eased
 * animator running from 0 to 1 updates the radius and invalidates the drawable, and draw paints
 * the circle only while that animator runs.
 */
package com.miui.home.launcher.animate;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.common.Ease;

/**
 * 涟漪效果的圆形
 */
public class SpreadCircle extends Drawable{
    private Paint mPaint = new Paint();
    private float mMaxRadius;
    private float mMinRadius;
    private float mRadius;
    private float mCenterX;
    private float mCenterY;
    private long mDuration;
    private ValueAnimator mValueAnimator = new ValueAnimator();

    public SpreadCircle() {
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator has already applied the sine ease-out, so this is an eased
                // fraction; with min 10, max 50 and fraction 0.5 the radius becomes 30.
                float percent = (Float) animation.getAnimatedValue();
                mRadius = mMinRadius + (mMaxRadius - mMinRadius)*percent;
                invalidateSelf();
            }
        });
        
        mValueAnimator.setFloatValues(0f, 1f);
        mValueAnimator.setInterpolator(Ease.Sine.easeOut);
    }
    
    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return 0;
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Once the animator ends nothing is drawn, so the circle vanishes rather than staying at
        // full size.
        if (mValueAnimator.isRunning()) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }

    }
    
    public void setCircleColor(int color){
        mPaint.setColor(color);
    }
    
    private void setCenterXAndCenterY(float x, float y){
        this.mCenterX = x;
        this.mCenterY = y;
    }
    
    public void setMinRadius(float radius){
        this.mMinRadius = radius;
    }
    
    public void setMaxRadius(float radius){
        this.mMaxRadius = radius;
    }
    
    public void setDuraton(long duration){
        this.mDuration = duration;
    }
    
    public void startAnimation(float x, float y){
        setCenterXAndCenterY(x, y);
        // Nothing starts unless the radius range is positive, a duration was set and the point,
        // truncated to ints, lies inside the bounds; the center is stored either way.
        if (mMaxRadius > mMinRadius && mDuration > 0 &&
                getBounds().contains((int)mCenterX, (int)mCenterY)) {
            mValueAnimator.setDuration(mDuration);
            mValueAnimator.start();
        }
    }
}
