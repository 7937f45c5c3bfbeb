/*
 * Callbacks for folder animation start and end, and for toggling grid child clipping.
 */
package com.miui.home.launcher.folder;

public interface FolderAnimListener {
    void onFolderAnimationStart();
    void onFolderAnimationEnd();
    void setClipGridViewChild(boolean enable);
}
