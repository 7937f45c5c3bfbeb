/*
 * Title text view that measures exactly as its parent class does, then sets a two-dip top margin
 * (converted to pixels by Utilities.getDipPixelSize) on its layout params whenever those params
 * support margins.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.miui.home.launcher.common.Utilities;

public class FolderMockTitleTextView extends TitleTextView {
    public FolderMockTitleTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = Utilities.getDipPixelSize(2.0f);
        }
    }
}
