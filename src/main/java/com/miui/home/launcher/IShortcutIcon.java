/*
 * Contract for desktop shortcut icons built on DesktopIcon. It covers edit mode and the
 * multi-select check box, multi-drag, state during the folder close animation, outline drawing,
 * the ghost view, and the backing ShortcutInfo.
 */
package com.miui.home.launcher;

import com.miui.home.icon.DesktopIcon;
import com.miui.home.common.autolayout.GhostView;
import android.graphics.Canvas;
import android.view.View;

import java.util.List;

public interface IShortcutIcon extends DesktopIcon {

    void resetCheckBox();

    void updateCheckBoxAnimProgress(float progress);

    void setEditMode(boolean isEditMode, boolean ignoreMultiSelect);

    void setIsMultiDrag(boolean isMultiDrag);

    void showAllChildViewWhenDrawChild();

    void restoreToInitState();

    void drawOutLine(Canvas canvas);

    void setInRunningFolderSimpleCloseAnimStatus(boolean isRootAnim);

    void resetInRunningFolderSimpleCloseAnimStatus();

    void resetIShortcutIcon(View view);

    void showTitle();

    ShortcutInfo getShortcutInfo();

    void setIsAnimating(boolean isAnimating);

    boolean isPairIcon();

    GhostView getGhostView();

    boolean needPostWhenDrop();

    /**
     * Implemented by holders that can list the shortcut icons they currently show.
     */
    public interface ShortcutIconContainer {

        List<IShortcutIcon> getCurrentShowShortcutIcons();
    }
}
