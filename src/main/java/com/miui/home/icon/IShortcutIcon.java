/*
 * Extends DesktopIcon with the shortcut-icon contract: edit-mode check boxes, multi-drag, drop
 * posting, title and message display, drawable updates, animation flags and reset to the initial
 * state. Two defaults are supplied: setTag stores the item on the view when the implementer is a
 * View, and isCloudIcon reports false. The nested container interface lists the shortcut icons
 * currently shown.
 */
package com.miui.home.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miui.home.common.autolayout.GhostView;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.model.api.ItemInfo;

import java.util.List;

public interface IShortcutIcon extends DesktopIcon {
    interface ShortcutIconContainer {
        List<IShortcutIcon> getCurrentShowShortcutIcons();
    }

    int getDefaultLayerType();

    void setIsMultiDrag(boolean isMultiDrag);

    void updateCheckBoxAnimProgress(float progress);

    default void setTag(ItemInfo info) {
        // Does nothing when the implementer is not a View.
        if (this instanceof View) {
            ((View) this).setTag(info);
        }
    }

    void setIconDrawable(Drawable drawable, Bitmap boostIconBitmap);

    boolean needPostWhenDrop();

    void drawOutLine(Canvas canvas);

    void restoreToInitState();

    void setTitle(CharSequence charSequence);

    void updateTitleTip();

    void setTouchScaleFactor(float scale);

    void setInRunningFolderSimpleCloseAnimStatus(boolean isPlaying);

    void resetInRunningFolderSimpleCloseAnimStatus();

    GhostView getGhostView();

    void setIsAnimating(boolean isAnimating);

    void showTitle();

    void setMessageImmediately(String stringNumber);

    void setIgnoreAnimationForOnce(boolean ignoreAnimationForOnce);

    void setSkipNextAutoLayoutAnimation(boolean isSkipNextAutoLayoutAnimation);

    @Override
    void setEditMode(boolean isEditMode, boolean required);

    void resetCheckBox();

    boolean isPairIcon();

    void setIsHideCheckBox(boolean hide);

    boolean isCanChecked();

    void checkCheckBox(boolean checked);

    IShortcutInfo getShortcutInfo();

    void resetIShortcutIcon(View view);

    /**
     * Implementations that are cloud icons override this; every other icon keeps false.
     */
    default boolean isCloudIcon() {
        return false;
    }
}
