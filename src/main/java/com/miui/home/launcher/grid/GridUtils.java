/*
 * Helpers for grid-dependent views: finding the grid config that a view's container uses, and
 * turning a font value into pixels from display density and the system font scale. The split
 * variant caps the font scale at 1 so that text never grows past its base size.
 */
package com.miui.home.launcher.grid;

import android.view.View;
import android.view.ViewParent;

import com.miui.home.launcher.Application;

public class GridUtils {
    /**
     * Walks up the ancestors and returns the config held by the nearest one that is a
     * GridConfigChangeCallback. A null view, or no such ancestor, falls back to the workspace's
     * active config.
     */
    public static GridConfig findParentUsedGridConfig(View view) {
        if (view == null) {
            return GridController.getInstance().getActiveGridConfigNormal();
        }
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof GridConfigChangeCallback) {
                return ((GridConfigChangeCallback) parent).getGridConfig();
            }
        }
        return GridController.getInstance().getActiveGridConfigNormal();
    }

    public static int calTextSizeApplyHome(int fontMapValue) {
        float fontScale = SystemPropertiesProvider.getInstance().getTextFontScale();

        float densityValue;
        // The Launcher's resources are preferred when a Launcher exists; otherwise the
        // Application's are used.
        if (Application.getLauncher() == null) {
            densityValue = Application.getInstance().getResources().getDisplayMetrics().density;
        } else {
            densityValue = Application.getLauncher().getResources().getDisplayMetrics().density;
        }
        // Example: 14 × density 2.75 × font scale 1.1 = 42.35, truncated to 42 pixels.
        return (int) (fontMapValue * densityValue * fontScale);
    }

    public static int calTextSizeApplyHomeSplit(int fontMapValue) {
        float fontScale = SystemPropertiesProvider.getInstance().getTextFontScale();

        float densityValue;
        if (Application.getLauncher() == null) {
            densityValue = Application.getInstance().getResources().getDisplayMetrics().density;
        } else {
            densityValue = Application.getLauncher().getResources().getDisplayMetrics().density;
        }

        float displayScale = fontScale;
        // Example: a font scale of 1.3 is capped to 1.0, so 14 × 2.75 × 1.0 = 38.5, truncated to
        // 38. Scales of 1.0 or less pass through unchanged.
        if (fontScale > 1.0f) {
            displayScale = 1.0f;
        }
        return (int) (fontMapValue * densityValue * displayScale);
    }
}
