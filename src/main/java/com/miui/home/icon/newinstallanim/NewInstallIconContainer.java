/*
 * Contract for a view group holding icons that can report newly installed apps. The default scan
 * returns visible new-install icons whose installer matches one fixed market package.
 */
package com.miui.home.icon.newinstallanim;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.miui.home.icon.NewInstallAppIcon;

import java.util.ArrayList;
import java.util.List;

public interface NewInstallIconContainer {
    /**
     * check if there are any new installed apps in this container
     */
    boolean hasNewInstallApps();

    ViewGroup getContainerView();

    default List<NewInstallAppIcon> getAllVisibleMIMarketNewInstallShortcuts() {
        List<NewInstallAppIcon> newInstallShortcuts = new ArrayList<>();
        ViewGroup containerView = getContainerView();
        // Only direct children are checked, and nested view groups are not searched.
        int count = containerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = containerView.getChildAt(i);
            if (v instanceof NewInstallAppIcon) {
                String installerPackageName = ((NewInstallAppIcon) v).getInstallerPackageName();
                // The constant is on the left of equals, so a null installer gives false instead
                // of throwing.
                boolean isMIMarketInstalled = "com.xiaomi.market".equals(installerPackageName);
                if (isMIMarketInstalled) {
                    boolean isNewInstalled = ((NewInstallAppIcon) v).isNewInstalled();
                    if (isNewInstalled) {
                        newInstallShortcuts.add((NewInstallAppIcon) v);
                    }
                }
            }
        }
        // A fresh list is built on each call, in child order, and is empty when nothing matches.
        return newInstallShortcuts;
    }

    /**
     * Does nothing by default, so containers that don't scroll need not override it.
     */
    default void addOnScrollListener(AbsListView.OnScrollListener listener) {

    }
}
