/*
 * Maintains the Branch search and auto-suggest rows inside a launcher's list of search adapter
 * items, editing that list in place through small callback interfaces. The public append methods
 * follow one order: reset the search-result click count, strip out the previous Branch rows,
 * insert the new rows built by BranchAdapterItemManager, and, for composite and local results, ask
 * the callback to refresh the RecyclerView. Rows are located by viewType and grouped by
 * resultGroup, so both fields are the shared contract with whoever else fills the list. Later
 * searches and text filtering call keepItemList to carry suggestion and Branch rows over.
 */
package com.mi.globallauncher;

import android.content.res.Resources;
import android.text.TextUtils;

import com.mi.globallauncher.manager.BranchInterface;
import com.miui.home.launcher.allapps.BaseAlphabeticalAppsList;
import com.miui.privacy.track.SensorsAnalyticsCollector;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchAutoSuggestResult;
import io.branch.search.BranchLinkResult;
import io.branch.search.BranchLocalAppResult;
import io.branch.search.BranchLocalSearchResult;
import io.branch.search.BranchSearchResult;

import java.util.ArrayList;
import java.util.List;

public class BranchAppListDataManager {

    /**
     * Sentinel for "no position found"; the private helpers replace it with a real index or with
     * the list size.
     */
    private static final int INVALID_POSITION = -1;
    /**
     * Eagerly created singleton; the class holds no mutable state, so every caller shares only the
     * lists passed through callbacks.
     */
    private static final BranchAppListDataManager instance = new BranchAppListDataManager();

    private BranchAppListDataManager() {
    }

    public static BranchAppListDataManager getInstance() {
        return instance;
    }

    /**
     * Returns true only when suggestions were switched off: the row is removed and the flag is
     * re-armed so the next call shows suggestions again. Every other path returns false.
     */
    public boolean appendAutoSuggestResult(BranchAutoSuggestResult autoSuggestResult, AppendAutoSuggestResultCallBack callback) {
        SensorsAnalyticsCollector.resetClickSearchResultCount();
        if (!BranchInterface.branchSearchIns().needToShowSearchSuggestion()) {
            clearAutoSuggestResult(INVALID_POSITION, callback);
            BranchInterface.branchSearchIns().setNeedToShowSearchSuggestion(true);
            return true;
        }
        // A null or empty result removes any stale suggestion row instead of leaving old
        // suggestions visible.
        if (autoSuggestResult == null || autoSuggestResult.getSuggestions() == null || autoSuggestResult.getSuggestions().isEmpty()) {
            clearAutoSuggestResult(INVALID_POSITION, callback);
            return false;
        }
        int autoSuggestViewPosition = INVALID_POSITION;
        // Only the first auto-suggest row is looked for, so at most one exists after this method
        // runs.
        for (int i = 0; i < callback.adapterItems().size(); i++) {
            if (callback.adapterItems().get(i).viewType == BranchHomeConstant.VIEW_TYPE_AUTO_SUGGEST) {
                autoSuggestViewPosition = i;
                break;
            }
        }
        // An existing row is replaced at its own index, keeping its place; otherwise a new row is
        // inserted by addAutoSuggestResult.
        if (autoSuggestViewPosition != INVALID_POSITION) {
            BaseAlphabeticalAppsList.AdapterItem item = BranchAdapterItemManager.asAutoSuggest(autoSuggestResult.getSuggestions(), "");
            callback.adapterItems().set(autoSuggestViewPosition, item);
        } else {
            addAutoSuggestResult(autoSuggestViewPosition, autoSuggestResult, callback);
        }
        return false;
    }


    /**
     * The incoming position is overwritten when an auto-suggest row is found; callers pass
     * INVALID_POSITION, so nothing is removed when none exists.
     */
    private void clearAutoSuggestResult(int autoSuggestViewPosition, AppendAutoSuggestResultCallBack callback) {
        //找到自动联想的相对位置
        for (int i = 0; i < callback.adapterItems().size(); i++) {
            if (callback.adapterItems().get(i).viewType == BranchHomeConstant.VIEW_TYPE_AUTO_SUGGEST) {
                autoSuggestViewPosition = i;
                break;
            }
        }
        if (autoSuggestViewPosition != INVALID_POSITION) {
            // The one-element subList clear removes exactly the row at that index.
            callback.adapterItems().subList(autoSuggestViewPosition, (autoSuggestViewPosition + 1)).clear();
        }
    }

