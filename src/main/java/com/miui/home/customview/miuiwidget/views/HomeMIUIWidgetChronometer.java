/*
 * A Chronometer that keeps a large-screen options Bundle for readers of getLargeScreenOptions and
 * routes padding through HomeMIUIWidgetScaleUtil rather than applying it itself.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.Chronometer;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetChronometer extends Chronometer implements LargeScreenSupporter {
    /**
     * Starts null; supportLargeScreenEditPreviewMode overwrites it on every call, including with
     * null.
     */
    private Bundle options;

    /**
     * Used for XML inflation; the 0 default style attribute means the theme contributes no default
     * style here.
     */
    public HomeMIUIWidgetChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMIUIWidgetChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetChronometer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * Forwards the four padding values unchanged to the helper; super.setPadding is not invoked
     * from this method.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
