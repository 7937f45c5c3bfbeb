/*
 * Builds the flat list of rows shown in the all-apps grid from the apps held by an AllAppsStore,
 * and pushes it to an AllAppsGridAdapter through a diffing list. Every store update, filter change
 * or toggle calls onAppsUpdated, which reloads and sorts mApps, recomputes the recommended apps,
 * then calls refillAdapterItems to lay out recommended apps, search headers, app icons and Branch
 * search items, and finally submits a copy to the adapter. Fast-scroll sections and row and column
 * indexes are derived in the same pass. The Branch append methods edit mAdapterItems in place and
 * then submit it again.
 */
package com.miui.home.launcher.allapps;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;

import com.mi.globallauncher.BranchAppListDataManager;
import com.mi.globallauncher.BranchClientImplement;
import com.mi.globallauncher.manager.BranchInterface;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.MainThreadExecutor;
import com.miui.home.launcher.allapps.recommend.RecommendAppProvider;
import com.miui.home.launcher.allapps.recommend.RecommendAppProviderImpl;
import com.miui.home.launcher.compat.AlphabeticIndexCompat;
import com.miui.home.data.ComponentKey;
import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.launcher.util.LabelComparator;

import io.branch.search.BranchAutoSuggestResult;
import io.branch.search.BranchLocalSearchResult;
import io.branch.search.BranchSearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import miui.os.Build;

/* Layout, filter and add search result to apps */
public abstract class BaseAlphabeticalAppsList implements AllAppsStore.OnUpdateListener {

    /**
     * Told when the recommended apps are computed again (flag 0).
     */
    public interface RecommendAppsCallback {
        /**
         * Called from onAppsUpdated with flag 0 and a copy of the recommended list, so the
         * receiver may keep or change the list freely.
         */
        void onRecommendAppsUpdate(int flag, List<AppInfo> apps);
    }

    /**
     * Info about a fast scroller section.
     */
    static class FastScrollSectionInfo {
        // The section name
        String sectionName;
        // The AdapterItem to scroll to for this section
        AdapterItem fastScrollToItem;
        // The touch fraction that should map to this fast scroll section info
        float touchFraction;

        FastScrollSectionInfo(String sectionString) {
            sectionName = sectionString;
        }
    }

    /**
     * Info about a particular adapter item.
     */
    public abstract static class AdapterItem {
        /* Common properties */
        // The index of this adapter item in the list
        public int position;
        // The type of this item
        public int viewType;
        // The section name of this app. Note that there can be multiple items with different
        // sectionNames in the same section
        public String sectionName = null;
        // The row that this item shows in
        int rowIndex;
        // The index of this app not including any sections or other items
        public int appIndex = -1;
        // The row-relative index of this app
        int rowAppIndex;
        // The associated AppInfo for the app
        public AppInfo appInfo = null;
        //The associated RecommendApp for RecommendApp Items
        boolean isRecommend;
        /**
         * Snapshots of the app's label, icon and disabled state taken when an app item is built;
         * areContentsTheSame compares these snapshots, so a changed icon or label shows up as a
         * content change between the old and new item.
         */
        CharSequence appLabel;
        Drawable appDrawable;
        boolean isDisable;
        // Ex #Search actual text
        public String str;
        public Object data;

        public int dividerHeight;
        int iconHeight;
        //Ex #AllApps category string
        String categoryName = null;

        //Ex #Search group for group sorting
        public int resultGroup;
        //Ex #Search flag for search item
        public boolean isSearchContent;

        /**
         * Creates a new recommend divider item.
         */
        static AdapterItem asRecommendDivider(int pos) {
            // Any two recommend dividers count as the same item with the same contents, so a
            // rebuild never rebinds the divider.
            AdapterItem item = new AdapterItem() {
                @Override
                public boolean areItemsTheSame(AdapterItem other) {
                    return viewType == other.viewType;
                }

                @Override
                public boolean areContentsTheSame(AdapterItem other) {
                    return true;
                }
            };
            // recommend divider
            item.viewType = 16;
            item.position = pos;
            return item;
        }

