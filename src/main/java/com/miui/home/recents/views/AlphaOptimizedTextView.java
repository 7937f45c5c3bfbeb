/*
 * Before each layout pass the view works out its line limit from its measured height and line
 * height, then lets TextView lay out with it; the shorter constructors chain down to the
 * four-argument one with null and zero defaults.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miui.home.launcher.common.Utilities;

/**
 * A {@link android.widget.TextView} without overlapping rendering, so alpha can be applied to it
 * cheaply. It shows at most two lines, as many as fit its measured height.
 */
public class AlphaOptimizedTextView extends TextView {

    public AlphaOptimizedTextView(Context context) {
        this(context, null);
    }

    public AlphaOptimizedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaOptimizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AlphaOptimizedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int lineHeight = Utilities.getLineHeight(this);
        int maxLines = 1;
        if (lineHeight > 0) {
            // Whole lines that fit the height, held between 1 and 2: a height of 100 with lines of
            // 40 gives 100 / 40 = 2, a height of 30 gives 0 and so 1; a line height of zero or
            // less skips the division and keeps 1.
            maxLines = Math.min(2, Math.max(1, getMeasuredHeight() / lineHeight));
        }
        changeMaxLines(maxLines);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    private void changeMaxLines(int maxLines) {
        // Skipping the setter when the limit is unchanged keeps onLayout from asking for another
        // layout on every pass.
        if (getMaxLines() != maxLines) {
            setMaxLines(maxLines);
        }
    }
}
