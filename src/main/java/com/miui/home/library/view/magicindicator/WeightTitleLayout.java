/*
 * A LinearLayout that sets the width of any child added with a positive weight to wrap content,
 * and then hands the child to the normal LinearLayout add.
 */
package com.miui.home.library.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class WeightTitleLayout extends LinearLayout {
    public WeightTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // The params object is changed in place, so the caller's own instance also ends up with
        // WRAP_CONTENT. A weight of 0, or params that are not LinearLayout params, leave the width
        // as given.
        if (params instanceof LinearLayout.LayoutParams && ((LinearLayout.LayoutParams) params).weight > 0) {
            params.width = LayoutParams.WRAP_CONTENT;
        }
        super.addView(child, params);
    }
}