        /**
         * Creates a new all apps title item.
         * @param categoryName The title of this category
         */
        static AdapterItem asAllAppsTitle(int pos, String categoryName) {
            // Titles match on view type alone, and count as changed only when the category text
            // differs.
            AdapterItem item = new AdapterItem() {
                @Override
                public boolean areItemsTheSame(AdapterItem other) {
                    return viewType == other.viewType;
                }

                @Override
                public boolean areContentsTheSame(AdapterItem other) {
                    return TextUtils.equals(categoryName, other.categoryName);
                }
            };
            // all apps title
            item.viewType = 8;
            item.position = pos;
            item.categoryName = categoryName;
            item.resultGroup = 1;
            return item;
        }

        /**
         * Creates a new app item.
         */
        static AdapterItem asApp(int pos, String sectionName, AppInfo appInfo, int appIndex, boolean isRecommend) {
            // Two app items are the same entry only if both view type and recommend flag agree and
            // their component keys are equal, so an app shown both among the recommended apps and
            // in the main list gives two separate entries.
            AdapterItem item = new AdapterItem() {
                @Override
                public boolean areItemsTheSame(AdapterItem other) {
                    if (viewType != other.viewType || isRecommend != other.isRecommend) {
                        return false;
                    }
                    return Objects.equals(appInfo.toComponentKey(), other.appInfo.toComponentKey());
                }

                @Override
                public boolean areContentsTheSame(AdapterItem other) {
                    return TextUtils.equals(appLabel, other.appLabel)
                            && Objects.equals(appDrawable, other.appDrawable)
                            && iconHeight == other.iconHeight
                            && isDisable == other.isDisable;
                }
            };
            // app icon
            item.viewType = 2;
            item.position = pos;
            item.sectionName = sectionName;
            item.appInfo = appInfo;
            item.appIndex = appIndex;
            item.isRecommend = isRecommend;
            item.appLabel = appInfo.getLable();
            item.appDrawable = appInfo.getIconDrawable();
            item.iconHeight = DeviceConfig.getAllAppsCellHeight();
            item.isDisable = appInfo.isDisabled();
            item.resultGroup = 1;
            return item;
        }
        public static AdapterItem asEdit(int pos) {
            // Edit items are rebound only when the cell height from DeviceConfig has changed since
            // the last build.
            AdapterItem item = new AdapterItem() {
                @Override
                public boolean areItemsTheSame(AdapterItem other) {
                    return viewType == other.viewType;
                }

                @Override
                public boolean areContentsTheSame(AdapterItem other) {
                    return iconHeight == other.iconHeight;
                }
            };
            // edit item
            item.viewType = 64;
            item.position = pos;
            item.iconHeight = DeviceConfig.getAllAppsCellHeight();
            return item;
        }
        public static AdapterItem asMarketSearch(int pos) {
            // Contents never compare equal, so every rebuild rebinds the market search row even
            // when it stays in place.
            AdapterItem item = new AdapterItem() {
                @Override
                public boolean areItemsTheSame(AdapterItem other) {
                    return viewType == other.viewType;
                }

                @Override
                public boolean areContentsTheSame(AdapterItem other) {
                    return false;
                }
            };
            // find more on market
            item.viewType = 32;
            item.position = pos;
            return item;
        }

        public static AdapterItem asEmptySearch(int pos) {
            // Empty-search rows use result group 5, while titles and app rows use group 1.
            AdapterItem item = new AdapterItem() {
                @Override
                public boolean areItemsTheSame(AdapterItem other) {
                    return viewType == other.viewType;
                }

                @Override
                public boolean areContentsTheSame(AdapterItem other) {
                    return true;
                }
            };
            // empty search
            item.viewType = 4;
            item.position = pos;
            item.resultGroup = 5;
            return item;
        }

