/*
 * A Switch that records a Bundle passed through a @RemotableViewMethod setter and forwards padding
 * changes to HomeMIUIWidgetScaleUtil instead of setting them on the base view.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.Switch;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetSwitch extends Switch implements LargeScreenSupporter {
    /**
     * Starts null; the setter overwrites it on every call, and getLargeScreenOptions returns
     * exactly the stored reference.
     */
    private Bundle options;

    /**
     * Passes android.R.attr.switchStyle so the theme's switch style supplies defaults when the
     * view is inflated from XML.
     */
    public HomeMIUIWidgetSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.switchStyle);
    }

    public HomeMIUIWidgetSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * No super call here: the padding that results comes from what the helper applies.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
