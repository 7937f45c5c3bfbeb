/*
 * A LinearLayout that records a Bundle passed through a @RemotableViewMethod setter and forwards
 * each setPadding call to HomeMIUIWidgetScaleUtil rather than the base view.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.LinearLayout;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetLinearLayout extends LinearLayout implements LargeScreenSupporter {
    /**
     * Null before the setter runs; getLargeScreenOptions returns the last stored reference, null
     * included.
     */
    private Bundle options;

    /**
     * This is the XML inflation constructor; with 0 as the default style attribute, the theme adds
     * no layout defaults.
     */
    public HomeMIUIWidgetLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMIUIWidgetLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * Padding values go only to the helper; this override does not reach super.setPadding itself.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
