/*
 * Extends TextClock for MIUI home widgets. It stores a large-screen options Bundle and returns it
 * unchanged. Padding is routed through HomeMIUIWidgetScaleUtil instead of the platform setter.
 */
package com.miui.home.customview.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.TextClock;

import com.miui.home.customview.miuiwidget.HomeMIUIWidgetScaleUtil;
import com.miui.miuiwidget.LargeScreenSupporter;

public class HomeMIUIWidgetTextClock extends TextClock implements LargeScreenSupporter {

    private Bundle options;

    public HomeMIUIWidgetTextClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMIUIWidgetTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor ends here, passing 0 for defStyleAttr and defStyleRes when the
     * caller gives none.
     */
    public HomeMIUIWidgetTextClock(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @RemotableViewMethod
    @Override
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    @Override
    public Bundle getLargeScreenOptions() {
        // Returns null until supportLargeScreenEditPreviewMode has been called.
        return options;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Super.setPadding is not called here, so padding is applied only by
        // setPaddingUsingReflection.
        HomeMIUIWidgetScaleUtil.setPaddingUsingReflection(this, left, top, right, bottom);
    }

}
