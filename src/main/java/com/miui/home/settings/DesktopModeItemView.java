/*
 * A Lottie animation view whose measured height is derived only from the width it is offered.
 */
package com.miui.home.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class DesktopModeItemView extends LottieAnimationView {
    public DesktopModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec and the width spec's mode are ignored; for example, a width of 500 px
        // gives a height of 500 × 1.8 = 900 px.
        int measuredHeight = (int) (measuredWidth * 1.8f);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
