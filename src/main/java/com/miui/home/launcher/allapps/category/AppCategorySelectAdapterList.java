/*
 * Backs the category app picker. The item filter fixes the apps that start checked, and taps
 * change a separate working set. Every change rebuilds a flat row list and hands the adapter a
 * copy. The two sets are compared to give the apps to add and to remove. Call setAdapter before
 * the first update so that it reaches the screen, and call onDestroy to stop listening to the
 * store.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;

import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.data.ComponentKey;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainThreadExecutor;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.AppInfoComparator;
import com.miui.home.launcher.compat.AlphabeticIndexCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * The items of the category app picker: every app with its check state, under letter titles. The
 * item filter marks which apps start checked (the category's apps); in search mode only the
 * search results are listed.
 */
public class AppCategorySelectAdapterList implements AllAppsStore.OnUpdateListener {

    /** One row of the picker: an app icon (1), a section title (2) or the empty search row (3). */
    public static class AdapterItem {
        public int viewType;
        public AppInfo app;
        public String section;
        public boolean selected;

        static AdapterItem asApp(AppInfo app, boolean selected) {
            AdapterItem item = new AdapterItem();
            item.viewType = 1;
            item.app = app;
            item.selected = selected;
            return item;
        }

        static AdapterItem asSection(String section) {
            AdapterItem item = new AdapterItem();
            item.viewType = 2;
            item.section = section;
            return item;
        }

        static AdapterItem asEmptySearch() {
            AdapterItem item = new AdapterItem();
            item.viewType = 3;
            return item;
        }

        /**
         * App rows are matched by component key and section rows by title; two empty-search rows
         * fall through to true, so they count as the same row.
         */
        boolean isSameItem(AdapterItem other) {
            if (viewType != other.viewType) {
                return false;
            }
            if (viewType == 1) {
                return Objects.equals(app.toComponentKey(), other.app.toComponentKey());
            }
            return viewType != 2 || TextUtils.equals(section, other.section);
        }

        /**
         * For section and empty-search rows only the check flag is compared, and it stays false
         * for them.
         */
        boolean isSameContent(AdapterItem other) {
            return selected == other.selected
                    && (viewType != 1 || TextUtils.equals(app.getLable(), other.app.getLable()));
        }
    }

    private final AllAppsStore mAllAppsStore;
    private final boolean mIsSearch;
    private final AppInfoComparator mComparator;
    private final AlphabeticIndexCompat mIndexer;
    /**
     * Insertion-ordered sets without duplicates; onAppsUpdated trims both, so neither holds an app
     * the store has dropped.
     */
    private final LinkedHashSet<AppInfo> mOriginalSelected = new LinkedHashSet<>();
    private final LinkedHashSet<AppInfo> mSelected = new LinkedHashSet<>();
    private final List<AdapterItem> mAdapterItems = new ArrayList<>();
    private AppCategorySelectAdapter mAdapter;
    private ItemInfoMatcher mItemFilter;
    private ArrayList<ComponentKey> mSearchResults;

    public AppCategorySelectAdapterList(Context context, AllAppsStore appStore, boolean isSearch) {
        mAllAppsStore = appStore;
        mIsSearch = isSearch;
        mComparator = new AppInfoComparator(context);
        mIndexer = new AlphabeticIndexCompat(context);
        mAllAppsStore.addUpdateListener(this);
    }

    public void onDestroy() {
        mAllAppsStore.removeUpdateListener(this);
    }

    public void setAdapter(AppCategorySelectAdapter adapter) {
        mAdapter = adapter;
    }

    /** The apps that the matcher accepts start checked; the check state of others is dropped. */
    public void updateItemFilter(ItemInfoMatcher matcher) {
        // A null matcher leaves nothing checked. Any user checks made before this call are lost,
        // because the working set is rebuilt from the new start set.
        mItemFilter = matcher;
        mOriginalSelected.clear();
        for (AppInfo info : mAllAppsStore.getApps()) {
            if (matcher != null && matcher.matches(info, null)) {
                mOriginalSelected.add(info);
            }
        }
        mSelected.clear();
        mSelected.addAll(mOriginalSelected);
        updateAdapterItems();
    }

