/*
 * Hosts the uninstall/delete drop target and decides when it is shown. Event bus handlers record
 * the edit state and the visibility of the widgets preview, the default screen preview and the
 * bottom menu. Drag callbacks from DragController track whether a drag is in progress. These
 * inputs feed updateUninstallDropTarget, which picks uninstall or delete mode from the dragged or
 * checked items, sets the target active and calls updateDropTargetBar. Showing is negotiated
 * through the launcher's tip ConflictsManager: an active target requests the lock, targets appear
 * on gain and hide on release or loss. The bar also owns the uninstall dialog wrapper and slides
 * the launcher screen down while the indicate background shows.
 */
package com.miui.home.launcher;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.model.api.ItemInfo;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.common.ConflictsListenerAdapter;
import com.miui.home.launcher.common.ConflictsManager;
import com.miui.home.launcher.common.messages.DefaultScreenPreviewVisibilityMessage;
import com.miui.home.launcher.common.messages.EditModeChangedMessage;
import com.miui.home.launcher.common.messages.EditStateChangedMessageHandler;
import com.miui.home.launcher.common.messages.LauncherBottomMenuMessage;
import com.miui.home.launcher.common.messages.ShortcutIconCheckChangedMessage;
import com.miui.home.common.messages.WidgetsPreviewMessage;
import com.miui.home.launcher.interfaces.EventBusHandlerHolder;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.shortcuts.ShortcutMenuDragListener;
import com.miui.home.launcher.shortcuts.ShortcutMenuManager;
import com.miui.home.launcher.uninstall.UninstallController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A view that contains the specific destinations for dropping a dragged item.
 */
