/*
 * Provides the top-menu button that uninstalls or deletes launcher items, either when items are
 * dragged onto it or when it is tapped while shortcuts are multi-selected. The actual work is
 * delegated to a mode object, UNINSTALL or DELETE, chosen through setMode, which also swaps the
 * icon and accessibility label. setMode must run before any click or drop, since both call into
 * the mode. Drag enter and exit mark the dragged view as selected and give spoken and haptic
 * feedback. showIfNeed shows or hides the button from a flag that callers set.
 */
package com.miui.home.launcher;

import com.miui.home.dragdrop.DropTarget;
import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.R;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.multiselect.TopMenuColor;
import com.miui.home.launcher.multiselect.TopMenuState;

import java.util.Arrays;

public class UninstallDropTarget extends ButtonDropTarget implements DropTarget.OnDropAnnounce {
    /**
     * Shared by the pressed and drag-over states, so the button looks the same whether tapped or
     * hovered by a drag.
     */
    private static final TopMenuColor PRESSED_COLOR = new TopMenuColor(R.color.uninstall_drop_target_pressed_text_color, R.color.uninstall_drop_target_pressed_text_color, R.color.top_menu_pressed_light_color, R.color.top_menu_pressed_dark_color);
    private static final TopMenuState PRESSED_STATE = new TopMenuState(PRESSED_COLOR, "pressed");
    private static final TopMenuState DRAG_OVER_STATE = new TopMenuState(PRESSED_COLOR, "drag_over");
    /**
     * isUninstallMode compares by identity, so these shared instances are the ones to pass to
     * setMode.
     */
    public static final UninstallDropTargetMode UNINSTALL = new UninstallDropTargetMode.Uninstall();
    public static final UninstallDropTargetMode DELETE = new UninstallDropTargetMode.Delete();

    private UninstallDropTargetMode mUninstallDropTargetMode;
    /**
     * Starts true, so showIfNeed shows the button until a caller clears the flag.
     */
    private boolean mIsContainUninstallOrDeleteItem = true;

    public UninstallDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(view -> {
            // Taps act only in the normal state, and pass every checked shortcut from the
            // multi-select monitor to the current mode.
            if (isNormalState()) {
                mUninstallDropTargetMode.onClick(mLauncher, Arrays.asList(MultiSelectMonitor.getMonitor().getCheckedShortcutInfos()));
                AnalyticalDataCollector.trackEditModeTopMenuClickEvent("uninstall");
            }
        });
    }

    public void setMode(UninstallDropTargetMode uninstallDropTargetMode) {
        // Setting the same mode again skips reloading the icon and label.
        if (mUninstallDropTargetMode != uninstallDropTargetMode) {
            mUninstallDropTargetMode = uninstallDropTargetMode;
            changeIconAndLabel();
        }
    }

    public boolean isUninstallMode() {
        return mUninstallDropTargetMode == UNINSTALL;
    }

    private void changeIconAndLabel() {
        setImageResource(mUninstallDropTargetMode.getIconResId());
        setContentDescription(getContext().getResources().getString(mUninstallDropTargetMode.getLabelResId()));
    }

    protected TopMenuState getPressedState() {
        return PRESSED_STATE;
    }

    protected TopMenuState getDragOverState() {
        return DRAG_OVER_STATE;
    }

    public void onDropStart(DragObject dragObject) {
        super.onDropStart(dragObject);
        // Marks the drag object so its drag views are removed at the end of the drop handling.
        dragObject.removeDragViewsAtLast = true;
    }

    public boolean onDrop(DragObject dragObject) {
        super.onDrop(dragObject);
        AnalyticalDataCollector.trackDragApkToCenterDeleteDropTargetEvent(dragObject.getDraggingSize());
        // Whether the drop succeeded is decided by the current mode.
        return mUninstallDropTargetMode.onDrop(mLauncher, this, dragObject);
    }

    public void onDragEnter(DragObject dragObject) {
        super.onDragEnter(dragObject);
        Utilities.announceForAccessibility(R.string.announce_for_uninstall_drag_enter);
        HapticFeedbackCompat.getInstance().performMeshNormal(this);
        // Selection set here is cleared in onDragExit.
        dragObject.getDragView().setSelected(true);
    }

    public void onDragExit(DragObject dragObject) {
        super.onDragExit(dragObject);
        dragObject.getDragView().setSelected(false);
    }

    public String getDropAnnounceForAccessibility(DragObject dragObject) {
        return getResources().getString(R.string.announce_for_uninstall_drop);
    }

    public void setIsContainUninstallOrDeleteItem(boolean isContainUninstallOrDeleteItem) {
        mIsContainUninstallOrDeleteItem = isContainUninstallOrDeleteItem;
    }

    public boolean isContainUninstallOrDeleteItem() {
        return mIsContainUninstallOrDeleteItem;
    }

    public void showIfNeed() {
        // While inactive, the button's state is left untouched.
        if (!isActive()) {
            return;
        }
        if (mIsContainUninstallOrDeleteItem) {
            changeToNormalState(true);
        } else {
            changeToGoneState(true);
        }
    }
}
