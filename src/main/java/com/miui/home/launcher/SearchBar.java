/*
 * A frame that hosts the desktop and drawer search bar layouts and controls the bar's width,
 * padding, touch handling and visibility. Its measured width is forced to mSearchBarWidth, which
 * starts from DeviceConfig and can be set directly or animated through the WIDTH property. Each
 * animation frame requests a new layout. Most queries and commands are forwarded to the desktop
 * layout and return a fallback when it is absent. Padding is recomputed on screen size changes and
 * on split-mode events, and setVisibility filters changes when both SearchBarConfig checks hold.
 */
package com.miui.home.launcher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.app.R;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

public class SearchBar extends FrameLayout implements WallpaperColorChangedListener, SoscingView {

    /**
     * The setter requests a layout because onMeasure reads the stored width; the animator below
     * drives this property.
     */
    public static final Property<SearchBar, Integer> WIDTH = new Property<SearchBar, Integer>(Integer.TYPE, "width") {
        @Override
        public void set(SearchBar view, Integer value) {
            view.setSearchBarWidth(value.intValue());
            view.requestLayout();
        }

        @Override
        public Integer get(SearchBar view) {
            return view.getSearchBarWidth();
        }
    };
    private SearchBarDesktopLayout mDesktopLayout;
    private SearchBarDrawerLayout mDrawerLayout;
    private int mSearchBarWidth;
    /**
     * Created with placeholder values of 0 to 0; setSearchBarWidthAnim replaces them before each
     * start.
     */
    private ObjectAnimator mWidthAnimator = ObjectAnimator.ofInt(this, WIDTH, 0, 0);
    private boolean mDisableTouch = false;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void tryUpdate() {
        // Style data is initialised on the background thread, and the exterior is refreshed on the
        // UI thread only when that call returns true.
        BackgroundThread.post(() -> {
            if (SearchBarStyleData.getInstance().initDataIfNeeded()) {
                post(() -> {
                    if (getDesktopLayout() != null) {
                        getDesktopLayout().refreshSearchBarExterior();
                    }
                });
            }
        });
    }

    private void init() {
        mSearchBarWidth = DeviceConfig.getSearchBarWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDesktopLayout = findViewById(R.id.search_bar_desktop_layout);
        mDrawerLayout = findViewById(R.id.search_bar_drawer_layout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width spec is ignored, so the width is always exactly mSearchBarWidth; the
        // height follows the given spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mSearchBarWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public int getSearchBarWidth() {
        return mSearchBarWidth;
    }

    public void setSearchBarWidth(int width) {
        // Requests no layout itself, so the new width takes effect at the next measure pass.
        mSearchBarWidth = width;
    }

    public void setSearchBarWidthAnim(int width) {
        // Animates from the current width, so a new call continues from wherever the width is now.
        mWidthAnimator.setIntValues(mSearchBarWidth, width);
        mWidthAnimator.start();
    }

    @Override
    public void onWallpaperColorChanged() {
        mDesktopLayout.onWallpaperColorChanged();
    }

    public boolean isXiaoaiShow() {
        if (mDesktopLayout != null) {
            return mDesktopLayout.isXiaoaiShow();
        }
        return false;
    }

    public int isThemesShow() {
        if (mDesktopLayout != null) {
            return mDesktopLayout.isThemesShow();
        }
        // Returns -1 when the desktop layout is absent.
        return -1;
    }

    public SearchBarDesktopLayout getDesktopLayout() {
        return mDesktopLayout;
    }

    public SearchBarDrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void setDisableTouch(boolean disable) {
        mDisableTouch = disable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Refuses every touch, so neither this frame nor its children receive the gesture.
        if (mDisableTouch) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hideMenu() {
        if (mDesktopLayout != null) {
            mDesktopLayout.hideMenu();
        }
    }

    public boolean isShowingMenu() {
        if (mDesktopLayout != null) {
            return mDesktopLayout.isShowingMenu();
        }
        return false;
    }

    public void openSearch(String from) {
        if (mDesktopLayout != null) {
            mDesktopLayout.openSearch(from);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (SearchBarConfig.isSupportQuickSearchBar() && SearchBarConfig.isShowGoogleSearchBar()) {
            // When both configs hold, GONE can be left only through the drawer-restore case, and
            // other changes apply only when they differ. For example, a GONE bar asked to become
            // VISIBLE while the apps view is hidden stays GONE.
            if (shouldRestoreVisibilityInDrawer(visibility)) {
                super.setVisibility(visibility);
            } else if (getVisibility() != View.GONE && getVisibility() != visibility) {
                super.setVisibility(visibility);
            }
        } else {
            super.setVisibility(visibility);
        }
    }

    private boolean shouldRestoreVisibilityInDrawer(int visibility) {
        //判断是否抽屉筛选结束后，恢复searchbar的visibility
        if (visibility == View.VISIBLE && getVisibility() == View.GONE) {
            BaseLauncher launcher = BaseLauncher.getLauncher(this);
            return launcher != null && launcher.getAppsView() != null
                    && launcher.getAppsView().isShown();
        } else {
            return false;
        }
    }

    public void onScreenSizeChanged() {
        updatePadding();
    }

    @Override
    public void onSoscEvent(SoscEvent oldEvent, SoscEvent newEvent) {
        updatePadding();
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent event, SoscEvent extra) {
        return false;
    }

    private void updatePadding() {
        //调整SearchBar在half:half模式下宽度
        boolean inHalfSoscSplitMode = DeviceConfig.isInHalfSoscSplitMode();
        int paddingStart = getContext().getResources().getDimensionPixelSize(inHalfSoscSplitMode ?
                R.dimen.search_bar_padding_start_sosc : R.dimen.search_bar_padding_start);
        // Start and end padding both get the selected value, while top and bottom padding are
        // kept.
        setPadding(paddingStart, getPaddingTop(), paddingStart, getPaddingBottom());
    }
}
