/*
 * Menu entry for one app shortcut, copying labels, user, activity and id from a
 * ShortcutInfoCompat. Its click logs the entry, records it under its order, and hands itself and
 * the clicked view to ShortcutMenuManager to start the shortcut. It counts as valid only when the
 * parent's checks pass and it has an id.
 */
package com.miui.home.launcher.shortcuts;

import android.view.View;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.launcher.common.ShortcutInfoCompat;

public class AppShortcutMenuItem extends ShortcutMenuItem {
    private String mId;
    /**
     * Stays 0 until setOrder is called; the click sends it to analytics as a string.
     */
    private int mOrder = 0;

    public AppShortcutMenuItem(ShortcutInfoCompat shortcutInfoCompat) {
        setShortTitle(shortcutInfoCompat.getShortLabel());
        setLongTitle(shortcutInfoCompat.getLongLabel());
        setUserHandle(shortcutInfoCompat.getUserHandle());
        setComponentName(shortcutInfoCompat.getActivity());
        setId(shortcutInfoCompat.getId());
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public int getOrder() {
        return mOrder;
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return view -> {
            MiuiHomeLog.debug("ShortcutMenu", "click shortcut menu, pkg=" + getPackage() + ", tagId=" + getId() + ", title=" + getShortTitle() + ", order=" + getOrder());
            AnalyticalDataCollector.trackClickShortcutMenuItem(getPackage(), String.valueOf(getOrder()));
            // Logging and tracking run before the shortcut is started.
            ShortcutMenuManager.getInstance().startShortcut(this, view);
        };
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !(mId == null);
    }
}
