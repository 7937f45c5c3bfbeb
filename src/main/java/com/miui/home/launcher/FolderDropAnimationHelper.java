/*
 * Turns an icon dropped onto another icon into a new user folder. For one folder icon type, it
 * also animates the dragged views into the folder's preview slots. A missing launcher, drag
 * object, target, target info or workspace ends the call without effect. After the folder is
 * created, TalkBack focus moves to its icon.
 */
package com.miui.home.launcher;

import android.view.View;
import android.widget.ImageView;

import com.miui.home.common.utils.ViewUtils;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.icon.IShortcutIcon;

public class FolderDropAnimationHelper {
    private static void dropIconIntoFolderPreviewContainer(IDragObject dragObject, IFolderIcon folderIcon) {
        if (folderIcon == null || dragObject == null) {
            return;
        }

        // Lays the folder icon out at once, so its preview image views have positions before the
        // drop animation parameters are computed.
        ViewUtils.performLayoutNow((View) folderIcon);

        ImageView[] map = folderIcon.getPreviewArray();

        // walk through every dragged view, only the ones that fit get a preview slot
        int i = 1;
        do {
            if (i < map.length) {
                folderIcon.setDragViewDropAnimationParams((DragView) dragObject.getDragView(), map, i);
            }
            i++;
        } while (!dragObject.isLastObject() && dragObject.nextDragView(true));
    }

    public static void createFolderWithIconDropOnDragOverlap(BaseLauncher launcher, IDragObject dragObject, IShortcutIcon targetItem) {
        if (targetItem == null) {
            return;
        }
        if (dragObject == null) {
            return;
        }
        if (launcher == null) {
            return;
        }
        IShortcutInfo targetInfo = targetItem.getShortcutInfo();
        if (targetInfo == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }

        IFolderIcon folderIcon = workspace.createUserFolderWithDragOverlap(dragObject, targetInfo);
        // Only folder icons of type 1 get the preview drop animation.
        if (folderIcon.getFolderIconType() == 1) {
            dropIconIntoFolderPreviewContainer(dragObject, folderIcon);
        }
        ViewUtils.focusTalkBackToView((View) folderIcon);
    }
}