        /**
         * Used by the DiffUtil callback from getDifferConfig to decide whether an old and a new
         * row are the same entry.
         */
        public abstract boolean areItemsTheSame(AdapterItem other);

        /**
         * Only asked for pairs that areItemsTheSame has already matched; false makes the differ
         * rebind that row.
         */
        public abstract boolean areContentsTheSame(AdapterItem other);
    }

    // The set of apps from the system not including predictions
    protected final List<AppInfo> mApps = new ArrayList<>();
    // The recommended apps
    private final List<AppInfo> mRecommendApps = new ArrayList<>();
    // The set of filtered apps with the current filter
    protected final List<AppInfo> mFilteredApps = new ArrayList<>();
    // The current adapter items
    protected final ArrayList<AdapterItem> mAdapterItems = new ArrayList<>();

    // The ordered fast scroller sections
    protected final List<FastScrollSectionInfo> mFastScrollerSections = new ArrayList<>();
    // The cache for section names
    private HashMap<CharSequence, String> mCachedSectionNames = new HashMap<>();

    /**
     * Source of all apps; this list registers with it in the constructor and must be removed again
     * through onDestroy.
     */
    private final AllAppsStore mAllAppsStore;
    private final BaseLauncher mLauncher;
    protected AllAppsGridAdapter mAdapter;
    //query for branch search
    private String mQuery = "";

    //Component keys of the current search results
    private ArrayList<ComponentKey> mSearchResults;
    /**
     * Row count from the last layout pass; it keeps its old value when the drawer column count is
     * zero, because the layout pass is then skipped.
     */
    private int mNumAppRowsInAdapter;
    private AlphabeticIndexCompat mIndexer;
    private RecommendAppProvider mRecommendAppProvider;
    private AppInfoComparator mAppNameComparator;
    private ItemInfoMatcher mItemFilter;
    /**
     * Writing these fields directly does not rebuild the list; the setters below rebuild only when
     * the value actually changes.
     */
    public boolean mShowRecommendApps;
    public boolean mShowEdit;
    private RecommendAppsCallback mRecommendAppsCallback;

    /**
     * Running state shared across one refillAdapterItems pass: the current section, its
     * fast-scroll entry, the next adapter position and the next app index. The method resets all
     * four at its start.
     */
    String lastSectionName = null;
    FastScrollSectionInfo lastFastScrollerSectionInfo = null;
    int position = 0;
    int appIndex = 0;

    /**
     * Registers as a store listener, so every later store update rebuilds the list; onDestroy must
     * undo this.
     */
    public BaseAlphabeticalAppsList(BaseLauncher launcher, AllAppsStore appStore) {
        mAllAppsStore = appStore;
        mLauncher = launcher;
        mIndexer = new AlphabeticIndexCompat(launcher);
        mAppNameComparator = new AppInfoComparator(launcher);
        mRecommendAppProvider = new RecommendAppProviderImpl();
        mAllAppsStore.addUpdateListener(this);
    }

    public void onDestroy() {
        mAllAppsStore.removeUpdateListener(this);
    }

    /**
     * Sets the items filter.
     */
    public void updateItemFilter(ItemInfoMatcher matcher) {
        // Rebuilds at once with the new matcher; the type and app list passed to onAppsUpdated are
        // not read, so the dummy values here have no effect.
        mItemFilter = matcher;
        onAppsUpdated(1, Collections.emptyList());
    }

    public void setAdapter(AllAppsGridAdapter mAllAppsGridAdapter) {
        mAdapter = mAllAppsGridAdapter;
    }

    List<FastScrollSectionInfo> getFastScrollerSections() {
        return mFastScrollerSections;
    }

    /**
     * Implementation for getting the list of items.
     */
    public List<AdapterItem> getAdapterItems() {
        // Returns the adapter's submitted list rather than mAdapterItems, so setAdapter must have
        // been called first.
        return mAdapter.getItems();
    }