    /**
     * Picks the index of the first divider-like row (view types listed below, including 4 and 32)
     * as the insert point, so the suggestion sits above the Branch section.
     */
    private void addAutoSuggestResult(int insertPosition, BranchAutoSuggestResult autoSuggestResult, AppendAutoSuggestResultCallBack callback) {
        boolean needRemoveDirver = false;
        int driverPosition = -1;
        for (int i = 0; i < callback.adapterItems().size(); i++) {
            //找到第一个匹配这些类型的位置，作为插入位置
            int viewType = callback.adapterItems().get(i).viewType;
            // The insertPosition check keeps the first match: once set, later dividers no longer
            // move it.
            if (insertPosition == INVALID_POSITION
                    && (BranchHomeConstant.VIEW_TYPE_SEARCH_RESULT_DIVIDER == viewType
                    || BranchHomeConstant.VIEW_TYPE_LOADING_DIVIDER == viewType
                    || 4 == viewType
                    || BranchHomeConstant.VIEW_TYPE_BLANK_DIVIDER == viewType
                    || 32 == viewType)) {
                insertPosition = i;
            }
            //判断存不存分隔线
            if (viewType == 4) {
                needRemoveDirver = true;
                driverPosition = i;
            }
        }
        if (needRemoveDirver) {
            // When that row is also the insert point, removing it first makes the new row take its
            // index. Example: [app, app, type 4] gives insertPosition 2; the type 4 row is removed
            // and the suggestion is added at 2.
            callback.adapterItems().remove(driverPosition);
        }
        //如果没有，添加到最后一个数组
        if (insertPosition == INVALID_POSITION) {
            insertPosition = callback.adapterItems().size();
        }
        BaseAlphabeticalAppsList.AdapterItem item = BranchAdapterItemManager.asAutoSuggest(autoSuggestResult.getSuggestions(), "");
        callback.adapterItems().add(insertPosition, item);
    }

    /**
     * Empty or null local result lists add nothing, not even the leading blank divider.
     */
    private void addBranchLocalSearchResult(int insertPosition, BranchLocalSearchResult localSearchResult, Resources resources, AppendBranchLocalSearchResultCallback callback) {
        List<BranchLocalAppResult> branchResultList = localSearchResult.getResults();
        if (branchResultList == null || branchResultList.size() <= 0) {
            return;
        }
        if (insertPosition == INVALID_POSITION) {
            insertPosition = callback.adapterItems().size();
        }
        BaseAlphabeticalAppsList.AdapterItem blankItem = BranchAdapterItemManager.asBlankDivider(resources.getDimensionPixelOffset(R.dimen.dp12));
        blankItem.resultGroup = BranchHomeConstant.SEARCH_RESULT_GROUP_BRANCH;
        // The blank divider and every result row are appended at the end of the list.
        callback.adapterItems().add(blankItem);

        int size = branchResultList.size();
        // location encodes a row's place in the block: 1 first of several, 0 middle, 2 last of
        // several, 3 the only row. Three results give 1, 0, 2; one result gives 3.
        for (int j = 0; j < size; j++) {
            boolean isFirst = j == 0;
            boolean isLast = j == (size - 1);
            BranchLocalAppResult itemResult = branchResultList.get(j);
            int location = 0;
            location = isFirst && !isLast ? 1 : location;
            location = !isFirst && isLast ? 2 : location;
            location = isFirst && isLast ? 3 : location;
            BaseAlphabeticalAppsList.AdapterItem badgeInfoItem = BranchAdapterItemManager.asLocalBranchSearchItem(itemResult, location);
            callback.adapterItems().add(badgeInfoItem);
        }
    }

