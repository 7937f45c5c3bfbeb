/*
 * Swaps between the inherited screen indicator and a caret arrow that opens the app drawer, and
 * makes the whole view a page slider for accessibility services. refreshAllAppsArrow decides the
 * state from the launcher: it hides the arrow at once, or posts a delayed 200 ms cross-fade that
 * shows it. At the end of each fade, the arrow's clickability is set from its final alpha. The
 * launcher reference is set on attach, cleared on detach, and looked up again by
 * refreshAllAppsArrow when null. Accessibility scroll actions move the workspace a visible range
 * at a time.
 */
package com.miui.home.launcher.pageindicators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ScreenView;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.common.Utilities;

/**
 * Adjusts the visuals of the all-apps arrow and handles user interaction with it.
 */
public class AllAppsIndicator extends ScreenView.SeekBarIndicator implements View.OnClickListener {
    private ImageView mAllAppsIndicator;
    private View mScreenIndicator;
    private AnimatorSet mCurrentAnimator;
    private CaretDrawable mCaretDrawable;
    private Launcher mLauncher;
    /**
     * Kept in a single field so removeCallbacks cancels the same instance that postDelayed queued;
     * a new lambda on each call would never match.
     */
    private Runnable mShowAllAppsArrowRunnable = this::showAllAppsArrow;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropped on detach so the view holds no launcher while off-window; the next attach or
        // refresh resolves it again.
        mLauncher = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLauncher = Launcher.getLauncher(this);
    }

    public AllAppsIndicator(Context context) {
        super(context);

        mLauncher = Launcher.getLauncher(this);
        mScreenIndicator = getScreenIndicator();

        mAllAppsIndicator = new ImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(mAllAppsIndicator, lp);

        setCaretDrawable(new CaretDrawable(context));

        mAllAppsIndicator.setImageDrawable(getCaretDrawable());
        mAllAppsIndicator.setOnClickListener(this);
        mAllAppsIndicator.setContentDescription(context.getString(R.string.accessibility_enter_all_app_mode));
        // Only the parent is exposed to accessibility, so TalkBack lands on the view that
        // announces page position rather than on the arrow image.
        mAllAppsIndicator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        Utilities.setRoleDescription(this, R.string.role_page_indicator_talkback, context);
    }

    @Override
    public void onScreenSizeChanged() {
        requestLayout();
    }

    public CaretDrawable getCaretDrawable() {
        return this.mCaretDrawable;
    }

    public void setCaretDrawable(CaretDrawable drawable) {
        // Unhooks the old drawable so it can no longer invalidate this view once replaced.
        if (this.mCaretDrawable != null) {
            this.mCaretDrawable.setCallback(null);
        }
        this.mCaretDrawable = drawable;
        if (this.mCaretDrawable != null) {
            this.mCaretDrawable.setCallback(this);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The caret's callback is this view, so it must be accepted here or its invalidations
        // would not trigger a redraw.
        return super.verifyDrawable(who) || who == getCaretDrawable();
    }

    public void refreshAllAppsArrow() {
        refreshAllAppsArrow(false);
    }

    public void refreshAllAppsArrow(boolean immediately) {
        if (mLauncher == null) {
            mLauncher = Launcher.getLauncher(this);
        }

        // Drops any show still pending, so a hide that follows a recent refresh wins instead of
        // being undone when the old delay expires.
        removeCallbacks(mShowAllAppsArrowRunnable);

        if (shouldHide()) {
            hideAllAppsArrow();
        } else {
            // A normal refresh waits 400 ms before fading in, which skips the arrow during brief
            // state changes; immediate refreshes post with 0 ms, still after the current message.
            postDelayed(mShowAllAppsArrowRunnable, immediately ? 0 : 400);
        }
    }

    /** Shows or hides the new-feature tag that the branch indicator draws over this arrow. */
    public void updateAllAppsIndicator(boolean visible) {
        com.mi.globallauncher.BranchAllAppsIndicator.getInstance().updateAllAppsIndicator(visible);
    }

    private void showAllAppsArrow() {
        // Cancelling first keeps two animators from driving the same alpha values at once.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
            mCurrentAnimator = null;
        }

        if (mScreenIndicator == null || mAllAppsIndicator == null) {
            return;
        }
        mCurrentAnimator = new AnimatorSet();
        mCurrentAnimator.playTogether(ObjectAnimator.ofFloat(mScreenIndicator, ALPHA, 0.0f), ObjectAnimator.ofFloat(mAllAppsIndicator, ALPHA, 1.0f));
        mCurrentAnimator.setDuration(200);
        mCurrentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
                // Cancel also runs onAnimationEnd, so an interrupted fade leaves alpha below 1 and
                // the arrow stays unclickable and unfocusable.
                boolean canClick = mAllAppsIndicator.getAlpha() == 1.0f && mAllAppsIndicator.getVisibility() == VISIBLE;
                mAllAppsIndicator.setClickable(canClick);
                mAllAppsIndicator.setFocusable(canClick);
                requestLayout();
            }
        });
        mCurrentAnimator.start();
    }

    private void hideAllAppsArrow() {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
            mCurrentAnimator = null;
        }

        // Hiding skips animation and restores the screen indicator at once.
        mScreenIndicator.setAlpha(1.0f);
        mAllAppsIndicator.setAlpha(0.0f);
        mAllAppsIndicator.setClickable(false);
        mAllAppsIndicator.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        if (!mLauncher.isFolderOpened()) {
            // Ignores taps that arrive while the arrow is faded out or partway through a fade.
            if (v.getAlpha() == 1.0f && v.getVisibility() == VISIBLE) {
                mLauncher.showAppView();
            }
        }
    }

    public boolean shouldHide() {
        // Any one of these launcher states is enough to hide the arrow, including a page scroll on
        // either screen view.
        return !mLauncher.isDrawerMode() || mLauncher.isInEditing() || mLauncher.isWorkspaceLoading() || mLauncher.isFolderOpened() || mLauncher.isMultiProcessMinusScreenShowing() || isScreenViewScrolling();
    }

    private boolean isScreenViewScrolling() {
        // Because && binds tighter than ||, the workspace and minus-one screen are each
        // null-checked before their own scroll state is read.
        return mLauncher.getWorkspace() != null && mLauncher.getWorkspace().isScrollingOrSlidingState() || (mLauncher.getMinusOneScreenView() != null && mLauncher.getMinusOneScreenView().isScrollingOrSlidingState());
    }

    @Override
    public void onWallpaperColorChanged() {
        if(mCaretDrawable != null) {
            // Picks the light or dark caret color from the applied wallpaper.
            mCaretDrawable.setPaintColor(WallpaperUtils.hasAppliedLightWallpaper() ?
                    getResources().getColor(R.color.all_apps_caret_color_light) : getResources().getColor(R.color.all_apps_caret_color_dark));
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reporting SeekBar lets TalkBack treat the indicator as an adjustable control.
        event.setClassName(SeekBar.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        Launcher launcher = Application.getLauncher();
        if (launcher == null || launcher.isDestroyed() || launcher.getWorkspace() == null) {
            return;
        }

        ScreenView workspace = launcher.getWorkspace();
        info.setClassName(SeekBar.class.getName());
        // The index is zero-based, so the first of five screens is announced with the arguments 1
        // and 5.
        info.setContentDescription(getContext().getString(R.string.announce_for_indicator,
                workspace.getCurrentScreenIndex() + 1, workspace.getScreenCount()));
        // Scrollable only with two or more screens, though both scroll actions are added either
        // way.
        info.setScrollable(workspace.getScreenCount() > 1);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (super.performAccessibilityAction(action, arguments)) {
            return true;
        }

        Launcher launcher = Application.getLauncher();
        if (launcher == null || launcher.isDestroyed() || launcher.getWorkspace() == null) {
            return false;
        }

        ScreenView workspace = launcher.getWorkspace();
        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                // Forward moves toward lower indices by the visible range; at index 4 with a range
                // of 2 the workspace moves to screen 2.
                if (workspace.getCurrentScreenIndex() > 0) {
                    workspace.setCurrentScreen(workspace.getCurrentScreenIndex() - workspace.getVisibleRange());
                    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    return true;
                } else if (workspace.getCurrentScreenIndex() == 0 && isAssistantPointExist() && launcher.getAssistantOverlayController() != null && DeviceConfig.supportAssistant(launcher)) {
                    workspace.snapToScreen(0);
                    launcher.getAssistantOverlayController().showOverlay(true);
                    return true;
                }
                break;
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                // Backward moves only when a full visible range fits ahead; with 6 screens and a
                // range of 2, index 2 moves to 4, but index 4 stays.
                if (workspace.getCurrentScreenIndex() < workspace.getScreenCount() - workspace.getVisibleRange()) {
                    workspace.setCurrentScreen(workspace.getCurrentScreenIndex() + workspace.getVisibleRange());
                    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    return true;
                }
                break;
            default:
                //no-op
        }

        // Unhandled actions, or scrolls already at an edge, are reported as not performed.
        return false;
    }

    public boolean isAssistantPointExist() {
        return false;
    }
}
