/*
 * An AnalogClock whose padding goes through HomeMIUIWidgetScaleUtil and which stores a Bundle that
 * a RemoteViews action can set through the @RemotableViewMethod setter.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.AnalogClock;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetAnalogClock extends AnalogClock implements LargeScreenSupporter {
    /**
     * Stays null until the setter runs; the setter stores the caller's reference, not a copy, and
     * getLargeScreenOptions reads it back.
     */
    private Bundle options;

    /**
     * This is the XML inflation form; 0 means no default style attribute is looked up in the
     * theme.
     */
    public HomeMIUIWidgetAnalogClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMIUIWidgetAnalogClock(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetAnalogClock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * The overridden setPadding hands all four values to the helper and does not reach super
     * directly.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
