/*
 * Builds and fills the rows of a search result list. The get methods inflate a view for a branch
 * result, an auto-suggest row or a divider from the given inflater and parent, and the matching
 * setup methods bind data into a view already made.
 */
package com.mi.globallauncher.branchInterface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.globallauncher.view.ReversibleTagGroup;

import io.branch.search.BranchAutoSuggestion;
import io.branch.search.BranchLinkResult;

import java.util.List;

public interface IBranchSearchResultUtils {
    View getBranchSearchItemView(LayoutInflater inflater, ViewGroup parent);

    View getLdsBranchSearchItemView(LayoutInflater inflater, ViewGroup parent);

    View getAutoSuggestView(LayoutInflater inflater, ViewGroup parent);


    /**
     * onTagClickListener receives taps on suggestion tags shown in a ReversibleTagGroup.
     */
    void setupAutoSuggestView(View convertView, boolean isBranchOpen,
                              String header, ReversibleTagGroup.OnTagClickListener onTagClickListener);

    View getSearchResultDividerView(LayoutInflater inflater, ViewGroup parent);

    View getSearchLoadingDividerView(LayoutInflater inflater, ViewGroup parent);
    
    /**
     * The caller passes its own click handler for the row, and isLoading tells the row whether it
     * is still loading.
     */
    void setupBranchItemView(View itemView, boolean isBranchOpenPoke, BranchLinkResult item,
                             int mSearchWordTypeAction, View.OnClickListener listItemOnCLicked, boolean isLoading);

    void setupBranchSearchResultDivider(View itemView, boolean drawerMode);

    void setAutoSuggestList(List<BranchAutoSuggestion> branchAutoSuggestionList);

    void setRemoteBranchClick(Context context, BranchLinkResult item);
}
