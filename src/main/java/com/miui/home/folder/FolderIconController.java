/*
 * Folder icon operations covering the title, deletion, icon loading, open and close, and the
 * preview; the two default methods do nothing unless overridden.
 */
package com.miui.home.folder;

import android.graphics.Rect;

public interface FolderIconController {
    void setTitle(CharSequence title);

    void deleteSelf();

    void loadItemIcons(boolean useAnim);

    default void loadItemIcons(boolean useAnim, boolean preLoad) {
    }

    default void showPlaceHolderIconAnim(boolean showAnim) {
    }

    void onOpen();

    void onClose();

    void showPreview(boolean visible);

    float getPreviewPosition(Rect previewRect);
}
