/*
 * Manages the home-screen search bar area, which holds the large search bar and an optional quick
 * search bar widget view. setupViews must run first because it finds both child views; the refresh
 * methods and onWallpaperColorChanged dereference them without null checks. Setup, screen size
 * changes, grid config changes and sosc events all rerun the same refreshes of visibility, bottom
 * margin and width. The quick search widget is created or destroyed through
 * QuickSearchBarViewCreateUtils, and a later bindQsbWidgetView call swaps that view in for the
 * existing one. Gaining window focus schedules a show-analytics report one second later, and
 * losing focus cancels it.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.app.R;
import com.miui.home.launcher.interfaces.EventBusHandlerHolder;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.gridconfig.OnGridConfigChangeListener;
import com.miui.home.launcher.common.messages.PackageDataClearMessage;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.customview.FitSystemWindowView;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.anim.PropertySetter;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as an event-bus handler, wallpaper color listener, grid config listener and
 * sosc view, so it receives each of those callbacks.
 */
public class SearchBarContainer extends FitSystemWindowView implements EventBusHandlerHolder, WallpaperColorChangedListener, OnGridConfigChangeListener, SoscingView {
    private BaseLauncher mLauncher;
    private SearchBar mSearchBar;
    private QuickSearchBarWidgetView mQuickSearchBar = null;
    /**
     * Set when the widget creation is requested, so creation happens at most once until
     * onUserQsbToggle(false) clears it.
     */
    private boolean hasBindQsb = false;
    /**
     * Read once when the view is constructed, so a later change to the support flag is not picked
     * up by this instance.
     */
    private final boolean isSupportQsb = SearchBarConfig.isSupportQuickSearchBar();
    /**
     * Held in a field so that removeCallbacks can cancel exactly the instance that postDelayed
     * queued.
     */
    private Runnable mTrackSearchBarShowRunnable = this::trackShow;