    /**
     * Returns the number of rows for apps, which depends on the number of columns.
     */
    int getNumAppRows() {
        return mNumAppRowsInAdapter;
    }

    public boolean hasFilter() {
        return mSearchResults != null;
    }

    /**
     * Returns whether we are filtering, and there are no filtered results.
     */
    boolean hasNoFilteredResults() {
        return (mSearchResults != null) && mFilteredApps.isEmpty();
    }

    /**
     * Sets the current set of filtered components.
     */
    public boolean setOrderedFilter(ArrayList<ComponentKey> f) {
        // A different list object always triggers a rebuild, but the return value is true only
        // when the content differs too. Example: passing a new list equal to the current one
        // rebuilds yet returns false; passing null while already null returns false with no
        // rebuild.
        if (mSearchResults != f) {
            boolean same = mSearchResults != null && mSearchResults.equals(f);
            mSearchResults = f;
            onAppsUpdated(1, Collections.emptyList());
            return !same;
        }
        return false;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public String getQuery() {
        return mQuery;
    }

    @Override
    public void onAppsUpdated(int type, List<AppInfo> apps) {
        mApps.clear();
        for (AppInfo info : mAllAppsStore.getApps()) {
            // While a search is active every app is kept whatever the item filter says, since
            // getFiltersAppInfos later picks apps from the store by search key.
            if (mItemFilter == null || mItemFilter.matches(info, null) || hasFilter()) {
                mApps.add(info);
            }
        }
        sortApps();

        mRecommendApps.clear();
        if (mShowRecommendApps && !hasFilter()) {
            // Recommendations are computed from the sorted, filtered list, and only when no search
            // is active; otherwise the list stays empty.
            mRecommendApps.addAll(mRecommendAppProvider.getRecommendApps(mApps));
            if (mRecommendAppsCallback != null) {
                mRecommendAppsCallback.onRecommendAppsUpdate(0, new ArrayList<>(mRecommendApps));
            }
        }

        // Only the exact simplified-Chinese locale takes this branch. Apps are grouped by section
        // name in a map ordered by LabelComparator, then laid back out section by section; each
        // group keeps the order from sortApps because apps are appended in that order.
        if (mLauncher.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            TreeMap<String, ArrayList<AppInfo>> appMap = new TreeMap<>(new LabelComparator());

            for (AppInfo info : mApps) {
                String sectionName = getAndUpdateCachedSectionName(info.getLable());
                ArrayList<AppInfo> appList = appMap.get(sectionName);
                if (appList == null) {
                    appList = new ArrayList<>();
                    appMap.put(sectionName, appList);
                }
                appList.add(info);
            }

            mApps.clear();
            for (Map.Entry<String, ArrayList<AppInfo>> entry : appMap.entrySet()) {
                mApps.addAll(entry.getValue());
            }
        } else {
            // Other locales keep the sorted order and only fill the section-name cache, which
            // refillAdapterItems expects to be complete.
            for (AppInfo info : mApps) {
                getAndUpdateCachedSectionName(info.getLable());
            }
        }

        updateAdapterItems();
    }

    protected void updateAdapterItems() {
        refillAdapterItems();
        refreshRecyclerView();
    }

    /**
     * Notifies the adapter of changes made so that the grid can be recreated.
     */
    protected void refreshRecyclerView() {
        // A new list object is submitted each time because AsyncListDiffer ignores a resubmission
        // of the list it already holds, which would hide in-place edits made to mAdapterItems.
        if (mAdapter != null) {
            mAdapter.submitList(new ArrayList<>(mAdapterItems));
        }
    }

    /**
     * Updates the set of filtered apps with the current filter.  At this point, we expect
     * mCachedSectionNames to have been calculated for the set of all apps in mApps.
     */
    protected void refillAdapterItems() {
        lastSectionName = null;
        lastFastScrollerSectionInfo = null;
        position = 0;
        appIndex = 0;

        // Branch: keep branch section list components in adapter items, keep it in future adapter items.
        List<AdapterItem> branchKeepList = BranchAppListDataManager.getInstance().keepItemList(mQuery, mAdapterItems);

        mFilteredApps.clear();
        mFastScrollerSections.clear();
        mAdapterItems.clear();

        // Recommended apps form a "#" fast-scroll section, are flagged as recommended, and are
        // followed by one divider.
        if (mShowRecommendApps && !mRecommendApps.isEmpty()) {
            // Recommend Apps
            lastFastScrollerSectionInfo = new FastScrollSectionInfo("#");
            mFastScrollerSections.add(lastFastScrollerSectionInfo);
            for (AppInfo info : mRecommendApps) {
                AdapterItem appItem = AdapterItem.asApp(position++, "#", info, appIndex++, true);
                if (lastFastScrollerSectionInfo.fastScrollToItem == null) {
                    lastFastScrollerSectionInfo.fastScrollToItem = appItem;
                }
                mAdapterItems.add(appItem);
                mFilteredApps.add(info);
                // Caps the recommended row by position, which starts at 0 here. Example: with a
                // cap of 4 and six recommended apps, positions 0 to 3 hold apps and the divider
                // gets position 4.
                if (position >= DeviceConfig.getAllAppsRecommendCount()) {
                    break;
                }
            }
            // add Divider
            mAdapterItems.add(AdapterItem.asRecommendDivider(position++));
        }

        List<AppInfo> filterAppInfoList = getFiltersAppInfos();
        // Search headers appear only when the search matched at least one known app. The market
        // search row is skipped only on international builds where Branch search opens the drawer
        // by default.
        if (hasFilter() && !filterAppInfoList.isEmpty()) {
            if (!Build.IS_INTERNATIONAL_BUILD ||
                    !BranchInterface.branchSearchIns().isChangeToDrawerByDefault()) {
                mAdapterItems.add(AdapterItem.asMarketSearch(position++));
            }
            mAdapterItems.add(AdapterItem.asAllAppsTitle(position++, Application.getInstance().getResources().getString(R.string.all_apps_list_title)));
        }

        // Prepare to loop through all the sections and fast-scroll items
        for (AppInfo info : filterAppInfoList) {
            // Start a new fast scroller section when the section name changes
            String sectionName = getAndUpdateCachedSectionName(info.getLable());
            // A new fast-scroll section starts whenever the cached section name differs from the
            // previous app's, so an ordering that splits a section creates two entries with the
            // same name.
            if (!sectionName.equals(lastSectionName)) {
                lastSectionName = sectionName;
                lastFastScrollerSectionInfo = new FastScrollSectionInfo(sectionName);
                mFastScrollerSections.add(lastFastScrollerSectionInfo);
            }

            AdapterItem appItem = AdapterItem.asApp(position++, sectionName, info, appIndex++, false);
            if (lastFastScrollerSectionInfo.fastScrollToItem == null) {
                lastFastScrollerSectionInfo.fastScrollToItem = appItem;
            }
            mAdapterItems.add(appItem);
            mFilteredApps.add(info);
        }

        // Hook for subclasses, run after the app rows are placed and before a search result is
        // reversed.
        handleAdapterWithColorFilter();

        // Branch: add branch search space to adapter items.
        if (hasFilter()) {
            // With a search active but no matched apps, the empty-search and market rows are added
            // only when the Branch query call returns false.
            boolean add = hasNoFilteredResults() && !BranchClientImplement.getInstance().branchQuery(mQuery);
            if (add) {
                mAdapterItems.add(AdapterItem.asEmptySearch(position++));
                mAdapterItems.add(AdapterItem.asMarketSearch(position++));
            }

            // Search results are reversed in place. Positions were assigned before the reverse, so
            // in this case the position values run downward through the list.
            Collections.reverse(mAdapterItems);
            Collections.reverse(mFilteredApps);
        }

        // Branch: add kept branch search space to adapter items.
        if (BranchClientImplement.getInstance().branchAddKeepList(mQuery, branchKeepList)) {
            mAdapterItems.addAll(branchKeepList);
        }

        if (mShowEdit) {
            mAdapterItems.add(AdapterItem.asEdit(position++));
        }

        int cellCountXDrawerMode = DeviceConfig.getCellCountXDrawerMode();
        // The grid layout pass is skipped when the drawer column count is zero, leaving row
        // indexes, the row count and the touch fractions as they were.
        if (cellCountXDrawerMode != 0) {
            int rowCount = -1;
            int appCol = 0;
            int itemCount = 0;

            for (AdapterItem adapterItem : mAdapterItems) {
                adapterItem.rowIndex = 0;

                // Items the adapter treats as dividers restart the column count, so the next icon
                // opens a new row. Example: with 4 columns, 4 recommended apps, a divider and 5
                // apps, the rows run 0, then 1 and 2, so the row count becomes 3.
                if (AllAppsGridAdapter.isDividerViewType(adapterItem.viewType)) {
                    itemCount = 0;
                    continue;
                }
                if (AllAppsGridAdapter.isIconViewType(adapterItem.viewType)) {
                    if (itemCount % cellCountXDrawerMode == 0) {
                        rowCount++;
                        appCol = 0;
                    }
                    adapterItem.rowIndex = rowCount;
                    adapterItem.rowAppIndex = appCol;
                    itemCount++;
                    appCol++;
                }
            }

            // rowCount starts at -1, so with no icon rows the count comes out as 0.
            mNumAppRowsInAdapter = rowCount + 1;

            // Sections whose first item is an icon get evenly spaced fractions in list order, and
            // all others get 0. Example: four icon sections get 0, 0.25, 0.5 and 0.75.
            float eachSecMapFetch = 1.0f / mFastScrollerSections.size();
            float fetchPercent = 0.0f;
            for (FastScrollSectionInfo fastScrollSectionInfo : mFastScrollerSections) {
                if (AllAppsGridAdapter.isIconViewType(fastScrollSectionInfo.fastScrollToItem.viewType)) {
                    fastScrollSectionInfo.touchFraction = fetchPercent;
                    fetchPercent += eachSecMapFetch;
                } else {
                    fastScrollSectionInfo.touchFraction = 0.0f;
                }
            }
        }
    }

    protected List<AppInfo> getFiltersAppInfos() {
        // With no search this returns mApps itself rather than a copy.
        if (mSearchResults == null) {
            return mApps;
        }

        ArrayList<AppInfo> integerAppInfoList = new ArrayList<>();
        // Keep the order of the search results, skipping keys without a known app
        for (ComponentKey key : mSearchResults) {
            AppInfo info = mAllAppsStore.getApp(key);
            if (info != null) {
                integerAppInfoList.add(info);
            }
        }
        return integerAppInfoList;

    }

    // Branch: append related branch auto suggest result.
    public void appendAutoSuggestResult(BranchAutoSuggestResult result) {
        // The manager receives a supplier of the live list, and the refresh afterwards submits a
        // fresh copy so the differ sees its edits.
        BranchAppListDataManager.getInstance().appendAutoSuggestResult(result,()->mAdapterItems);
        refreshRecyclerView();
    }

    // Branch: append related branch app search result.
    public void appendBranchSearchResult(BranchSearchResult result) {
        // The callback gives the manager the live item list, the launcher resources and a way to
        // refresh the grid on its own; the supplier passed last also reads the live list.
        BranchAppListDataManager.getInstance().appendBranchSearchResult(result,
                new BranchAppListDataManager.IBranchCompositeSearchCallBack() {
                    @Override
                    public ArrayList<BaseAlphabeticalAppsList.AdapterItem> adapterItems() {
                        return mAdapterItems;
                    }

                    @Override
                    public Resources getResources() {
                        return mLauncher.getResources();
                    }

                    @Override
                    public void refreshBaseRecyclerView() {
                        refreshRecyclerView();
                    }
                },
                ()->mAdapterItems);
    }

    public void appendBranchLocalSearchResult(BranchLocalSearchResult result) {
        // Same pattern as the Branch search append, with the resources passed directly rather than
        // through the callback.
        BranchAppListDataManager.getInstance().appendBranchLocalSearchResult(result,mLauncher.getResources(),
                new BranchAppListDataManager.AppendBranchLocalSearchResultCallback() {
                    @Override
                    public void refreshBaseRecyclerView() {
                        refreshRecyclerView();
                    }

                    @Override
                    public ArrayList<BaseAlphabeticalAppsList.AdapterItem> adapterItems() {
                        return mAdapterItems;
                    }
                },
                ()->mAdapterItems);
    }

    protected String getAndUpdateCachedSectionName(CharSequence title) {
        // Section names are cached by label text, so apps with equal labels share one indexer
        // call; this list only ever adds entries to the cache.
        String sectionName = mCachedSectionNames.get(title);
        if (sectionName == null) {
            sectionName = mIndexer.computeSectionName(title);
            mCachedSectionNames.put(title, sectionName);
        }
        return sectionName;
    }

    //Branch: find the shortcut of market app from All Apps list.
    public AppInfo findMarketAppInfo() {
        return mAllAppsStore.findMarketAppInfo();
    }

    /**
     * The recommended apps as they stand; the callback is told of later recomputations.
     */
    public List<AppInfo> getRecommendApps(RecommendAppsCallback callback) {
        // Replaces any earlier callback, which is then no longer told of updates. The returned
        // copy reflects the last rebuild and is empty while a search is active or recommendations
        // are off.
        mRecommendAppsCallback = callback;
        return new ArrayList<>(mRecommendApps);
    }

    public boolean isShowRecommendApps() {
        return mShowRecommendApps;
    }

    public void setShowRecommendApps(boolean showRecommendApps) {
        // Only an actual change rebuilds; setting the same value again does nothing.
        if (showRecommendApps != mShowRecommendApps) {
            mShowRecommendApps = showRecommendApps;
            onAppsUpdated(1, Collections.emptyList());
        }
    }

    public void setShowEdit(boolean showEdit) {
        if (showEdit != mShowEdit) {
            mShowEdit = showEdit;
            onAppsUpdated(1, Collections.emptyList());
        }
    }

    /**
     * Item identity and content checks go to the AdapterItem methods of the old item.
     */
    AsyncDifferConfig<AdapterItem> getDifferConfig() {
        Executor myExecutor = new MainThreadExecutor();
        DiffUtil.ItemCallback<AdapterItem> diffCallback = new DiffUtil.ItemCallback<AdapterItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        };
        // One executor serves as both the main-thread and background executor, so the diff runs on
        // the executor that also delivers its results.
        return new AsyncDifferConfig.Builder<>(diffCallback).setMainThreadExecutor(myExecutor).setBackgroundThreadExecutor(myExecutor).build();
    }

     // Gets the position of app for given appInfo in AllAppsGridAdapter List.
    public int getAppPosition(AppInfo appInfo) {
        // Looks only at non-recommended app rows in the last built list. It returns that row's
        // stored position, which after a search reverse does not match the list index, or -1 when
        // the app is absent.
        for (AdapterItem item : mAdapterItems) {
            if (item.viewType == 2
                    && item.appInfo != null && !item.isRecommend
                    && item.appInfo.toComponentKey().equals(appInfo.toComponentKey())) {
                return item.position;
            }
        }
        return -1;
    }

    protected void sortApps() {
        // Orders mApps by the launcher's app-name comparator; the Chinese-locale grouping in
        // onAppsUpdated then works from this order.
        Collections.sort(mApps, mAppNameComparator);
    }

    /**
     * Called between placing the app rows and the search handling; subclasses can change
     * mAdapterItems here before the layout pass.
     */
    public void handleAdapterWithColorFilter() {
        // default empty method
    }
}
