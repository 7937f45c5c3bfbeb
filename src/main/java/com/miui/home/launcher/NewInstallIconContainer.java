/*
 * Lets callers treat a view group of app icons as a source of newly installed icons. Implementers
 * supply the container view and the new-install check, and scroll listening does nothing unless
 * overridden.
 */
package com.miui.home.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

public interface NewInstallIconContainer {
    ViewGroup getContainerView();

    boolean hasNewInstallApps();

    default void addOnScrollListener(AbsListView.OnScrollListener listener) {
    }

    default List<NewInstallAppIcon> getAllVisibleMIMarketNewInstallShortcuts() {
        final ViewGroup container = getContainerView();
        int childCount = container.getChildCount();
        List<NewInstallAppIcon> visibleShortcuts = new ArrayList<>();
        for (int j = 0; j < childCount; j++) {
            View child = container.getChildAt(j);
            // Only direct children are scanned, so icons nested deeper are not found. An icon
            // qualifies only when its installer is com.xiaomi.market and it still reports being
            // newly installed.
            if (child instanceof NewInstallAppIcon) {
                NewInstallAppIcon icon = (NewInstallAppIcon) child;
                if ("com.xiaomi.market".equals(icon.getInstallerPackageName())
                        && icon.isNewInstalled()) {
                    visibleShortcuts.add(icon);
                }
            }
        }
        return visibleShortcuts;
    }
}
