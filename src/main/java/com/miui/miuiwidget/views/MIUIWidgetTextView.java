/*
 * A TextView that stores a Bundle received through a remotable method and returns it through
 * getLargeScreenOptions. Both text size and padding go through MIUIWidgetScaleUtil before the
 * platform setters apply them.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.TextView;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetTextView extends TextView implements LargeScreenSupporter {
    /**
     * Null until supportLargeScreenEditPreviewMode runs. Afterward it references the caller's
     * Bundle.
     */
    private Bundle options;

    public MIUIWidgetTextView(Context context) {
        super(context);
    }

    public MIUIWidgetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MIUIWidgetTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MIUIWidgetTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Exposed to RemoteViews by RemotableViewMethod. Each call overwrites the previously stored
     * options.
     */
    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    /**
     * Returns the stored Bundle, or null when none has been given.
     */
    @Override
    public Bundle getLargeScreenOptions() {
        return this.options;
    }

    /**
     * Only the number is scaled, while the unit passes through unchanged. The result stays a
     * float, so no truncation happens here. In the platform TextView, the single-argument
     * setTextSize forwards to this overload, so it is scaled too.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, MIUIWidgetScaleUtil.getScaledSize(this, size));
    }
    
    /**
     * Unlike text size, padding is cast to int after scaling, which truncates it; a scaled 4.8
     * becomes 4 pixels.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding((int) MIUIWidgetScaleUtil.getScaledSize(this, left), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, top), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, right), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, bottom));
    }

}