    /**
     * Adds one row per link across all app results, with a divider row between app groups.
     */
    private void addBranchSearchResult(int insertPosition, BranchSearchResult branchSearchResult, IBranchCompositeSearchCallBack callback) {
        if (branchSearchResult == null) {
            return;
        }
        List<BranchAppResult> branchResultList = branchSearchResult.getResults();
        if (branchResultList == null || branchResultList.size() <= 0) {
            return;
        }
        if (insertPosition == INVALID_POSITION) {
            insertPosition = callback.adapterItems().size();
        }
        BaseAlphabeticalAppsList.AdapterItem blankItem = BranchAdapterItemManager.asBlankDivider(callback.getResources().getDimensionPixelOffset(R.dimen.dp12));
        blankItem.resultGroup = BranchHomeConstant.SEARCH_RESULT_GROUP_BRANCH;
        callback.adapterItems().add(blankItem);
        for (int i = 0; i < branchResultList.size(); i++) {
            boolean isFirstGroup = i == 0;
            boolean isLastGroup = i == (branchResultList.size() - 1);
            BranchAppResult appResult = branchResultList.get(i);
            List<BranchLinkResult> branchLinkResults = appResult.getLinks();
            //在第一组不添加分割线
            if (!isFirstGroup && branchLinkResults.size() != 0) {
                BaseAlphabeticalAppsList.AdapterItem branchResultDriver = BranchAdapterItemManager.asSearchResultDivider();
                callback.adapterItems().add(branchResultDriver);
            }
            for (int j = 0; j < branchLinkResults.size(); j++) {
                // First and last are judged over the whole block, not per group: only link 0 of
                // group 0 can be first and only the final link of the last group can be last.
                // Groups of 2 and 1 links give 1, 0, divider, 2.
                boolean isFIrstLink = isFirstGroup && j == 0;
                boolean isLastLink = isLastGroup && j == (branchLinkResults.size() - 1);
                BranchLinkResult linkResult = branchLinkResults.get(j);
                int location = 0;
                location = isFIrstLink && !isLastLink ? 1 : location;
                location = !isFIrstLink && isLastLink ? 2 : location;
                location = isFIrstLink && isLastLink ? 3 : location;
                BaseAlphabeticalAppsList.AdapterItem badgeInfoItem = BranchAdapterItemManager.asBranchSearchItem(linkResult, location);
                callback.adapterItems().add(badgeInfoItem);
            }
        }
    }

    /**
     * Adds one row per app result rather than per link, with the same blank divider and location
     * codes as the local results.
     */
    private void addBranchShowLdsSearchResult(int insertPosition, BranchSearchResult branchSearchResult, IBranchCompositeSearchCallBack callback) {
        if (branchSearchResult == null) {
            return;
        }
        List<BranchAppResult> branchResultList = branchSearchResult.getResults();
        if (branchResultList == null || branchResultList.size() <= 0) {
            return;
        }
        if (insertPosition == INVALID_POSITION) {
            insertPosition = callback.adapterItems().size();
        }

        // blank
        BaseAlphabeticalAppsList.AdapterItem blankItem = BranchAdapterItemManager.asBlankDivider(callback.getResources().getDimensionPixelOffset(R.dimen.dp12));
        blankItem.resultGroup = BranchHomeConstant.SEARCH_RESULT_GROUP_BRANCH;
        callback.adapterItems().add(blankItem);

        int size = branchResultList.size();
        for (int i = 0; i < size; i++) {
            BranchAppResult appResult = branchResultList.get(i);
            boolean isFirst = i == 0;
            boolean isLast = i == (size - 1);
            int location = 0;
            location = isFirst && !isLast ? 1 : location;
            location = !isFirst && isLast ? 2 : location;
            location = isFirst && isLast ? 3 : location;
            BaseAlphabeticalAppsList.AdapterItem badgeInfoItem = BranchAdapterItemManager.asBranchSearchItem(appResult, location);
            callback.adapterItems().add(badgeInfoItem);
        }
    }

    /**
     * Truncates the list from the first divider or Branch item to the end, so everything after the
     * app and suggestion rows is discarded. With ten items and the first match at index 6, items 6
     * to 9 are removed.
     */
    public void clearItemsForBranchResult(int insertPosition, ClearItemsForBranchResultCallBack callback) {

        for (int i = 0; i < callback.adapterItems().size(); i++) {
            int viewType = callback.adapterItems().get(i).viewType;
            if (viewType == BranchHomeConstant.VIEW_TYPE_SEARCH_RESULT_DIVIDER
                    || viewType == BranchHomeConstant.VIEW_TYPE_BLANK_DIVIDER
                    || viewType == BranchHomeConstant.VIEW_TYPE_LOADING_DIVIDER
                    || viewType == 4
                    || viewType == BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM) {
                insertPosition = i;
                break;
            }
        }
        // When nothing matches and INVALID_POSITION was passed, the list is left untouched.
        if (insertPosition != INVALID_POSITION) {
            callback.adapterItems().subList(insertPosition, callback.adapterItems().size()).clear();
        }
    }
    /**
     * Clearing before adding prevents a second block of Branch rows stacking under the previous
     * one.
     */
    public void appendBranchLocalSearchResult(BranchLocalSearchResult localSearchResult, Resources resources,
                                              AppendBranchLocalSearchResultCallback callback, ClearItemsForBranchResultCallBack clearItemsCallback) {
        SensorsAnalyticsCollector.resetClickSearchResultCount();
        clearItemsForBranchResult(INVALID_POSITION, clearItemsCallback);
        addBranchLocalSearchResult(INVALID_POSITION, localSearchResult, resources, callback);
        // Refresh runs after both edits, so the view sees the final list once.
        callback.refreshBaseRecyclerView();

    }

