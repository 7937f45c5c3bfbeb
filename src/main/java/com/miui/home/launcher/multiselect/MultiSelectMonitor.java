/*
 * Tracks which shortcut icons are checked during multi-select editing, keeping each icon paired
 * with the workspace or folder it can be dragged from, and shows or hides the top menu's finish
 * and group containers to match the launcher's state. getMonitor creates one shared instance and
 * attaches it to drags. Edit-mode messages drive the rest: state 8 registers six further event-bus
 * handlers, state 7 unregisters them, and several states clear all checks. Each such message, each
 * drag start or end and each check change recomputes container visibility from the flags cached
 * here, so setTopMenu must have supplied the menu before any of these updates run.
 */
package com.miui.home.launcher.multiselect;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.miui.home.launcher.interfaces.EventBusHandlerHolder;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.common.messages.CellLayoutMessage;
import com.miui.home.launcher.common.messages.CurrentScreenIdMessage;
import com.miui.home.launcher.common.messages.DefaultScreenPreviewVisibilityMessage;
import com.miui.home.launcher.common.messages.EditModeChangedMessage;
import com.miui.home.launcher.common.messages.EditStateChangedMessageHandler;
import com.miui.home.launcher.common.messages.FolderStateChangedMessage;
import com.miui.home.launcher.common.messages.LauncherBottomMenuMessage;
import com.miui.home.launcher.common.messages.ShortcutIconCheckChangedMessage;
import com.miui.home.common.messages.WidgetsPreviewMessage;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.icon.CheckedStateChangeReason;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.EditingEntryThumbnailView;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import miui.os.Build;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiSelectMonitor implements DragListener, EventBusHandlerHolder {
    private static final String TAG = "Launcher.MultiSelectMonitor";
    /**
     * Lazily created shared instance; volatile so the double-checked creation in getMonitor
     * publishes a fully built object.
     */
    private static volatile MultiSelectMonitor sMultiSelectMonitor;
    private MultiSelectModeMenu mMultiSelectModeMenu;
    /**
     * LinkedHashMap keeps the checked icons in the order they were checked
     */
    private HashMap<ShortcutInfo, DragSource> mCheckedShortcutIcons = new LinkedHashMap<>();
    /**
     * Last edit state reported by an EditModeChangedMessage; it starts at 0, which none of the
     * visibility checks accept.
     */
    private int mEditModeState;
    private boolean mIsWidgetsPreviewLayoutVisible;
    private boolean mIsDefaultScreenPreviewVisible;
    private boolean mIsMenuVisible;
    private boolean mIsDragging;

    private CurrentScreenIdHandler mCurrentScreenIdHandler = new CurrentScreenIdHandler();
    private CellLayoutMessageHandler mCellLayoutMessageHandler = new CellLayoutMessageHandler();
    private FolderStateChangedHandler mFolderStateChangedHandler = new FolderStateChangedHandler();
    private LauncherBottomMenuHandler mLauncherBottomMenuHandler = new LauncherBottomMenuHandler();
    private DefaultScreenPreviewVisibilityHandler mDefaultScreenPreviewVisibilityHandler = new DefaultScreenPreviewVisibilityHandler();
    private WidgetsPreviewHandler mWidgetsPreviewHandler = new WidgetsPreviewHandler();

    private EditStateChangedMessageHandler mEditStateChangedMessageHandler = new EditStateChangedMessageHandler() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EditModeChangedMessage message) {
            mEditModeState = message.getCurrentEditState();
            Log.d(TAG, "EditStateChangedMessageHandler, state=" + mEditModeState);
            // For states 8, 7, 19, 11 and 12, both containers are hidden with animation and every
            // check is dropped.
            if (mEditModeState == 8
                    || mEditModeState == 7
                    || mEditModeState == 19
                    || mEditModeState == 11
                    || mEditModeState == 12) {
                updateTopMenuContainerState(false,true);
                clearAllCheckedItems();
            }
            // Runs after the hide above, so in state 19 the finish container ends up shown again
            // and in state 7 it stays gone.
            if (mEditModeState == 19
                    || mEditModeState == 7) {
                updateLayoutPreviewTopMenuContainerState();
            }
            // Only state 8 turns the six message handlers on and only state 7 turns them off;
            // other states leave their registration as it is.
            if (mEditModeState == 8) {
                registerEventBusHandler();
            } else if (mEditModeState == 7) {
                unregisterEventBusHandler();
            }
        }
    };

    /**
     * Creates the instance at most once under the class lock; the drag listener is attached only
     * when this call saw a null instance and a launcher exists, so a call after onDestroy or
     * resetMultiSelectMonitor builds and attaches a fresh monitor.
     */
    public static MultiSelectMonitor getMonitor() {
        if (sMultiSelectMonitor == null) {
            synchronized (MultiSelectMonitor.class) {
                if (sMultiSelectMonitor == null) {
                    sMultiSelectMonitor = new MultiSelectMonitor();
                }
            }
            BaseLauncher launcher = Application.getLauncher();
            if (launcher != null) {
                launcher.getDragController().addDragListener(sMultiSelectMonitor);
            }
        }
        return sMultiSelectMonitor;
    }

    public void setTopMenu(MultiSelectModeMenu menu) {
        mMultiSelectModeMenu = menu;
    }

    /**
     * Records or removes one icon's check together with its drag source, then refreshes the group
     * container without animation; items with container -1 are ignored.
     */
    public void resetIconDragSourceExcludeHotSeats(BaseLauncher launcher, boolean checked, ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null || shortcutInfo.container == -1L) {
            return;
        }
        if (launcher == null) {
            return;
        }
        DragSource dragSource = null;
        // Container -100 maps to the workspace, -101 leaves no source and ends in the exception
        // below, and any other value is taken to be the currently open folder.
        if (shortcutInfo.container == -100L) {
            dragSource = launcher.getWorkspace();
        } else if (shortcutInfo.container != -101L) {
            dragSource = (DragSource) launcher.getFolderCling().getFolder();
        }
        if (dragSource == null) {
            throw new RuntimeException("can only check icon from workspace or folder");
        }
        // Re-checking an icon that is already checked keeps its original position, since put on an
        // existing key does not change a LinkedHashMap's insertion order.
        if (checked) {
            mCheckedShortcutIcons.put(shortcutInfo, dragSource);
        } else {
            mCheckedShortcutIcons.remove(shortcutInfo);
        }
        updateGroupContainerState(false);
    }

    /**
     * Handles a single icon's check toggle: it updates the map, moves the launcher between editing
     * states and notifies event-bus subscribers.
     */
    public void onShortCutIconChecked(boolean isChecked, ShortcutInfo selectedbj) {
        if(selectedbj == null || selectedbj.container == -1L) {
            return;
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        resetIconDragSourceExcludeHotSeats(launcher,isChecked, selectedbj);
        updateGroupContainerState(false);
        // With at least one check in editing state 8 the launcher moves to state 10; otherwise,
        // unless a drag is running, it is asked to leave multi-select mode if needed, for example
        // after the last check is removed.
        if (mCheckedShortcutIcons.size() > 0 && launcher.getEditingState() == 8) {
            launcher.setEditingState(10);
        } else if (!mIsDragging) {
            launcher.exitMultiSelectEditModeIfNeed();
        }
        // Posted on every accepted toggle, unchecks included.
        AsyncTaskExecutorHelper.getEventBus().post(new ShortcutIconCheckChangedMessage());
    }

    public boolean isEmpty() {
        return mCheckedShortcutIcons.isEmpty();
    }

    /**
     * Keys come out in check order; index i here matches index i of getCheckedDragSources, because
     * a LinkedHashMap's key set and values iterate in the same order.
     */
    public ShortcutInfo[] getCheckedShortcutInfos() {
        ShortcutInfo[] shortcutInfoItemInfos = new ShortcutInfo[mCheckedShortcutIcons.size()];
        mCheckedShortcutIcons.keySet().toArray(shortcutInfoItemInfos);
        return shortcutInfoItemInfos;
    }

    public DragSource[] getCheckedDragSources() {
        DragSource[] checkedItemsDragSource = new DragSource[mCheckedShortcutIcons.size()];
        mCheckedShortcutIcons.values().toArray(checkedItemsDragSource);
        return checkedItemsDragSource;
    }

    /**
     * Makes the dragged icon the first entry and keeps the others in check order, e.g. checks A,
     * B, C with B dragged become B, A, C; it does nothing with fewer than two checks or when the
     * view's tag is not a checked ShortcutInfo.
     */
    public void moveDragViewToFirst(View dragView) {
        if (mCheckedShortcutIcons.size() < 2 || dragView == null||!(dragView.getTag() instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo dragInfo = (ShortcutInfo) dragView.getTag();
        DragSource dragSource = mCheckedShortcutIcons.get(dragInfo);
        if(dragSource == null){
            return;
        }
        List<Map.Entry<ShortcutInfo, DragSource>> linkedEntries = new LinkedList<>(mCheckedShortcutIcons.entrySet());
        // match the dragged entry by identity
        Map.Entry<ShortcutInfo, DragSource> targetEntry = null;
        for(Map.Entry<ShortcutInfo, DragSource> entry : linkedEntries) {
            if(entry.getKey() == dragInfo) {
                targetEntry = entry;
            }
        }
        linkedEntries.remove(targetEntry);
        linkedEntries.add(0,targetEntry);
        // The map is emptied and refilled because a LinkedHashMap cannot move an existing key;
        // inserting in list order sets the new order.
        mCheckedShortcutIcons.clear();
        for(Map.Entry<ShortcutInfo, DragSource> entry : linkedEntries) {
            mCheckedShortcutIcons.put(entry.getKey(),entry.getValue());
        }
    }

    /**
     * Consumes the back press only when something is checked, clearing every check; with none
     * checked it returns false and leaves the press to the caller.
     */
    public boolean onBackPressed() {
        if (!mCheckedShortcutIcons.isEmpty()) {
            clearAllCheckedItems();
            return true;
        }
        return false;
    }

    public boolean contains(Object object) {
        return mCheckedShortcutIcons != null && mCheckedShortcutIcons.containsKey(object);
    }

    public int getSelectCount() {
        return mCheckedShortcutIcons == null ? 0 : mCheckedShortcutIcons.size();
    }

    public void clearAllCheckedItems() {
        clearAllCheckedItems(null);
    }

    /**
     * Unchecks each icon with the given reason (null for the no-argument form), then empties the
     * map.
     */
    public void clearAllCheckedItems(CheckedStateChangeReason reason) {
        // Iterates over a copy of the keys, so any change to the map during setIsChecked cannot
        // disturb the loop.
        StreamUtils.stream(new ArrayList<>(mCheckedShortcutIcons.keySet())).forEach(new Consumer<ShortcutInfo>() {
            @Override
            public void accept(ShortcutInfo shortcutInfo) {
                shortcutInfo.setIsChecked(false,reason);
            }
        });
        mCheckedShortcutIcons.clear();
    }

    public void forceReload() {
        clearAllCheckedItems();
    }

    /**
     * Unchecks every checked icon whose package name equals the given one via TextUtils.equals, so
     * a null name matches icons with a null package; the copy is needed because uncheckShortcut
     * removes from the map.
     */
    public void unCheckShortcut(String packageName) {
       StreamUtils.stream(new ArrayList<>(mCheckedShortcutIcons.keySet())).filter(new Predicate<ShortcutInfo>() {
           @Override
           public boolean test(ShortcutInfo shortcutInfo) {
               return TextUtils.equals(packageName, shortcutInfo.getPackageName());
           }
       }).forEach(new Consumer<ShortcutInfo>() {
           @Override
           public void accept(ShortcutInfo shortcutInfo) {
               uncheckShortcut(shortcutInfo);
           }
       });

    }

    /**
     * Unlike the clear methods, this uses the reason-less setIsChecked, and unlike the toggle path
     * it does not refresh the top menu.
     */
    public void uncheckShortcut(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return;
        }
        shortcutInfo.setIsChecked(false);
        mCheckedShortcutIcons.remove(shortcutInfo);
    }

    /**
     * Dragging a checked icon drops all checks with the drag reason; dragging an unchecked icon
     * leaves them in place.
     */
    public void onDragItem(View dragView) {
        if (mCheckedShortcutIcons == null || !mCheckedShortcutIcons.containsKey(dragView.getTag())) {
            return;
        }
        clearAllCheckedItemsOnDrag();
    }

    public void onDragMultiItems() {
        MiuiHomeLog.debug(TAG, "onDragMultiItems");
        clearAllCheckedItemsOnDrag();
    }

    /**
     * Both drag paths hand setIsChecked a reason named "event_drag" instead of the null used by
     * clearAllCheckedItems().
     */
    private void clearAllCheckedItemsOnDrag() {
        CheckedStateChangeReason reason = new CheckedStateChangeReason("event_drag");
        clearAllCheckedItems(reason);
    }

    /**
     * While dragging, needShowGroupContainerOrFinishContainer returns false, so both containers
     * stay hidden, without animation, until onDragEnd recomputes them.
     */
    @Override
    public void onDragStart(DragSource[] sources, IDragObject info) {
        mIsDragging = true;
        updateTopMenuContainerState(false, false);
    }

    @Override
    public void onDragEnd(IDragObject info) {
        mIsDragging = false;
        updateTopMenuContainerState(false, false);
    }

    public void onAppsAdded() {
        clearAllCheckedItems();
    }

    public void onShowOrHideUninstallDialog(boolean visible) {
        updateTopMenuContainerState(false, false);
    }

    private class CurrentScreenIdHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(CurrentScreenIdMessage message) {
            updateGroupContainerState(false);
        }
    }

    private class CellLayoutMessageHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(CellLayoutMessage message) {
            // Only cell-layout message codes 1 and 2 trigger a refresh.
            if (message.getMessage() == 1 ||
                    message.getMessage() == 2) {
                updateGroupContainerState(false);
            }
        }
    }

    private class FolderStateChangedHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(FolderStateChangedMessage message) {
            // Folder messages raised while entering preview are ignored; of the rest, only codes 4
            // and 0 refresh the group container.
            if (!message.isFromEnterPreview()) {
                if (message.getMessage() == 4 ||
                        message.getMessage() == 0) {
                    updateGroupContainerState(false);
                }
            }
        }
    }

    private class LauncherBottomMenuHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(LauncherBottomMenuMessage message) {
            // Caches the bottom menu's visibility, which the shared visibility test combines with
            // the launcher's own menu check.
            mIsMenuVisible = message.isShow();
            updateTopMenuContainerState(message.isShow(), false);
        }
    }

    private class DefaultScreenPreviewVisibilityHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(DefaultScreenPreviewVisibilityMessage message) {
            mIsDefaultScreenPreviewVisible = message.isVisible();
            updateTopMenuContainerState(false, false);
        }
    }

    private class WidgetsPreviewHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(WidgetsPreviewMessage message) {
            mIsWidgetsPreviewLayoutVisible = message.isShow();
            updateTopMenuContainerState(false, false);
        }
    }

    /**
     * Fixed list of the six handlers switched on and off together; the edit-state handler is not
     * in it, so registering and unregistering never touch it.
     */
    private void forEachHandler(Consumer<Object> consumer) {
        StreamUtils.stream(Arrays.asList(new Object[]{
                mFolderStateChangedHandler,
                mCellLayoutMessageHandler,
                mCurrentScreenIdHandler,
                mLauncherBottomMenuHandler,
                mDefaultScreenPreviewVisibilityHandler,
                mWidgetsPreviewHandler
        })).forEach(consumer);
    }

    /**
     * The isRegistered checks make a repeated state-8 or state-7 message harmless, because a
     * second register or unregister is skipped.
     */
    private void registerEventBusHandler() {
        forEachHandler(handler -> {
            if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(handler)) {
                AsyncTaskExecutorHelper.getEventBus().register(handler);
            }
        });
    }

    private void unregisterEventBusHandler() {
        forEachHandler(handler -> {
            if (AsyncTaskExecutorHelper.getEventBus().isRegistered(handler)) {
                AsyncTaskExecutorHelper.getEventBus().unregister(handler);
            }
        });
    }

    /**
     * Shows the group container only when both the shared visibility test and the selection test
     * pass; the flag handed to the menu is forced false while the widgets preview is visible.
     */
    private void updateGroupContainerState(boolean showMenu) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (needShowGroupContainerOrFinishContainer(launcher) && isGroupContainerEnable(launcher)) {
            mMultiSelectModeMenu.changeGroupContainerToNormalState(!mIsWidgetsPreviewLayoutVisible && showMenu);
        } else {
            mMultiSelectModeMenu.changeGroupContainerToGoneState(!mIsWidgetsPreviewLayoutVisible && showMenu);
        }
    }

    private boolean isGroupContainerEnable(BaseLauncher launcher) {
        return !isEmpty() && !launcher.isFolderOpened() && !launcher.checkedAllItemsInOneFolder()
                && launcher.getWorkspace().canScreenMakeRom() && canShowGroupContainer();
    }

    /**
     * Example: one checked icon on a non-international build gives false, so the group container
     * stays gone; on an international build one icon is enough.
     */
    private boolean canShowGroupContainer() {
        return mCheckedShortcutIcons.size() > 1 || Build.IS_INTERNATIONAL_BUILD;
    }

    /**
     * Shared visibility test for both containers: edit state must be 10, 8 or 11, and no preview,
     * uninstall dialog or its animation, or drag may be active.
     */
    private boolean needShowGroupContainerOrFinishContainer(BaseLauncher launcher) {
        Log.d(TAG, "needShowGroupContainerOrFinishContainer, mEditModeState=" + mEditModeState
                + ", mIsWidgetsPreviewLayoutVisible=" + mIsWidgetsPreviewLayoutVisible
                + ", mIsDefaultScreenPreviewVisible=" + mIsDefaultScreenPreviewVisible
                + ", mIsMenuVisible=" + mIsMenuVisible
                + ", isUninstallDialogShowing=" + launcher.isUninstallDialogShowing()
                + ", mIsDragging=" + mIsDragging);
        boolean isWaper = false;
        EditingEntryThumbnailView editingEntryView = launcher.getEditingEntryView();
        if (editingEntryView != null) {
            isWaper = editingEntryView.wallpaperEffectIsShow();
        }
        // With the bottom menu reported visible, the result also needs the launcher menu not
        // showing and the wallpaper effect not shown; with it reported hidden, those two are not
        // checked.
        return (mEditModeState == 10
                || mEditModeState == 8
                || mEditModeState == 11)
                && !mIsWidgetsPreviewLayoutVisible
                && !mIsDefaultScreenPreviewVisible
                && (!mIsMenuVisible || !launcher.isLauncherMenuShowing() && !isWaper)
                && !launcher.isUninstallDialogShowing()
                && !launcher.isUninstallDialogAnimShowing()
                && !mIsDragging;
    }

    /**
     * The finish container is updated before the group container with the same animate flag;
     * fromBottomMenu is passed only to updateFinishContainerState.
     */
    private void updateTopMenuContainerState(boolean fromBottomMenu, boolean animate) {
        updateFinishContainerState(fromBottomMenu, animate);
        updateGroupContainerState(animate);
    }

    /**
     * Separate path for edit states 19 and 7: it shows the finish container, animated, only in
     * state 19, whatever the other flags say.
     */
    private void updateLayoutPreviewTopMenuContainerState(){
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (needShowLayoutPreviewMenu()) {
            mMultiSelectModeMenu.changeFinishContainerToNormalState(true);
        } else {
            mMultiSelectModeMenu.changeFinishContainerToGoneState(true);
        }
    }

    private boolean needShowLayoutPreviewMenu(){
        return mEditModeState == 19;
    }

    /**
     * Depends only on the shared visibility test, so unlike the group container the finish
     * container can show with zero or one checked icon.
     */
    private void updateFinishContainerState(boolean fromBottomMenu, boolean animate) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (needShowGroupContainerOrFinishContainer(launcher)) {
            mMultiSelectModeMenu.changeFinishContainerToNormalState(!mIsWidgetsPreviewLayoutVisible && animate);
        } else {
            mMultiSelectModeMenu.changeFinishContainerToGoneState(!mIsWidgetsPreviewLayoutVisible && animate);
        }
    }

    /**
     * Only the edit-state handler is returned here; the other six are registered by that handler
     * when state 8 arrives.
     */
    @Override
    public List<Object> getEventBusHandlers() {
        return Arrays.asList(new Object[]{mEditStateChangedMessageHandler});
    }

    /**
     * Empties the map without calling setIsChecked on the icons, unregisters the six handlers and
     * drops the shared instance, so the next getMonitor builds a new one.
     */
    public void onDestroy() {
        mCheckedShortcutIcons.clear();
        unregisterEventBusHandler();
        sMultiSelectMonitor = null;
    }

    /**
     * Drops the shared instance only; checks and handler registrations are left as they are.
     */
    public void resetMultiSelectMonitor() {
        sMultiSelectMonitor = null;
    }
}
