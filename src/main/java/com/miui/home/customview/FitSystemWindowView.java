package com.miui.home.customview;

import android.content.Context;
import android.graphics.Insets;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * A frame that keeps its content clear of the system bars: the insets the window hands it become
 * its padding.
 */
public class FitSystemWindowView extends FrameLayout {
    public FitSystemWindowView(Context context) {
        super(context);
    }

    public FitSystemWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSystemWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return super.onApplyWindowInsets(insets);
    }
}
