/*
 * A GridLayout that holds a large-screen options Bundle settable from RemoteViews and routes
 * padding through HomeMIUIWidgetScaleUtil rather than applying it itself.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.GridLayout;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetGridLayout extends GridLayout implements LargeScreenSupporter {
    /**
     * Remains null until supportLargeScreenEditPreviewMode stores a reference; later calls replace
     * it and getLargeScreenOptions returns it.
     */
    private Bundle options;

    /**
     * XML inflation form; passing 0 means no theme default style attribute is consulted.
     */
    public HomeMIUIWidgetGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMIUIWidgetGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * Does not call super.setPadding; the padding that takes effect depends on the helper.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
