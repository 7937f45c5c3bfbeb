/*
 * Points each dragged view at a preview slot of a 1x1 folder icon, so the drop animates into it.
 */
package com.miui.home.launcher;

import android.view.View;
import android.widget.ImageView;

import com.miui.home.launcher.folder.FolderIcon1x1;

public class FolderDropAnimationUtils {
    /**
     * Returns with no effect on a null folder icon or one that is not a FolderIcon1x1.
     */
    public static void dropIconIntoFolderPreviewContainer(final DragObject d, final FolderIcon folderIcon) {
        if (folderIcon == null) {
            return;
        }
        if (folderIcon instanceof FolderIcon1x1) {
            // Layout is forced first, so the preview views have real widths for the scale below.
            Launcher.performLayoutNow(folderIcon);
            ImageView[] previewViews = folderIcon.getPreviewArray();
            int iconWidth = DeviceConfig.getIconWidth();
            // Slots are assigned from index 1 upward, so slot 0 is never a target; past the end,
            // the last slot is reused.
            int increase = 1;
            do {
                final DragView dragView = d.getDragView();
                final View animationTarget = previewViews[Math.min(increase, previewViews.length - 1)];
                // Scale is the preview width over the full icon width. For example, a 60 px
                // preview with a 150 px icon width gives 0.4.
                float scale = (float)animationTarget.getWidth() / iconWidth;
                dragView.setTargetScale(scale);
                // Once the counter reaches the slot count, the view only fakes its target and
                // fades out. With 3 previews and 4 dragged views, the views go to slots 1 and 2,
                // and then twice to slot 2 with fade-out.
                if (increase >= previewViews.length) {
                    dragView.setFakeTargetMode();
                    dragView.setFadeoutAnimationMode();
                }

                dragView.setPivotX(dragView.getWidth() / 2.0f);
                dragView.setPivotY(dragView.getHeight() / 2.0f);
                dragView.setAnimateTarget(animationTarget);
                increase++;
            } while (!d.isLastObject() && d.nextDragView(true));
        }
    }

}
