/*
 * On low-density devices, gives the view wrap-content height and, if its layout params carry
 * margins, a bottom margin from a dimension resource; on other devices the params are left
 * unchanged.
 */
package com.miui.home.launcher.allapps;

import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.util.DensityUtils;

public class AllAppsUtils {

    public static void adapterLowDensityDeviceHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (DensityUtils.isLowDensityDevice()) {
            // The params are changed in place with no setLayoutParams or requestLayout call here,
            // so the new height and margin apply when the view is next laid out.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams
                        = ((ViewGroup.MarginLayoutParams) layoutParams);
                // The dimension is cast to int, which truncates any fractional pixels.
                marginLayoutParams.bottomMargin
                        = (int) (view.getResources().getDimension(
                                R.dimen.all_apps_grid_adapter_item_margin_bottom));
            }
        }
    }
}
