/*
 * A ProgressBar that stores a Bundle delivered through a @RemotableViewMethod setter and sends
 * every setPadding call through HomeMIUIWidgetScaleUtil rather than applying padding itself.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.ProgressBar;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetProgressBar extends ProgressBar implements LargeScreenSupporter {
    /**
     * Null at first; the setter keeps the caller's reference without copying, and
     * getLargeScreenOptions returns that same object.
     */
    private Bundle options;

    /**
     * Chains with android.R.attr.progressBarStyle, so XML inflation takes the theme's progress bar
     * defaults, including its drawables.
     */
    public HomeMIUIWidgetProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public HomeMIUIWidgetProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * All four padding values go to the helper unchanged; this override never calls
     * super.setPadding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
