/*
 * An icon image view that takes its size from the grid config found for its parent instead of the
 * specs its parent passes in. The two overrides below keep that size through the superclass's
 * measuring.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.launcher.grid.GridUtils;
import com.miui.launcher.sosc.interfaces.SoscingView;

public class LauncherIconImageView2 extends LauncherIconImageView implements SoscingView {

    public LauncherIconImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored, and the same grid-derived spec is used for both axes, so
        // the icon is square.
        int realIconSize = getSizeMeasureSpec(GridUtils.findParentUsedGridConfig(this));
        super.onMeasure(realIconSize, realIconSize);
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
