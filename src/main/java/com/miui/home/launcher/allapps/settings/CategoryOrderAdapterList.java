/*
 * Backs the category order screen. It keeps two lists: a sorted snapshot of the store's categories
 * and a copy that swaps change. The rows shown are the copy plus a final add row. Any store update
 * rebuilds both lists and drops unsaved swaps. isCategoryOrderChanged compares the two lists, and
 * getOrderedCategoryList gives the edited order to save.
 */
package com.miui.home.launcher.allapps.settings;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;

import com.miui.home.data.CategoryInfo;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainThreadExecutor;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.category.CategoryInfoComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of the category order screen: the categories in the order being edited, then the
 * "create category" row. Kept in sync with the store; swaps change only the edited order.
 */
public class CategoryOrderAdapterList implements AllAppsStore.OnUpdateListener {

    /** A category row (1) or the add row (2). */
    public static class AdapterItem {
        public int viewType;
        public CategoryInfo categoryInfo;

        static AdapterItem asCategory(CategoryInfo categoryInfo) {
            AdapterItem item = new AdapterItem();
            item.viewType = 1;
            item.categoryInfo = categoryInfo;
            return item;
        }

        static AdapterItem asAddItem() {
            AdapterItem item = new AdapterItem();
            item.viewType = 2;
            return item;
        }
    }

    private final AllAppsStore mAllAppsStore;
    /**
     * The sorted snapshot that the edited order is compared against; only updateCategoryList
     * changes it.
     */
    private final List<CategoryInfo> mCategories = new ArrayList<>();
    private final List<CategoryInfo> mOrderedCategories = new ArrayList<>();
    private final List<AdapterItem> mAdapterItems = new ArrayList<>();
    private final CategoryInfoComparator mCategoryComparator = new CategoryInfoComparator();
    private CategoryOrderAdapter mAdapter;

    public CategoryOrderAdapterList(AllAppsStore allAppsStore) {
        mAllAppsStore = allAppsStore;
        mAllAppsStore.addUpdateListener(this);
    }

    public void onDestroy() {
        mAllAppsStore.removeUpdateListener(this);
    }

    public void setAdapter(CategoryOrderAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onAppsUpdated(int type, List<AppInfo> apps) {
        updateCategoryList();
    }

    /** Rebuilds from the store; an unsaved reordering is dropped. */
    public void updateCategoryList() {
        mCategories.clear();
        mCategories.addAll(mAllAppsStore.getAppCategories());
        mCategories.sort(mCategoryComparator);
        mOrderedCategories.clear();
        mOrderedCategories.addAll(mCategories);
        mAdapterItems.clear();
        for (CategoryInfo category : mOrderedCategories) {
            mAdapterItems.add(AdapterItem.asCategory(category));
        }
        // The add row always comes last, so row i matches category i for every i below the
        // category count, which swap relies on.
        mAdapterItems.add(AdapterItem.asAddItem());
        if (mAdapter != null) {
            mAdapter.submitList(new ArrayList<>(mAdapterItems));
        }
    }

    /** Swaps two category rows in the edited order and moves them on screen. */
    public void swap(int from, int to) {
        // Only indices at or past the category count are rejected. With three categories the rows
        // are c0, c1, c2, add, so swap(2, 3) is ignored and the add row stays last.
        if (from >= mOrderedCategories.size() || to >= mOrderedCategories.size()) {
            return;
        }
        Collections.swap(mOrderedCategories, from, to);
        // Both lists are swapped the same way so that row positions keep matching the edited
        // order.
        Collections.swap(mAdapterItems, from, to);
        if (mAdapter != null) {
            mAdapter.submitList(new ArrayList<>(mAdapterItems));
        }
    }

    public List<CategoryInfo> getOrderedCategoryList() {
        return new ArrayList<>(mOrderedCategories);
    }

    boolean isCategoryOrderChanged() {
        // The comparison is element by element with CategoryInfo.equals, so swapping two rows and
        // then swapping them back reads as unchanged.
        return !mCategories.equals(mOrderedCategories);
    }

    AsyncDifferConfig<AdapterItem> getDifferConfig() {
        MainThreadExecutor executor = new MainThreadExecutor();
        return new AsyncDifferConfig.Builder<>(new DiffUtil.ItemCallback<AdapterItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                // Category rows match when their CategoryInfo values are equal, and any two add
                // rows match, so the add row is kept in place across updates.
                return oldItem.viewType == newItem.viewType
                        && (oldItem.viewType != 1 || oldItem.categoryInfo.equals(newItem.categoryInfo));
            }

            @Override
            public boolean areContentsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                // Only the category name is compared, so a change elsewhere in a CategoryInfo does
                // not rebind its row.
                return oldItem.viewType != 1 || TextUtils.equals(oldItem.categoryInfo.getCategoryName(),
                        newItem.categoryInfo.getCategoryName());
            }
        }).setMainThreadExecutor(executor).setBackgroundThreadExecutor(executor).build();
    }
}