    /** Lists only the given search results, in their order; null ends the search. */
    public boolean setOrderedFilter(ArrayList<ComponentKey> results) {
        // The test is on the list instance, not its contents: a new list with equal keys still
        // rebuilds, while the same list changed in place returns false and is not re-read.
        if (mSearchResults == results) {
            return false;
        }
        mSearchResults = results;
        updateAdapterItems();
        return true;
    }

    public boolean hasFilter() {
        return mSearchResults != null;
    }

    @Override
    public void onAppsUpdated(int type, List<AppInfo> apps) {
        // Apps that left the store can no longer be checked.
        Collection<AppInfo> all = mAllAppsStore.getApps();
        mSelected.retainAll(all);
        mOriginalSelected.retainAll(all);
        updateAdapterItems();
    }

    /** Checks or unchecks one app after the user tapped it. */
    public void setChecked(AppInfo app, boolean checked) {
        // The flag is set on the existing row objects instead of rebuilding the list. The
        // adapter's copy holds those same objects, so its rows see the new state. Rows are found
        // by identity with the tapped app.
        if (checked) {
            mSelected.add(app);
        } else {
            mSelected.remove(app);
        }
        for (AdapterItem item : mAdapterItems) {
            if (item.viewType == 1 && item.app == app) {
                item.selected = checked;
            }
        }
    }

    /** Checks the apps of the first list and unchecks those of the second. */
    public void setChecked(List<AppInfo> checkList, List<AppInfo> uncheckList) {
        if (checkList != null) {
            mSelected.addAll(checkList);
        }
        // Removal runs after addition, so an app in both lists ends up unchecked.
        if (uncheckList != null) {
            mSelected.removeAll(uncheckList);
        }
        updateAdapterItems();
    }

    public Collection<AppInfo> getSelectedApps() {
        return new ArrayList<>(mSelected);
    }

    /** Checked now but not at the start. */
    public List<AppInfo> getAddApps() {
        // Example: start {A, B}, now {B, C}; this gives [C] and getRemoveApps gives [A].
        List<AppInfo> result = new ArrayList<>(mSelected);
        result.removeAll(mOriginalSelected);
        return result;
    }

    /** Checked at the start but not now. */
    public List<AppInfo> getRemoveApps() {
        List<AppInfo> result = new ArrayList<>(mOriginalSelected);
        result.removeAll(mSelected);
        return result;
    }

    private void updateAdapterItems() {
        mAdapterItems.clear();
        if (mIsSearch) {
            // In search mode a null result list yields no rows at all, while a non-null list whose
            // keys match no stored app yields the single empty-search row. Keys missing from the
            // store are skipped.
            if (mSearchResults != null) {
                for (ComponentKey key : mSearchResults) {
                    AppInfo info = mAllAppsStore.getApp(key);
                    if (info != null) {
                        mAdapterItems.add(AdapterItem.asApp(info, mSelected.contains(info)));
                    }
                }
                if (mAdapterItems.isEmpty()) {
                    mAdapterItems.add(AdapterItem.asEmptySearch());
                }
            }
        } else {
            List<AppInfo> apps = new ArrayList<>(mAllAppsStore.getApps());
            Collections.sort(apps, mComparator);
            // A title row is added whenever an app's section differs from the one before it. If
            // the indexer gives A, A, B for three sorted apps, the rows are A, app, app, B, app.
            String lastSection = null;
            for (AppInfo info : apps) {
                String section = mIndexer.computeSectionName(info.getLable());
                if (!section.equals(lastSection)) {
                    lastSection = section;
                    mAdapterItems.add(AdapterItem.asSection(section));
                }
                mAdapterItems.add(AdapterItem.asApp(info, mSelected.contains(info)));
            }
        }
        if (mAdapter != null) {
            // A copy is submitted so that the next clear() of mAdapterItems does not change the
            // list the differ is holding.
            mAdapter.submitList(new ArrayList<>(mAdapterItems), null);
        }
    }

    AsyncDifferConfig<AdapterItem> getDifferConfig() {
        Executor executor = new MainThreadExecutor();
        DiffUtil.ItemCallback<AdapterItem> callback = new DiffUtil.ItemCallback<AdapterItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.isSameItem(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.isSameContent(newItem);
            }
        };
        // The same executor serves as both the main and the background executor, so the diff runs
        // on the thread the results are posted to.
        return new AsyncDifferConfig.Builder<>(callback).setMainThreadExecutor(executor)
                .setBackgroundThreadExecutor(executor).build();
    }
}
