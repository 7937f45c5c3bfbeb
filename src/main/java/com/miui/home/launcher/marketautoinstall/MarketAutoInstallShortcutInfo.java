package com.miui.home.launcher.marketautoinstall;

import com.miui.home.launcher.ShortcutInfo;

/**
 * Shortcut of an app that the store installs when asked (item type 17); its intent names no
 * component, so the package comes from the intent's "pkgName" extra.
 */
public class MarketAutoInstallShortcutInfo extends ShortcutInfo {
    public MarketAutoInstallShortcutInfo() {
        itemType = 17;
    }

    @Override
    public String getPackageName() {
        return mIntent == null ? null : mIntent.getStringExtra("pkgName");
    }
}
