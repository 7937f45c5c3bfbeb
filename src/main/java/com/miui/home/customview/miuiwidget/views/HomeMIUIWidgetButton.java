/*
 * A Button that stores a large-screen options Bundle settable from RemoteViews and sends padding
 * changes through HomeMIUIWidgetScaleUtil rather than the base view.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.Button;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetButton extends Button implements LargeScreenSupporter {
    /**
     * Null before supportLargeScreenEditPreviewMode is called; the latest call wins, and
     * getLargeScreenOptions returns exactly what was stored.
     */
    private Bundle options;

    /**
     * Chains with android.R.attr.buttonStyle, so an inflated button picks up the theme's button
     * defaults before XML attributes apply.
     */
    public HomeMIUIWidgetButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public HomeMIUIWidgetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * Padding is delegated entirely to the helper; this override never calls super.setPadding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
