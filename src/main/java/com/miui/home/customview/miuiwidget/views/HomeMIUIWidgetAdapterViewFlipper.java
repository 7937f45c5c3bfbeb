/*
 * An AdapterViewFlipper that keeps a large-screen options Bundle for later reads and routes
 * setPadding through HomeMIUIWidgetScaleUtil instead of applying padding itself.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.AdapterViewFlipper;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetAdapterViewFlipper extends AdapterViewFlipper implements LargeScreenSupporter {
    /**
     * Null until supportLargeScreenEditPreviewMode runs; each call replaces the stored reference,
     * even with null, and getLargeScreenOptions returns it unchanged.
     */
    private Bundle options;

    /**
     * LayoutInflater uses this form for XML; it passes 0 as the default style attribute, so no
     * theme attribute supplies default styling.
     */
    public HomeMIUIWidgetAdapterViewFlipper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMIUIWidgetAdapterViewFlipper(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetAdapterViewFlipper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * There is no super.setPadding call here, so the padding that takes effect depends on the
     * helper alone.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
