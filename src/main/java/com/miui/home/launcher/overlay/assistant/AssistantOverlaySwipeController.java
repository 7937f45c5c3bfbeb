/*
 * Decides when a horizontal swipe may start dragging the assistant overlay, and tells the launcher
 * when such a drag starts and ends. canInterceptTouch allows a swipe only on the first workspace
 * screen and only when no other launcher mode, overlay, dialog or split is active.
 * onControllerInterceptTouchEvent also keeps events while the transition controller given through
 * setAssistantTransitionController is in a blur scroll or the assistant state. On non-phone
 * devices in fold large-screen mode, onDrag drives the overlay progress itself instead of using
 * the superclass drag.
 */
package com.miui.home.launcher.overlay.assistant;

import static com.miui.home.launcher.LauncherState.ASSISTANT_OVERLAY_STATE;
import static com.miui.home.launcher.LauncherState.FEED_OVERLAY_STATE;

import android.util.Log;
import android.view.MotionEvent;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.overlay.OverlaySwipeController;
import com.miui.home.launcher.touch.SwipeDetector;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.ScrollToPersonalAssistEvent;

public class AssistantOverlaySwipeController extends OverlaySwipeController {
    private AssistantOverlayTransitionController mTransitionController;

    public AssistantOverlaySwipeController(BaseLauncher launcher) {
        super(launcher, SwipeDetector.HORIZONTAL);
    }

    @Override
    protected int getSwipeDirection() {
        // The direction code depends only on layout direction: 1 for right-to-left resources, 2
        // otherwise. The superclass interprets the value.
        return Utilities.isRtl(mLauncher.getResources()) ? 1 : 2;
    }

    @Override
    public void onDragStart(boolean start) {
        super.onDragStart(start);
        mLauncher.onOverlayOnDragStart();
    }

    @Override
    public void onDragEnd(float velocity, boolean fling) {
        super.onDragEnd(velocity, fling);
        mLauncher.onOverlayOnDragEnd();
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        // Only screen index 0 can reach the assistant. Every other screen is rejected, and nothing
        // is logged for it.
        boolean onFirstScreen = mLauncher.getWorkspace().getCurrentScreenIndex() == 0;
        boolean canScroll = !mLauncher.isInNormalEditing() &&
                onFirstScreen &&
                !mLauncher.getDragController().isDragging() &&
                !mLauncher.isFolderOpened() &&
                !mLauncher.getDragLayer().isWidgetBeingResized() &&
                !mLauncher.isInShortcutMenuState() &&
                !mLauncher.isPreviewShowing() &&
                !mLauncher.getFeedTransController().isShow() &&
                !mLauncher.isWidgetThumbnailViewShowing() &&
                !mLauncher.isSearchEdgeShowing() &&
                !mLauncher.isSearchBarMenuShowing() &&
                !mLauncher.getDragLayer().isStatusBarFollowingTouch() &&
                !mLauncher.getAllAppsController().isShow() &&
                !mLauncher.getFeedOverlayController().isShow() &&
                !mLauncher.getSearchOverlayController().isShow() &&
                !mLauncher.isInMultiWindowMode() &&
                AbstractFloatingView.getTopOpenView(mLauncher.getDragLayer()) == null &&
                Utilities.isPersonalAssistantOn(Application.getInstance()) &&
                DeviceConfig.supportAssistant(mLauncher) &&
                DeviceConfig.supportAssistant() &&
                !mLauncher.isUninstallDialogShowing() &&
                !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit();
        // The log is written only when the first screen is current, so failed checks are recorded
        // without logging every swipe on other screens. The numbered flags re-evaluate the checks
        // so that a false value shows which condition blocked the swipe.
        if (!canScroll && onFirstScreen) {
            Log.w("AssistantOverlaySwipeController", " Can't scroll to -1 screen ");
            Log.w("AssistantOverlaySwipeController", " Check Launcher status ");
            Log.w("AssistantOverlaySwipeController",
                    " 1 " + !mLauncher.isInNormalEditing() +
                            " 2 " + onFirstScreen +
                            " 3 " + !mLauncher.getDragController().isDragging() +
                            " 4 " + !mLauncher.isFolderOpened() +
                            " 5 " + !mLauncher.getDragLayer().isWidgetBeingResized() +
                            " 6 " + !mLauncher.isInShortcutMenuState() +
                            " 7 " + !mLauncher.isPreviewShowing() +
                            " 8 " + !mLauncher.getFeedTransController().isShow() +
                            " 9 " + !mLauncher.isWidgetThumbnailViewShowing() +
                            " 10 " + !mLauncher.isSearchEdgeShowing() +
                            " 11 " + !mLauncher.isSearchBarMenuShowing() +
                            " 12 " + !mLauncher.getDragLayer().isStatusBarFollowingTouch() +
                            " 13 " + !mLauncher.getAllAppsController().isShow() +
                            " 14 " + !mLauncher.getFeedOverlayController().isShow() +
                            " 15 " + !mLauncher.getSearchOverlayController().isShow() +
                            " 16 " + !mLauncher.isInMultiWindowMode() +
                            " 17 " + (AbstractFloatingView.getTopOpenView(mLauncher.getDragLayer()) == null) +
                            " 18 " + Utilities.isPersonalAssistantOn(Application.getInstance()) +
                            " 19 " + DeviceConfig.supportAssistant(mLauncher) +
                            " 20 " + DeviceConfig.supportAssistant() +
                            " 21 " + mLauncher.isInState(FEED_OVERLAY_STATE) +
                            " 22 " + !mLauncher.isUninstallDialogShowing() +
                            " 23 " + !LauncherSoscController.getInstance().getSoscEvent().isSoscSplit());
        }
        return canScroll;
    }

