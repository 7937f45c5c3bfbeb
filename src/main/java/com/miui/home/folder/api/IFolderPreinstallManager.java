/*
 * Declares click handling for preinstalled items, plus notifications when an item or the folder is
 * deleted.
 */
package com.miui.home.folder.api;

import com.miui.home.model.api.ItemInfo;

public interface IFolderPreinstallManager {

    void handleClick(ItemInfo thirdPartyItemInfo);

    void onPreinstallItemDeleted(String packageName);

    void onFolderDeleted();
}
