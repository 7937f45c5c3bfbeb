/*
 * Contract for callbacks around folder opening and closing; every hook has a default, so
 * implementers override only the ones they need, and the two boolean hooks return true unless
 * overridden.
 */
package com.miui.home.folder.api;

import com.miui.home.model.api.IFolderInfo;

public interface FolderOpenCloseCallback {

    default void startOpenFolder() {
    }

    default boolean beforeFolderOpen() {
        return true;
    }

    default void onFolderOpenAnimFinish() {
    }

    default void afterFolderOpenBeforeAnim(IFolderInfo folder) {
    }

    default void onFolderCloseAnimFinish() {
    }

    default void afterFolderCloseBeforeAnim(boolean externalChange) {
    }

    default boolean beforeFolderClose(boolean fromTAG) {
        return true;
    }
}