public class DropTargetBar extends FrameLayout implements DragController.DragListener,
        WallpaperColorChangedListener, EventBusHandlerHolder, ShortcutMenuDragListener {
    static final String LOG_TAG = "DropTargetBar";

    /**
     * Filled by searchDropTarget in onFinishInflate; only the uninstall target is added there.
     */
    private List<ButtonDropTarget> mDropTargets = new ArrayList<>();
    private UninstallDropTarget mUninstallDropTarget;

    private UninstallDialogWrapper mUninstallDialogWrapper;

    /**
     * Set in onDragStart and cleared in onDragEnd. It chooses both where the items come from and
     * which rule decides whether the target is active.
     */
    private boolean mIsDragging = false;

    /**
     * The last state from EditModeChangedMessage. The values 10 and 8 are tested when no drag is
     * in progress.
     */
    private int mEditModeState;

    private WidgetsPreviewHandler mWidgetsPreviewHandler = new WidgetsPreviewHandler();
    /**
     * Like the next two handlers, this runs on the main thread, records a flag read by
     * isUninstallDropTargetActiveWhenNotDragging and recomputes only the active state, not the
     * mode.
     */
    private class WidgetsPreviewHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(WidgetsPreviewMessage message) {
            mIsWidgetsPreviewVisible = message.isShow();
            updateUninstallDropTargetActive();
        }
    }

    private DefaultScreenPreviewVisibilityHandler mDefaultScreenPreviewVisibilityHandler = new DefaultScreenPreviewVisibilityHandler();
    private class DefaultScreenPreviewVisibilityHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(DefaultScreenPreviewVisibilityMessage message) {
            mIsDefaultScreenPreviewVisible = message.isVisible();
            updateUninstallDropTargetActive();
        }
    }

    private LauncherBottomMenuHandler mLauncherBottomMenuHandler = new LauncherBottomMenuHandler();
    private boolean mIsDefaultScreenPreviewVisible;
    private boolean mIsWidgetsPreviewVisible;
    private class LauncherBottomMenuHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(LauncherBottomMenuMessage message) {
            mIsMenuVisible = message.isShow();
            updateUninstallDropTargetActive();
        }
    }

    private ShortcutIconCheckChangedHandler mShortcutIconCheckChangedHandler = new ShortcutIconCheckChangedHandler();
    private boolean mIsMenuVisible;
    /**
     * Multi-select check changes refresh the mode and active state only between drags, because
     * during a drag the dragged items decide both.
     */
    private class ShortcutIconCheckChangedHandler {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(ShortcutIconCheckChangedMessage message) {
            if (!mIsDragging) {
                updateUninstallDropTarget();
            }
        }
    }

    // indicate anim
    private int mIndicatePanelBgHeight; // indicate panel background height
    /**
     * Animates pixel offsets from the screen's current translation to either
     * mIndicatePanelBgHeight or zero.
     */
    private ValueAnimator mIndicateBgAnimator = new ValueAnimator(); // interpolate Y to show and hide bg

    private Launcher mLauncher;

    private EditStateChangedMessageHandler mEditStateChangedMessageHandler = new EditStateChangedMessageHandler() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EditModeChangedMessage message) {
            // The state is stored even during a drag; the recomputation waits, and onDragEnd picks
            // it up.
            mEditModeState = message.getCurrentEditState();
            if (!mIsDragging) {
                updateUninstallDropTarget();
            }
        }
    };

    public DropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(this);
        mIndicatePanelBgHeight = context.getResources().getDimensionPixelSize(R.dimen.drop_target_indicate_panel_bg_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created before the animator listener is attached, because every animation frame uses the
        // wrapper.
        mUninstallDialogWrapper = new UninstallDialogWrapper(this);
        mIndicateBgAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        mIndicateBgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves the launcher screen down by the animated value and stretches
                // the uninstall dialog to the same height, so the two stay aligned.
                int height = (Integer) animation.getAnimatedValue();
                mLauncher.getScreen().setTranslationY(height);
                mUninstallDialogWrapper.getUninstallDialog().stretctHeightTo(height);
            }
        });
        mTargetContainer = findViewById(R.id.target_container);
        // Initialize the drop targets
        searchDropTarget();

        // Registers as a candidate with the tip conflicts manager; the drop targets are shown only
        // while this listener holds the lock.
        mLauncher.getTipConflictsManager().addCandidate(mDropTargetBarConflictsListener);
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (mUninstallDropTarget != null) {
            mUninstallDropTarget.setPaddingTop();
        }
    }

    private void searchDropTarget() {
        mUninstallDropTarget = findViewById(R.id.uninstall_drop_target);
        addDropTarget(mUninstallDropTarget);
    }

    private void addDropTarget(ButtonDropTarget button) {
        button.setDropTargetBar(this);
        mDropTargets.add(button);
    }

    /**
     * Sets up the targets with the given controller.
     */
    public void setup(DragController dragController) {
        for (ButtonDropTarget item : mDropTargets) {
            dragController.addDropTarget(item);
        }

        dragController.addDragListener(this);
        dragController.addShortcutMenuDragListener(this);
    }

    /**
     * An active target hides the status bar. It then requests the lock, and onGainLock shows the
     * targets, or it shows them directly if the lock is already held. An inactive target releases
     * the lock.
     */
    public void updateDropTargetBar() {
        if (mUninstallDropTarget.isActive()) {
            mLauncher.showStatusBar(false);
            if (!mLauncher.getTipConflictsManager().isHoldLock(mDropTargetBarConflictsListener)) {
                mLauncher.getTipConflictsManager().obtainLock(mDropTargetBarConflictsListener);
            } else {
                showDropTargets();
            }
        } else {
            mLauncher.getTipConflictsManager().releaseLock(mDropTargetBarConflictsListener);
        }
    }

    /**
     * Outside a drag, the target can be active only when none of the uninstall dialog, widgets
     * preview, default screen preview or bottom menu is showing.
     */
    private boolean isUninstallDropTargetActiveWhenNotDragging() {
        boolean isActive = false;

        // edit states 10 and 8 allow the uninstall target
        if ((mEditModeState == 10
                || mEditModeState == 8)
                && !isUninstallDialogShowing() &&
                !mIsWidgetsPreviewVisible && !mIsDefaultScreenPreviewVisible && !mIsMenuVisible) {
            isActive = true;
        }

        // Logs every input to the decision, so a wrong active state can be traced from the log.
        MiuiHomeLog.log(LOG_TAG, "update uninstall active when NO drag, active=" + isActive
                + " (edit=" + mEditModeState + ", isUninstallDialogShowing=" + isUninstallDialogShowing()
                + ", isWidgetPreviewShowing=" + mIsWidgetsPreviewVisible
                + ", isDefaultScreenPreviewShowing=" + mIsDefaultScreenPreviewVisible
                + ", isMenuVisible=" + mIsMenuVisible + ")");

        return isActive;
    }

    /**
     * The flag is set even on the early return. When the drag may open a shortcut menu outside
     * edit state 10, the update waits for onDragOverThresholdWhenShortcutMenuShowing or a second
     * pointer.
     */
    public void onDragStart(DragSource[] source, DragObject dragObject) {
        mIsDragging = true;
        if (ShortcutMenuManager.canShowShortcutMenu(dragObject) && mEditModeState != 10) {
            return;
        }
        updateUninstallDropTarget();
    }

    private UninstallDropTargetMode lastDropTargetMode;
    /**
     * Uses the items of the current drag while dragging, and otherwise the shortcuts checked in
     * multi-select.
     */
    private void updateUninstallDropTargetMode() {

        // update mode and contain uninstall/delete to hide some drop targets
        ItemInfo[] dragInfos = mIsDragging ?
                mLauncher.getDragController().getCurrentDragObject().getDragInfoList() : MultiSelectMonitor.getMonitor().getCheckedShortcutInfos();

        boolean hasUninstall = false;
        boolean hasDelete = false;
        // The scan stops at the first null or at the first item that can be uninstalled. A
        // deletable item is recorded but the scan goes on, because uninstall wins: [deletable,
        // uninstallable] gives UNINSTALL.
        for (ItemInfo itemInfo: dragInfos) {
            if (itemInfo == null) {
                break;
            } else if (UninstallController.isUninstallValid(itemInfo, mLauncher)) {
                hasUninstall = true;
                break;
            } else if (!hasDelete && UninstallController.isDeleteValid(itemInfo, mLauncher)) {
                hasDelete = true;
            }
        }

        // set uninstall/delete mode
        UninstallDropTargetMode mode;
        if (hasUninstall) {
            mode = UninstallDropTarget.UNINSTALL;
            lastDropTargetMode = mode;
        } else if (hasDelete) {
            mode = UninstallDropTarget.DELETE;
            lastDropTargetMode = mode;
        } else if (mLauncher.isDesktopMode()) {
            // When no item can be uninstalled or deleted, the previous mode is kept so the target
            // keeps its look. That field stays null until a first such item is found.
            mode = lastDropTargetMode;
        } else {
            mode = lastDropTargetMode;
        }
        // During a drag this flag alone decides whether the target is active.
        mUninstallDropTarget.setIsContainUninstallOrDeleteItem(hasDelete || hasUninstall);
        mUninstallDropTarget.setMode(mode);
    }

    private void updateUninstallDropTargetActive() {
        boolean active = mIsDragging ? mUninstallDropTarget.isContainUninstallOrDeleteItem() :
                isUninstallDropTargetActiveWhenNotDragging();
        mUninstallDropTarget.setActive(active);
        updateDropTargetBar();
    }

    /**
     * The mode must be computed first, because the active check reads the flag that the mode
     * update sets.
     */
    private void updateUninstallDropTarget() {
        updateUninstallDropTargetMode();
        updateUninstallDropTargetActive();
    }

    public void onDragEnd(DragObject dragObject) {
        mIsDragging = false;
        // In disable-editing mode only the active state is recomputed and the last mode stays;
        // otherwise both are rebuilt from the checked items.
        if (mLauncher.isInDisableEditing()) {
            updateUninstallDropTargetActive();
        } else {
            updateUninstallDropTarget();
        }
    }

    /**
     * Runs the update that onDragStart skipped while a shortcut menu could open.
     */
    @Override
    public void onDragOverThresholdWhenShortcutMenuShowing(DragObject dragObject) {
        updateUninstallDropTarget();
    }

    @Override
    public void onSecondaryPointerDownWhenShortcutMenuShowing(DragObject dragObject) {
        onDragOverThresholdWhenShortcutMenuShowing(dragObject);
    }

    //--------------------------------------
    // indicate start
    //--------------------------------------
    void showIndicateBackground(boolean anim) {
        // show the bg
        final FrameLayout screen = mLauncher.getScreen();
        // Showing animates the screen down to the panel height. Hiding returns it to zero, but not
        // while the uninstall dialog is up, so the screen stays shifted beneath the dialog. Both
        // start from the current translation, so a reversal midway continues smoothly.
        if (anim) {
            // start
            mIndicateBgAnimator.setIntValues((int) screen.getTranslationY(), mIndicatePanelBgHeight);
            mIndicateBgAnimator.start();
        } else if (!mUninstallDialogWrapper.isUninstallDialogShowing()) {
            // end
            mIndicateBgAnimator.setIntValues((int) screen.getTranslationY(), 0);
            mIndicateBgAnimator.start();
        }
    }

    @Override
    public void onWallpaperColorChanged() {
        for (ButtonDropTarget item : mDropTargets) {
            item.onWallpaperColorChanged();
        }
    }

    @Override
    public List<Object> getEventBusHandlers() {
        // Returns the handler objects so that other code can register them with the event bus.
        return Arrays.asList(mShortcutIconCheckChangedHandler, mEditStateChangedMessageHandler, mWidgetsPreviewHandler,
                mDefaultScreenPreviewVisibilityHandler, mLauncherBottomMenuHandler);
    }

    private ConflictsManager.ConflictsListener mDropTargetBarConflictsListener = new ConflictsListenerAdapter() {

        // Losing the lock deactivates the target and then hides the targets the same way as a
        // release.
        @Override
        public void onLoseLock() {
            DropTargetBar.this.mUninstallDropTarget.setActive(false);
            onReleaseLock();
        }

        @Override
        public void onGainLock() {
            showDropTargets();
        }

        @Override
        public void onReleaseLock() {
            for (ButtonDropTarget item : mDropTargets) {
                item.hideIfNeed();
            }
        }

        @Override
        public boolean onSomeoneReleaseLock() {
            // Another holder has freed the lock, so the target state is re-evaluated, which may
            // request the lock again.
            updateUninstallDropTarget();
            return false;
        }
    };

    public ConflictsManager.ConflictsListener getDropTargetBarConflictsListener() {
        return mDropTargetBarConflictsListener;
    }

    private void showDropTargets() {
        for (ButtonDropTarget item : mDropTargets) {
            item.showIfNeed();
        }
    }

    public ConflictsManager.ConflictsListener getUninstallDialogConflictsListener() {
        return mUninstallDialogWrapper.getUninstallDialogConflictsListener();
    }

    public boolean onCancelUninstall() {
        return mUninstallDialogWrapper.onCancelUninstall();
    }

    public boolean onCancelUninstall(boolean needRemoveItem) {
        return onCancelUninstall(needRemoveItem, false);
    }

    public boolean onCancelUninstall(boolean needRemoveItem, boolean skipAnim) {
        return mUninstallDialogWrapper.onCancelUninstall(needRemoveItem, skipAnim);
    }

    /** Makes the next hide of the uninstall dialog drop its dimming at once. */
    public void uninstallDialogBlackoutEffectWithoutAnim() {
        mUninstallDialogWrapper.isUninstallDialogBlackoutEffectWithoutAnim(true);
    }

    /** Blurs what is behind the uninstall target in normal mode, clears it otherwise. */
    public void updateUninstallDropTargetBlurMode(boolean normalMode) {
        if (mUninstallDropTarget != null) {
            mUninstallDropTarget.dealWithViewBlur(normalMode);
        }
    }

    public boolean isUninstallDialogShowing() {
        return mUninstallDialogWrapper.isUninstallDialogShowing();
    }

    public boolean isUninstallAnimShowing() {
        return mUninstallDialogWrapper.isUninstallAnimShowing();
    }

    public ButtonDropTarget getUninstallDropTarget() {
        return mUninstallDropTarget;
    }

    public UninstallDialogWrapper getUninstallDialogWrapper() {
        return mUninstallDialogWrapper;
    }

    // to animate target move apart from screen
    private View mTargetContainer;
    public View getTargetContainer() {
        return mTargetContainer;
    }

    /**
     * Cancels any running move so the new 300 ms translation starts from the current position.
     */
    void animTargetContainer(int y) { // to show and hide the target container
        getTargetContainer().animate().cancel();
        getTargetContainer().animate()
                .setInterpolator(ButtonDropTarget.sInterpolator).setDuration(300).translationY(y).start();
    }

    public boolean isUninstallMode() {
        return mUninstallDropTarget.isUninstallMode();
    }
}
