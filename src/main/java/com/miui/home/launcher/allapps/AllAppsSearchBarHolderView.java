/*
 * Frame that holds the all-apps search bar and forces its own height. The height is the search bar
 * dimension plus top and bottom padding from DeviceConfig. The padding is applied on inflate and
 * again on screen size changes, so the measured height and the padding stay consistent.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.miui.home.common.R;
import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.customview.LauncherFrameLayout;
import com.miui.home.launcher.DeviceConfig;

public class AllAppsSearchBarHolderView extends LauncherFrameLayout {
    public AllAppsSearchBarHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is discarded and replaced with an exact value. Width
        // still follows the parent.
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(
                        getContainerHeight(getContext()),
                        View.MeasureSpec.EXACTLY
                )
        );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshPadding();
    }

    public void onScreenSizeChanged() {
        refreshPadding();
    }

    private void refreshPadding() {
        int verticalPadding = DeviceConfig.getSearchBarHolderVerticalPadding(getContext());
        ViewFunctions.setViewPaddingTop(this, verticalPadding);
        ViewFunctions.setViewPaddingBottom(this, verticalPadding);
    }

    public static int getContainerHeight(Context context) {
        Resources res = context.getResources();
        // Static so other code can reserve the same height without an instance. For example, a
        // 40px bar with 8px padding gives 56px.
        return res.getDimensionPixelSize(R.dimen.search_bar_height) + DeviceConfig.getSearchBarHolderVerticalPadding(context) * 2;
    }
}
