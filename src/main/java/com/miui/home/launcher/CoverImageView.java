/*
 * A FrameLayout used as the cover that BlurController dims. On each layout pass, when blur is
 * supported, it turns on background blur, window blur pass-through and view blur, and it clears
 * all of them when detached.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.miui.home.launcher.common.BlurUtilities;

public class CoverImageView extends FrameLayout {

    Launcher mLauncher;

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Blur settings are applied again on every layout, not once, so they keep pace with any
        // relayout.
        super.onLayout(changed, l, t, r, b);
        if (BlurUtilities.isBlurSupportedWithoutTheme()) {
            BlurUtilities.setViewBackgroundBlur(this, 1);
            BlurUtilities.setPassWindowBlurEnable(this, true);
            BlurUtilities.setViewBlur(this, 1);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        // Clearing on detach keeps the blur from staying attached to a view that has left the
        // window.
        BlurUtilities.clearAllBlur(this);
    }
}
