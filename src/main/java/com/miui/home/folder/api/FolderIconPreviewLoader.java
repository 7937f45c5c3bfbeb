/*
 * Declares one operation for loading item icons, with an optional delay flag.
 */
package com.miui.home.folder.api;

public interface FolderIconPreviewLoader {

    void loadItemIcons(boolean useDelay);
}
