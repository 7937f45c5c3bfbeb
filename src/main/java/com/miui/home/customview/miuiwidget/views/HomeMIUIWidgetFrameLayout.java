/*
 * A FrameLayout that stores a Bundle delivered through a @RemotableViewMethod setter and sends all
 * setPadding calls through HomeMIUIWidgetScaleUtil instead of the base view.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.FrameLayout;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetFrameLayout extends FrameLayout implements LargeScreenSupporter {
    /**
     * Null until the setter runs; getLargeScreenOptions returns the last stored reference without
     * copying it.
     */
    private Bundle options;

    /**
     * The constructor inflation calls; 0 as default style attribute means no theme attribute
     * provides layout defaults.
     */
    public HomeMIUIWidgetFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMIUIWidgetFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * Padding is applied only through the helper, so this override never reaches super.setPadding
     * directly.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
