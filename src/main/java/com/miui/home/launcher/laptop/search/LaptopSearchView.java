/*
 * Shows app search results in a grid for the laptop all-apps screen and reacts to the search bar's
 * callbacks. The search bar controller runs a search over the all-apps store and reports back
 * through onSearchResult or clearSearchResult. Keys are resolved to apps, turned into adapter
 * items and submitted to the grid adapter. Taps and long presses go to the launcher. Device
 * profile changes reapply padding, layout manager and span count. initialize must be called with
 * the search bar before any search can run.
 */
package com.miui.home.launcher.laptop.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.OnDeviceProfileChangeListener;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.search.AllAppsSearchBarController;
import com.miui.home.launcher.allapps.search.DefaultAppSearchAlgorithm;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridController;
import com.miui.home.launcher.keyboard.FocusedItemDecorator;
import com.miui.home.launcher.pin.PinAppManger;
import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.launcher.utils.CollectionUtils;
import com.miui.home.data.ComponentKey;


import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LaptopSearchView extends ConstraintLayout
        implements AllAppsSearchBarController.Callbacks, View.OnClickListener, View.OnLongClickListener, OnDeviceProfileChangeListener {
    private AllAppsStore mAllAppsStore;
    /**
     * Resolved from this view when the field initializers run, before the constructor body, which
     * depends on it to register the listener and fetch the app store.
     */
    private Launcher mLauncher = Launcher.getLauncher(this);
    private LaptopSearchGridAdapter mAdapter;
    private LaptopSearchBarController mSearchBarController;
    private RecyclerView mRecyclerView;
    private GestureDetector mReGestureDetector;

    public LaptopSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mLauncher.addOnDeviceProfileChangeListener(this);
        mAllAppsStore = mLauncher.getAllAppsStore();
        mSearchBarController = new LaptopSearchBarController();
    }

    @Override
    public void onDeviceProfileChanged() {
        // Order is padding first, then the adapter's layout manager, then its span count, so the
        // grid matches the new profile. The adapter steps are skipped until onFinishInflate has
        // created it.
        changeViewLayout();
        changeLayoutManager();
        if (mAdapter != null) {
            mAdapter.updateSpanCount();
        }
    }

    private void changeLayoutManager() {
        if (mRecyclerView != null && mAdapter != null) {
            mRecyclerView.setLayoutManager(mAdapter.getLayoutManager());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = findViewById(R.id.apps_list_view);
        // The adapter must exist before updateSearchBarAndRecycler, which only updates the span
        // count when mAdapter is set.
        updateRecyclerView();
        updateSearchBarAndRecycler();
        // A tap on this view's own area goes to onClick, which hides the keyboard and returns to
        // the home screen.
        setOnClickListener(this);
    }

    private void updateRecyclerView() {
        LaptopSearchAppsList searchAppsList = new LaptopSearchAppsList();
        mAdapter = new LaptopSearchGridAdapter(mLauncher, searchAppsList);
        mRecyclerView.setAdapter(mAdapter);
        FocusedItemDecorator focusedItemDecorator = new FocusedItemDecorator(mRecyclerView, mAdapter);
        mRecyclerView.addItemDecoration(focusedItemDecorator);
        // With no item animator, replacing the result list redraws at once, with no change
        // animations between queries.
        mRecyclerView.setItemAnimator(null);
        mAdapter.setIconFocusListener(focusedItemDecorator.getFocusListener());
        mAdapter.setIconClickListener(this);
        mAdapter.setIconLongClickListener(this);

        // Routes taps anywhere on the list, including gaps between icons, to onClick with the
        // RecyclerView as the view.
        ReGestureListener reGestureListener = new ReGestureListener(mRecyclerView, this);
        GestureDetector reGestureDetector = new GestureDetector(getContext(), reGestureListener);
        // Kept in a field because ReTouchListener holds the detector only weakly; without this
        // strong reference it could be collected and list taps would stop reaching onClick.
        mReGestureDetector = reGestureDetector;
        ReTouchListener touchListener = new ReTouchListener(reGestureDetector);
        mRecyclerView.setOnTouchListener(touchListener);
    }

    private void updateSearchBarAndRecycler() {
        if (mAdapter != null) {
            mAdapter.updateSpanCount();
        }
    }

    /**
     * Turns single taps on the list into onClick calls. It holds the list and listener weakly, and
     * calls nothing once either has been collected.
     */
    static class ReGestureListener implements GestureDetector.OnGestureListener {
        private final WeakReference<RecyclerView> mRecyclerViewRef;
        private final WeakReference<OnClickListener> mOnClickListenerRef;
        public ReGestureListener(RecyclerView recyclerView, OnClickListener clickListener) {
            mRecyclerViewRef = new WeakReference<>(recyclerView);
            mOnClickListenerRef = new WeakReference<>(clickListener);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The return value is ignored by ReTouchListener, and the detector still reports
            // onSingleTapUp on release.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mRecyclerViewRef.get() != null && mOnClickListenerRef.get() != null) {
                mOnClickListenerRef.get().onClick(mRecyclerViewRef.get());
            }
            // Returning false leaves the event to the normal touch handling.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    static class ReTouchListener implements OnTouchListener {
        private final WeakReference<GestureDetector> mGestureDetectorRef;

        public ReTouchListener(GestureDetector gestureDetector) {
            mGestureDetectorRef = new WeakReference<>(gestureDetector);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are fed to the detector only for RecyclerView targets. It always returns
            // false, so scrolling and child clicks still work.
            if (v instanceof RecyclerView) {
                if (mGestureDetectorRef.get() != null) {
                    mGestureDetectorRef.get().onTouchEvent(event);
                }
            }
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first, then the launcher handles the view, then the home screen
        // is shown. So an icon tap, a list tap or a tap on the panel all end on home.
        UiThreadHelper.hideKeyboard(v.getWindowToken());
        mLauncher.onClick(v);
        mLauncher.showHomeScreen();
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        // Only views tagged with an ItemInfo, such as result icons, open the shortcut menu. Any
        // other view returns false so its default long-press handling continues.
        if (tag instanceof ItemInfo) {
            UiThreadHelper.hideKeyboard(getWindowToken());
            ItemInfo itemInfo = (ItemInfo) tag;
            mLauncher.getLaptopAllAppsController().showShortcutMenu(v, itemInfo);
            return true;
        }
        return false;
    }

    @Override
    public void showSearchPanel() {
        // No-op while already visible. Otherwise the controller decides what to show: empty input
        // shows only the cancel control, and typed text opens the results.
        if (getVisibility() == VISIBLE) {
            return;
        }

        if (TextUtils.isEmpty(mSearchBarController.getInput().getText())) {
            mLauncher.getLaptopAllAppsController().showSearchCancel();
        } else {
            mLauncher.getLaptopAllAppsController().showSearchApps();
        }
    }

    @Override
    public void hideSearchPanel() {
        // Closing goes through the controller, and only when the panel is visible.
        if (getVisibility() == VISIBLE) {
            mLauncher.getLaptopAllAppsController().closeSearchApps();
        }
    }

    @Override
    public void onSearchResult(String query, ArrayList<ComponentKey> keys) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        // Keys with no app in the store are dropped, and the rest keep their result order. For
        // example, 3 keys with one unknown app give a 2-item list.
        for (ComponentKey key : keys) {
            AppInfo app = mAllAppsStore.getApp(key);
            if (app != null) {
                apps.add(app);
            }
        }
        showSearchPanel();
        updateSearchResult(query, apps);
    }

    @Override
    public void resetCategoryContainerVisible() {
    }

    @Override
    public void clearSearchResult() {
        hideSearchPanel();
        updateSearchResult(null, null);
    }

    public void cancelSearch() {
        mLauncher.getLaptopAllAppsController().hideSearchCancel();
        // Order: hide the cancel control, clear the controller's search state, then hide the panel
        // and empty the grid.
        mSearchBarController.clearSearchResult();
        clearSearchResult();
    }

    private void updateSearchResult(String query, ArrayList<AppInfo> apps) {
        if (mAdapter != null) {
            ArrayList<LaptopSearchAppsList.AdapterItem> adapterItems = new ArrayList<>();
            // Three cases. A null or empty query gives an empty list. A query with apps gives one
            // item per app, with pin apps marked as such. A query with no apps gives a single
            // empty-search placeholder. For example, query "ma" with no matches shows just that
            // placeholder.
            if (TextUtils.isEmpty(query)) {
                mAdapter.submitList(new ArrayList<>(adapterItems));
            } else if (!CollectionUtils.isEmpty(apps)) {
                for (AppInfo app : apps) {
                    if (PinAppManger.isPinApp(app)) {
                        adapterItems.add(LaptopSearchAppsList.AdapterItem.asPinApp(app));
                    } else {
                        adapterItems.add(LaptopSearchAppsList.AdapterItem.asApp(app));
                    }
                }
            } else {
                adapterItems.add(LaptopSearchAppsList.AdapterItem.asEmptySearch());
            }
            // A fresh list copy is handed to the adapter, and the layout manager is reapplied
            // after each submit.
            mAdapter.submitList(new ArrayList<>(adapterItems));
            changeLayoutManager();
        }
        // Each update starts the results at the top.
        mRecyclerView.scrollToPosition(0);
    }

    public void initialize(LaptopSearchBar launcherSearchBar) {
        DefaultAppSearchAlgorithm searchAlgorithm = new DefaultAppSearchAlgorithm(mAllAppsStore);
        // Binds the search over mAllAppsStore, the bar's input field and this view as the
        // callbacks receiver.
        mSearchBarController.initialize(searchAlgorithm, launcherSearchBar.getInput(), mLauncher, this);
    }

    public void resetSearch() {
        mSearchBarController.reset();
    }

    private void changeViewLayout() {
        // Only top and bottom padding come from the grid config; start and end padding are kept.
        // With no active config, nothing changes.
        GridConfig activeGridConfig = GridController.getInstance().getActiveGridConfigLaptopAllApps();
        if (activeGridConfig != null) {
            setPadding(getPaddingStart(), activeGridConfig.getTop(),
                    getPaddingEnd(), activeGridConfig.getBottom());
        }
    }

    public void onWallpaperColorChanged() {
        // Only children currently attached to the list are notified.
        int count = this.mRecyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child instanceof WallpaperColorChangedListener) {
                WallpaperColorChangedListener listener = (WallpaperColorChangedListener) child;
                listener.onWallpaperColorChanged();
            }
        }
    }

    public void reset() {
        // Resetting only reapplies the grid padding.
        changeViewLayout();
    }
}
