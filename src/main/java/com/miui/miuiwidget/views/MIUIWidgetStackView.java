/*
 * A StackView that holds a Bundle supplied through a remotable method and returns it through
 * getLargeScreenOptions. Padding values pass through MIUIWidgetScaleUtil before the StackView
 * padding setter receives them.
 */
package com.miui.miuiwidget.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.widget.StackView;

import com.miui.miuiwidget.LargeScreenSupporter;
import com.miui.miuiwidget.MIUIWidgetScaleUtil;

public class MIUIWidgetStackView extends StackView implements LargeScreenSupporter {
    /**
     * Null until options arrive through supportLargeScreenEditPreviewMode. It then keeps the
     * caller's reference.
     */
    private Bundle options;

    public MIUIWidgetStackView(Context context) {
        super(context);
    }

    public MIUIWidgetStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MIUIWidgetStackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MIUIWidgetStackView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Annotated so RemoteViews can call it on the view; a later call discards the previously
     * stored Bundle.
     */
    @Override
    @RemotableViewMethod
    public void supportLargeScreenEditPreviewMode(Bundle options) {
        this.options = options;
    }

    /**
     * Returns the last stored Bundle, or null if the setter never ran.
     */
    @Override
    public Bundle getLargeScreenOptions() {
        return this.options;
    }
    
    /**
     * Each side is scaled on its own and truncated toward zero by the int cast; for example, a
     * scaled 3.99 yields 3.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding((int) MIUIWidgetScaleUtil.getScaledSize(this, left), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, top), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, right), 
                (int) MIUIWidgetScaleUtil.getScaledSize(this, bottom));
    }
}
