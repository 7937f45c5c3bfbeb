/*
 * An abstract category page of the app drawer, created by newInstance, which picks a subclass from
 * the CategoryInfo id and stores that id in the fragment arguments. onCreate reads the id back,
 * turns on the edit entry for positive ids and filters the inherited app model with the subclass's
 * ItemInfoMatcher. As an ICategoryView it lets the category container read its id, list and model,
 * refresh it, reset its scroll and decide whether a touch should scroll the container instead of
 * the list. Launching an app freezes model updates until resetView resumes them.
 */
package com.miui.home.launcher.allapps.category.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.data.CategoryInfo;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.category.ICategoryView;
import com.miui.home.launcher.view.BaseRecyclerViewFastScroller;

import java.util.Collections;

public abstract class CategoryAppListFragment extends DrawerAppsListFragment implements ICategoryView {
    /**
     * Integer.MIN_VALUE marks an id that was never set; onCreate throws if it is still unset after
     * reading the arguments.
     */
    private int mCategoryId = Integer.MIN_VALUE;

    public static CategoryAppListFragment newInstance(CategoryInfo categoryInfo) {
        CategoryAppListFragment fragment;
        // -1: personal, -2: work, 0: all apps, others: custom categories
        if (categoryInfo.getCategoryId() == -1) {
            fragment = new PersonalCategoryAppListFragment();
        } else if (categoryInfo.getCategoryId() == -2) {
            fragment = new WorkCategoryAppListFragment();
        } else if (categoryInfo.getCategoryId() == 0) {
            fragment = new TotalCategoryAppListFragment();
        } else {
            fragment = new CustomCategoryAppListFragment();
        }
        // Keeping the id in the arguments lets it survive when the framework recreates the
        // fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("category", categoryInfo.getCategoryId());
        fragment.setArguments(bundle);
        return fragment;
    }


    protected abstract ItemInfoMatcher getItemInfoMatcher(int categoryId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Needs the bundle from newInstance; without it, getArguments returns null and this call
        // fails.
        mCategoryId = bundle.getInt("category", Integer.MIN_VALUE);
        if (mCategoryId == Integer.MIN_VALUE) {
            throw new RuntimeException("must set category info");
        }
        if (mCategoryId > 0) {
            mAppsList.setShowEdit(true);
        }
        // super.onCreate has already built mAppsList, so the filter can be set here.
        mAppsList.updateItemFilter(getItemInfoMatcher(mCategoryId));
    }


    @Override
    public void onClick(View view) {
        // The adapter position comes from the clicked view's RecyclerView layout params.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int pos = lp.getViewAdapterPosition();
        // view type 64 is the edit entry of a custom category
        if (mAdapter.getItemViewType(pos) == 64) {
            mLauncher.getAppsView().getCategoryContainer().editCategory(mCategoryId);
        } else {
            super.onClick(view);
            // Model updates stay frozen after a launch until resetView calls stopForbiddenUpdate.
            mAppsList.startForbiddenUpdate();
            AnalyticalDataCollector.trackAllAppsClick("category");
        }
    }

    @Override
    public RecyclerView getActiveRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void bindCategoryUpdate() {
        // Refreshes through the model's update path and passes an empty list of apps.
        mAppsList.onAppsUpdated(1, Collections.emptyList());
    }

    @Override
    public int getCategoryId() {
        return mCategoryId;
    }

    @Override
    public void resetView() {
        // Resumes updates even when the page was never inflated; only the scroll reset needs the
        // view.
        mAppsList.stopForbiddenUpdate();
        if (mRecyclerView == null) {
            return;
        }
        if (mRecyclerView.getCurrentScrollY() != 0) {
            mRecyclerView.scrollToTop();
        }
    }

    @Override
    public boolean shouldContainerScroll(MotionEvent ev) {
        if (mRecyclerView == null) {
            return false;
        }
        BaseRecyclerViewFastScroller fastScroller = mRecyclerView.getScrollbar();
        // The pressed-thumb test runs only when the thumb offset is non-negative; a touch on the
        // scroller returns false, and any other touch is left to the list.
        if (fastScroller.getThumbOffsetY() >= 0) {
            boolean isScrollerPressed = mLauncher.getDragLayer().isEventOverView(fastScroller, ev);
            if (isScrollerPressed) {
                return false;
            }
        }
        return mRecyclerView.shouldContainerScroll(ev, mLauncher.getDragLayer());
    }


    @Override
    public AlphabeticalAppsList getAllAppsAlphabeticalAppsList() {
        return mAppsList;
    }

    @Override
    public void onScrollUpEnd() {
    }
}
