/*
 * View whose visibility follows its alpha, so a fully transparent background stops drawing and
 * returns once it is given any opacity.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OverviewBackground extends View {
    public OverviewBackground(Context context) {
        this(context, null);
    }

    public OverviewBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverviewBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OverviewBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only an alpha of exactly 0 switches a VISIBLE view to INVISIBLE, which keeps its layout
     * space. Any positive alpha restores VISIBLE from either INVISIBLE or GONE. A negative alpha
     * leaves visibility unchanged.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (alpha == 0f && getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        } else if (alpha > 0 && getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

}
