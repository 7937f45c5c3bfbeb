/*
 * A Lottie view that loops its animation forever from construction and takes its height from its
 * width times a ratio set in layout attributes.
 */
package com.miui.home.settings;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.home.R;

public class FixedAspectRatioLottieAnimView extends LottieAnimationView {
    private float mAspectRatio;

    public FixedAspectRatioLottieAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLottieAnimView);
        // If the attribute is absent, the ratio defaults to 1, giving a square view.
        setAspectRatio(styleAttrs.getFloat(0, 1.0f));
        styleAttrs.recycle();
        setRepeatCount(ValueAnimator.INFINITE);
        playAnimation();
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: a ratio of 0.5 and a width of 400 px measure 400 by 200.
        int height = (int) (mAspectRatio * width);
        setMeasuredDimension(width, height);

    }
}
