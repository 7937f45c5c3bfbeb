/*
 * Declares a folder icon that is at once a desktop icon, a pending-item source, a drag source and
 * a drop target. It exposes its folder record, preview images, background and title updates, and
 * binding to a folder record.
 */
package com.miui.home.folder.api;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.data.pending.PendingSource;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragView;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.model.api.IFolderInfo;

public interface IFolderIcon extends DesktopIcon, PendingSource, DragSource, DropTarget {
    /**
     * Interface constant fixed once when the interface is initialised: 1.2 when
     * BuildConfigUtils.isMiuiLauncher() is true, otherwise 1.25.
     */
    float DEFAULT_DRAG_OVER_ANIM_SCALE = BuildConfigUtils.isMiuiLauncher() ? 1.2f : 1.25f;

    IFolderInfo getFolderInfo();

    ImageView[] getPreviewArray();

    ImageView getIconImageView();

    View getIconContainer();

    void loadItemIcons(boolean async);

    void setDragViewDropAnimationParams(IDragView dragView, ImageView[] images, int index);

    void updateFolderIconBg();

    void updateFolderTitle(String title, String contentDescription);

    void bindFolderInfo(Context context, IFolderInfo folderInfo, boolean createScale);

    void setBlur();

    void onEmptyFolderRemoved();

    void refreshBackground();

    /**
     * Returns null from any implementation that does not override it.
     */
    default LaunchAppAndBackHomeAnimTarget getPreviewByComponentName(ComponentName componentName, int user, long itemId) {
        return null;
    }

    int getFolderIconType();

    boolean shouldDisableLongPressInHotSeat();

    void invalidatePreviews();

    /**
     * Unchecked cast of this that never checks clazz; a wrong type fails only where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    default <T> T asType(Class<T> clazz) {
        return (T) this;
    }

    void removeFolderOnlyOneApp(IFolderInfo folder);
}
