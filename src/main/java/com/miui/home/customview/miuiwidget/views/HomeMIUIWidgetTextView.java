/*
 * Extends TextView for MIUI home widgets. It keeps the same large-screen options Bundle as the
 * other widget views and passes padding through HomeMIUIWidgetScaleUtil. It also rescales every
 * size given to setTextSize(int, float) with getScaledSize before TextView applies it.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.TextView;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetTextView extends TextView implements LargeScreenSupporter {

    private Bundle options;

    public HomeMIUIWidgetTextView(Context context, AttributeSet attrs) {
        // Passes android.R.attr.textViewStyle as the default style, so an inflated view still
        // takes the theme's TextView style. Passing 0 here would drop that style.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public HomeMIUIWidgetTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HomeMIUIWidgetTextView(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @RemotableViewMethod
    @Override
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        // Each call overwrites the previous Bundle. getLargeScreenOptions returns null until this
        // is called.
        this.options = options;
    }

    @Override
    public Bundle getLargeScreenOptions() {
        return options;
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Only the size is changed, by getScaledSize; the unit goes through as given. Calling
        // super with the raw size would skip the widget scaling.
        super.setTextSize(unit, HomeMIUIWidgetScaleUtil.getScaledSize(this, size));
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Super.setPadding is not called. The util call is the only path for padding set through
        // this method.
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
