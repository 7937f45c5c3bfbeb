/*
 * A progress icon view sized from the grid config found for its parent. The incoming specs are
 * replaced by one grid spec for both axes, and the overrides below keep the superclass from
 * changing it again.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridUtils;

public class ProgressIconImageView2 extends ProgressIconImageView {

    public ProgressIconImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        GridConfig gridConfig = GridUtils.findParentUsedGridConfig(this);
        int sizeMeasureSpec = getSizeMeasureSpec(gridConfig);
        // Passing the same spec twice makes the view square, whatever size the parent asked for.
        super.onMeasure(sizeMeasureSpec, sizeMeasureSpec);
    }

    /** Keeps the grid spec from onMeasure; the parent would swap in the device-wide icon size. */
    @Override
    protected int getWidthMeasureSpec(int widthMeasureSpec) {
        return widthMeasureSpec;
    }

    /**
     * Height counterpart of the override above.
     */
    @Override
    protected int getHeightMeasureSpec(int heightMeasureSpec) {
        return heightMeasureSpec;
    }
}
