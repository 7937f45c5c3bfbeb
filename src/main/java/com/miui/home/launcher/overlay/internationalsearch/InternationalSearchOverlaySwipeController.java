/*
 * Decides whether a vertical drag on the home screen may open the international search overlay,
 * and forwards the drag to it. onControllerInterceptTouchEvent records each pointer's down
 * position. It passes a move to the base only when the offset from that point falls in the
 * pull-down zone and no swipe-down dialog must be shown. canInterceptTouch adds the requirements
 * of portrait orientation, no split or multi-window mode, and canPullDown. During a drag, a
 * positive displacement posts a reconnect message, and at the end the overlay is told the scroll
 * has finished.
 */
package com.miui.home.launcher.overlay.internationalsearch;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.overlay.OverlaySwipeController;
import com.miui.home.launcher.overlay.search.SearchTouchAreaController;
import com.miui.home.launcher.touch.SwipeDetector;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

public class InternationalSearchOverlaySwipeController extends OverlaySwipeController {

    /**
     * Holds the down position for each pointer id, filled on ACTION_DOWN and ACTION_POINTER_DOWN
     * and read on ACTION_MOVE; a move for an id with no entry is not intercepted.
     */
    private final SparseArray<PointF> mDownEventsPosition = new SparseArray<>();
    private final SearchTouchAreaController mSearchTouchAreaController = new SearchTouchAreaController();

    public InternationalSearchOverlaySwipeController(BaseLauncher l) {
        super(l, SwipeDetector.VERTICAL);
        // The pull-down zone is measured against the drag layer.
        mSearchTouchAreaController.setTouchArea(l.getDragLayer());
    }

    public void onDragStart(boolean start) {
        super.onDragStart(start);
    }

    public boolean onDrag(float displacement, float displacementShift) {
        if (mDetector.getDirection() == SwipeDetector.VERTICAL
                && displacement > 0) {
            // Posting the value 2 makes InternationalSearchLauncherClient reconnect, so the
            // service is brought up while the drag is still in progress.
            AsyncTaskExecutorHelper.getEventBus().post(new OverlayReconnectMessage(2));
        }
        return super.onDrag(displacement, displacementShift);
    }

    public void onDragEnd(float velocity, boolean fling) {
        // Unlike onDrag, the end of a drag does not go through the base; velocity and the fling
        // flag go straight to the overlay.
        if (mLauncherOverlay != null) {
            mLauncherOverlay.onScrollInteractionEnd(velocity, fling);
        }
        // finishedScrolling is posted rather than called directly, so the detector resets after
        // the current event has been handled.
        mLauncher.getDragLayer().post(mDetector::finishedScrolling);
    }

    @Override
    protected int getSwipeDirection() {
        return 2;
    }

    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int pointIndex = ev.getActionIndex();
        int pointId = ev.getPointerId(pointIndex);
        if (action == MotionEvent.ACTION_DOWN) {
            mDownEventsPosition.put(pointId, new PointF(ev.getX(), ev.getY()));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A secondary pointer's coordinates must come from its own index, because getX() with
            // no index reads the first pointer.
            mDownEventsPosition.put(pointId, new PointF(ev.getX(pointIndex), ev.getY(pointIndex)));
        } else if (action == MotionEvent.ACTION_MOVE) {
            PointF point = mDownEventsPosition.get(pointId);
            if (point != null) {
                // Offsets run from the pointer's down point: a down at (200, 100) moved to (210,
                // 160) gives offsetY 60 and offsetX 10, which the zone check then judges.
                float offsetY = ev.getY(pointIndex) - point.y;
                float offsetX = ev.getX(pointIndex) - point.x;
                if (mSearchTouchAreaController.isInPullDownToSearchZoneOverlay(offsetY, offsetX, ev, point)) {
                    // Even inside the zone, a pending swipe-down dialog stops interception.
                    if (FinderGlobalSearchUtil.needShowSwipeDownDialog())
                        return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        // All other actions, and moves that pass both checks, go to the base handling.
        return super.onControllerInterceptTouchEvent(ev);
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent event) {
        // Missing resources or configuration skip the orientation test instead of refusing the
        // touch; any non-portrait orientation refuses it.
        if (mLauncher.getResources() != null && mLauncher.getResources().getConfiguration() != null) {
            if (mLauncher.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                return false;
            }
        }
        if (mLauncher.isInMultiWindowMode()
                || LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()) {
            return false;
        }
        return canPullDown(mLauncher);
    }

    public static boolean canPullDown(BaseLauncher launcher) {
        ScreenView workspace = launcher.getWorkspace();
        boolean folderShowing = launcher.isFolderOpened();
        boolean scrolling = workspace.isScrolling();
        boolean normalEditing = launcher.isInNormalEditing();
        boolean widgetThumbnailViewShowing = launcher.isWidgetThumbnailViewShowing();
        boolean uninstallDialogShowing = launcher.isUninstallDialogShowing();
        boolean minusScreenShowing = launcher.isMinusScreenShowing();
        boolean allAppShowing = launcher.getAllAppsController().isShow();
        boolean topOpenView = AbstractFloatingView.getTopOpenView(launcher.getDragLayer()) != null;
        boolean notSupportOverlayPullDownOpenSearch = !launcher.getLauncherGestureController().isSupportOverlayPullDownOpenInternationalSearch();
        boolean assistantOverlayShowing = launcher.getAssistantOverlayController().isShow();
        boolean feedOverlayShowing = launcher.getFeedOverlayController().isShow();
        Log.d("Launcher.Search", "isFolderShowing:" + folderShowing + " scrolling: " + scrolling
                + " normalEditing: " + normalEditing + " WidgetThumbnailViewShowing: " + widgetThumbnailViewShowing
                + " UninstallDialogShowing: " + uninstallDialogShowing + " isMinusScreenShowing: " + minusScreenShowing
                + " allAppShowing: " + allAppShowing + " topOpenView:" + topOpenView
                + " notSupportOverlayPullDownOpenSearch:" + notSupportOverlayPullDownOpenSearch
                + " assistantOverlayShowing:" + assistantOverlayShowing + " feedOverlayShowing:" + feedOverlayShowing);
        // Pull-down is allowed only when all eleven blocking conditions are false; any single true
        // one, such as an open folder, returns false after logging.
        if (!folderShowing && !normalEditing && !scrolling && !widgetThumbnailViewShowing
                && !uninstallDialogShowing && !minusScreenShowing && !allAppShowing && !topOpenView
                && !notSupportOverlayPullDownOpenSearch && !assistantOverlayShowing && !feedOverlayShowing) {
            return true;
        } else {
            Log.d("Launcher.Search", "can not use");
            return false;
        }
    }

    @Override
    public int getReconnectSlop() {
        // The slop is five times the touch slop; with a touch slop of 8 px, the drag must pass 40
        // px.
        return ScreenView.VIEW_CONFIGURATION_TOUCH_SLOP * 5;
    }
}
