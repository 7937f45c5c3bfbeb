/*
 * A ProgressBar that stores a Bundle handed to it through a remotable method so it can be read
 * back later. Before the platform applies padding, each padding edge is passed through
 * MIUIWidgetScaleUtil.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.ProgressBar;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetProgressBar extends ProgressBar implements LargeScreenSupporter {
    /**
     * Stays null until supportLargeScreenEditPreviewMode runs. It holds the same Bundle reference
     * the caller passed; this class makes no copy.
     */
    private Bundle options;
    
    public MIUIWidgetProgressBar(Context context) {
        super(context);
    }

    public MIUIWidgetProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MIUIWidgetProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MIUIWidgetProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The RemotableViewMethod mark lets RemoteViews invoke this on the inflated view. Each call
     * replaces the previously stored Bundle, and passing null clears it.
     */
    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    /**
     * Returns the Bundle from the latest supportLargeScreenEditPreviewMode call, or null if none
     * has been made.
     */
    @Override
    public Bundle getLargeScreenOptions() {
        return this.options;
    }
    
    /**
     * Each edge is scaled against this view, then cast to int, which truncates toward zero: a
     * scaled 10.7 becomes 10 pixels.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding((int) MIUIWidgetScaleUtil.getScaledSize(this, left), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, top), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, right), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, bottom));
    }
    
}
