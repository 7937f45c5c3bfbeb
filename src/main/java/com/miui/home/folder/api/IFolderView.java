/*
 * Declares an open folder view: its grid content, folder record, editing and rename state, and
 * hooks called before and after a drag starts.
 */
package com.miui.home.folder.api;

import android.view.View;

import com.miui.home.model.api.IFolderInfo;

public interface IFolderView {
    IFolderGridView getContent();

    void startDrag(View child);

    IFolderInfo getInfo();

    boolean isEditing();

    void beforeDragStart(int itemPosition);

    void afterDragStart();

    boolean isRenameEditVisible();

    void resetGridViewItem(boolean enabled);
}
