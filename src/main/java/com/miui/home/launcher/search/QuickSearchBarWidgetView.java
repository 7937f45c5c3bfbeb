/*
 * Hosts a search-bar widget whose width is always forced to the configured search-bar width and
 * which stays INVISIBLE whenever the quick search bar is not supported or not enabled. Visibility
 * changes are mirrored onto the launcher's own search bar, so the two do not show at the same time
 * while the apps view is on screen. Touch events go first through a private long-press timer; when
 * it fires in the normal launcher state it opens the widget edit menu, cancels the children's
 * gesture and swallows the rest of that gesture until the next ACTION_DOWN.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miui.home.app.R;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherWidgetView;
import com.miui.home.launcher.common.WidgetManagerUtils;

public class QuickSearchBarWidgetView extends LauncherWidgetView {
    /**
     * Kept as one instance so removeCallbacks in cancelLongPressDetection removes exactly the
     * runnable that postDelayed queued.
     */
    private final Runnable mLongPressRunnable = this::onLongPressDetected;
    /**
     * Read once at construction; onMeasure uses it in place of whatever width the parent offers.
     */
    private int mSearchBarWidth;

    private float mDownX;
    private float mDownY;
    private boolean mLongPressTriggered;

    public QuickSearchBarWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSearchBarWidth = DeviceConfig.getSearchBarWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is replaced, with an EXACTLY spec; the height spec from the parent passes
        // through unchanged.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mSearchBarWidth, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onScreenSizeChanged() {
        updatePadding();
        // Padding is refreshed even when no launcher is attached; only the visibility check and
        // the superclass handling need one.
        if (BaseLauncher.getLauncher(this) == null) {
            return;
        }
        boolean shouldShowQuickSearchBar = shouldShowQuickSearchBar();
        if (!shouldShowQuickSearchBar) {
            // Goes through the overridden setVisibility, which in this case ends in
            // handleUnsupportedQsbVisibility.
            setVisibility(INVISIBLE);
        }
        super.onScreenSizeChanged();
    }

    private void updatePadding() {
        boolean halfSoscSplitMode = DeviceConfig.isInHalfSoscSplitMode();
        int padding = getContext().getResources().getDimensionPixelSize(halfSoscSplitMode ? R.dimen.search_bar_padding_start_sosc : R.dimen.search_bar_padding_start);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    @Override
    public void setVisibility(int visibility) {
        // When the bar is not supported or enabled, the requested value is ignored and the view is
        // forced INVISIBLE.
        boolean shouldShowQuickSearchBar = shouldShowQuickSearchBar();

        if (shouldShowQuickSearchBar) {
            // Captured before the change so updateLauncherSearchBarVisibility can tell a real
            // transition from a repeated call.
            int preVisibility = getVisibility();
            super.setVisibility(visibility);
            updateLauncherSearchBarVisibility(preVisibility, visibility);
        } else {
            handleUnsupportedQsbVisibility();
        }
    }

    private boolean shouldShowQuickSearchBar() {
        return SearchBarConfig.isSupportQuickSearchBar() && SearchBarConfig.isShowGoogleSearchBar();
    }

    private void handleUnsupportedQsbVisibility() {
        // Skips the framework call when the view is already INVISIBLE.
        if (getVisibility() != INVISIBLE) {
            super.setVisibility(INVISIBLE);
        }
    }

    private void updateLauncherSearchBarVisibility(int preVisibility, int visibility) {
        BaseLauncher launcher = BaseLauncher.getLauncher(this);
        if (launcher == null || launcher.getSearchBar() == null) {
            return;
        }

        // A request of GONE, or INVISIBLE while the apps view is hidden, leaves the launcher's
        // search bar as it was.
        if (shouldShowSearchBarInDrawer(launcher, preVisibility, visibility)) {
            launcher.getSearchBar().setVisibility(View.VISIBLE);
        } else if (visibility == VISIBLE) {
            launcher.getSearchBar().setVisibility(View.GONE);
        }
    }

    private boolean shouldShowSearchBarInDrawer(BaseLauncher launcher, int preVisibility, int visibility) {
        // True only for a real change to INVISIBLE while the apps view is shown; VISIBLE to
        // INVISIBLE gives true, INVISIBLE to INVISIBLE gives false.
        return visibility == INVISIBLE && preVisibility != visibility
            && launcher.getAppsView() != null && launcher.getAppsView().isShown();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the flag check so that ACTION_DOWN can clear mLongPressTriggered left over
        // from the previous gesture.
        handleLongPressDetection(ev);
        // After the edit menu opens, the rest of the gesture is consumed here; the children
        // already received a synthetic cancel.
        if (mLongPressTriggered) {
            return true;
        }

        boolean result = super.dispatchTouchEvent(ev);

        // Stops the hosted view's own long-press after it has seen the down, so only this view's
        // timer can open the edit menu.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getHostView() != null) {
            getHostView().cancelLongPress();
        }

        return result;
    }

    private void handleLongPressDetection(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLongPressTriggered = false;

                // The timeout is never shorter than 300 ms, even if the system long-press timeout
                // is smaller.
                long timeout = Math.max(ViewConfiguration.getLongPressTimeout(), 300);
                postDelayed(mLongPressRunnable, timeout);
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(ev.getX() - mDownX);
                float deltaY = Math.abs(ev.getY() - mDownY);
                // The threshold is 15 raw pixels on either axis; a move of 16 px in x from the
                // down point cancels the pending long press.
                if (deltaX > 15 || deltaY > 15) {
                    cancelLongPressDetection();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPressDetection();
                break;
        }
    }

    private void cancelLongPressDetection() {
        removeCallbacks(mLongPressRunnable);
    }

    private void onLongPressDetected() {
        BaseLauncher launcher = BaseLauncher.getLauncher(this);
        // Fires only in LauncherState.NORMAL; in any other state the long press does nothing and
        // the gesture continues normally.
        if (launcher == null || !launcher.isInState(LauncherState.NORMAL)) {
            return;
        }

        LauncherAppWidgetInfo itemInfo = getItemInfoFromTag_2();
        if (itemInfo == null) {
            Log.w("QuickSearchBarWidgetView", "onLongPressDetected: itemInfo is null");
            return;
        }

        // Widgets without an edit entry do not open the menu, and their touches are not swallowed.
        if (!WidgetManagerUtils.hasEditEntry(launcher, itemInfo)) {
            return;
        }
        // Set before the cancel is sent so that later events of this gesture are swallowed by
        // dispatchTouchEvent.
        mLongPressTriggered = true;
        // Uses super.dispatchTouchEvent inside, which skips this class's override, so the cancel
        // does not re-enter long-press detection.
        dispatchCancelToChildren();
        launcher.getShortcutMenuLayer().showWidgetEditMenu(this, itemInfo);
    }

    private void dispatchCancelToChildren() {
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_CANCEL at (0, 0) with no meta state; only the action matters to the
        // receivers.
        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        try {
            super.dispatchTouchEvent(cancelEvent);
        } finally {
            // Recycled in finally so the pooled event is returned even if a child throws.
            cancelEvent.recycle();
        }
    }

    @Override
    public boolean performLongClick() {
        return false;
    }

}
