/*
 * A ListView that keeps a large-screen options Bundle settable from RemoteViews and routes padding
 * through HomeMIUIWidgetScaleUtil instead of setting it on the base view.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.ListView;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetListView extends ListView implements LargeScreenSupporter {
    /**
     * Null until supportLargeScreenEditPreviewMode stores a reference; each later call overwrites
     * it, and getLargeScreenOptions reads it back.
     */
    private Bundle options;

    /**
     * Uses android.R.attr.listViewStyle so the theme's list view style gives defaults when this is
     * inflated from XML.
     */
    public HomeMIUIWidgetListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public HomeMIUIWidgetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * This does not call super.setPadding; the helper alone decides the resulting padding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
