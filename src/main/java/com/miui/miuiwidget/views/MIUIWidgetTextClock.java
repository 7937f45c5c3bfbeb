/*
 * A TextClock that stores a Bundle passed through a remotable method and returns it on request.
 * Padding is scaled with MIUIWidgetScaleUtil before it is applied. This class overrides only
 * setPadding among the sizing setters, so text size set on it is not scaled here.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.TextClock;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetTextClock extends TextClock implements LargeScreenSupporter {
    /**
     * Null until supportLargeScreenEditPreviewMode is invoked. It holds the passed reference
     * directly.
     */
    private Bundle options;
    
    public MIUIWidgetTextClock(Context context) {
        super(context);
    }

    public MIUIWidgetTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MIUIWidgetTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MIUIWidgetTextClock(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The RemotableViewMethod annotation lets RemoteViews apply this call; a later call replaces
     * the prior Bundle.
     */
    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    /**
     * Returns the current Bundle, or null before any has been set.
     */
    @Override
    public Bundle getLargeScreenOptions() {
        return this.options;
    }
    
    /**
     * All four edges are scaled relative to this clock view and then truncated by the int cast, so
     * a scaled 5.5 becomes 5.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding((int) MIUIWidgetScaleUtil.getScaledSize(this, left), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, top), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, right), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, bottom));
    }

}