    public SearchBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = BaseLauncher.getLauncher(this);
        // Grid config changes from the launcher rerun the enable, margin and width refreshes
        // through onGridConfigChanged.
        mLauncher.addOnGridConfigChangeListener(this::onGridConfigChanged);
    }

    /**
     * Call after inflation and before any refresh. The margin refresh reads both bars, so the two
     * findViewById calls must come first.
     */
    public void setupViews() {
        mSearchBar = findViewById(R.id.search_bar);
        mQuickSearchBar = findViewById(R.id.qsb_search_bar);

        refreshSearchBarEnable();
        refreshSearchBarMarginBottom();
        createQuickSearchBarWidgetViewIfNeed();

    }

    private void createQuickSearchBarWidgetViewIfNeed() {
        // All three conditions must hold: not yet bound, support flag on, and the configuration
        // showing that search bar.
        if (!hasBindQsb && isSupportQsb && SearchBarConfig.isShowGoogleSearchBar()) {
            hasBindQsb = true;
            QuickSearchBarViewCreateUtils.createGoogleOriginalSearchWidget(mLauncher);
        }
    }

    /**
     * Does nothing when unsupported. Turning the bar on creates the widget only if it is not
     * already bound; turning it off destroys it and clears the flag, so the next time it is turned
     * on the widget is created again.
     */
    public void onUserQsbToggle(boolean isUserOpen) {
        if (!isSupportQsb) return;
        if (isUserOpen) {
            if (!hasBindQsb) {
                hasBindQsb = true;
                QuickSearchBarViewCreateUtils.createGoogleOriginalSearchWidget(mLauncher);
            }
        } else {
            hasBindQsb = false;
            QuickSearchBarViewCreateUtils.destroyGoogleSearchWidget(mLauncher);
        }
    }


    public void onScreenSizeChanged() {
        refreshSearchBarEnable();
        refreshSearchBarMarginBottom();
        hideMenu();
    }

    /**
     * First applies the search bar properties for the current launcher state without animation.
     * Then the container is hidden unless the large bar is enabled or the launcher is in drawer
     * mode. For example, large bar off and drawer mode on gives VISIBLE. mLauncher must actually
     * be a Launcher for the cast to succeed.
     */
    public void refreshSearchBarEnable() {
        WorkspaceStateTransitionAnimation.setSearchBarProperty((Launcher) mLauncher, mLauncher.getStateManager().getState(), PropertySetter.NO_ANIM_PROPERTY_SETTER, new AnimatorSetBuilder());

        boolean isShowSearchBar = SearchBarConfig.isShowLargeSearchBar();
        boolean isDrawerMode = mLauncher.isDrawerMode();

        Log.d("SearchBarContainer", String.format("refreshSearchBarEnable, isShowSearchBar:%s , isDrawerMode:%s", isShowSearchBar, isDrawerMode));
        if (!isShowSearchBar && !isDrawerMode) {
            // INVISIBLE rather than GONE, so the container keeps its layout space.
            setVisibility(INVISIBLE);
        } else {
            // The width is recomputed only on the visible path, before the view is shown.
            refreshSearchBarWidth();
            setVisibility(VISIBLE);
        }
    }

    /**
     * Each bar keeps its own params and both get the same bottom margin;
     * mQuickSearchBar must already be set.
     */
    private void refreshSearchBarMarginBottom() {
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) mSearchBar.getLayoutParams();
        marginLayoutParams.bottomMargin = DeviceConfigs.getSearchBarMarginBottom();
        // setLayoutParams is needed so the edited margin triggers a new layout pass; editing the
        // object alone does not.
        mSearchBar.setLayoutParams(marginLayoutParams);
        MarginLayoutParams qsbLayoutParams = (MarginLayoutParams) mQuickSearchBar.getLayoutParams();
        qsbLayoutParams.bottomMargin = DeviceConfigs.getSearchBarMarginBottom();
        mQuickSearchBar.setLayoutParams(qsbLayoutParams);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Pending reports are removed before a new one is posted, so repeated focus gains queue at
        // most one report.
        if (hasWindowFocus) {
            removeCallbacks(mTrackSearchBarShowRunnable);
            if (mSearchBar.isShown() && !mLauncher.isMinusScreenShowing()) {
                // Reports only if the bar is on screen and the minus screen is not showing, one
                // second after focus.
                postDelayed(mTrackSearchBarShowRunnable, 1000);
            }
        } else {
            removeCallbacks(mTrackSearchBarShowRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void trackShow() {
        BackgroundThread.post(() -> {
            // The checks run again on the background thread because the bar may have been hidden
            // during the delay.
            if (mSearchBar.isShown() && !mLauncher.isMinusScreenShowing()) {
                int currentScreenIndex = mLauncher.getWorkspace().getCurrentScreenIndex();
                int themesShow = mSearchBar.isThemesShow();
                AnalyticalDataCollector.trackSearchBarShow(currentScreenIndex, themesShow);
                // The second event is sent only in addition to the general show event, never
                // instead of it.
                if (mSearchBar.isXiaoaiShow()) {
                    AnalyticalDataCollector.trackSearchBarXiaoAiShow(currentScreenIndex, themesShow);
                }
            }
        });
    }

    @Override
    public List<Object> getEventBusHandlers() {
        // Registers only this container, so onMessageEvent below is delivered on the main thread.
        return Collections.singletonList(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageDataClearMessage message) {
        if ("com.android.quicksearchbox".equals(message.getPackageName())) {
            // When that package's data is cleared, each setting is written back with the value its
            // getter currently returns.
            SearchBarConfig.setSettingSearchBarType(SearchBarConfig.getSettingSearchBarType());
            SearchBarConfig.setSearchBarSource(SearchBarConfig.getSearchBarSource());
        }
    }

    public boolean isShowingMenu() {
        // Returns false before setupViews has set mSearchBar.
        return mSearchBar != null ? mSearchBar.isShowingMenu() : false;
    }

    public void hideMenu() {
        if (mSearchBar != null) {
            mSearchBar.hideMenu();
        }
    }

    public void openSearch(String initialQuery) {
        if (mSearchBar != null) {
            // Any running closing animation is cancelled before the search opens.
            ConnectAnimManager.getInstance().cancelClosingAnim();
            mSearchBar.openSearch(initialQuery);
        }
    }

    @Override
    public void onWallpaperColorChanged() {
        // mSearchBar must already be set by setupViews.
        mSearchBar.onWallpaperColorChanged();
    }

    public void setSearchBarEnableAccessibility(boolean enable) {
        if (mSearchBar != null) {
            mSearchBar.setFocusable(enable);
            // When disabled, the bar is both unfocusable and has an empty description.
            mSearchBar.setContentDescription(enable ? getContext().getString(R.string.announce_for_search_bar) : "");
        }
    }

    public void refreshSearchBarWidth() {
        // The width is the base width plus the delta when the hotseats are full. For example, a
        // base of W and a delta of D gives W + D. A bar on screen animates to the new width; a
        // hidden bar is set directly and relaid out.
        int width = DeviceConfig.getSearchBarWidth();
        if (mLauncher.getHotSeats() != null && mLauncher.getHotSeats().isSeatsFull()) {
            width += DeviceConfig.getSearchBarWidthDelta();
        }
        if (mSearchBar.isShown()) {
            mSearchBar.setSearchBarWidthAnim(width);
        } else {
            mSearchBar.setSearchBarWidth(width);
            mSearchBar.requestLayout();
        }
    }

    @Override
    public void onGridConfigChanged() {
        refreshSearchBarEnable();
        refreshSearchBarMarginBottom();
        refreshSearchBarWidth();
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent oldEvent, SoscEvent newEvent) {
        // Never intercepts, so every sosc event reaches onSoscEvent.
        return false;
    }

    @Override
    public void onSoscEvent(SoscEvent oldEvent, SoscEvent newEvent) {
        refreshSearchBarEnable();
        refreshSearchBarMarginBottom();
        refreshSearchBarWidth();
    }

    /**
     * Returns without change when unsupported, when searchBar is null, when the configuration does
     * not show this bar, or when searchBar is the same view already held.
     */
    public void bindQsbWidgetView(QuickSearchBarWidgetView searchBar) {
        if (!isSupportQsb) return;
        if (searchBar == null) return;
        if (!SearchBarConfig.isShowGoogleSearchBar()) return;
        if (mQuickSearchBar == searchBar) return;
        // Width wraps the content, height comes from the search bar height dimension, and the
        // bottom margin matches the large bar's margin.
        FrameLayout.LayoutParams marginLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.search_bar_height));
        marginLayoutParams.bottomMargin = DeviceConfigs.getSearchBarMarginBottom();
        marginLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        searchBar.setGravity(14);
        searchBar.setLayoutParams(marginLayoutParams);

        if (mSearchBar != null) {
            // The large bar is made GONE because the bound widget takes its place.
            mSearchBar.setVisibility(GONE);
        }
        // The previously held view, either the one found by setupViews or an earlier bound one, is
        // removed before the new view is added.
        removeView(mQuickSearchBar);
        addView(searchBar);
        mQuickSearchBar = searchBar;
        mQuickSearchBar.setVisibility(SearchBarConfig.isShowGoogleSearchBar() ? VISIBLE : INVISIBLE);
        // The launcher is given the new view after it is attached here.
        mLauncher.setQuickSearchBarWidgetView(mQuickSearchBar);
    }
}
