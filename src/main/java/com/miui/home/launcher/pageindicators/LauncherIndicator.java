/*
 * Places three page-level indicators in one container and shows one of them at a time: the page
 * dots from getScreenIndicator, a caret that opens the app drawer, and the CapsuleIndicator.
 * getCurrentIndicator chooses among them using SearchBarConfig and drawer mode. refreshIndicator
 * applies that choice after a 500 ms delay unless told otherwise, and falls back to the page dots
 * while the launcher is editing, loading, scrolling or in similar states. Switching runs Folme
 * spring animations over mIndicators and, when accessibility is on, moves accessibility importance
 * to the shown indicator. To accessibility services, the container itself poses as a SeekBar whose
 * scroll actions turn workspace pages.
 */
package com.miui.home.launcher.pageindicators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miui.home.app.R;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.customview.AccessibilityManagerCompat;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.common.Utilities;

import java.util.ArrayList;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public class LauncherIndicator extends ScreenView.SeekBarIndicator implements View.OnClickListener, com.miui.home.isolate.wallpaper.WallpaperColorChangedListener {
    private ImageView mAllAppsIndicator;
    private CapsuleIndicator mCapsuleIndicator;
    private View mScreenIndicator;

    private CaretDrawable mCaretDrawable;
    private BaseLauncher mLauncher;
    /**
     * Every indicator that showIndicator switches between; each one not chosen is animated out.
     */
    private ArrayList<View> mIndicators = new ArrayList<>();
    /**
     * The pending or last indicator switch. refreshIndicator and onDestroy remove it so that a
     * stale delayed switch cannot run after a newer one.
     */
    private Runnable mCurrentIndicatorRunnable;

    /**
     * Showing waits 100 ms before its spring and hiding starts at once. Shown views return to full
     * alpha at scale 1, and hidden ones fade to 0 and shrink to 0.9.
     */
    AnimConfig showConfig = new AnimConfig().setDelay(100).setEase(FolmeEase.spring(0.95f, 0.3f));
    AnimConfig hideConfig = new AnimConfig().setEase(FolmeEase.spring(0.95f, 0.25f));
    AnimState showState =
            new AnimState().add(ViewProperty.AUTO_ALPHA, 1.0).add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0);
    AnimState hideState =
            new AnimState().add(ViewProperty.AUTO_ALPHA, 0.0).add(ViewProperty.SCALE_X, 0.9f).add(ViewProperty.SCALE_Y, 0.9f);

    public LauncherIndicator(Context context) {
        super(context);

        mCurrentIndicatorRunnable = createIndicatorRunnable(getCurrentIndicator(), true);
        // onAttachedToWindow and refreshIndicator fetch the launcher again, and
        // onDetachedFromWindow clears it.
        mLauncher = BaseLauncher.getLauncher(this);
        mScreenIndicator = getScreenIndicator();
        mAllAppsIndicator = new ImageView(context);
        mCapsuleIndicator = new CapsuleIndicator(context);
        mIndicators.add(mScreenIndicator);
        mIndicators.add(mAllAppsIndicator);
        mIndicators.add(mCapsuleIndicator);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The caret and the capsule share one centered spot, and showIndicator decides which of
        // them is seen.
        addView(mAllAppsIndicator, params);
        addView(mCapsuleIndicator, params);

        CaretDrawable caretDrawable = new CaretDrawable(context);
        // Goes through setCaretDrawable so that the caret's invalidations reach this container.
        setCaretDrawable(caretDrawable);
        mAllAppsIndicator.setImageDrawable(getCaretDrawable());
        mAllAppsIndicator.setOnClickListener(this);
        mAllAppsIndicator.setContentDescription(context.getString(R.string.accessibility_enter_all_app_mode));
        // At first only the container is exposed to accessibility, with the page dots' children
        // hidden; checkUpdateAccessibility later adjusts this for the shown indicator.
        mAllAppsIndicator.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mScreenIndicator.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        Utilities.setRoleDescription(this, R.string.role_page_indicator_talkback, context);
        refreshCapsuleIndicatorType();
        // The first display jumps straight to the chosen state without animating.
        showIndicatorAndResetAccessibility(getCurrentIndicator(), false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mLauncher = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLauncher = BaseLauncher.getLauncher(this);
    }

    /**
     * The capsule wins whenever it is enabled, then the caret, and the page dots otherwise.
     */
    public View getCurrentIndicator() {
        if (SearchBarConfig.showCapsuleIndicator()) {
            return mCapsuleIndicator;
        } else if (showAllAppsArrowIndicator()) {
            return mAllAppsIndicator;
        } else {
            return mScreenIndicator;
        }
    }

    @SuppressLint("WrongConstant")
    public void refreshCapsuleIndicatorType() {
        // Skipped while the capsule is disabled, so its type follows the search bar only while the
        // capsule is in use.
        if (mCapsuleIndicator == null || !SearchBarConfig.showCapsuleIndicator()) {
            return;
        }
        mCapsuleIndicator.refreshWithViewType(SearchBarConfig.getCurrentSearchBarType());
    }

    @Override
    public void onScreenSizeChanged() {
        requestLayout();
    }

    public void onDarkModeChanged() {
        if (mCapsuleIndicator != null) {
            mCapsuleIndicator.onDarkModeChanged();
        }
    }

    /**
     * True only in drawer mode with search bar type 0, 1 or 4. For example, drawer mode with type
     * 4 shows the caret unless the capsule is enabled. Without a launcher it is false.
     */
    private boolean showAllAppsArrowIndicator() {
        if (mLauncher == null || !mLauncher.isDrawerMode()) {
            return false;
        }
        int searchBarType = SearchBarConfig.getCurrentSearchBarType();
        return searchBarType == 1
                || searchBarType == 4
                || searchBarType == 0;
    }

    public CaretDrawable getCaretDrawable() {
        return mCaretDrawable;
    }

    public void setCaretDrawable(CaretDrawable caretDrawable) {
        // Clearing the old drawable's callback stops it from invalidating this view once it has
        // been replaced.
        if (mCaretDrawable != null) {
            mCaretDrawable.setCallback(null);
        }

        mCaretDrawable = caretDrawable;
        if (mCaretDrawable != null) {
            mCaretDrawable.setCallback(this);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // The caret calls back into this container rather than into its ImageView, so it must be
        // accepted here for its invalidations to redraw.
        return super.verifyDrawable(drawable) || drawable == getCaretDrawable();
    }

    /**
     * Delayed by 500 ms and animated.
     */
    public void refreshIndicator() {
        refreshIndicator(false);
    }

    public void refreshIndicator(boolean skipAnimation) {
        refreshIndicator(skipAnimation, true);
    }

    /**
     * skipAnimation only removes the 500 ms delay; hasAnimation separately decides whether the
     * switch animates or jumps.
     */
    public void refreshIndicator(boolean skipAnimation, boolean hasAnimation) {
        refreshCapsuleIndicatorType();
        if (mLauncher == null) {
            mLauncher = BaseLauncher.getLauncher(this);
        }
        // Cancels any pending switch so that only the latest refresh takes effect.
        removeCallbacks(mCurrentIndicatorRunnable);
        if (shouldHideIndicator()) {
            // In these states the page dots are shown at once, with no delay.
            showIndicatorAndResetAccessibility(mScreenIndicator, hasAnimation);
        } else {
            mCurrentIndicatorRunnable = createIndicatorRunnable(getCurrentIndicator(), hasAnimation);
            if (skipAnimation) {
                mCurrentIndicatorRunnable.run();
            } else {
                postDelayed(mCurrentIndicatorRunnable, 500L);
            }
        }
    }

    private void showIndicatorAndResetAccessibility(View indicator, boolean hasAnimation) {
        showIndicator(indicator, hasAnimation);
        checkUpdateAccessibility(indicator);
    }

    private void showIndicator(View indicator, boolean hasAnimation) {
        for (View view : mIndicators) {
            if (view != indicator) {
                animateIndicator(view, false, hasAnimation);
            }
        }
        animateIndicator(indicator, true, hasAnimation);
    }

    private void animateIndicator(View view, boolean isShow, boolean hasAnimation) {
        // Hiding a view that is not VISIBLE is skipped, so views already hidden by other means
        // stay untouched.
        if (view == null || !isShow && view.getVisibility() != View.VISIBLE) {
            return;
        }

        // A hidden view stays VISIBLE while it animates out, but it loses clickability and focus
        // so it cannot take input.
        view.setVisibility(View.VISIBLE);
        view.setClickable(isShow);
        view.setFocusable(isShow);
        // to animates with the spring config, while setTo jumps to the target state immediately.
        if (hasAnimation) {
            Folme.useAt(view).state().to(isShow ? showState : hideState, isShow ? showConfig : hideConfig);
        } else {
            Folme.useAt(view).state().setTo(isShow? showState : hideState, isShow ? showConfig : hideConfig);
        }
    }

    private Runnable createIndicatorRunnable(View view, boolean hasAnimation) {
        return () -> showIndicatorAndResetAccessibility(view, hasAnimation);
    }

    private void checkUpdateAccessibility(View indicator) {
        Context context = getContext();
        // Does nothing while accessibility is off, so the importance set in the constructor stays.
        if (!AccessibilityManagerCompat.isAccessibilityEnabled(context)) {
            return;
        }
        if (indicator == null) {
            return;
        }
        mIndicators.forEach(view -> {
            if (view == null) {
                return;
            }
            // Only the shown indicator becomes important, and only if it is not the page dots. For
            // example, with the dots shown all three get IMPORTANT_FOR_ACCESSIBILITY_NO, which
            // replaces the dots' NO_HIDE_DESCENDANTS from the constructor.
            boolean visible = (view != mScreenIndicator) && (view == indicator) ? true : false;
            view.setImportantForAccessibility(visible ? IMPORTANT_FOR_ACCESSIBILITY_YES : IMPORTANT_FOR_ACCESSIBILITY_NO);
        });
    }

    @Override
    public void onClick(View v) {
        // In this class only the caret is given this listener, and clicks while a folder is open
        // are ignored.
        if (mLauncher.isFolderOpened()) {
            return;
        }
        // Ignores clicks mid-animation, when alpha is not exactly 1, or on a view that is not
        // visible; otherwise it opens the app drawer view.
        if (v.getAlpha() != 1.0f || v.getVisibility() != View.VISIBLE) {
            return;
        }
        mLauncher.showAppView();
    }

    /**
     * Split screen forces the page dots only when the capsule is enabled.
     */
    private boolean shouldHideIndicator() {
        return mLauncher.isInEditing()
                || mLauncher.isWorkspaceLoading()
                || mLauncher.isGoogleMinusScreenShowing()
                || (SearchBarConfig.showCapsuleIndicator() && LauncherSoscController.getInstance().getSoscEvent().isSoscSplit())
                || isScreenViewScrolling();
    }

    /**
     * Counts scrolling or sliding on either the workspace or the minus-one screen.
     */
    private boolean isScreenViewScrolling() {
        if (mLauncher.getWorkspace() != null && mLauncher.getWorkspace().isScrollingOrSlidingState()) {
            return true;
        }
        return mLauncher.getMinusOneScreenView() != null && mLauncher.getMinusOneScreenView().isScrollingOrSlidingState();
    }

    /**
     * Because this returns false, the assistant overlay branch in performAccessibilityAction is
     * not taken.
     */
    public boolean isAssistantPointExist() {
        return false;
    }

    @Override
    public void onWallpaperColorChanged() {
        // The caret color follows wallpaper lightness only, unlike the capsule, which also checks
        // dark mode.
        if (mCaretDrawable != null) {
            mCaretDrawable.setPaintColor(WallpaperUtil.hasAppliedLightWallpaper() ? getResources().getColor(R.color.all_apps_caret_color_light) : getResources().getColor(R.color.all_apps_caret_color_dark));
        }
        if (mCapsuleIndicator != null) {
            mCapsuleIndicator.onWallpaperColorChanged();
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the container as a SeekBar so that services treat it as an adjustable page
        // control.
        event.setClassName(SeekBar.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null || launcher.isDestroyed() || launcher.getWorkspace() == null) {
            return;
        }
        ScreenView workspace = launcher.getWorkspace();
        info.setClassName(SeekBar.class.getName());
        // The page number passed is 1-based; for example, index 0 with 3 screens passes 1 and 3.
        info.setContentDescription(getContext().getString(R.string.announce_for_indicator, workspace.getCurrentScreenIndex() + 1, workspace.getScreenCount()));
        // Scrolling is flagged only when there is more than one screen, though both scroll actions
        // are always added.
        info.setScrollable(workspace.getScreenCount() > 1);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle args) {
        if (super.performAccessibilityAction(action, args)) {
            return true;
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null && !launcher.isDestroyed() && launcher.getWorkspace() != null) {
            ScreenView workspace = launcher.getWorkspace();
            // Backward moves to higher screen indices by the visible range, but only while a full
            // range remains ahead. For example, with 5 screens and range 1, index 3 moves to 4,
            // while index 4 falls through and the method returns false.
            if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD && workspace.getCurrentScreenIndex() < workspace.getScreenCount() - workspace.getVisibleRange()) {
                workspace.setCurrentScreen(workspace.getCurrentScreenIndex() + workspace.getVisibleRange());
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                return true;
            } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                if (workspace.getCurrentScreenIndex() > 0) {
                    // Forward moves to lower indices by the visible range whenever the current
                    // screen is not the first.
                    workspace.setCurrentScreen(workspace.getCurrentScreenIndex() - workspace.getVisibleRange());
                    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    return true;
                }
                if (workspace.getCurrentScreenIndex() == 0
                        && isAssistantPointExist()
                        && launcher.getAssistantOverlayController() != null
                        && DeviceConfig.supportAssistant(launcher)) {
                    workspace.snapToScreen(0);
                    launcher.getAssistantOverlayController().showOverlay(true);
                    return true;
                }
            }
        }
        return false;
    }

    public void onDestroy() {
        // Drops any pending switch so that it cannot run after teardown.
        removeCallbacks(mCurrentIndicatorRunnable);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Each draw sets blur on IBlurSupporter children such as the capsule: off while
        // getIsDrawingInScreenPreview reports true, and on otherwise.
        if (child instanceof IBlurSupporter) {
            ((IBlurSupporter) child).setBgBlurIfSupported(!getIsDrawingInScreenPreview());
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
