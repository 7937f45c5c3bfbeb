/*
 * Builds and holds the data for the app-group settings list. A store update or an
 * updateCategoryList call copies and sorts the store's categories. It turns them into beans, one
 * per category plus a trailing add entry, and submits them to the adapter. Drag moves swap entries
 * in both the working order and the beans, and comparing that order with the sorted snapshot shows
 * whether the user changed it. The adapter and RecyclerView are set after construction, and
 * onDestroy removes the store listener.
 */
package com.miui.home.launcher.allapps.settings;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainThreadExecutor;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.data.CategoryInfo;
import com.miui.home.launcher.allapps.category.CategoryInfoComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppGroupDataUtil implements AllAppsStore.OnUpdateListener {
    private final AllAppsStore mAllAppsStore;
    private AppGroupAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Sorted snapshot from the last rebuild; swaps leave it untouched, so it is the baseline for
     * isCategoryOrderChanged.
     */
    private final List<CategoryInfo> mCategories = new ArrayList<>();
    /**
     * Working order that swapData changes; after each rebuild it equals mCategories.
     */
    private final List<CategoryInfo> mOrderedCategories = new ArrayList<>();

    /**
     * Indexes 0..n-1 match mOrderedCategories, and index n holds the add entry.
     */
    private final ArrayList<AppGroupBean> mAppGroupBeans = new ArrayList<>();

    private CategoryInfoComparator mCategoryComparator = new CategoryInfoComparator();

    public AppGroupDataUtil(AllAppsStore allAppsStore){
        mAllAppsStore = allAppsStore;
        mAllAppsStore.addUpdateListener(this);
    }

    public void onDestroy() {
        mAllAppsStore.removeUpdateListener(this);
    }

    public void setAdapter(AppGroupAdapter adapter) {
        mAdapter = adapter;
    }

    public void setRecyclerView(RecyclerView recyclerView){
        mRecyclerView = recyclerView;
    }

    @Override
    public void onAppsUpdated(int flags, List<AppInfo> applications) {
        // Any store update rebuilds from scratch, so order changes not yet read through
        // getOrderedCategoryList are lost.
        updateCategoryList();
    }

    public void updateCategoryList() {
        mCategories.clear();
        mCategories.addAll(mAllAppsStore.getAppCategories());
        mCategories.sort(mCategoryComparator);
        mOrderedCategories.clear();
        mOrderedCategories.addAll(mCategories);

        mAppGroupBeans.clear();
        for (CategoryInfo category : mOrderedCategories) {
            mAppGroupBeans.add(AppGroupBean.asCategory(category));
        }
        mAppGroupBeans.add(AppGroupBean.asAddAppGroup());

        Log.i("AppGroupDataUtil","updateAppGroupBeans: " + " size = " + " " + mAllAppsStore.getAppCategories().size());

        updateData();
    }

    public void updateData(){
        // During a layout pass the submit is skipped and nothing retries it; the built beans wait
        // for the next updateData call.
        if(mRecyclerView != null && mRecyclerView.isComputingLayout()){
            Log.e("AppGroupDataUtil","updateData: can't notify while recyclerview is computing a layout");
            return;
        }
        if (mAdapter != null) {
            // Passes a copy, so later clears and swaps of mAppGroupBeans leave the differ's list
            // alone; the full notify then rebinds every row.
            mAdapter.submitList(new ArrayList<>(mAppGroupBeans));
            mAdapter.notifyDataSetChanged();
        }
    }

    public void swapData(int fromPosition, int toPosition) {
        // Both positions must be category rows: with n categories the add entry sits at index n,
        // past the end of mOrderedCategories, and this swap would throw. mAdapter must already be
        // set.
        Collections.swap(mOrderedCategories, fromPosition, toPosition);
        Collections.swap(mAppGroupBeans, fromPosition, toPosition);
        mAdapter.notifyItemMoved(fromPosition,toPosition);
    }

    public List<CategoryInfo> getOrderedCategoryList() {
        return new ArrayList<>(mOrderedCategories);
    }

    boolean isCategoryOrderChanged() {
        // List.equals compares element by element in order, so moving a category and then moving
        // it back counts as unchanged.
        return !mCategories.equals(mOrderedCategories);
    }

    AsyncDifferConfig<AppGroupBean> getDifferConfig() {
        // The same executor fills both roles, so the diff and its dispatch run on the thread that
        // executor uses.
        MainThreadExecutor executor = new MainThreadExecutor();
        return new AsyncDifferConfig.Builder<>(new DiffUtil.ItemCallback<AppGroupBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull AppGroupBean oldItem, @NonNull AppGroupBean newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AppGroupBean oldItem, @NonNull AppGroupBean newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        }).setMainThreadExecutor(executor)
                .setBackgroundThreadExecutor(executor)
                .build();
    }

    static abstract class AppGroupBean {

        public static final int CATEGORY_TYPE = 1;
        public static final int ADD_APP_GROUP = 2;

        int viewType;
        CategoryInfo categoryInfo;

        String categoryName;
        int categoryPriority;

        static AppGroupBean asCategory(CategoryInfo categoryInfo) {
            AppGroupBean appGroupBean = new AppGroupBean() {
                @Override
                public boolean areItemsTheSame(AppGroupBean other) {
                    // Because viewType is checked first, the check stops before other.categoryInfo
                    // is read when other is the add entry, whose categoryInfo is null.
                    return this.viewType == other.viewType
                            && this.categoryInfo.getCategoryId() == other.categoryInfo.getCategoryId();
                }

                @Override
                public boolean areContentsTheSame(AppGroupBean other) {
                    // Compares the name and priority copied when the bean was made, not the live
                    // CategoryInfo.
                    return TextUtils.equals(this.categoryName, other.categoryName)
                            && this.categoryPriority == other.categoryPriority;
                }
            };
            appGroupBean.viewType = CATEGORY_TYPE;
            appGroupBean.categoryInfo = categoryInfo;
            appGroupBean.categoryName = categoryInfo.getCategoryName();
            appGroupBean.categoryPriority = categoryInfo.getPriority();
            return appGroupBean;
        }

        static AppGroupBean asAddAppGroup() {
            AppGroupBean section = new AppGroupBean() {
                @Override
                public boolean areItemsTheSame(AppGroupBean other) {
                    return this.viewType == other.viewType;
                }

                @Override
                public boolean areContentsTheSame(AppGroupBean other) {
                    // The add entry has no data, so it is never reported as changed.
                    return true;
                }
            };
            section.viewType = ADD_APP_GROUP;
            return section;
        }

        /**
         * Is called by the DiffUtil to decide whether two object represent the same Item.
         */
        public abstract boolean areItemsTheSame(AppGroupBean other);

        /**
         * Is called by the DiffUtil when it wants to check whether two items have the same data.
         * DiffUtil uses this information to detect if the contents of an item has changed.
         */
        public abstract boolean areContentsTheSame(AppGroupBean other);
    }
}
