/*
 * Supplies the add-widget entry of an app's shortcut menu. isValid rejects P19 low-memory devices
 * (as reported by isP19LowMemDevice), non-application items, a missing launcher, the all-apps
 * state and split mode. On international builds it then looks up a widget-details URL, and on
 * other builds it checks whether the app has widgets. The click listener reads the URL that
 * isValid stored in a field, so isValid must run for the item before it can be clicked. The click
 * hides the menu without animation, opens the details page or the widget picker, and records the
 * click.
 */
package com.miui.home.launcher.shortcuts;

import android.text.TextUtils;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.common.WidgetManagerUtils;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.sosc.module.SoscEvent;

import miui.os.Build;

public class AddWidgetShortcutMenuItem extends SystemShortcutMenuItem {
    /**
     * Written only by isValid and read later by the click listener; it stays null on
     * non-international builds.
     */
    private String mGlobalWidgetDetailsUrl;

    public AddWidgetShortcutMenuItem() {
        setShortTitle(Application.getInstance().getResources().getString(R.string.widgets_preview_title));
        setIconDrawable(Application.getInstance().getDrawable(R.drawable.shortcut_menu_add_widget));
    }

    @Override
    public boolean isValid(ItemInfo item) {
        if (DeviceConfig.isP19LowMemDevice()){
            return false;
        }
        if (item == null || !item.isApplication()) {
            return false;
        }

        // Cleared before the launcher checks so that a rejection below leaves no URL from an
        // earlier item. The two checks above return without touching it.
        mGlobalWidgetDetailsUrl = null;
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null || launcher.isInState(LauncherState.ALL_APPS) || isSoscSplitMode()) {
            return false;
        }

        if (Build.IS_INTERNATIONAL_BUILD) {
            // The entry is offered only when a non-empty URL comes back, so a null or empty result
            // hides it.
            mGlobalWidgetDetailsUrl = WidgetManagerUtils.getGlobalWidgetDetailsUrl(launcher, item);
            return !TextUtils.isEmpty(mGlobalWidgetDetailsUrl);
        } else {
            return WidgetManagerUtils.hasWidgets(launcher, item);
        }
    }

    private boolean isSoscSplitMode() {
        LauncherSoscController launcherSoscController = LauncherSoscController.getInstance();
        if (launcherSoscController == null) {
            return false;
        }
        SoscEvent soscEvent = launcherSoscController.getSoscEvent();
        return soscEvent != null && soscEvent.isSoscSplit();
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return view -> {
            BaseLauncher launcher = Application.getLauncher();
            if (launcher == null) {
                return;
            }
            if (launcher.getShortcutMenuLayer() == null) {
                return;
            }
            // The item is read from the menu layer at click time, not captured when the listener
            // is built. Only ShortcutInfo items go further.
            ItemInfo item = launcher.getShortcutMenuLayer().getBindedItemInfo();
            if (!(item instanceof ShortcutInfo)) {
                return;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo) item;
            // The menu is hidden before navigating to the details page or the picker.
            launcher.hideShortcutMenuWithoutAnim();
            if (Build.IS_INTERNATIONAL_BUILD) {
                WidgetManagerUtils.goToGlobalWidgetDetails(launcher, shortcutInfo, mGlobalWidgetDetailsUrl);
            } else {
                WidgetManagerUtils.gotoPicker(launcher, item);
            }
            AnalyticalDataCollector.trackClickShortcutMenuItem(shortcutInfo.getPairCompletePackageName(), "添加小部件", shortcutInfo.getAppStyle());
        };
    }
}
