/*
 * Routes launcher touch events between widget resize frames and the DragController. addResizeFrame
 * places frames in the drag layer. A touch down on a frame's resize region makes that frame
 * current; later moves resize it by the offset from that down point, and up or cancel ends the
 * resize. When no frame claims an intercepted event, all frames are committed and removed and the
 * event goes to the DragController. The intercept path also watches for two-finger downward swipes
 * and, in the checked launcher states, ends the workspace gesture and shows a one-time free-style
 * notice.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.miui.home.app.R;
import com.miui.home.common.TouchController;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.Iterator;

import miuix.appcompat.app.AlertDialog;

public class WidgetResizeDragController implements TouchController {
    private AppWidgetResizeFrame mCurrentResizeFrame;
    private BaseLauncher mLauncher;
    private final ArrayList<AppWidgetResizeFrame> mResizeFrames = new ArrayList<>();
    /**
     * Swipe threshold; it holds 40 until the constructor scales it by display density.
     */
    private int mScaledUpsideScreenOutTouch = 40;
    private DragController mDragController;
    private DragLayer mDragLayer;
    private float[] mOldPositions;
    private int mXDown;
    private int mYDown;

    public WidgetResizeDragController(Context context, BaseLauncher launcher, DragController dragController, DragLayer dragLayer) {
        this.mLauncher = launcher;
        this.mDragController = dragController;
        // The cast truncates, so density 2.75 gives 110 pixels.
        this.mScaledUpsideScreenOutTouch = (int) (this.mScaledUpsideScreenOutTouch * context.getResources().getDisplayMetrics().density);
        this.mDragLayer = dragLayer;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // A down inside a resize handle claims the gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && handleTouchDown(ev)) {
            return true;
        }
        // The first two-pointer event records both y positions. A later one triggers only if both
        // fingers moved down more than the threshold, e.g. from 300 to 420 with a 110 threshold.
        // An event with any other pointer count resets the record.
        if (ev.getPointerCount() == 2) {
            if (this.mOldPositions == null) {
                this.mOldPositions = new float[]{ev.getY(0), ev.getY(1)};
            } else if (!this.mLauncher.isInEditing() && !this.mLauncher.isFolderOpened() && !this.mLauncher.isPreviewShowing() && ev.getY(0) - this.mOldPositions[0] > this.mScaledUpsideScreenOutTouch && ev.getY(1) - this.mOldPositions[1] > this.mScaledUpsideScreenOutTouch && this.mLauncher.isFreeStyleExists() && this.mLauncher.getWorkspace().isTouchStateNotInScroll()) {
                this.mOldPositions = null;
                this.mLauncher.getWorkspace().finishCurrentGesture();
                showFreeStyleUnavailableDisclaimer(this.mLauncher);
                return true;
            }
        } else if (this.mOldPositions != null) {
            this.mOldPositions = null;
        }
        // Every intercepted event not claimed above reaches this line, so open frames are
        // committed and removed before the drag controller sees the event.
        clearAllResizeFrames();
        return this.mDragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN && handleTouchDown(ev)) {
            return true;
        }
        if (this.mCurrentResizeFrame != null) {
            // UP and CANCEL both end the resize, other actions are consumed while it is active.
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // The delta is measured from the down point, not from the previous move: a
                    // down at (100, 200) and a move at (130, 180) give (30, -20).
                    this.mCurrentResizeFrame.visualizeResizeForDelta(x - this.mXDown, y - this.mYDown);
                    return true;
                } else if (action != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
            }
            this.mCurrentResizeFrame.onTouchUp();
            this.mCurrentResizeFrame = null;
            return true;
        }
        return this.mDragController.onTouchEvent(ev);
    }

    /**
     * Each frame commits its resize before it leaves the drag layer, and the list is emptied
     * afterwards.
     */
    public void clearAllResizeFrames() {
        if (this.mResizeFrames.size() > 0) {
            Iterator<AppWidgetResizeFrame> it = this.mResizeFrames.iterator();
            while (it.hasNext()) {
                AppWidgetResizeFrame resizeFrame = it.next();
                resizeFrame.commitResize();
                this.mDragLayer.removeView(resizeFrame);
            }
            this.mResizeFrames.clear();
        }
    }

    public void addResizeFrame(ItemInfo itemInfo, LauncherWidgetView widgetView, CellLayout cellLayout) {
        AppWidgetResizeFrame dragFrame = new AppWidgetResizeFrame(this.mDragLayer.getContext(), widgetView, cellLayout, this.mDragLayer);
        // The frame fills the whole drag layer; handleTouchDown still checks its hit rect before
        // asking it about resize regions.
        SuperDraglayer.LayoutParams lp = new SuperDraglayer.LayoutParams(SuperDraglayer.LayoutParams.MATCH_PARENT, SuperDraglayer.LayoutParams.MATCH_PARENT);
        this.mDragLayer.addView(dragFrame, lp);
        this.mResizeFrames.add(dragFrame);
        dragFrame.snapToWidget(false);
    }

    public boolean isWidgetBeingResized() {
        return this.mCurrentResizeFrame != null;
    }

    /**
     * Frames are tried in insertion order. The first whose hit rect contains the point and whose
     * resize region accepts it wins, with the point made frame-local by subtracting the frame's
     * position.
     */
    private boolean handleTouchDown(MotionEvent ev) {
        Rect hitRect = new Rect();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        Iterator<AppWidgetResizeFrame> it = this.mResizeFrames.iterator();
        while (it.hasNext()) {
            AppWidgetResizeFrame child = it.next();
            child.getHitRect(hitRect);
            if (hitRect.contains(x, y) && child.beginResizeIfPointInRegion(x - (int) child.getX(), y - (int) child.getY())) {
                this.mCurrentResizeFrame = child;
                this.mXDown = x;
                this.mYDown = y;
                return true;
            }
        }
        return false;
    }

    private void showFreeStyleUnavailableDisclaimer(BaseLauncher launcher) {
        // The preference flag limits the dialog to one showing and is written right after show,
        // before any button press. setCancelable(false) keeps back presses and outside taps from
        // closing it.
        if (!PreferenceUtils.getBoolean(this.mLauncher, "is_free_style_unavailable_disclaimer_shown", false)) {
            new AlertDialog.Builder(launcher).setTitle(R.string.free_style_title).setMessage(R.string.free_style_unavailable_message).setPositiveButton(R.string.shortcut_share_dialog_positive_button, (dialog, which) -> {}).setCancelable(false).create().show();
            PreferenceUtils.putBoolean(launcher, "is_free_style_unavailable_disclaimer_shown", true);
        }
    }
}
