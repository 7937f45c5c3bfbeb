/*
 * An icon view drawn at 80% of the grid's icon size. Both its measure spec and its reported icon
 * size are scaled, and the measuring path ignores the parent's specs as the sibling grid views do.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridUtils;

public class RecommendAdIconImageView extends LauncherIconImageView {

    public RecommendAdIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getSizeMeasureSpec(GridConfig gridConfig) {
        // EXACTLY at 80% of the grid size, truncated. For example, 150 px gives 120 px, and 137 px
        // gives 109 px.
        return View.MeasureSpec.makeMeasureSpec((int) (gridConfig.getIconSize() * 0.8f),
                View.MeasureSpec.EXACTLY);
    }

    @Override
    protected int getIconSize() {
        // Scales the inherited size by the same 0.8 factor, truncating, so the reported size
        // matches the measured box.
        return (int) (super.getIconSize() * 0.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        GridConfig gridConfig = GridUtils.findParentUsedGridConfig(this);
        int sizeMeasureSpec = getSizeMeasureSpec(gridConfig);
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
