/*
 * Draws one rounded bar near the bottom of a view measured as wide as the screen height and as
 * tall as the landscape navigation bar, and hands its touches to the navigation stub view so
 * gestures on it act as on the real bar. All sizes are read once in the constructor and reused by
 * onMeasure and onDraw.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;

// Note: Should not focusable for Accessibility.
public class FakeNavigationBarView extends View {

    private final Paint mPaint = new Paint();
    private final int mRadius;
    private final int mNavHeight;
    private final int mNavMeasureWidth;
    private final int mNavShowWidth;
    private final int mBottom;
    private final int mOffset;
    private final int mLightColor;

    public FakeNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mNavHeight = getResources().getDimensionPixelSize(Resources.getSystem()
                .getIdentifier("navigation_bar_height_landscape", "dimen", "android"));
        mRadius = getResources().getDimensionPixelSize(R.dimen.recents_nav_bar_radius);
        mNavShowWidth = getResources().getDimensionPixelSize(R.dimen.recents_nav_bar_width);
        mNavMeasureWidth = DeviceConfig.getScreenHeight();
        mBottom = getResources().getDimensionPixelSize(R.dimen.recents_nav_bar_margin_bottom);
        mLightColor = getResources().getColor(R.color.task_thumbnail_bg);
        mPaint.setColor(mLightColor);
        // Centres the bar within the measured width, moved right by half the move offset: width
        // 2400, bar 200 and offset 40 give (40 + 2400 - 200) / 2 = 1120.
        mOffset = (getResources().getDimensionPixelSize(R.dimen.recents_nav_bar_move_offset) + mNavMeasureWidth - mNavShowWidth) / 2;
        setFocusable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar's bottom sits mBottom above the view's bottom, and a height of twice the radius
        // makes its ends full half-circles.
        int bottom = getHeight() - mBottom;
        int top = bottom - 2 * mRadius;
        canvas.drawRoundRect(mOffset, top, mOffset + mNavShowWidth, bottom, mRadius, mRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Launcher launcher = Application.getLauncher();
        if (launcher != null) {
            float rawX;
            // With the recents view at ROTATION_90 the raw x is negated before it is forwarded.
            if (launcher.getRecentsContainer().getRecentsRotation() == Surface.ROTATION_90) {
                rawX = -event.getRawX();
            } else {
                rawX = event.getRawX();
            }
            // Forward the touch to the nav stub, with the x position mapped onto its y axis
            MotionEvent e = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), DeviceConfig.getScreenWidth() / 2.0f, rawX, event.getMetaState());
            Application.getLauncherApplication().getRecentsImpl().getNavStubView().onTouchEvent(e);
            // The copy is recycled once the stub has handled it; the touch counts as consumed only
            // when a launcher exists.
            e.recycle();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored: the size is fixed, and super gets matching EXACTLY specs
        // so it records the same size.
        setMeasuredDimension(mNavMeasureWidth, mNavHeight);
        super.onMeasure(MeasureSpec.makeMeasureSpec(mNavMeasureWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mNavHeight, MeasureSpec.EXACTLY));
    }
}
