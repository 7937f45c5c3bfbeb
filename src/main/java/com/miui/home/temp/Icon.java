/*
 * Implements IIcon by building launcher icon views from item data and handing the inflation to
 * ShortcutIcon, BaseProgressShortcutIcon or the folder tools. createDesktopIcon sends progress
 * shortcuts and folders to createItemIcon and every other item to createShortIcon. Both of those
 * methods get the running launcher from Application and return null when there is none; otherwise
 * they attach the same click, long-click, mirror-menu and drag wiring to the new view.
 * createDefaultLayoutParams makes params fill the parent and wraps them in CellLayout.LayoutParams
 * when the root is a CellLayout.
 */
package com.miui.home.temp;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.ItemIcon;
import com.miui.home.app.R;
import com.miui.home.common.ResourceLayoutEntry;
import com.miui.home.data.IItemInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.folder.api.IFolderTools;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.icon.api.IIcon;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.BaseProgressShortcutIcon;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.library.mirror.MirrorManagerCompat;
import com.miui.home.model.api.IFolderInfo;

public class Icon implements IIcon {
    @Override
    public View fromXml(
            Activity launcher, ViewGroup root, IShortcutInfo info) {
        // The casts assume a BaseLauncher and a ShortcutInfo; any other implementation throws
        // ClassCastException here.
        return ShortcutIcon.fromXml((BaseLauncher) launcher, root, (ShortcutInfo) info);
    }

    @Override
    public View fromXml(int layoutId, Activity launcher, ViewGroup root, IShortcutInfo info) {
        // Passes the caller's layout id through, with the same casts as the overload above.
        return ShortcutIcon.fromXml(layoutId, (BaseLauncher)launcher, root, (ShortcutInfo) info);
    }

    @Override
    public View progressFromXml(int layoutId, Activity launcher, ViewGroup root, IShortcutInfo info) {
        // Progress icons go through BaseProgressShortcutIcon's inflation, with the same cast
        // requirements.
        return BaseProgressShortcutIcon.fromXml(layoutId, (BaseLauncher)launcher, root, (ShortcutInfo) info);
    }

    @Override
    public DesktopIcon newShortcutIcon(Context context) {
        return new ShortcutIcon(context);
    }

    @Override
    public View createDesktopIcon(ViewGroup root, IItemInfo itemInfo) {
        // Defaults to the non-hotseat case.
        return createDesktopIcon(root, itemInfo, false);
    }

    @Override
    public View createDesktopIcon(ViewGroup root, IItemInfo iItemInfo, boolean isInHotseat) {
        // Only the createItemIcon path uses isInHotseat; createShortIcon ignores it.
        return iItemInfo instanceof ProgressShortcutInfo
                || iItemInfo instanceof IFolderInfo ?
                createItemIcon(root, iItemInfo, isInHotseat) : createShortIcon(root, iItemInfo);
    }

    @Override
    public ShortcutIcon createShortIcon(ViewGroup root, IItemInfo itemInfo) {
        BaseLauncher launcher = Application.getLauncher();
        // Callers must handle a null view whenever no launcher is available.
        if (launcher == null) return null;

        ShortcutIcon shortcutIcon = null;

        // An item that is not a ShortcutInfo leaves shortcutIcon null, so the listener wiring is
        // skipped and the method returns null.
        if (itemInfo instanceof ShortcutInfo)
            shortcutIcon = ShortcutIcon.fromXml(launcher, root, (ShortcutInfo)itemInfo);

        if(shortcutIcon != null) {
            // The launcher handles clicks, and the long-click listener is set to null.
            shortcutIcon.setOnClickListener(launcher);
            shortcutIcon.setOnLongClickListener(null);

            // The icon itself is passed in both argument positions for the mirror-menu and drag
            // registrations.
            MirrorManagerCompat.getInstance(launcher)
                    .setMirrorMenuListener(shortcutIcon, shortcutIcon);
            MirrorManagerCompat.getInstance(launcher)
                    .setDragListener(shortcutIcon, shortcutIcon);
        }

        return shortcutIcon;
    }

    private ItemIcon createItemIcon(ViewGroup root, IItemInfo iItemInfo, boolean isInHotseat) {
        // Like createShortIcon this returns null when no launcher is running. The folder branch
        // dereferences launcher.mFolderManager.
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) return null;

        ItemIcon itemIcon = null;

        if (iItemInfo instanceof ProgressShortcutInfo){
            // Progress icons in the hotseat use the dock layout; everywhere else the layout comes
            // from ResourceLayoutEntry.sApplicationProgressLayout.
            itemIcon = BaseProgressShortcutIcon.fromXml(
                    isInHotseat ?
                            R.layout.application_progress_dock :
                            ResourceLayoutEntry.sApplicationProgressLayout,
                    launcher, root, (ProgressShortcutInfo) iItemInfo);
        } else if (iItemInfo instanceof IFolderInfo) {
            // Folders also receive isInHotseat and the launcher's folder manager, and asType
            // converts the result to ItemIcon.
            itemIcon = IFolderTools.Companion.getInstance().fromXml(launcher, root, (IFolderInfo) iItemInfo, isInHotseat, launcher.mFolderManager).asType(ItemIcon.class);
        }

        if (itemIcon != null){
            // Uses the same wiring as createShortIcon, so both icon kinds respond the same way to
            // clicks, mirror menu and drag.
            itemIcon.setOnClickListener(launcher);
            itemIcon.setOnLongClickListener(null);

            MirrorManagerCompat.getInstance(launcher)
                    .setMirrorMenuListener(itemIcon, itemIcon);
            MirrorManagerCompat.getInstance(launcher)
                    .setDragListener(itemIcon, itemIcon);
        }

        return itemIcon;
    }

    @Override
    public ViewGroup.LayoutParams createDefaultLayoutParams(
            ViewGroup.LayoutParams layoutParams, ViewGroup root) {
        // The result is null only when the params already fill the parent and the root is not a
        // CellLayout. For example, 100x200 params for a plain FrameLayout are changed to
        // MATCH_PARENT and returned, while the same params for a CellLayout are changed and then
        // wrapped.
        ViewGroup.LayoutParams result = layoutParams;
        if (layoutParams == null) {
            // Null input gets a new fill-parent object, which is also what gets wrapped below for
            // a CellLayout.
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            result = layoutParams;
        } else if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT
                || layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            // Changes the caller's object in place and returns that same object.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Params already fill the parent: nothing to hand back unless wrapping is needed
            result = null;
        }
        // Views placed into a CellLayout need CellLayout.LayoutParams
        if (root instanceof CellLayout && !(layoutParams instanceof CellLayout.LayoutParams)) {
            // This check runs after the branches above, so params that already fill the parent
            // still come back wrapped instead of null.
            result = new CellLayout.LayoutParams(layoutParams);
        }

        return result;
    }
}
