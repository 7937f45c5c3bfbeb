/*
 * A LinearLayout that reports it has no overlapping rendering and, when the screen size changes,
 * reloads its width, top margin and padding from dimension resources.
 */
package com.miui.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.home.common.R;

public class NonOverlapLinearLayout extends LinearLayout {
    public NonOverlapLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Returning false lets the framework apply alpha to each child directly, without first drawing
     * the layout into an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * The parent must be a ConstraintLayout, or the cast below throws ClassCastException; the
     * edited params are set back so that a new layout pass runs.
     */
    public void onScreenSizeChanged() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.folder_content_width);
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.recommend_switch_margin_top);
        setLayoutParams(layoutParams);
        // Padding order is left, top, right, bottom.
        setPadding(getResources().getDimensionPixelSize(R.dimen.folder_edit_text_margin_left),
                getResources().getDimensionPixelSize(R.dimen.recommend_switch_padding_top),
                getResources().getDimensionPixelSize(R.dimen.folder_edit_text_margin_right),
                getResources().getDimensionPixelSize(R.dimen.recommend_switch_padding_bottom));
    }
}
