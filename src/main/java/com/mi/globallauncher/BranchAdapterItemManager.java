/*
 * Builds the adapter items that place Branch search results, local app results, auto-suggestions
 * and divider rows into the all-apps list. Each static factory creates an anonymous AdapterItem,
 * sets its viewType and only the fields that row needs (data, appIndex, resultGroup, str, position
 * or dividerHeight), and returns it. Every item treats any other item with the same viewType as
 * the same item. The result rows and the loading divider never report equal contents, while the
 * search-result and blank dividers always do. No state is shared between calls.
 */
package com.mi.globallauncher;

import android.text.TextUtils;

import com.mi.globallauncher.manager.BranchInterface;
import com.miui.home.launcher.allapps.BaseAlphabeticalAppsList;

import io.branch.search.BranchAppResult;
import io.branch.search.BranchLinkResult;
import io.branch.search.BranchLocalAppResult;

public class BranchAdapterItemManager {

    /**
     * Wraps one link result as a row of the standard Branch search view type and keeps consumeId
     * in appIndex; unlike asBranchSearchItem it never reads the show-type version or sets
     * isSearchContent.
     */
    public static BaseAlphabeticalAppsList.AdapterItem asBranchSearchItemBackup(BranchLinkResult branchLinkResult, int consumeId) {
        BaseAlphabeticalAppsList.AdapterItem item = new BaseAlphabeticalAppsList.AdapterItem() {
            @Override
            public boolean areItemsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return this.viewType == other.viewType; // only one instance is accepted
            }

            @Override
            public boolean areContentsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                // Contents never compare equal, so a result row matched by view type is always
                // treated as changed.
                return false;
            }
        };
        item.viewType = BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM;
        item.data = branchLinkResult;
        item.appIndex = consumeId;
        item.resultGroup = BranchHomeConstant.SEARCH_RESULT_GROUP_BRANCH;
        return item;
    }

    /**
     * The view type depends on the show-type version preference; res is stored untyped in data and
     * consumeId goes to appIndex.
     */
    public static BaseAlphabeticalAppsList.AdapterItem asBranchSearchItem(Object res, int consumeId) {
        BaseAlphabeticalAppsList.AdapterItem item = new BaseAlphabeticalAppsList.AdapterItem() {
            @Override
            public boolean areItemsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return this.viewType == other.viewType; // only one instance is accepted
            }

            @Override
            public boolean areContentsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return false;
            }
        };
        item.viewType = BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM;
        // With version 1, res must be a BranchAppResult or the cast below throws
        // ClassCastException; any other version accepts any object and leaves isSearchContent
        // untouched.
        if (BranchInterface.getCommercialPref().getBranchShowTypeVersion() == 1) {
            item.viewType = BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM_NEW;
            for (BranchLinkResult link : ((BranchAppResult) res).getLinks()) {
                String type = link.getType();
                if (item.isSearchContent) {
                    break;
                }
                // A link counts as search content when its type is non-empty and is neither "App"
                // nor "App Option"; a null type fails the isEmpty check. For links typed "App", ""
                // and "Video", the first two are skipped and the third sets the flag and ends the
                // loop.
                if (!"App".equals(type) && !"App Option".equals(type) && !TextUtils.isEmpty(type)) {
                    item.isSearchContent = true;
                    break;
                }
            }
        }
        item.data = res;
        item.appIndex = consumeId;
        item.resultGroup = BranchHomeConstant.SEARCH_RESULT_GROUP_BRANCH;
        return item;
    }

    public static BaseAlphabeticalAppsList.AdapterItem asLocalBranchSearchItem(BranchLocalAppResult branchLocalAppResult, int consumeId) {
        BaseAlphabeticalAppsList.AdapterItem item = new BaseAlphabeticalAppsList.AdapterItem() {
            @Override
            public boolean areItemsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return this.viewType == other.viewType; // only one instance is accepted
            }

            @Override
            public boolean areContentsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return false;
            }
        };
        // Local app results get their own view type but share the Branch result group with the
        // remote rows.
        item.viewType = BranchHomeConstant.VIEW_TYPE_BRANCH_SEARCH_ITEM_LOCAL;
        item.data = branchLocalAppResult;
        item.appIndex = consumeId;
        item.resultGroup = BranchHomeConstant.SEARCH_RESULT_GROUP_BRANCH;
        return item;
    }

    public static BaseAlphabeticalAppsList.AdapterItem asAutoSuggest(Object res, String input) {
        BaseAlphabeticalAppsList.AdapterItem item = new BaseAlphabeticalAppsList.AdapterItem() {
            @Override
            public boolean areItemsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return this.viewType == other.viewType; // only one instance is accepted
            }

            @Override
            public boolean areContentsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return false;
            }
        };
        item.viewType = BranchHomeConstant.VIEW_TYPE_AUTO_SUGGEST;
        item.data = res;
        // The typed query is kept in str beside the suggestion; no appIndex is set, and the row is
        // grouped as a suggestion rather than a Branch result.
        item.str = input;
        item.resultGroup = BranchHomeConstant.SEARCH_RESULT_GROUP_SUGGESTION;
        return item;
    }

    public static BaseAlphabeticalAppsList.AdapterItem asLoadingDivider(int pos) {
        BaseAlphabeticalAppsList.AdapterItem item = new BaseAlphabeticalAppsList.AdapterItem() {
            @Override
            public boolean areItemsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return this.viewType == other.viewType;
            }

            @Override
            public boolean areContentsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return false;
            }
        };
        item.viewType = BranchHomeConstant.VIEW_TYPE_LOADING_DIVIDER;
        // Only the view type and position are set, so this divider carries no result group.
        item.position = pos;
        return item;
    }

    public static BaseAlphabeticalAppsList.AdapterItem asSearchResultDivider() {
        BaseAlphabeticalAppsList.AdapterItem item = new BaseAlphabeticalAppsList.AdapterItem() {
            @Override
            public boolean areItemsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return this.viewType == other.viewType;
            }

            @Override
            public boolean areContentsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                // A result divider always reports equal contents, so once matched by view type it
                // is never treated as changed.
                return true;
            }
        };
        item.viewType = BranchHomeConstant.VIEW_TYPE_SEARCH_RESULT_DIVIDER;
        item.resultGroup = BranchHomeConstant.SEARCH_RESULT_GROUP_BRANCH;
        return item;
    }

    public static BaseAlphabeticalAppsList.AdapterItem asBlankDivider(int dividerHeight) {
        BaseAlphabeticalAppsList.AdapterItem item = new BaseAlphabeticalAppsList.AdapterItem() {
            @Override
            public boolean areItemsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return this.viewType == other.viewType;
            }

            @Override
            public boolean areContentsTheSame(BaseAlphabeticalAppsList.AdapterItem other) {
                return true;
            }
        };
        item.viewType = BranchHomeConstant.VIEW_TYPE_BLANK_DIVIDER;
        // The height is stored as given, with no range check.
        item.dividerHeight = dividerHeight;
        return item;
    }
}
