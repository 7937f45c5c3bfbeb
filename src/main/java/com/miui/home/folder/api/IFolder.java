/*
 * Declares the folder service: a store of folder records keyed by long id, combined with folder UI
 * control such as opening, closing, animation queries, picker sheets and cling creation. Listeners
 * added and removed here are FolderOpenCloseCallback instances.
 */
package com.miui.home.folder.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.dragdrop.IDragLayer;
import com.miui.home.model.api.IFolderInfo;

import java.util.Iterator;
import java.util.List;

public interface IFolder {

    /**
     * Raw Iterator with no element type, so callers must cast each element themselves.
     */
    Iterator iterator();

    int size();

    boolean isFolderIdValid(long folderId);

    IFolderInfo get(long folderId);

    List<IFolderInfo> getAllFolders();

    void put(long folderId, IFolderInfo folderInfo);

    void remove(IFolderInfo folderInfo);

    void clear();

    void preloadFolderContent();

    void addCallback(FolderOpenCloseCallback callback);

    void removeCallback(FolderOpenCloseCallback callback);

    void openFolder(IFolderInfo folderInfo, IFolderIcon folderIcon, OpenFolderType openFolderType);

    /**
     * Four positional booleans of the same type, so the argument order must be kept exactly when
     * calling.
     */
    void closeFolder(boolean external, boolean changedPage, boolean fromTag, boolean animate);

    void folderAnimSkipToEnd();

    boolean isFolderAnimating();

    boolean isFolderSheetShow();

    void refreshFolderIcons();

    /**
     * Names what triggered an open and is passed to openFolder.
     */
    enum OpenFolderType {
        CLICK,
        DRAG,
        LOCATE_APP
    }

    IFolderCling initFolderCling(Context context, View tagView, FrameLayout parent);

    IFolderInfo getFolderInfoByTitle(String title, boolean excludeHiddenApps);

    IFolderInfo createNewFolder(Context context, long id, int countX, int countY, int initState, int screenId, String position);

    void resetFolderPickerSheet(IDragLayer dragLayer);

    void hideFolderPickerSheet(IDragLayer dragLayer);

    void tellAllFoldersWhenAppAdded(String packageName);
}
