/*
 * Extends the folder record with its recommendation controller, its preinstall manager, the icon
 * view bound to it, and a resize to a new position.
 */
package com.miui.home.folder.api;

import com.miui.home.data.ItemPositionInfo;
import com.miui.home.model.api.IFolderInfo;

public interface IFolderInfoEx extends IFolderInfo {

    IRecommendController getRecommendController();

    IFolderPreinstallManager getPreinstallManager();

    IFolderIcon getBuddyIconView();

    void setBuddyIconView(IFolderIcon iconView);

    void resizeFolder(ItemPositionInfo newPos);
}
