/*
 * Decides what the edit-mode drop target does with items dropped on it or selected and clicked.
 * Uninstall sends items to the uninstall flow, and Delete removes them from the launcher. Each
 * mode supplies its icon and label resources and handles onDrop and onClick. On a successful drop,
 * applications are bound into the uninstall dialog through bindApplication, while other items are
 * deleted directly. The shared runnable is then reposted so the dialog opens once after the drop.
 * mNeedSetTitle is set by the last dragged object, so dropEnd refreshes the dialog's title and
 * checkbox once per drag.
 */
package com.miui.home.launcher;

import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.HybridController;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.uninstall.UninstallController;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class UninstallDropTargetMode {
    /**
     * Set when the last object of a drag is dropped, and cleared by dropEnd after the dialog is
     * refreshed.
     */
    protected boolean mNeedSetTitle = false;

    public abstract void onClick(BaseLauncher baseLauncher, List<ShortcutInfo> list);

    public abstract int getIconBackgroundResId();

    public abstract int getIconResId();

    public abstract int getIconResIdLightWallpaper();

    public abstract int getLabelResId();

    public abstract boolean onDrop(BaseLauncher baseLauncher, UninstallDropTarget uninstallDropTarget, IDragObject iDragObject);

    /**
     * Returns true only when the item has a component that resolves to an activity for its user;
     * the item is then moved into the uninstall dialog. An unresolvable component is removed with
     * the flag true, and an item without a component is deleted from the database. In both of
     * those cases the method returns false, and the caller then calls finishPending itself.
     */
    public boolean bindApplication(BaseLauncher baseLauncher, IDragObject dragObject, ShortcutInfo shortcutInfo) {
        if (shortcutInfo.mIntent != null && shortcutInfo.mIntent.getComponent() != null) {
            if (LauncherAppsCompat.getInstance(baseLauncher).resolveActivity(shortcutInfo.mIntent, shortcutInfo.getUser()) != null) {
                baseLauncher.getDropTargetBar().getUninstallDialogWrapper().getUninstallDialog().removeDragItem(dragObject, shortcutInfo, false);
                baseLauncher.getDropTargetBar().getUninstallDialogWrapper().getUninstallDialog().bindItem(dragObject);
                return true;
            }
            baseLauncher.getDropTargetBar().getUninstallDialogWrapper().getUninstallDialog().removeDragItem(dragObject, shortcutInfo, true);
        } else {
            baseLauncher.getModel().deleteItemFromDatabase(baseLauncher, shortcutInfo);
        }
        return false;
    }

    /**
     * Keeps, in the original order, only the items the predicate accepts.
     */
    public static List<ShortcutInfo> filterValidatedInfos(List<ShortcutInfo> infos, Predicate<ShortcutInfo> predicater) {
        return StreamUtils.stream(infos).filter(predicater).collect(Collectors.toList());
    }

    /**
     * A single shared instance, so removeCallbacks followed by post in onDrop turns several drops
     * in a row into one dialog start. The launcher is looked up when the runnable runs, and
     * nothing happens if it is gone.
     */
    Runnable mStartUninstallDialogRunnable = () -> {
        BaseLauncher baseLauncher = Application.getLauncher();
        if (baseLauncher != null) {
            baseLauncher.getDropTargetBar().getUninstallDialogWrapper().startUninstallDialog();
        }
    };

    public void dropEnd(BaseLauncher baseLauncher) {
        // Runs only for the last dropped object, so the title and checkbox are rebuilt once after
        // all items are bound.
        if (!mNeedSetTitle) {
            return;
        }
        baseLauncher.getDropTargetBar().getUninstallDialogWrapper().getUninstallDialog().setTitle();
        baseLauncher.getDropTargetBar().getUninstallDialogWrapper().getUninstallDialog().initConfirmCheckboxStatus();
        mNeedSetTitle = false;
    }

    public static class Uninstall extends UninstallDropTargetMode {
        @Override
        public int getIconBackgroundResId() {
            // The background drawable depends on whether blur is supported. Both icon getters
            // return the same drawable.
            return BlurUtilities.isBlurSupported() ? R.drawable.menu_on_top_group_new : R.drawable.menu_on_top_group_new_default;
        }

        @Override
        public int getIconResId() {
            return R.drawable.menu_on_top_uninstall_new;
        }

        @Override
        public int getIconResIdLightWallpaper() {
            return R.drawable.menu_on_top_uninstall_new;
        }

        @Override
        public int getLabelResId() {
            return R.string.edit_mode_uninstall;
        }

        @Override
        public void onClick(BaseLauncher baseLauncher, List<ShortcutInfo> infos) {
            // Passes on only the items that can be uninstalled or deleted.
            UninstallController.showDialog(baseLauncher, filterValidatedInfos(infos, shortcutInfo -> UninstallController.isUninstallValid(shortcutInfo,
                    baseLauncher) || UninstallController.isDeleteValid(shortcutInfo, baseLauncher)), "桌面_编辑态");
        }

        @Override
        public boolean onDrop(BaseLauncher baseLauncher, UninstallDropTarget uninstallDropTarget, IDragObject dragObject) {
            boolean hasBound = false;
            // The flag is set before validation, so even a rejected last object still refreshes
            // the dialog through dropEnd.
            if (dragObject.isLastObject()) {
                mNeedSetTitle = true;
            }
            ItemInfo dragInfo = (ItemInfo) dragObject.getDragInfo();
            // The item must accept drops and also be valid to uninstall or delete.
            boolean succeeded = dragInfo.canBeDrop();
            if (succeeded) {
                succeeded = UninstallController.isUninstallValid(dragInfo, baseLauncher) || UninstallController.isDeleteValid(dragInfo, baseLauncher);
            }
            if (succeeded) {
                // Item type 0 is bound through bindApplication, hybrid apps are tracked and bound,
                // and everything else is hidden and deleted straight away.
                if (dragInfo.itemType == 0) {
                    hasBound = this.bindApplication(baseLauncher, dragObject, (ShortcutInfo) dragInfo);
                } else if (Utilities.isHybirdApp(dragInfo)) {
                    HybridController.trackDelete((ShortcutInfo) dragInfo);
                    hasBound = bindHybirdApp(baseLauncher, dragObject);
                } else {
                    dragObject.getDragView().getView().setVisibility(View.GONE);
                    baseLauncher.getUninstallController().deleteItem(dragInfo);
                }
                dropEnd(baseLauncher);
                // Items that were not bound to the dialog have their pending state finished here.
                if (!hasBound) {
                    ((ItemInfo) dragObject.getDragInfo()).finishPending();
                }
                uninstallDropTarget.removeCallbacks(mStartUninstallDialogRunnable);
                uninstallDropTarget.post(mStartUninstallDialogRunnable);
                return true;
            }
            ((DragView) dragObject.getDragView()).setForceFadeOut();
            dropEnd(baseLauncher);
            return false;
        }

        /**
         * Binds first and removes second, the reverse of bindApplication, and always reports the
         * item as bound.
         */
        private boolean bindHybirdApp(BaseLauncher baseLauncher, IDragObject dragObject) {
            baseLauncher.getDropTargetBar().getUninstallDialogWrapper().getUninstallDialog().bindItem(dragObject);
            baseLauncher.getDropTargetBar().getUninstallDialogWrapper().getUninstallDialog().removeDragItem(dragObject, (ItemInfo) dragObject.getDragInfo(), false);
            return true;
        }
    }

    public static class Delete extends UninstallDropTargetMode {
        @Override
        public int getLabelResId() {
            return R.string.system_shortcuts_icon_remove;
        }

        @Override
        public int getIconBackgroundResId() {
            return BlurUtilities.isBlurSupported() ? R.drawable.menu_on_top_group_new : R.drawable.menu_on_top_group_new_default;
        }

        @Override
        public int getIconResId() {
            return R.drawable.menu_on_top_delete_new;
        }

        @Override
        public int getIconResIdLightWallpaper() {
            return R.drawable.menu_on_top_delete_new;
        }

        @Override
        public void onClick(BaseLauncher baseLauncher, List<ShortcutInfo> infos) {
            // Only items that are valid to delete are removed, with the boom animation.
            UninstallController.deleteWithBoomAnim(baseLauncher, filterValidatedInfos(infos, shortcutInfo -> UninstallController.isDeleteValid(shortcutInfo, baseLauncher)), false, "桌面_编辑态");
        }

        @Override
        public boolean onDrop(BaseLauncher baseLauncher, UninstallDropTarget uninstallDropTarget, IDragObject dragObject) {
            boolean hasBoundToDialog = false;
            if (dragObject.isLastObject()) {
                mNeedSetTitle = true;
            }
            ItemInfo dragInfo = (ItemInfo) dragObject.getDragInfo();
            // An invalid item fades out and is rejected before any contents or analytics are
            // touched.
            if (!UninstallController.isDeleteValid(dragInfo, baseLauncher)) {
                dragObject.setIgnoreSearchLayoutTranY();
                ((DragView) dragObject.getDragView()).setForceFadeOut();
                dropEnd(baseLauncher);
                return false;
            }
            UninstallController uninstallController = baseLauncher.getUninstallController();
            // Each shortcut inside a folder is removed from the apps list and the database before
            // the folder itself is handled. Null or empty contents are skipped.
            if (dragInfo instanceof IFolderInfo) {
                List<IShortcutInfo> contents = ((IFolderInfo) dragInfo).getContents();
                if (contents != null && !contents.isEmpty()) {
                    for (IShortcutInfo info : contents) {
                        ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                        baseLauncher.removeFromAppsList(shortcutInfo);
                        baseLauncher.getModel().deleteItemFromDatabase(baseLauncher, shortcutInfo);
                    }
                }
                AnalyticalDataCollector.trackAllAppsDelete("folder");
            } else {
                AnalyticalDataCollector.trackAllAppsDelete("shortcut");
            }
            // Items that can be hidden go into the uninstall dialog instead of being deleted directly
            if (UninstallController.isHideAppValid(dragInfo, baseLauncher, !(dragObject.getDragSource() instanceof AllAppsContainerView))) {
                hasBoundToDialog = bindApplication(baseLauncher, dragObject, (ShortcutInfo) dragInfo);
            } else if (dragInfo instanceof MIUIWidgetBasicInfo && ((MIUIWidgetBasicInfo) dragInfo).isMIUIWidget) {
                MIUIWidgetBasicInfo newMiuiWidgetInfo = (MIUIWidgetBasicInfo) dragInfo;
                // Finds the centre of the drag view on screen for the animation. For example, a
                // view at (100, 200) with size 80 x 60 gives (140, 230).
                final int[] iconPos = new int[2];
                View view = dragObject.getDragView().getView();
                view.getLocationOnScreen(iconPos);
                iconPos[0] += view.getWidth() / 2;
                iconPos[1] += view.getHeight() / 2;
                newMiuiWidgetInfo.deleteWidgetWay = 1;
                UninstallController.deleteMiuiWidgetWithBoomAnim(baseLauncher, newMiuiWidgetInfo, iconPos, false);
            } else {
                uninstallController.deleteItem(dragInfo);
            }
            dropEnd(baseLauncher);
            // Mirrors the Uninstall mode: only items not handed to the dialog finish their pending
            // state here.
            if (!hasBoundToDialog) {
                dragInfo.finishPending();
            }
            // Reposted after every accepted drop, so the dialog opens once after the latest one.
            uninstallDropTarget.removeCallbacks(mStartUninstallDialogRunnable);
            uninstallDropTarget.post(mStartUninstallDialogRunnable);
            return true;
        }
    }
}
