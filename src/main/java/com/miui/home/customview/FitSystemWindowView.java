package com.miui.home.customview;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.miui.home.launcher.Insettable;

/**
 * A full-window frame that hands the system bar and cutout insets to its insettable children, so
 * each keeps its own content clear of the bars while the frame itself draws edge to edge.
 */
public class FitSystemWindowView extends FrameLayout {
    private final Rect mInsets = new Rect();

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
        mInsets.set(bars.left, bars.top, bars.right, bars.bottom);
        for (int i = 0; i < getChildCount(); i++) {
            dispatchInsets(getChildAt(i));
        }
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        dispatchInsets(child);
    }

    private void dispatchInsets(View child) {
        if (child instanceof Insettable) {
            ((Insettable) child).setInsets(new Rect(mInsets));
        }
    }
}
