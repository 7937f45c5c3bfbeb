/*
 * A RadioButton that holds a large-screen options Bundle settable from RemoteViews and forwards
 * padding changes to HomeMIUIWidgetScaleUtil instead of the base view.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.RadioButton;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetRadioButton extends RadioButton implements LargeScreenSupporter {
    /**
     * Remains null until supportLargeScreenEditPreviewMode runs; each call replaces the reference,
     * and getLargeScreenOptions returns it as stored.
     */
    private Bundle options;

    /**
     * Passes android.R.attr.radioButtonStyle so the theme's radio button style supplies defaults
     * before XML attributes apply during inflation.
     */
    public HomeMIUIWidgetRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public HomeMIUIWidgetRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * There is no super.setPadding call, so the padding that takes effect depends on the helper.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
