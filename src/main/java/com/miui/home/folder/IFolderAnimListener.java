/*
 * Callbacks for folder animation start and end, plus optional grid-child clipping.
 */
package com.miui.home.folder;

public interface IFolderAnimListener {
    void onFolderAnimationStart();
    void onFolderAnimationEnd();
    default void setClipGridViewChild(boolean clip) {

    }
}