    @Override
    public int getReconnectSlop() {
        // The reconnect threshold is ten times the shared touch slop. For example, a slop of 8 px
        // gives 80 px.
        return ScreenView.VIEW_CONFIGURATION_TOUCH_SLOP * 10;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // Extra interception applies only in overlap mode or when the launcher reports scroll
        // blur.
        boolean canBlur = AssistantDeviceAdapter.inOverlapMode(mLauncher) || mLauncher.getPAScrollBlur();
        // While the transition is mid-scroll, events are kept unless needInterruptEvent reports
        // the small band near the start of a rightward scroll.
        boolean interruptEventByScrolling = canBlur && mTransitionController != null && mTransitionController.isScrolling() && mTransitionController.needInterruptEvent(false);
        boolean interruptEventByInState = canBlur && mLauncher.isInState(ASSISTANT_OVERLAY_STATE) && mTransitionController.needInterruptEvent(true);
        // Any one of the base gesture, the active scroll or the shown assistant state is enough to
        // intercept.
        return super.onControllerInterceptTouchEvent(ev) || interruptEventByScrolling || interruptEventByInState;
    }

    public void setAssistantTransitionController(AssistantOverlayTransitionController transitionController) {
        mTransitionController = transitionController;
    }

    @Override
    public boolean onDrag(float displacement, float velocity) {
        // On large fold screens the drag maps straight to overlay progress as min(1, 0.5 +
        // displacement / mWindowShift). Displacement 0 gives 0.5, and half of mWindowShift gives
        // 1.0. The event is consumed without sending the scroll event or calling the superclass.
        if (!DeviceTypeUtils.isPhone() && Application.getInstance().isInFoldLargeScreen()) {
            if (mLauncherOverlay != null) {
                mLauncherOverlay.onScrollChange(Math.min(1, 0.5f + (displacement / mWindowShift)), false);
            }
            return true;
        }
        // On other devices the state manager is told about the scroll to the assistant before the
        // normal drag handling runs.
        StateManager.Companion.getInstance().sendEvent(new ScrollToPersonalAssistEvent());
        return super.onDrag(displacement, velocity);
    }
}
