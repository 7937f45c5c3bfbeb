/*
 * An ImageButton that keeps a large-screen options Bundle set through a @RemotableViewMethod
 * setter and sends every setPadding call through HomeMIUIWidgetScaleUtil rather than the base
 * view.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.ImageButton;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetImageButton extends ImageButton implements LargeScreenSupporter{
    /**
     * Null until supportLargeScreenEditPreviewMode runs; stores the caller's reference, and
     * getLargeScreenOptions returns exactly that reference.
     */
    private Bundle options;

    /**
     * Passes android.R.attr.imageButtonStyle so an inflated instance takes the theme's image
     * button defaults before XML attributes apply.
     */
    public HomeMIUIWidgetImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public HomeMIUIWidgetImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    @Override
    public Bundle getLargeScreenOptions() {
        return options;
    }

    /**
     * There is no super call, so the resulting padding is whatever the helper sets on this view.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
