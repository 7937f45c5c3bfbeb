/*
 * Picks the region-specific preinstall manager from the international build flag and creates each
 * call a new instance. It also builds the two region-specific folder adapters.
 */
package com.miui.home.folder.commercial.preinstall;

import android.content.Context;

import com.miui.home.folder.FolderInfo;
import com.miui.home.folder.api.IFolderPreinstallManager;
import com.miui.home.folder.commercial.preinstall.cn.CNFolderPreinstallManager;
import com.miui.home.folder.commercial.preinstall.cn.CNPreinstallableFolderShortcutsAdapter;
import com.miui.home.folder.commercial.preinstall.global.GlobalFolderPreinstallManager;
import com.miui.home.folder.commercial.preinstall.global.GlobalPreinstallableFolderShortcutsAdapter;
import com.miui.home.model.api.IFolderInfo;

import miui.os.Build;

public abstract class FolderPreinstallManager implements IFolderPreinstallManager {
    public static FolderPreinstallManager getManager() {
        if (Build.IS_INTERNATIONAL_BUILD) {
            return new GlobalFolderPreinstallManager();
        } else {
            return new CNFolderPreinstallManager();
        }
    }

    public abstract void onAppAdded(String pkgName);

    public abstract void onLauncherDestroy();

    /**
     * The folderInfo argument must really be a FolderInfo, or the cast throws ClassCastException.
     */
    public BasePreinstallFolderAdapter createGlobalPreinstallableFolderShortcutsAdapter(Context context, IFolderInfo folderInfo) {
        return new GlobalPreinstallableFolderShortcutsAdapter(context, (FolderInfo) folderInfo);
    }

    public BasePreinstallFolderAdapter createCNPreinstallableFolderShortcutsAdapter(Context context, IFolderInfo folderInfo) {
        return new CNPreinstallableFolderShortcutsAdapter(context, (FolderInfo) folderInfo);
    }
}
