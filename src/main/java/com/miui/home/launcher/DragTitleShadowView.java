/*
 * Plain view that holds an adjustable shadow alpha and exposes it through
 * TitleShadowUtils.ITitleShadowView, so shadow drawing code can read how opaque the drag title
 * shadow should be.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.common.utils.TitleShadowUtils;

/**
 * 拖动标题阴影
 *
 */
public class DragTitleShadowView extends View implements TitleShadowUtils.ITitleShadowView {
    /**
     * Starts fully opaque. setShadowAlpha stores any float as given, with no clamping.
     */
    private float mShadowAlpha = 1.0f;

    public DragTitleShadowView(Context context) {
        this(context, null);
    }

    public DragTitleShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragTitleShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DragTitleShadowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setShadowAlpha(float alpha) {
        mShadowAlpha = alpha;
    }

    @Override
    public float getShadowAlpha() {
        return mShadowAlpha;
    }
}
