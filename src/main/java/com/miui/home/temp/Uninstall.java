/*
 * Implements IUninstall by forwarding containInDeleteAppList to the static UninstallController
 * method, whose result it returns as is.
 */
package com.miui.home.temp;

import com.miui.home.data.IShortcutInfo;
import com.miui.home.launcher.uninstall.UninstallController;
import com.miui.home.uninstall.api.IUninstall;

public class Uninstall implements IUninstall {
    @Override
    public boolean containInDeleteAppList(IShortcutInfo info) {
        return UninstallController.containInDeleteAppList(info);
    }
}
