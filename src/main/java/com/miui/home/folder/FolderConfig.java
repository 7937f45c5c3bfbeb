/*
 * Computes folder grid spacing and width in pixels, choosing dimension resources by device state.
 * A folding large screen without split is checked first, then elderly mode, which uses no spacing,
 * then the column count. getFolderGridViewWidth adds three cell widths to the two gaps between
 * them.
 */
package com.miui.home.folder;

import android.content.Context;
import android.content.res.Resources;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.state.api.IStateCenter;

public class FolderConfig {
    public static int getFolderItemVerticalSpacing(Context context) {
        if (DeviceConfigs.isInFoldLargeScreenWithoutSplit(context)) {
            return context.getResources().getDimensionPixelSize(R.dimen.folder_item_vertical_spacing_fold);
        } else if (IStateCenter.Companion.getInstance().isElderlyManMode()) {
            return 0;
        } else {
            // Exactly four columns selects the standard spacing; any other count selects the
            // compact spacing.
            return context.getResources().getDimensionPixelSize(DeviceConfigs.getCellCountX() == 4 ? R.dimen.folder_item_vertical_spacing_standard : R.dimen.folder_item_vertical_spacing_compact);
        }
    }

    public static int getFolderItemHorizontalSpacing(Context context) {
        if (DeviceConfigs.isInFoldLargeScreenWithoutSplit(context)) {
            return context.getResources().getDimensionPixelSize(R.dimen.folder_item_horizontal_spacing_fold);
        } else if (IStateCenter.Companion.getInstance().isElderlyManMode()) {
            return 0;
        } else {
            return context.getResources().getDimensionPixelSize(DeviceConfigs.getCellCountX() == 4 ? R.dimen.folder_item_horizontal_spacing_standard : R.dimen.folder_item_horizontal_spacing_compact);
        }
    }

    public static int getFolderGridViewWidth(Context context) {
        int cellItemCount = 3;
        // For example, a cell width of 200 and horizontal spacing of 30 give 3*200 + 2*30 = 660
        // px; in elderly mode the spacing is 0, which gives 600.
        return DeviceConfigs.getCellWidth() * cellItemCount + getFolderItemHorizontalSpacing(context) * (cellItemCount - 1);
    }
}
