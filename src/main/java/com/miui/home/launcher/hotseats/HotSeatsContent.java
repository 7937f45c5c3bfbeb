/*
 * Contract for the hot-seat area: it serves as drag source, drop target and icon container, and
 * declares hooks for loading, icon sizing and removing items. Default methods supply shared
 * behavior. Drops are refused while a folder shows, the container id is fixed, and an
 * implementation that is a ViewGroup can rebind item data to its child views. Another default
 * decides when a long press on an item should be blocked.
 */
package com.miui.home.launcher.hotseats;

import android.view.View;
import android.view.ViewGroup;

import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragController;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.icon.HotSeatsViewRebindInfo;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.IconContainer;
import com.miui.home.launcher.PairShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.Workspace;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.recents.anim.StateManager;

import java.util.List;

public interface HotSeatsContent extends DragSource, DropTarget, IconContainer, IShortcutIcon.ShortcutIconContainer {

    View addDesktopIcon(ItemInfo itemInfo, int insertIndex, boolean triggerAnim);

    void finishLoading();

    List<View> getUserPresentAnimationChildList();

    /**
     * 获取符合{@link HotSeatsViewRebindInfo}接口的{@link View}
     */
    View getRebindTargetView(View container);

    boolean isSeatsFull();

    void keepDataConsistent(List<ItemInfo> items);

    void refreshFunctionIcon();

    void removeAllDesktopIcons();

    void removeRecentCache(ShortcutInfo info);

    void removeShortcuts(List<ShortcutInfo> appShortcuts);

    void startLoading();

    void updateHotSeatsListIconSize();

    void updateIconSize();

    /**
     * Whether the hot seats take an item is left to the item itself.
     */
    default boolean acceptItem(ItemInfo item) {
        return item.canAcceptByHotSeats();
    }

    /**
     * Drops are allowed when no launcher exists; otherwise they are allowed only while no folder
     * is shown.
     */
    @Override
    default boolean isDropEnabled() {
        return Application.getLauncher() == null
                || !Application.getLauncher().isFolderShow();
    }

    @Override
    default DropTarget getDropTargetDelegate(IDragObject dragObject) {
        return null;
    }

    @Override
    default void onDropStart(IDragObject dragObject) {
    }

    @Override
    default void onDropCompleted() {
    }

    default void setDragController(IDragController dragController) {
    }

    default void setTranslationZ(float translationZ) {
    }

    /** Called when the seats move, so a content that draws what lies behind it can redraw. */
    default void onTranslationChanged() {
    }

    @Override
    default long getContainerId() {
        return -101L;
    }

    /**
     * Refreshes the launcher's folder message only when the drag came from the Workspace and the
     * dragged item's type is 2. The drag info is cast to ItemInfo to read that type.
     */
    default void updateFolderMessageWhenDrag(DropTarget dragSource, IDragObject dragObject) {
        if (dragSource instanceof Workspace) {
            // item type 2: folder
            if (((ItemInfo)dragObject.getDragInfo()).itemType == 2) {
                Application.getLauncher().updateFolderMessage((IFolderInfo) dragObject.getDragInfo());
            }
        }
    }

    /**
     * 对列表中包含的ItemInfo所对应的iconView重新绑定数据。
     */
    default void rebindItemInfo(List<ItemInfo> updateItemInfos) {
        // Rebinding needs child views. An implementation that is not a ViewGroup returns without
        // work, as does a null or empty list or a view with no launcher.
        if (!(this instanceof ViewGroup)) return;
        if (updateItemInfos == null || updateItemInfos.isEmpty()) {
            return;
        }
        ViewGroup vg = (ViewGroup) this;

        BaseLauncher launcher = BaseLauncher.getLauncher(vg);
        if (launcher == null) return;

        // Walks direct children only. getRebindTargetView maps each child to the view that holds
        // the item data, which may sit deeper, so the rebind gets that view's own parent. A child
        // is rebound when its tag is an ItemInfo that contains() finds in the list.
        for (int index = 0; index < vg.getChildCount(); index++) {
            View child = vg.getChildAt(index);
            child = getRebindTargetView(child);
            if (child == null) {
                continue;
            }
            ItemInfo newItemInfo = getTagAs(child, ItemInfo.class);
            // When isIgnorableViewType returns false, the child is a HotSeatsViewRebindInfo with a
            // ViewGroup parent, which the cast and the parent argument rely on.
            if (!isIgnorableViewType(child) && updateItemInfos.contains(newItemInfo)) {
                ((HotSeatsViewRebindInfo) child).rebindInfo(newItemInfo, (ViewGroup) child.getParent());
            }
        }
    }

    /**
     * Searches this view and its descendants for a tag equal to iteminfo; returns null when the
     * implementation is not a View.
     */
    default View findViewWithTag(ItemInfo iteminfo) {
        if (this instanceof View) {
            return ((View) this).findViewWithTag(iteminfo);
        }
        return null;
    }

    /**
     * Returns the view's tag as clazz, or null when the tag is missing or of another type.
     */
    default <T> T getTagAs(View view, Class<T> clazz) {
        Object tag = view.getTag();
        return clazz.isInstance(tag) ? clazz.cast(tag) : null;
    }

    /**
     * 是否是可忽略的类型的View，不应该重新绑定数据的View应该返回{@code true}
     * <p>
     * 继承 {@link HotSeatsViewRebindInfo}，且parent为ViewGroup，但是不需要执行{@link HotSeatsViewRebindInfo#rebindInfo}的View，{@code isIgnorableViewType}应该返回 {@code true}
     *
     * @see PairShortcutIcon
     */
    default boolean isIgnorableViewType(View view) {
        // A view is ignorable when it cannot rebind, when it is a PairShortcutIcon, or when its
        // parent is not a ViewGroup.
        return !(view instanceof HotSeatsViewRebindInfo) ||
                view instanceof PairShortcutIcon
                || !(view.getParent() instanceof ViewGroup);
    }

    /**
     * Checks run in order and the first match decides. Any null argument never blocks. A running
     * closing animation, hot seats that are still loading, an open folder, normal editing, a
     * showing preview or a showing quick call screen always block.
     */
    default boolean isNeedBlockLongPress(View itemView, BaseLauncher launcher, HotSeats hotseats) {
        if (itemView == null || launcher == null || hotseats == null) {
            return false;
        } else if (StateManager.Companion.getInstance().isClosingAnimRunning()) {
            return true;
        } else if (hotseats.isLoading()) {
            return true;
        } else if (launcher.isFolderOpened()) {
            return true;
        } else if (launcher.isInNormalEditing()) {
            return true;
        } else if (launcher.isPreviewShowing()) {
            return true;
        } else if (launcher.isQuickCallScreenShowing()) {
            return true;
        } else if (itemView.getTag() instanceof IFolderInfoEx) {
            // For a folder item, the folder's icon view decides; a folder with no icon view does
            // not block.
            IFolderIcon folderIcon = ((IFolderInfoEx) itemView.getTag()).getBuddyIconView();
            return folderIcon != null && folderIcon.shouldDisableLongPressInHotSeat();
        } else {
            return false;
        }
    }
}
