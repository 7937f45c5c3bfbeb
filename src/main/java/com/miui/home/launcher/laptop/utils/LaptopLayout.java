/*
 * Computes laptop-mode layout offsets from dimension resources. Workspace cell top padding grows
 * by an increase that depends on orientation. Hotseat and slide-bar top margins shrink by a shared
 * reduction, clamped at zero, which is derived from that same increase.
 */
package com.miui.home.launcher.laptop.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.Utilities;

/**
 * Help to get the layout of laptop pad.
 */
public class LaptopLayout {

    /**
     * get the workspace padding top when the workspace is in laptop mode.
     * @param resources resources
     * @param paddingTop the original padding top.
     * @param isLandscape if current configuration is land scape.
     */
    public static int getWorkspaceCellPaddingTop(Resources resources, int paddingTop, boolean isLandscape) {
        int newPaddingTop;
        if (isLandscape) {
            newPaddingTop = resources.getDimensionPixelOffset(R.dimen.laptop_workspace_cell_padding_land_increased_top);
        } else {
            newPaddingTop = resources.getDimensionPixelOffset(R.dimen.laptop_workspace_cell_padding_increased_top);
        }
        // The increase is added to the caller's padding; for example, 20 plus an increase of 30
        // gives 50.
        newPaddingTop += paddingTop;
        return newPaddingTop;
    }

    public static int getHotseatsMarginTop(Context context, int originMarginTop) {
        int reducedMargin = getReducedMargin(context);
        // A margin not above the reduction becomes 0; for example, 10 with a reduction of 12 gives
        // 0, and 20 gives 8.
        return originMarginTop > reducedMargin ? originMarginTop - reducedMargin : 0;
    }

    public static int getSlideBarMarginTop(Context context, int originMarginTop) {
        int reducedMargin = getReducedMargin(context);
        return originMarginTop > reducedMargin ? originMarginTop - reducedMargin : 0;
    }

    private static int getReducedMargin(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        int currentWorkspacePaddingTop;
        // Orientation is read from the current configuration here, while
        // getWorkspaceCellPaddingTop takes it from its caller.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentWorkspacePaddingTop = resources.getDimensionPixelOffset(
                    R.dimen.laptop_workspace_cell_padding_land_increased_top);
        } else {
            currentWorkspacePaddingTop = resources.getDimensionPixelOffset(
                    R.dimen.laptop_workspace_cell_padding_increased_top);
        }
        int hotseatPaddingBottom = resources.getDimensionPixelOffset(R.dimen.hotseats_margin_bottom);
        int currentMarginTop = currentWorkspacePaddingTop - hotseatPaddingBottom;
        // The navigation bar height is subtracted only when DeviceConfig reports the bar as not
        // shown.
        int navigateHeight = DeviceConfig.isShowNavigationBar() ? 0 : Utilities.getNavigationBarHeight(context);
        currentMarginTop = currentMarginTop >= navigateHeight ? currentMarginTop - navigateHeight : 0;
        // Integer halving rounds down. For example, an increase of 40, a hotseat bottom of 10 and
        // a nav height of 20 give 40−10−20=10, halved to 5.
        return currentMarginTop / 2;
    }
}
