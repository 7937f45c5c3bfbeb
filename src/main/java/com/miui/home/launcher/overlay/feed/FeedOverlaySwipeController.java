/*
 * Drives the vertical swipe that opens the feed overlay from the workspace. canInterceptTouch
 * gates the gesture: it requires portrait, no multi-window or SOSC split, and a canSlidingUp check
 * that finds nothing blocking. With the new effect on, a reconnect message is posted on the event
 * bus during the drag. With it off, the message is posted at drag end, and only once the total
 * displacement has reached the 140 dp slop. Drag end then hands the velocity and fling flag to the
 * overlay and schedules the detector's finishedScrolling on the drag layer.
 */
package com.miui.home.launcher.overlay.feed;

import android.content.res.Configuration;
import android.util.Log;
import android.view.MotionEvent;

import com.miui.home.common.messages.OverlayReconnectMessage;
import com.miui.home.common.utils.DimenUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.overlay.OverlaySwipeController;
import com.miui.home.launcher.touch.SwipeDetector;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.settings.preference.DesktopModePreference;

public class FeedOverlaySwipeController extends OverlaySwipeController {
    public FeedOverlaySwipeController(BaseLauncher launcher) {
        super(launcher, SwipeDetector.VERTICAL);
    }


    @Override
    public void onDragStart(boolean start) {
        super.onDragStart(start);
        Log.d("Launcher.Feed","onDragStart: ");
    }


    @Override
    public boolean onDrag(float displacement, float velocity) {
        Log.d("Launcher.Feed","onDrag: :"+(mDetector.getDirection() == SwipeDetector.VERTICAL)+" displacement:"+displacement+" "+(Math.abs(mDetector.getDisplacement()) >= getReconnectSlop())+" isNewEffect:"+LauncherState.FEED_OVERLAY_STATE.isNewEffect());
        // The reconnect check runs only while the detector reports a vertical direction; every
        // call still forwards to the base onDrag.
        if (mDetector.getDirection() == SwipeDetector.VERTICAL) {
            // This fires on every drag callback with a negative displacement, not once per
            // gesture, so the bus can receive several reconnect messages during one swipe.
            if (displacement < 0 && LauncherState.FEED_OVERLAY_STATE.isNewEffect()) {
                AsyncTaskExecutorHelper.getEventBus().post(new OverlayReconnectMessage(1));
                Log.d("Launcher.Feed","onDrag: OverlayReconnectMessage");
            }
        }
        return super.onDrag(displacement, velocity);
    }
    /*
     * 向上划动一段距离后重连
     * */
    @Override
    public int getReconnectSlop() {
        // The value is recomputed on each call. onDragEnd compares it with the absolute detector
        // displacement, so a drag of -150 dp passes as well as +150 dp.
        return DimenUtils.getDipPixelSize(140);
    }

    @Override
    public void onDragEnd(float velocity, boolean fling) {
        Log.d("Launcher.Feed","onDragEnd: "+LauncherState.FEED_OVERLAY_STATE.isNewEffect());
        // This is the counterpart of the onDrag branch: without the new effect, reconnecting waits
        // until the finger lifts.
        if (!LauncherState.FEED_OVERLAY_STATE.isNewEffect()) {
            if (Math.abs(mDetector.getDisplacement()) >= getReconnectSlop()) {
                AsyncTaskExecutorHelper.getEventBus().post(new OverlayReconnectMessage(1));
                Log.d("Launcher.Feed","reconnect on drag end");
            }
        }
        // A missing overlay only skips its notification; finishedScrolling is still scheduled.
        if (mLauncherOverlay != null) {
            mLauncherOverlay.onScrollInteractionEnd(velocity,fling);
        }
        // finishedScrolling is posted rather than called, so it runs after the work already queued
        // on the drag layer.
        mLauncher.getDragLayer().post(mDetector::finishedScrolling);
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        // A null resources or configuration object skips the orientation test instead of rejecting
        // the touch.
        if(mLauncher.getResources()!=null&&mLauncher.getResources().getConfiguration()!=null) {
            if (mLauncher.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                return false;
            }
        }
        if (mLauncher.isInMultiWindowMode() || LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()) {
            return false;
        }
        return canSlidingUp(mLauncher);
    }

    /**
     * canSlidingUp is static so callers outside a controller can reuse it. It reads every blocking
     * condition and logs them all. It returns false if any condition is set, including the shared
     * FeedUtils.isGlobalSearchActivityTop flag and the drawer-end preference.
     */
    public static boolean canSlidingUp(BaseLauncher mLauncher) {
        ScreenView workspace = mLauncher.getWorkspace();
        boolean isFolderShowing = mLauncher.isFolderOpened();
        boolean supportSlideOpenHomeFeed = mLauncher.getLauncherGestureController().isSupportSlideOpenHomeFeed();
        boolean assistantShow = mLauncher.getAssistantOverlayController().isShow();
        boolean searchOverlayShow = mLauncher.getSearchOverlayController().isShow();
        boolean topOpenViewNotNull = AbstractFloatingView.getTopOpenView(mLauncher.getDragLayer()) != null;
        int touchState = workspace.getTouchState();
        boolean scrolling = workspace.isScrolling();
        boolean isInNormalEditing = mLauncher.isInNormalEditing();
        boolean widgetThumbnailViewShowing = mLauncher.isWidgetThumbnailViewShowing();
        boolean uninstallDialogShowing = mLauncher.isUninstallDialogShowing();
        boolean isMinusScreenShowing = mLauncher.isMinusScreenShowing();
        boolean globalSearchActivityTop = FeedUtils.isGlobalSearchActivityTop;
        boolean endIsDrawerMode = DesktopModePreference.mEndIsDrawer;
        Log.d("Launcher.Feed", "isFolderShowing:" + isFolderShowing + " !supportSlideOpenHomeFeed:" + !supportSlideOpenHomeFeed + " assistantShow:" + assistantShow + " searchOverlayShow: " + searchOverlayShow + " topOpenViewNotNull:" + topOpenViewNotNull + " touchState : " + touchState + " scrolling : " + scrolling + " normalEditing : " + isInNormalEditing + " WidgetThumbnailViewShowing : " + widgetThumbnailViewShowing + " UninstallDialogShowing : " + uninstallDialogShowing + " isMinusScreenShowing: " + isMinusScreenShowing + " isGlobalSearchActivityTop: " + globalSearchActivityTop + ", endIsDrawerMode: " + endIsDrawerMode);
        // Only touch states 1 and 3 block the swipe; any other touch state passes this test.
        if (isFolderShowing || isInNormalEditing || scrolling || widgetThumbnailViewShowing
                || uninstallDialogShowing || touchState == 1 || touchState == 3
                || !supportSlideOpenHomeFeed || isMinusScreenShowing || assistantShow
                || searchOverlayShow || globalSearchActivityTop || endIsDrawerMode || topOpenViewNotNull) {
            Log.d("Launcher.Feed", "can not use");
            return false;
        }
        return true;
    }
    @Override
    protected int getSwipeDirection() {
        return 1;
    }

}