    public void appendBranchSearchResult(BranchSearchResult branchSearchResult,
                                         IBranchCompositeSearchCallBack callback,
                                         ClearItemsForBranchResultCallBack clearItemsCallback) {
        SensorsAnalyticsCollector.resetClickSearchResultCount();
        clearItemsForBranchResult(INVALID_POSITION, clearItemsCallback);

        // The show-type preference selects the layout: 0 adds link rows, 1 adds one row per app,
        // and any other value adds no Branch rows.
        int version = BranchInterface.getCommercialPref().getBranchShowTypeVersion();
        if (version == 0) {
            addBranchSearchResult(INVALID_POSITION, branchSearchResult, callback);
        } else if (version == 1) {
            addBranchShowLdsSearchResult(INVALID_POSITION, branchSearchResult, callback);
        }
        // Runs after the Branch rows are added so that they count when deciding whether the list
        // is empty.
        addMarketSearchOrEmptySearch(callback);
        callback.refreshBaseRecyclerView();

    }


    /**
     * Appends an empty-search row only when no row belongs to a result group, so it never sits
     * alongside real results.
     */
    private void addMarketSearchOrEmptySearch(IBranchCompositeSearchCallBack callback) {
        if (!hasSearchResult(callback)) {
            BaseAlphabeticalAppsList.AdapterItem item = BaseAlphabeticalAppsList.AdapterItem.asEmptySearch(0);
            callback.adapterItems().add(item);
        }
    }

    /**
     * Checks resultGroup rather than viewType, so divider rows tagged SEARCH_RESULT_GROUP_BRANCH
     * also count as results.
     */
    private boolean hasSearchResult(IBranchCompositeSearchCallBack callback) {
        for (BaseAlphabeticalAppsList.AdapterItem item : callback.adapterItems()) {
            if (item.resultGroup == BranchHomeConstant.SEARCH_RESULT_GROUP_APP
                    || item.resultGroup == BranchHomeConstant.SEARCH_RESULT_GROUP_SUGGESTION
                    || item.resultGroup == BranchHomeConstant.SEARCH_RESULT_GROUP_CONTACT
                    || item.resultGroup == BranchHomeConstant.SEARCH_RESULT_GROUP_BRANCH
                    || item.resultGroup == BranchHomeConstant.SEARCH_RESULT_GROUP_END) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns a new list holding the suggestion and Branch rows in their existing order; the
     * passed list is only read. It is empty when Branch search is closed or the text is null or
     * empty.
     */
    public List<BaseAlphabeticalAppsList.AdapterItem> keepItemList(String text, ArrayList<BaseAlphabeticalAppsList.AdapterItem> mAdapterItems) {
        List<BaseAlphabeticalAppsList.AdapterItem> keepItemList = new ArrayList<>();
        if (!BranchInterface.branchSearchIns().isBranchOpen()
                || TextUtils.isEmpty(text)
                || text.length() < 1) {
            return keepItemList;
        }

        for (BaseAlphabeticalAppsList.AdapterItem item : mAdapterItems) {
            if (item.resultGroup == BranchHomeConstant.SEARCH_RESULT_GROUP_SUGGESTION
                    || item.resultGroup == BranchHomeConstant.SEARCH_RESULT_GROUP_BRANCH) {
                keepItemList.add(item);
            }
        }
        return keepItemList;
    }

    /**
     * The manager writes directly into adapterItems(), so the returned list must be the one the
     * adapter renders; refreshBaseRecyclerView then redraws it.
     */
    public interface IBranchCompositeSearchCallBack {
        Resources getResources();

        ArrayList<BaseAlphabeticalAppsList.AdapterItem> adapterItems();

        void refreshBaseRecyclerView();
    }

    /**
     * Used only for the auto-suggest row; no refresh is requested through it.
     */
    public interface AppendAutoSuggestResultCallBack {
        ArrayList<BaseAlphabeticalAppsList.AdapterItem> adapterItems();
    }

    /**
     * Exposes a Resources-free variant; the caller of appendBranchLocalSearchResult passes
     * Resources separately.
     */
    public interface AppendBranchLocalSearchResultCallback {
        ArrayList<BaseAlphabeticalAppsList.AdapterItem> adapterItems();

        void refreshBaseRecyclerView();
    }

    /**
     * Needs only the list, because clearing removes items and never builds rows that need
     * dimensions.
     */
    public interface ClearItemsForBranchResultCallBack {
        ArrayList<BaseAlphabeticalAppsList.AdapterItem> adapterItems();
    }
}
