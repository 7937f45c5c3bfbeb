/*
 * Abstract set of callbacks the launcher uses to drive folder preinstall recommendations, from app
 * install and delete events to clicks and teardown.
 */
package com.miui.home.launcher.commercial.preinstall;

import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.commercial.preinstall.cn.CNFolderPreinstallManager;
import com.miui.home.launcher.commercial.preinstall.global.GlobalFolderPreinstallManager;

import miui.os.Build;

public abstract class FolderPreinstallManager {

    /**
     * Picks the implementation from Build.IS_INTERNATIONAL_BUILD and returns a new instance on
     * every call.
     */
    public static FolderPreinstallManager getManager() {
        if (Build.IS_INTERNATIONAL_BUILD) {
            return new GlobalFolderPreinstallManager();
        } else {
            return new CNFolderPreinstallManager();
        }
    }

    public abstract void onAppAdded(String packageName);

    public abstract void onPreinstallItemDeleted(String packageName);

    public abstract void handleClick(RemoteShortcutInfo item);

    public abstract void onFolderDeleted();

    public abstract void onLauncherDestroy();
}
