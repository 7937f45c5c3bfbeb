/*
 * Drag layer for the all-apps screen that sends touches to the drag controller and closes shortcut
 * menus on an outside tap. setLauncher builds the touch controller list, while
 * setAllAppsController and setLaptopDockController must run before any touch, since the menu check
 * and the folder queries call those controllers without null checks. The menu check tries the
 * all-apps menu, then the dock menu, then the launcher's menu, each acting only on ACTION_DOWN or
 * ACTION_CANCEL.
 */
package com.miui.home.launcher.laptop.launchpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miui.home.launcher.FolderCling;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.SuperDraglayer;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.laptop.AllAppsController;
import com.miui.home.launcher.laptop.dockbar.LaptopDockController;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.launcher.uioverrides.StatusBarSwipeController;
import com.miui.home.common.TouchController;

import java.util.LinkedList;

public class AllAppsDragLayer extends SuperDraglayer {
    private AllAppsController mAllAppsController;
    private LaptopDockController mLaptopDockController;

    public AllAppsDragLayer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean handleMotionEventWhenShortcutMenuShowing(MotionEvent motionEvent) {
        // The first two menu cases consume the event once they close a menu, so the later checks
        // are skipped.
        if (this.mAllAppsController.isInShortcutMenuState()) {
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_CANCEL) {
                this.mAllAppsController.cancelShortcutMenu(new CancelShortcutMenuReason("click_outside_of_menu"));
                return true;
            }
        }
        if (this.mLaptopDockController.isInShortcutMenuMode()) {
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_CANCEL) {
                this.mLaptopDockController.cancelShortcutMenu(new CancelShortcutMenuReason("click_outside_of_menu"));
                return true;
            }
        }
        if (this.mLauncher.isInShortcutMenuState()) {
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_CANCEL) {
                // Unlike the two cases above, this closes the launcher's menu but still returns
                // false, so the event goes on to normal handling.
                this.mLauncher.cancelShortcutMenu(7, new CancelShortcutMenuReason("click_outside_of_menu"));
            }
        }
        return false;
    }

    protected boolean isFolderShowing() {
        return this.mAllAppsController.isFolderShowing();
    }

    protected FolderCling getFolderCling() {
        return this.mAllAppsController.getFolderCling();
    }

    public void setLauncher(Launcher launcher) {
        this.mLauncher = launcher;
        // Each call replaces the whole list, so any controllers set before are dropped.
        this.mControllers = new LinkedList<>();
        this.mControllers.add(getAllAppsController());
        // The status-bar swipe controller is added only when Utilities.ATLEAST_MIUI_12 is set, and
        // after the drag controller so it comes second.
        if (Utilities.ATLEAST_MIUI_12) {
            this.mControllers.add(new StatusBarSwipeController(this.mLauncher));
        }
    }

    public void setAllAppsController(AllAppsController allAppsController) {
        this.mAllAppsController = allAppsController;
    }

    public void setLaptopDockController(LaptopDockController laptopDockController) {
        this.mLaptopDockController = laptopDockController;
    }

    private TouchController getAllAppsController() {
        // Both callbacks read mDragController when an event arrives, not when the controller is
        // built.
        return new TouchController() {

            @Override
            public boolean onControllerTouchEvent(MotionEvent motionEvent) {
                return AllAppsDragLayer.this.mDragController.onTouchEvent(motionEvent);
            }

            @Override
            public boolean onControllerInterceptTouchEvent(MotionEvent motionEvent) {
                return AllAppsDragLayer.this.mDragController.onInterceptTouchEvent(motionEvent);
            }
        };
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        Launcher launcher = this.mLauncher;
        if (launcher != null) {
            // Resize frames are cleared on every intercept pass before normal interception runs.
            launcher.clearAllResizeFrames();
        }
        return super.onInterceptTouchEvent(motionEvent);
    }
}
