package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.miui.home.common.TouchController;
import com.miui.home.state.api.CancelShortcutMenuReason;

import java.util.LinkedList;

/**
 * The top layer that touch goes through first: a shortcut menu is closed by a touch outside it,
 * and the touch controllers (the drag controller first) may take the gesture.
 */
public class SuperDraglayer extends FrameLayout {
    protected Launcher mLauncher;
    protected DragController mDragController;
    protected LinkedList<TouchController> mControllers = new LinkedList<>();
    private TouchController mActiveController;

    public SuperDraglayer(Context context) {
        this(context, null);
    }

    public SuperDraglayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    /** A touch outside the showing shortcut menu closes it; true when the touch was used so. */
    public boolean handleMotionEventWhenShortcutMenuShowing(MotionEvent ev) {
        if (mLauncher != null && mLauncher.isInShortcutMenuState()) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
                mLauncher.cancelShortcutMenu(7, new CancelShortcutMenuReason("click_outside_of_menu"));
                return true;
            }
        }
        return false;
    }

    protected boolean isFolderShowing() {
        return mLauncher != null && mLauncher.isFolderShowing();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mActiveController = null;
            if (handleMotionEventWhenShortcutMenuShowing(ev)) {
                return true;
            }
        }
        if (mDragController != null && mDragController.isDragging()) {
            // An intercepted event is not delivered again: a lift with no move before it drops here.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                mDragController.onTouchEvent(ev);
            }
            return true;
        }
        for (TouchController controller : mControllers) {
            if (controller.onControllerInterceptTouchEvent(ev)) {
                mActiveController = controller;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragController != null && mDragController.isDragging()) {
            return mDragController.onTouchEvent(ev);
        }
        if (mActiveController != null) {
            return mActiveController.onControllerTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
