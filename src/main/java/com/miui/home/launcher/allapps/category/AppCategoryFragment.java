/*
 * Shows the apps of one category in a recycler list, built through newInstance, which stores the
 * category id in the fragment arguments. onCreate reads the id back and fails fast when it is
 * absent. For any id other than 0 it also turns on the edit entry and filters the list by
 * category. Clicks on the edit entry open the category editor, and other clicks launch the item
 * and are tracked. The rest of the class answers touch questions from the container: whether the
 * scrollbar was hit and whether the container should take a scroll gesture.
 */
package com.miui.home.launcher.allapps.category;

import android.graphics.Point;
import androidx.recyclerview.widget.RecyclerView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.data.CategoryInfo;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.AppsListFragment;
import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.launcher.view.BaseRecyclerViewFastScroller;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Collections;

public class AppCategoryFragment extends AppsListFragment implements ICategoryView {
    private int mCategoryId;

    public static AppCategoryFragment newInstance(CategoryInfo categoryInfo) {
        AppCategoryFragment appCategoryFragment;
        AppMethodBeat.i(20011);
        // Id 0 gets the all-apps subclass; every other id uses this class directly.
        if (categoryInfo.getCategoryId() == 0) {
            appCategoryFragment = new AllAppsCategoryFragment();
        } else {
            appCategoryFragment = new AppCategoryFragment();
        }
        Bundle bundle = new Bundle();
        // Kept in the arguments so onCreate can read it back whenever the fragment is created.
        bundle.putInt("category", categoryInfo.getCategoryId());
        appCategoryFragment.setArguments(bundle);
        AppMethodBeat.o(20011);
        return appCategoryFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppMethodBeat.i(20012);
        super.onCreate(bundle);
        // -1 is the default returned when the key is missing, so a fragment built without
        // newInstance's bundle throws here.
        this.mCategoryId = getArguments().getInt("category", -1);
        if (this.mCategoryId == -1) {
            RuntimeException runtimeException = new RuntimeException("must set category info");
            AppMethodBeat.o(20012);
            throw runtimeException;
        }
        // Category 0 keeps the unfiltered list and has no edit entry.
        if (this.mCategoryId != 0) {
            this.mAppsList.setShowEdit(true);
            this.mAppsList.updateItemFilter(ItemInfoMatcher.ofCategory(this.mCategoryId));
        }
        AppMethodBeat.o(20012);
    }

    @Override
    public void onClick(View view) {
        AppMethodBeat.i(20013);
        // The item's view type is read from its adapter position. Type 64 opens the editor for
        // this category instead of launching anything.
        if (this.mAdapter.getItemViewType(((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition()) == 64) {
            this.mLauncher.getAppsView().getCategoryContainer().editCategory(this.mCategoryId);
        } else {
            super.onClick(view);
            AnalyticalDataCollector.trackAllAppsClick("category");
        }
        AppMethodBeat.o(20013);
    }

    @Override
    public AlphabeticalAppsList getAllAppsAlphabeticalAppsList() {
        return mAppsList;
    }

    public BaseRecyclerViewFastScroller getFastScroller(ViewGroup viewGroup, MotionEvent motionEvent, Point point) {
        AppMethodBeat.i(20014);
        // Returns the scrollbar only when the event falls on it. It returns null when there is no
        // view yet or the touch misses. The point argument is passed through to the hit test.
        if (this.mRecyclerView == null || !this.mRecyclerView.getScrollbar().isHitInParent(viewGroup, motionEvent.getX(), motionEvent.getY(), point)) {
            AppMethodBeat.o(20014);
            return null;
        }
        BaseRecyclerViewFastScroller scrollbar = this.mRecyclerView.getScrollbar();
        AppMethodBeat.o(20014);
        return scrollbar;
    }

    @Override
    public RecyclerView getActiveRecyclerView() {
        return this.mRecyclerView;
    }

    @Override
    public void bindCategoryUpdate() {
        AppMethodBeat.i(20015);
        // Rebuilds the list with no added apps, so the category filter is applied again to the
        // current data.
        this.mAppsList.onAppsUpdated(1, Collections.emptyList());
        AppMethodBeat.o(20015);
    }

    @Override
    public int getCategoryId() {
        return this.mCategoryId;
    }

    @Override
    public void resetView() {
        AppMethodBeat.i(20016);
        if (this.mRecyclerView == null) {
            AppMethodBeat.o(20016);
        } else if (this.mRecyclerView.getCurrentScrollY() != 0) {
            this.mRecyclerView.scrollToTop();
            AppMethodBeat.o(20016);
        } else {
            AppMethodBeat.o(20016);
        }
    }

    /**
     * Intentionally empty here; AllAppsCategoryFragment uses this hook to arm its rebuild.
     */
    @Override
    public void onScrollUpEnd() {
    }

    @Override
    public boolean shouldContainerScroll(MotionEvent motionEvent) {
        AppMethodBeat.i(20017);
        if (this.mRecyclerView == null) {
            AppMethodBeat.o(20017);
            return false;
        } else if (this.mRecyclerView.getScrollbar().getThumbOffsetY() < 0 || !this.mLauncher.getDragLayer().isEventOverView(this.mRecyclerView.getScrollbar(), motionEvent)) {
            boolean shouldContainerScroll = this.mRecyclerView.shouldContainerScroll(motionEvent, this.mLauncher.getDragLayer());
            AppMethodBeat.o(20017);
            return shouldContainerScroll;
        } else {
            AppMethodBeat.o(20017);
            return false;
        }
    }
}
