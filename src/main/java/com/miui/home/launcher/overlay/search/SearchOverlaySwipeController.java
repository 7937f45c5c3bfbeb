/*
 * Watches vertical swipes on the launcher and decides whether a downward drag may open the search
 * overlay. Each pointer's down position is recorded, and each later move measures its offset from
 * that point. A move is intercepted only if the offset falls inside SearchTouchAreaController's
 * zone and no pull-to-search tips are showing; otherwise it is left to the base controller.
 * canInterceptTouch and canPullDown allow the gesture only in portrait, outside multi-window and
 * split mode, and while no other launcher surface is open. During the drag, downward movement
 * posts an overlay reconnect message, and at drag end the overlay receives the end velocity.
 */
package com.miui.home.launcher.overlay.search;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.GlobalSearchUtil;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.overlay.OverlaySwipeController;
import com.miui.home.launcher.touch.SwipeDetector;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

public class SearchOverlaySwipeController extends OverlaySwipeController {
    private final SearchTouchAreaController mSearchTouchAreaController;
    /**
     * Down points keyed by pointer id, filled on ACTION_DOWN and ACTION_POINTER_DOWN. Entries are
     * never removed here, so a reused id simply overwrites its older entry.
     */
    private final SparseArray<PointF> mDownEventsPosition = new SparseArray<>();

    public SearchOverlaySwipeController(BaseLauncher launcher) {
        super(launcher, SwipeDetector.VERTICAL);
        mSearchTouchAreaController = new SearchTouchAreaController();
        // The zone's bottom bound is learned from the workspace layout, so moves fail the zone
        // check until that layout has happened.
        mSearchTouchAreaController.setTouchArea(launcher.getDragLayer());
    }

    @Override
    public void onDragStart(boolean start) {
        super.onDragStart(start);
    }

    @Override
    public boolean onDrag(float displacement, float velocity) {
        // Posted on every drag callback with a positive displacement, not once per gesture.
        if (mDetector.getDirection() == SwipeDetector.VERTICAL && displacement > 0) {
            // reconnect the overlay
            AsyncTaskExecutorHelper.getEventBus().post(new OverlayReconnectMessage(2));
        }
        return super.onDrag(displacement, velocity);
    }

    @Override
    public void onDragEnd(float velocity, boolean fling) {
        if (mLauncherOverlay != null) {
            mLauncherOverlay.onScrollInteractionEnd(velocity, fling);
        }

        // Posting delays finishedScrolling until after the current event is handled. The base
        // onDragEnd is not called, so the overlay callback above is the only other end handling.
        mLauncher.getDragLayer().post(mDetector::finishedScrolling);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // For ACTION_DOWN and ACTION_MOVE the action index is 0, so a move is judged by the first
        // pointer's track.
        int pointerIndex = ev.getActionIndex();
        int pointerId = ev.getPointerId(pointerIndex);

        if (action == MotionEvent.ACTION_DOWN) {
            mDownEventsPosition.put(pointerId, new PointF(ev.getX(), ev.getY()));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            mDownEventsPosition.put(pointerId, new PointF(ev.getX(pointerIndex), ev.getY(pointerIndex)));
        } else if (action == MotionEvent.ACTION_MOVE) {
            PointF pos = mDownEventsPosition.get(pointerId);
            // A move from a pointer whose down event was never recorded is not intercepted.
            if (pos == null) {
                return false;
            }
            // Positive means the finger moved down. Example: down at (100, 300) and now at (120,
            // 380) gives 80 down and 20 sideways, which is mostly vertical, so only the pointer
            // count and start band remain to be checked.
            float displacement = ev.getY(pointerIndex) - pos.y;
            float displacementX = ev.getX(pointerIndex) - pos.x;

            if (!mSearchTouchAreaController.isInPullDownToSearchZoneOverlay(displacement, displacementX, ev, pos)) {
                return false;
            }

            if (GlobalSearchUtil.isShowPullToSearchTips()) {
                return false;
            }
        }
        // Down events, and moves that pass both checks above, go on to the base controller.
        return super.onControllerInterceptTouchEvent(ev);
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent event) {
        // Each link is null-checked before the orientation is read. Any orientation other than
        // portrait blocks interception.
        if (mLauncher.getResources() != null && mLauncher.getResources().getConfiguration() != null &&
                mLauncher.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        if (!mLauncher.isInMultiWindowMode()
                && !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()) {
            return canPullDown(mLauncher);
        }
        return false;
    }

    /**
     * Static so it can be called with just a launcher. It logs every flag and returns false if any
     * one is set. For example, an open folder blocks the pull even when every other flag is clear.
     */
    public static boolean canPullDown(BaseLauncher launcher) {
        ScreenView workspace = launcher.getWorkspace();
        boolean isFolderShowing = launcher.isFolderOpened();
        boolean isScroll = workspace.isScrolling();
        boolean isNormalEditing = launcher.isInNormalEditing();
        boolean isWidgetListViewShowing = launcher.isWidgetThumbnailViewShowing();
        boolean isUninstallDialogShowing = launcher.isUninstallDialogShowing();
        boolean isMinusScreenShowing = launcher.isMinusScreenShowing();
        boolean allAppShowing = launcher.getAllAppsController().isShow();
        boolean topOpenView = AbstractFloatingView.getTopOpenView(launcher.getDragLayer()) != null;
        boolean notSupportOverlayPullDownOpenSearch = !launcher.getLauncherGestureController().isSupportOverlayPullDownOpenSearch();
        boolean assistantOverlayShowing = launcher.getAssistantOverlayController().isShow();
        boolean feedOverlayShowing = launcher.getFeedOverlayController().isShow();
        Log.d("Launcher.Search", "isFolderShowing:" + isFolderShowing + " scrolling: " + isScroll + " normalEditing: "
                + isNormalEditing + " WidgetThumbnailViewShowing: " + isWidgetListViewShowing
                + " UninstallDialogShowing: " + isUninstallDialogShowing
                + " isMinusScreenShowing: " + isMinusScreenShowing
                + " allAppShowing: " + allAppShowing
                + " topOpenView:" + topOpenView
                + " notSupportOverlayPullDownOpenSearch:" + notSupportOverlayPullDownOpenSearch
                + " assistantOverlayShowing:" + assistantOverlayShowing
                + " feedOverlayShowing:" + feedOverlayShowing);

        if (isFolderShowing || isNormalEditing
                || isScroll || isWidgetListViewShowing
                || isUninstallDialogShowing || isMinusScreenShowing
                || allAppShowing || topOpenView
                || notSupportOverlayPullDownOpenSearch
                || assistantOverlayShowing || feedOverlayShowing) {
            Log.d("Launcher.Search", "can not use");
            return false;
        }
        return true;
    }

    @Override
    protected int getSwipeDirection() {
        return 2;
    }

    @Override
    public int getReconnectSlop() {
        // The reconnect threshold is five times the shared touch slop.
        return ScreenView.VIEW_CONFIGURATION_TOUCH_SLOP * 5;
    }
}
