package com.miui.home.launcher.touch;

import android.view.View;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.model.api.ItemInfo;

/**
 * Long-click handlers that start dragging an item.
 */
public class ItemLongClickListener {

    /** Drags an app out of the all-apps list; the list is the drag source. */
    public static final View.OnLongClickListener INSTANCE_ALL_APPS = ItemLongClickListener::onAllAppsItemLongClick;

    private static boolean onAllAppsItemLongClick(View view) {
        BaseLauncher launcher = BaseLauncher.getLauncher(view);
        if (launcher == null || !(view.getTag() instanceof ItemInfo)) {
            return false;
        }
        AllAppsContainerView appsView = launcher.getAppsView();
        if (appsView == null || launcher.getDragController().isDragging()) {
            return false;
        }
        return launcher.getDragController().startDrag(view, false, appsView, 0);
    }
}
