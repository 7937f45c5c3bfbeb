package com.miui.home.launcher;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import com.miui.home.ItemIcon;
import com.miui.home.app.R$string;
import com.miui.home.common.EventBusHandlerHolder;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.longclick.LongClickMessage;
import com.miui.home.common.messages.EditModeChangedMessage;
import com.miui.home.common.messages.StopUnlockAnimMessage;
import com.miui.home.common.messages.WidgetsPreviewMessage;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.IconReorganizeMonitorUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DropAnimationListener;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.FolderOpenCloseCallback;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.UnlockAnimationStateMachine;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.compat.EditModeAnimController;
import com.miui.home.launcher.compat.EditModeViewVisibilityAnimConfig$State;
import com.miui.home.launcher.fold.FoldQuitEditModeInterceptor;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.launcher.widget.WidgetsPreviewPage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.ILauncherModel;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.home.state.api.StateListener;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.launcher.sosc.interfaces.SoscingListener;
import com.miui.launcher.utils.BoostHelper;
import com.miui.launcher.utils.StatusBarController;
import java.util.Optional;

public class BaseLauncher extends BaseDraggingActivity implements View.OnClickListener, View.OnLongClickListener,
        Callbacks, ItemIcon.OnSlideVerticallyListener, WallpaperColorChangedListener, DragListener,
        EventBusHandlerHolder, DropAnimationListener, StateListener, ShortcutMenuDragListener,
        SoscingListener, ILauncher, FolderOpenCloseCallback {
    UnlockAnimationStateMachine mUnlockAnimationStateMachine;

    private boolean mEditingModeExiting = false;
    private int mEditingState = 7;

    private FitSystemWindowView mScreenContent;
    private Background mDragLayerBackground;
    private HotSeats mHotSeats;
    private DropTargetBar mDropTargetBar;
    private SearchBar mSearchBar;
    private MinusOneScreenView mMinusOneScreenView;
    private QuickSearchBarWidgetView mQuickSearchBarWidgetView;
    private ErrorBar mErrorBar;
    private LayoutPreviewView mLayoutPreviewView;
    private WorkspaceThumbnailView mWorkspacePreview;
    private ViewStub mWidgetsPreviewPageStub;
    private WidgetsPreviewPage mWidgetsPreviewPage;

    private Animation mWidgetPreviewPageEnterAnim;
    private Animation mWidgetPreviewPageExitAnim;

    private ShortcutMenuLayer mShortcutMenuLayer;

    private EditingEntryThumbnailView mEditingEntryView;
    private EditModeThumbnailView mCurrentThumbnailView = null;

    private DragLayer mDragLayer;
    private ShakeMonitor mShakeMonitor;
    private LauncherStateManager mStateManager;

    private DragController mDragController;
    private IFolderCling mFolderCling;
    private FoldQuitEditModeInterceptor mEditModeChangeController;

    private Workspace mWorkspace;
    private boolean mDuringMinusOneStartActivityForResult = false;
    private boolean mIsGoogleMinusScreenShowing = false;
    protected ILauncherModel mModel;

    private boolean editPanelShowStatus = false;

    private boolean mShowStatusBar;
    private Handler mHandler = new Handler();
    private StatusBarController mStatusBarController;
    Runnable mShowStatusBarRunnable = new Runnable() {
        @Override
        public void run() {
            showStatusBar(mShowStatusBar);
        }
    };
    @Override
    public void cancelShortcutMenu(int ToState, CancelShortcutMenuReason reason) {
        setEditingState(ToState, null, reason, null);
    }

    /**
     * Moves the edit state to toState and runs the before and after hooks around the field update.
     * Asking for the current state does nothing, so the hooks never run twice for the same state.
     * Requests are also dropped when rejectEditingModeChanging refuses them, when the fold
     * interceptor takes over (it scrolls to the next screen instead), or when state 8 is asked for
     * while all apps is showing.
     */
    public void setEditingState(int toState, Runnable onStateChangeFinishRunnable, EditStateChangeReason reason, Object obj) {
        if (toState == mEditingState) {
            return;
        }
        if (rejectEditingModeChanging(toState)) {
            return;
        }
        if (mEditModeChangeController != null) {
            if (mEditModeChangeController.isInterceptQuitEditMode(toState, reason)) {
                mEditModeChangeController.startScrollToNextScreen();
                return;
            }
        }
        if (isInState(LauncherState.ALL_APPS)) {
            if (toState == 8) {
                return;
            }
        }
        // Order matters: beforeEditStateChange still reads the old mEditingState (for example to
        // check whether the previous state was 9 or 17), and afterEditStateChange reads the new
        // one, so the field is written between the two calls.
        beforeEditStateChange(toState, onStateChangeFinishRunnable, reason, obj);
        int previousEditState = mEditingState;
        mEditingState = toState;
        afterEditStateChange(previousEditState, reason);
    }

    private void beforeEditStateChange(int toState, Runnable onStateChangeFinishRunnable, EditStateChangeReason reason, Object obj) {
        mWorkspace.setNeedToWaitToDeleteEmptyScreen(false);
        BoostHelper.getInstance().bindCore(getRootView(), 400L);
        boolean isPinchingState = mWorkspace.isPinchingState();
        switch (toState) {
            case 7:
                mWorkspace.setScreenTransitionType(mWorkspace.getPreviousScreenTransitionType());
                mWorkspace.editPinchingScaleAnimTo(1.0F);
                mEditingModeExiting = true;
                if (isInLayoutPreview()) {
                    mLayoutPreviewView.hideLayoutPreview(reason);
                    Utilities.announceForAccessibility(R$string.announce_for_layout_preview_mode_disable);
                }
                if (!isPinchingState) {
                    switchThumbnailView(null, true);
                }
                // The edit panel is not shown again on the way back from state 9 or 17, or while
                // pinching.
                if (9 != mEditingState
                        && 17 != mEditingState
                        && !isPinchingState) {
                    changeEditPanel(EditModeViewVisibilityAnimConfig$State.SHOW_WITH_ANIM);
                }
                if (isInNormalEditing()) {
                    mErrorBar.forceToHide();
                    showStatusBar(true);
                } else if (!mErrorBar.isShowing() && !mDropTargetBar.isUninstallDialogShowing()) {
                    showStatusBar(true);
                }
                notifyGadgetStateChanged(7);
                addOnStateChangeFinishRunnable(onStateChangeFinishRunnable);
                // mEditingState still holds the previous state here, so the flag tells setEditMode
                // whether the exit comes from state 9.
                mWorkspace.setEditMode(toState, mEditingState == 9, reason);
                mEditingModeExiting = false;
                mStateManager.closeSheetMenuAndLayoutPreviewDialogByState();
                dismissTransitionMenu();

                // Empty screens are kept while icons are being reorganized automatically.
                if (!IconReorganizeMonitorUtils.isAutoReorganizing()) {
                    mWorkspace.checkAllScreensToSelfDelete();
                }
                // Still the previous state, so the "edit mode disabled" announcement is made only
                // when leaving state 8.
                if (mEditingState == 8) {
                    Utilities.announceForAccessibility(R$string.announce_for_edit_mode_disable);
                }

                break;
            case 8:
                startSpreadCircleAnimIfNeed(reason, obj);
                mWorkspace.editPinchingScaleAnimTo(Workspace.getScreenScaleRatio());
                // Haptic feedback is skipped if the workspace has already given it, or when coming
                // from state 10. The flag is then cleared so the next entry plays it again.
                if (!mWorkspace.hasPerformHapticFeedback() && mEditingState != 10) {
                    HapticFeedbackCompat.getInstance().performEnterEditMode(mWorkspace, reason);
                }
                mWorkspace.setHasPerformHapticFeedback(false);
                if (!isPinchingState) {
                    switchThumbnailView(mEditingEntryView, false);
                }
                // Panel hiding, status bar hiding and adding an empty trailing screen only happen
                // when entering from outside normal editing, so moving between editing sub-states
                // does not add a second trailing screen.
                if (!isInNormalEditing()) {
                    if (!isPinchingState) {
                        changeEditPanel(EditModeViewVisibilityAnimConfig$State.HIDE_WITH_ANIM);
                    }
                    mErrorBar.forceToHide();
                    showStatusBar(false);
                    notifyGadgetStateChanged(8);
                    mWorkspace.setEditMode(toState, false, reason);
                    mDragLayer.clearAllResizeFrames();
                    // The new screen goes in at index getScreenCount(), which is after the last
                    // existing screen.
                    mWorkspace.insertNewScreenForEditMode(mWorkspace.getScreenCount());
                }
                mWorkspace.checkAllScreensToSelfDelete();
                Utilities.announceForAccessibility(R$string.announce_for_edit_mode);
                mWorkspace.announceSingleCellLayoutCount();
                // Resets any scale left on the screen content, so edit mode starts from the
                // unscaled 1.0 in both axes.
                mScreenContent.setScaleX(1f);
                mScreenContent.setScaleY(1f);
                break;
            case 9:
                mWorkspace.setEditMode(toState, true, reason);
                break;
            case 19:
                // Layout preview needs the launcher in NORMAL, so any other launcher state is left
                // first, without animation.
                if (!isInState(LauncherState.NORMAL)) {
                    mStateManager.goToState(LauncherState.NORMAL, false);
                }
                if (!isInNormalEditing()) {
                    hideAppView();
                    mErrorBar.forceToHide();
                    notifyGadgetStateChanged(19);
                    mDragLayer.clearAllResizeFrames();
                } else {
                    // When coming from normal editing, the trailing screen added for edit mode is
                    // removed. Empty screen deletion is paused while this happens.
                    mWorkspace.setNeedToWaitToDeleteEmptyScreen(true);
                    mWorkspace.deleteLastCellLayout();
                    getLauncherMenuHelper().showBottomSheetMenu(false);
                    dismissTransitionMenu();
                }

                // A pending or animating uninstall is cancelled before the layout preview covers
                // the drop target bar.
                if (mDropTargetBar.isUninstallDialogShowing() || mDropTargetBar.isUninstallAnimShowing()) {
                    mDropTargetBar.onCancelUninstall(false, true);
                }
                closeFolder(false, true, true);

                changeEditPanel(EditModeViewVisibilityAnimConfig$State.HIDE_WITHOUT_ANIM);
                mWorkspace.setEditMode(toState, false, reason);
                switchThumbnailView(mLayoutPreviewView, false);
                Utilities.announceForAccessibility(R$string.announce_for_layout_preview_mode);
                break;
            case 17:
                mShortcutMenuLayer.showShortcutMenu(mDragController.getCurrentDragObject());
                break;
            case 10:
                switchThumbnailView(mWorkspacePreview, false);
                break;
        }
    }

    /**
     * Runs only for a long click made in edit mode that carries a LongClickMessage. The circle
     * spreads from that click's raw screen coordinates. A null background, reason or obj does
     * nothing.
     */
    private void startSpreadCircleAnimIfNeed(EditStateChangeReason reason, Object obj) {
        if (mDragLayerBackground != null
                && reason != null
                && obj != null) {
            if (!"event_long_click_in_edit".equals(reason.getReason())) {
                return;
            }
            if (obj instanceof LongClickMessage) {
                LongClickMessage message = (LongClickMessage) obj;
                mDragLayerBackground.startSpreadCircle(message.getRawX(), message.getRawY());
            }
        }
    }

    /**
     * Runs after mEditingState already holds the new state, so the switch acts on the destination
     * and previousEditState is the source.
     */
    private void afterEditStateChange(int previousEditState, EditStateChangeReason reason) {
        switch (mEditingState) {
            case 7:
                setLayoutVisibleAfterStateChanged();
                mWorkspace.openLongClick();
                break;
            case 19:
                // When leaving layout preview to go back into normal editing, the hidden layouts
                // are restored here.
                if (isInNormalEditing(previousEditState)) {
                    setLayoutVisibleAfterStateChanged();
                }
                break;
            case 8:
                mWorkspace.closeLongClick();
                break;
        }
        mWorkspace.updateAssistantPoints(isCurrentEditingStateNeedHideAssistantPoint());
        mShakeMonitor.onEditModeStateChanged();
        Log.d("Launcher", String.format("edit state changed from %s to %s", previousEditState, mEditingState));
        AsyncTaskExecutorHelper.getEventBus().post(new EditModeChangedMessage(mEditingState, previousEditState));
        // Back gesture status is not pushed while in state 9, or on the step from 9 back to 7.
        if (mEditingState != 9) {
            if (previousEditState != 9 || mEditingState != 7) {
                notifyBackGestureStatus();
            }
        }
        // The shortcut menu is hidden only if the change came from 17 and the launcher is no
        // longer in shortcut menu state.
        if (previousEditState == 17 && !isInShortcutMenuState()) {
            mShortcutMenuLayer.hideShortcutMenu(reason);
            mDragController.updateDragView();
        }
        if (previousEditState != mEditingState) {
            Optional.ofNullable(getLauncherIndicator()).ifPresent(LauncherIndicator::refreshIndicator);
        }

        // Leaving layout preview (19) ends the model's layout-preview save, which pairs it with
        // that state's exit.
        if (previousEditState == 19) {
            mModel.endSaveAppsInLayoutPreview();
        }

    }

    private void setLayoutVisibleAfterStateChanged() {
        if (mWidgetsPreviewPage != null && mWidgetsPreviewPage.getVisibility() != View.GONE) {
            showWidgetsPreviewLayout(false);
        }

        showDefaultScreenPreviewView(false);
    }

    public void preEnterEditNormalState() {
        folderAnimSkipToEnd();
        getUserPresentAnimation().stopAnimation();
    }

    /**
     * The stub is inflated the first time the page is shown. Calling with false before the first
     * show reaches getAnimation on a null page.
     */
    public void showWidgetsPreviewLayout(boolean show) {
        if (show && mWidgetsPreviewPage == null) {
            mWidgetsPreviewPage = (WidgetsPreviewPage) mWidgetsPreviewPageStub.inflate();
            mWidgetsPreviewPage.setDragController(mDragController);
        }

        Animation viewAnimation = mWidgetsPreviewPage.getAnimation();
        // If the same enter or exit animation is already running, the call returns, so repeated
        // calls do not restart it.
        if (viewAnimation != null && viewAnimation.hasStarted()) {
            if ((show && viewAnimation == mWidgetPreviewPageEnterAnim)
                    || (!show && viewAnimation == mWidgetPreviewPageExitAnim)) {
                return;
            }
        }
        if (show) {
            closeFolder(false);
            mWidgetsPreviewPage.setScreenType(mWorkspace.getCurrentScreenType());
            mWidgetsPreviewPage.setVisibility(View.VISIBLE);
            mWidgetsPreviewPage.startAnimation(mWidgetPreviewPageEnterAnim);
            interruptEditButtonAnimation();
            mEditingEntryView.setVisibility(View.GONE);
            mWorkspace.setVisibility(View.GONE);
            mWorkspace.clearAllScreensToast();
            mHotSeats.setVisibility(View.GONE);
            mSearchBar.setVisibility(View.GONE);
            mQuickSearchBarWidgetView.setVisibility(View.GONE);
        } else {
            // On the lock screen the exit animation duration is set to 0. This change stays on the
            // shared animation object for later exits too.
            if (mUnlockAnimationStateMachine.isLockScreen()) {
                mWidgetPreviewPageExitAnim.setDuration(0);
            }
            mWidgetsPreviewPage.startAnimation(mWidgetPreviewPageExitAnim);
            mWorkspace.setVisibility(View.VISIBLE);
            if (isInNormalEditing()) {
                mEditingEntryView.setVisibility(View.VISIBLE);
            }
            // During normal editing the bottom views stay INVISIBLE rather than GONE, so they keep
            // their layout space for the edit panel to animate back into.
            mHotSeats.setVisibility(isInNormalEditing() ? View.INVISIBLE : View.VISIBLE);
            mSearchBar.setVisibility(isInNormalEditing() ? View.INVISIBLE : View.VISIBLE);
            mQuickSearchBarWidgetView.setVisibility(isInNormalEditing() ? View.INVISIBLE : View.VISIBLE);
        }
        AsyncTaskExecutorHelper.getEventBus().post(new WidgetsPreviewMessage(show));
    }

    public void changeHotseatsToEditingEntryView() {
        changeEditPanel(EditModeViewVisibilityAnimConfig$State.HIDE_WITH_ANIM);
        switchThumbnailView(mEditingEntryView, false);
    }

    public void changeEditingEntryViewToHotseats() {
        switchThumbnailView(null, true);
        changeEditPanel(EditModeViewVisibilityAnimConfig$State.SHOW_WITH_ANIM);
    }

    @Override
    public void setEditContentTranslationY(float alpha) {
        mEditingEntryView.setTranslationY(alpha);
        mWorkspacePreview.setTranslationY(alpha);
    }

    /**
     * Hides the current thumbnail view and shows targetView, with at most one shown at a time.
     * Passing null only hides the current one. The same view twice does nothing. Any running
     * animation on the old view is ended first, so hide starts from a settled state.
     */
    private void switchThumbnailView(EditModeThumbnailView targetView, boolean withAnim) {
        if (mCurrentThumbnailView == targetView) return;

        if (mCurrentThumbnailView != null) {
            EditModeAnimController.endAnimationIfNeeded(mCurrentThumbnailView);
            mCurrentThumbnailView.hide(withAnim);
        }
        if (targetView != null) {
            targetView.prepareToShow();
            targetView.show();
        }

        mCurrentThumbnailView = targetView;
    }


    public void autoScrollWorkspace() {
        mWorkspace.autoShowTransitionEffectDemo();
    }

    public void appendWorkspaceTransitionType(int type) {
        mWorkspace.appendScreenTransitionType(type);
    }

    public void removeWorkspaceTransitionType(int type) {
        mWorkspace.removeScreenTransitionType(type);
    }

    public int getWorkspacePreviousTransitionType() {
        return mWorkspace.getPreviousScreenTransitionType();
    }

    public boolean isShowingTransitionEffectDemo() {
        return mWorkspace.isShowingTransitionEffectDemo();
    }

    /**
     * Debounced: each call replaces any pending delayed change, so only the last requested value
     * is applied after its delay.
     */
    public void showStatusBarDelay(boolean show, long delayMillis) {
        if (DeviceConfig.keepStatusBarShowingForBetterPerformance()) {
            return;
        }

        mShowStatusBar = show;
        mHandler.removeCallbacks(mShowStatusBarRunnable);
        mHandler.postDelayed(mShowStatusBarRunnable, delayMillis);

    }

    /**
     * Cancels any delayed request, so an immediate call wins over a pending showStatusBarDelay.
     * The flag change is posted to the handler and skipped if FLAG_FULLSCREEN already matches.
     */
    public void showStatusBar(boolean show) {
        if (DeviceConfig.keepStatusBarShowingForBetterPerformance()) {
            return;
        }
        mHandler.removeCallbacks(mShowStatusBarRunnable);
        mHandler.post(() -> {
            if (isStatusBarShow() == show) {
                return;
            }
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The status bar shows when FLAG_FULLSCREEN is cleared and hides when it is set.
            lp.flags = show ? lp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN : lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
        });
    }

    private boolean isStatusBarShow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        return (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }


    public void hideNavBarButton(boolean hidden) {
        mStatusBarController.hideNavBarButton(hidden);
    }

    public void snapWorkspacePreview(int index) {
        if (mWorkspacePreview.isShowing() && !mWorkspacePreview.blockSnap()) {
            mWorkspacePreview.snapToScreen(index);
            mWorkspacePreview.updateborderLine(true);
        }
    }

    /**
     * The minus-one screen counts as showing only when its view exists and it sits at index 0.
     */
    public boolean isMinusScreenShowing() {
        return mMinusOneScreenView != null && mMinusOneScreenView.getCurrentScreenIndex() == 0;

    }

    public boolean isMinusUseBlurAnimation() {
        return isMinusScreenShowing() && mMinusOneScreenView != null && mMinusOneScreenView.isAllowUseBlurAnimation();
    }

    public float getMinusBlurRatio() {
        return mMinusOneScreenView == null ? 0f : mMinusOneScreenView.getMinusBlurRatio();
    }

    @Override
    public boolean isGoogleMinusScreenShowing() {
        return mIsGoogleMinusScreenShowing;
    }

    /**
     * While the minus-one screen has an activity-for-result in flight, the status bar mode is left
     * alone. Otherwise it follows the wallpaper brightness only on the home or overlay states with
     * no floating view open.
     */
    public void changeStatusBarMode() {
        if (mDuringMinusOneStartActivityForResult) {
            return;
        }

        if (!isMinusScreenShowing()
                && (isInState(LauncherState.NORMAL)
                || isInState(LauncherState.FEED_OVERLAY_STATE)
                || isInState(LauncherState.ASSISTANT_OVERLAY_STATE)
                || isInState(LauncherState.SEARCH_OVERLAY_STATE)
                || isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE))
                && AbstractFloatingView.getTopOpenView(getDragLayer()) == null) {
            Log.d("Launcher_WallpaperUtils", "changeStatusBarMode:" + WallpaperUtils.hasLightBgForStatusBar());
            getSystemUiController().updateUiState(WallpaperUtils.hasLightBgForStatusBar(), "changeStatusBarMode");
        }
    }

    @Override
    public void updateNavBarButtonState(boolean isOverLay, String tag) {
        getSystemUiController().updateNavState(isOverLay, tag);
    }

    public void stopUnlockAnimation() {
        if (getUserPresentAnimation().isShowingAnimation()) {
            AsyncTaskExecutorHelper.getEventBus().post(new StopUnlockAnimMessage());
        }
    }

    /**
     * A hide state means the launcher is entering editing and the dock area is hidden. A show
     * state means it is exiting. editPanelShowStatus is true while the edit panel is up, which is
     * the opposite of state.isShow().
     */
    private void changeEditPanel(EditModeViewVisibilityAnimConfig$State state) {
        if (!state.isShow()) {
            mDragLayerBackground.setEnterEditingMode();
        } else {
            mDragLayerBackground.setExitEditingMode();
        }

        // With a folder open and no three-layer blur, the dock and search bar are not animated. On
        // show they are reset directly, and editPanelShowStatus is left unchanged.
        if (mFolderCling.isOpened() && !BlurUtilities.isThreeLayerBlurSupported()) {
            // reset dock & search without anim when hiding edit panel, because folder isOpened
            if (state.isShow()) {
                EditModeAnimController.resetView(mHotSeats);
                EditModeAnimController.resetView(mSearchBar);
                Log.d("Launcher", "showEditPanel: reset dock & search without anim when hiding edit panel, because folder isOpened");
            }
        } else {
            stopUnlockAnimation();
            changeBottomAreaEditPanel(state);
            editPanelShowStatus = !state.isShow();
        }
    }

    private void changeBottomAreaEditPanel(EditModeViewVisibilityAnimConfig$State state) {
        changeBottomAreaEditPanelIfNeed(mHotSeats, state);
        changeBottomAreaEditPanelIfNeed(mSearchBar, state);
        changeBottomAreaEditPanelIfNeed(mQuickSearchBarWidgetView, state);
    }

    /**
     * Hiding animates toward 0.9 scale with 0.3 and 0.15 parameters. Showing makes the view
     * VISIBLE first so the animation back to 1.0 is drawn.
     */
    private void changeBottomAreaEditPanelIfNeed(View view, EditModeViewVisibilityAnimConfig$State state) {
        if (!state.isShow()) {
            EditModeAnimController.showEditModeAnimation(view, false,
                    0.9f, 0.3f,
                    0.9f, 0.15f,
                    state.isWithAnim());
        } else {
            view.setVisibility(View.VISIBLE);
            EditModeAnimController.showEditModeAnimation(view, true,
                    1f, 0.35f,
                    1f, 0.35f,
                    state.isWithAnim());
        }
    }
}
