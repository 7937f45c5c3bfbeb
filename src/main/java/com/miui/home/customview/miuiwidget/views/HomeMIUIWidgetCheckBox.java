/*
 * A CheckBox that records a Bundle passed through a @RemotableViewMethod setter and forwards each
 * setPadding call to HomeMIUIWidgetScaleUtil instead of setting padding itself.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.CheckBox;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetCheckBox extends CheckBox implements LargeScreenSupporter {
    /**
     * Holds whatever reference the setter last received, null at first; getLargeScreenOptions
     * returns that same reference.
     */
    private Bundle options;

    /**
     * Passes android.R.attr.checkboxStyle so the theme's check box style gives defaults when
     * LayoutInflater builds this from XML.
     */
    public HomeMIUIWidgetCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public HomeMIUIWidgetCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public HomeMIUIWidgetCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
     * No super call here: what padding results, including any scaling, comes from the helper.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }
}
