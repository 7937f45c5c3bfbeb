/*
 * Slide-in floating panel that hosts an AllAppsSheetFragment inside the launcher's drag layer.
 * show adds it and opens it, or returns the open instance. handleOpen and handleClose add and
 * remove the fragment with synchronous transactions. Touches are intercepted only when the
 * fragment reports a fast scroller under ACTION_DOWN, and that scroller then receives the rest of
 * the gesture. In split-select state the insets are adjusted around the floating task view before
 * being applied as padding.
 */
package com.miui.home.launcher.allapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.home.app.R;
import com.miui.home.common.ui.ViewFunctions;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.customview.AbstractFloatingView;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Insettable;
import com.miui.home.launcher.view.AbstractSlideInView;
import com.miui.home.launcher.view.BaseRecyclerViewFastScroller;
import com.miui.home.recents.views.FloatingTaskView;

public class AllAppsSheet extends AbstractSlideInView implements Insettable {

    /**
     * SYSTEM used with alpha 255 throughout the sheet means light unless system dark mode is on or
     * the wallpaper is dark.
     */
    public static final AllAppsColorMode COLOR_MODE = AllAppsColorMode.SYSTEM;
    private final Point mFastScrollerOffset = new Point();
    private AllAppsSheetFragment mFragment;
    private BaseRecyclerViewFastScroller mTouchHandler;

    public AllAppsSheet(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The sheet serves as its own content view for the slide-in base class.
        mContent = this;
    }

    public static boolean shouldShow(BaseLauncher launcher) {
        Configuration configuration = launcher.getResources().getConfiguration();
        // && binds tighter than ||, so split-select state alone is enough. Otherwise all four
        // conditions must hold: landscape, not a pad, multi-window and not fold large-screen mode.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && !DeviceTypeUtils.isPadDevice() && (launcher.isInMultiWindowMode())
                && !Application.getInstance().isInFoldLargeScreenMode()
                || DeviceConfig.isInSplitSelectState();
    }

    public static AllAppsSheet show(BaseLauncher launcher) {
        if (launcher.isAllAppsSheetShow()) {
            // 1024 equals the 0x400 bit tested by isOfType, so this finds the existing sheet
            // instead of inflating a second one.
            return (AllAppsSheet) AbstractFloatingView.getTopOpenViewWithType(launcher.getDragLayer(), 1024);
        }
        AllAppsSheet view = (AllAppsSheet) launcher.getLayoutInflater()
                .inflate(R.layout.all_apps_sheet, launcher.getDragLayer(), false);
        launcher.getDragLayer().addView(view);
        view.handleOpen();
        return view;
    }

    public static void onMultiWindowModeChanged(BaseLauncher launcher) {
        if (shouldShow(launcher)) {
            show(launcher);
        } else {
            // Closes without animation when the conditions no longer hold; nothing happens if no
            // sheet is open.
            AllAppsSheet view = (AllAppsSheet) AbstractFloatingView.getOpenView(launcher.getDragLayer(), 1024);
            if (view != null) {
                view.close(false);
            }
        }
    }

    @Override
    public void onDarkModeChange() {
        // Recomputed on dark mode change because SYSTEM reads the current system and wallpaper
        // state on each call.
        setBackgroundColor(AllAppsColorMode.SYSTEM.getBackgroundColor(mLauncher, 255));
    }

    private void handleOpen() {
        mIsOpen = true;
        setBackgroundColor(AllAppsColorMode.SYSTEM.getBackgroundColor(mLauncher, 255));
        mLauncher.getSystemUiController().updateUiState(COLOR_MODE.isLightMode(255), "AllAppSheetHandleOpen");
        // Removing any previous fragment first keeps a re-open from stacking two fragments in
        // R.id.apps_sheet.
        removeFragment();
        showFragment();
    }

    private void showFragment() {
        FragmentManager fm = mLauncher.getSupportFragmentManager();
        mFragment = AllAppsSheetFragment.newInstance();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.apps_sheet, mFragment);
        // Commits synchronously so mFragment is attached before this method returns, even if state
        // has already been saved.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    protected void handleClose(boolean animate) {
        mIsOpen = false;
        removeFragment();
        onCloseComplete();
    }

    private void removeFragment() {
        if (mFragment != null) {
            FragmentManager fm = mLauncher.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(mFragment);
            transaction.commitNowAllowingStateLoss();
            mFragment = null;
        }
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, ask the fragment for the fast scroller under the touch
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mFragment != null) {
            // Chosen only on ACTION_DOWN; the same handler and offset are then used for every
            // later event of the gesture.
            mTouchHandler = mFragment.getFastScroller(this, ev, mFastScrollerOffset);
        }
        // Returning true hands the remaining events of the gesture to onTouchEvent.
        return mTouchHandler != null && mTouchHandler.handleTouchEvent(ev, mFastScrollerOffset);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Forwards to the fast scroller and consumes the event whenever one was captured at
        // ACTION_DOWN.
        if (mTouchHandler != null) {
            mTouchHandler.handleTouchEvent(ev, mFastScrollerOffset);
            return true;
        }
        return false;
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & 0x400) != 0;
    }

    @Override
    public void setInsets(Rect insets) {
        if (DeviceConfig.isInSplitSelectState()) {
            // The caller's Rect is modified in place before it is turned into padding.
            updateInsets(insets);
        }
        ViewFunctions.setViewPaddingLeft(this, insets.left);
        ViewFunctions.setViewPaddingTop(this, insets.top);
        ViewFunctions.setViewPaddingRight(this, insets.right);
        ViewFunctions.setViewPaddingBottom(this, insets.bottom);
    }

    private void updateInsets(Rect insets) {
        RectF floatingTaskViewRectF = FloatingTaskView.getFloatingTaskViewRectF();
        if (!DeviceTypeUtils.isPadDevice() && !Application.getInstance().isInFoldLargeScreenMode()) {
            // On phones the top inset becomes the floating task view's bottom edge, so the sheet
            // starts below it.
            insets.top = (int) floatingTaskViewRectF.bottom;
        } else {
            // Otherwise the view's side decides: a positive left means it sits to the right, so
            // its width becomes the right inset, and else the left inset.
            if (floatingTaskViewRectF.left > 0) {
                insets.right = (int) floatingTaskViewRectF.width();
            } else {
                insets.left = (int) floatingTaskViewRectF.width();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are reported as handled without closing the sheet.
        return true;
    }
}
