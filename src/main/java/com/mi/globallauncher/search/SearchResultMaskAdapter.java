/*
 * Fills a list view with a mix of cards, chosen per row by each item's type. The cards are a
 * permission prompt, a row of search hint tags, grids of frequently used apps, a grid of
 * recommended games, a two-choice quick search guide and shortcut rows backed by BranchEntity
 * objects. Callers push data and listeners in through the setters. getView inflates one layout per
 * type and hands binding to a holder, which reads the adapter's shared fields such as the light
 * mode flag, the lists and the listeners. The permission and guide cards delete their own row when
 * tapped and write flags to the commercial preferences. Setters that change only a flag or a
 * number do not refresh the list, so callers must call notifyDataSetChanged for rows already on
 * screen.
 */
package com.mi.globallauncher.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mi.globallauncher.R;
import com.mi.globallauncher.advertise.adapter.RecommendGamesGridAdapter;
import com.mi.globallauncher.advertise.data.RecommendGameItem;
import com.mi.globallauncher.local.FrequentUsedAppClickListener;
import com.mi.globallauncher.local.FrequentUsedAppInfo;
import com.mi.globallauncher.local.FrequentUsedAppsGridAdapter;
import com.mi.globallauncher.manager.BranchInterface;
import com.mi.globallauncher.util.CommercialUtils;
import com.mi.globallauncher.view.ReversibleTagGroup;
import com.miui.privacy.track.SensorsAnalyticsCollector;

import io.branch.search.ui.BranchEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultMaskAdapter extends BaseAdapter {
    private static final String TAG = "SearchResultMaskAdapter";
    /**
     * Rows shown by the list, in display order. Each item's type selects one of the six layouts in
     * getView, and the permission and guide holders remove entries from this list directly.
     */
    private List<SearchResultMaskView.SearchMaskItem> mItemList = new ArrayList<>();
    /**
     * Handed to the hint row's tag group on every bind, so a new listener takes effect only when
     * that row is bound again.
     */
    private ReversibleTagGroup.OnTagClickListener mTagClickListener;
    private RecommendGamesGridAdapter.RecommendGameClickListener gameClickListener;
    /**
     * Holds the very list the caller passed in, not a copy, so later changes to that list show up
     * on the next bind. Null is tolerated because the hint holder checks for it.
     */
    private List<String> mTagList = new ArrayList<>();
    private List<RecommendGameItem> mRecommendGameList = new ArrayList<>();
    private List<FrequentUsedAppInfo> mFrequentUsedAppList = new ArrayList<>();
    /**
     * Read by every holder on each bind to pick light or dark colours and backgrounds. Changing it
     * alone does not redraw rows already shown.
     */
    private boolean mIsInLightMode = true;
    private Context mContext;
    private FrequentUsedAppClickListener mAppClickListener;
    private SearchResultMaskView.SearchMaskPermissionListener mSearchMaskPermissionListener;
    private SearchResultMaskView.QuickSearchGuideListener mQuickSearchGuideListener;
    /**
     * Column count used for both frequent-app grids, and also as the line length when deciding
     * whether the second grid is filled. Defaults to 5.
     */
    private int mRecommendNumColumn = 5;
    /**
     * Icon scale passed to each frequent-app grid adapter; 1.0 means no scaling.
     */
    private float mScale = 1.0f;
    private int mPermissionRequestCode;

    /**
     * Context used to inflate every row layout and to build the grid adapters. Some holders read
     * colours from their own views' context instead.
     */
    public SearchResultMaskAdapter(Context context) {
        this.mContext = context;
    }

    public void setIsInLightMode(boolean mode) {
        mIsInLightMode = mode;
    }

    /**
     * Copies the given items into the adapter's own list instead of keeping the caller's list, so
     * holders can remove rows without touching the caller's data. A null or empty list leaves no
     * rows.
     */
    public void setItemList(List<SearchResultMaskView.SearchMaskItem> list) {
        mItemList.clear();
        if (list != null && !list.isEmpty()) {
            mItemList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setTagClickListener(ReversibleTagGroup.OnTagClickListener listener) {
        mTagClickListener = listener;
    }

    public void setPermissionListener(SearchResultMaskView.SearchMaskPermissionListener listener) {
        mSearchMaskPermissionListener = listener;
    }

    public void setQuickSearchGuideListener(SearchResultMaskView.QuickSearchGuideListener listener) {
        mQuickSearchGuideListener = listener;
    }

    /**
     * Unlike the other list setters, this one does not call notifyDataSetChanged, so new tags
     * appear only when the hint row is next bound.
     */
    public void setTagList(List<String> tagList) {
        mTagList = tagList;
    }

    /**
     * Refills the existing list in place, and the recommended games row reads this same list
     * object on each bind. A null or empty argument simply clears it.
     */
    public void setRecommendGameList(List<RecommendGameItem> list) {
        mRecommendGameList.clear();
        if (list != null && list.size() != 0) {
            mRecommendGameList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Analytics are recorded only when a non-empty list arrives, so clearing the list with null or
     * an empty list is not counted.
     */
    public void setFrequentUsedAppList(List<FrequentUsedAppInfo> list) {
        mFrequentUsedAppList.clear();
        if (list != null && list.size() != 0) {
            mFrequentUsedAppList.addAll(list);
            SensorsAnalyticsCollector.trackRecommendApp();
        }
        notifyDataSetChanged();
    }

    public void setFrequentUsedAppClickListener(FrequentUsedAppClickListener listener) {
        mAppClickListener = listener;
    }

    public void setFrequentUseIconScale(float scale) {
        this.mScale = scale;
    }

    public void setPermissionRequestCode(int code) {
        this.mPermissionRequestCode = code;
    }

    /**
     * Tells the listener whether the permission guide was already acted on. The value is true when
     * either the search permission button was clicked or the branch switch is on. Nothing happens
     * without a listener.
     */
    public void onPermissionViewShow() {
        if (mSearchMaskPermissionListener != null) {
            mSearchMaskPermissionListener.onPermissionGuideShow(BranchInterface.getCommercialPref().isUniSearchPermissionButtonClicked() || BranchInterface.getCommercialPref().isBranchSwitchOn());
        }
    }

    public void setGameClickListener(RecommendGamesGridAdapter.RecommendGameClickListener listener) {
        gameClickListener = listener;
    }

    /**
     * Checks only the recommended games list, not the frequent apps list.
     */
    public boolean isRecommendAppsEmpty() {
        return mRecommendGameList.size() == 0;
    }

    public void setRecommendNumColumn(int mRecommendNumColumn) {
        this.mRecommendNumColumn = mRecommendNumColumn;
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions. They shift when a card removes its own row, so they do not
        // identify an item across changes.
        return position;
    }

    /**
     * Must cover every type an item may carry. The list recycles views per type, so item types are
     * expected to be 0 to 5, matching the cases in getView.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own type field, so whoever builds the item list decides both
        // the row order and which card each row shows.
        return ((SearchResultMaskView.SearchMaskItem) getItem(position)).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = null;
            // A type outside 0 to 5 matches no case, so no view is inflated and no holder is
            // created.
            switch (getItemViewType(position)) {
                case 0:
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.all_apps_search_location_permission, null);
                    viewHolder = new PermissionGuideViewHolder(convertView);
                    break;
                case 1:
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.all_apps_search_result_hint, null);
                    viewHolder = new SearchHintViewHolder(convertView);
                    break;
                case 2:
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.all_apps_search_frequent_use, null);
                    viewHolder = new FrequentUsedAppsViewHolder(convertView);
                    break;
                case 3:
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.all_apps_search_recommend, null);
                    viewHolder = new RecommendAppsViewHolder(convertView);
                    break;
                case 4:
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.all_apps_quick_search_guide, null);
                    viewHolder = new QuickSearchGuideViewHolder(convertView);
                    break;
                case 5:
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.all_apps_zero_state_item, null);
                    viewHolder = new ZeroStateShortcutViewHolder(convertView);
                    break;
            }
            if (viewHolder != null) {
                // The holder is bound before it is stored as the tag, so the first display and
                // every later reuse both go through updateView.
                viewHolder.updateView(position);
            }
            if (convertView != null) {
                convertView.setTag(viewHolder);
            }
        } else {
            // A recycled view always comes from a row of the same type, so its tag holds the
            // matching holder subclass and only needs rebinding to the new position.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.updateView(position);
        }
        return convertView;
    }

    public void updateShowingRecommendAdList() {

    }

    /**
     * Base for the six holders. The default updateView does nothing, and each subclass overrides
     * it to rebind its views from the adapter's current state.
     */
    private class ViewHolder {
        void updateView(int position) {
        }
    }

    public class PermissionGuideViewHolder extends ViewHolder {
        TextView permissionGuideTitle;
        TextView permissionGuideContent;
        TextView permissionButton;
        TextView btnClose;

        PermissionGuideViewHolder(View itemView) {
            super();
            this.permissionGuideTitle = itemView.findViewById(R.id.permission_guide_title);
            this.permissionGuideContent = itemView.findViewById(R.id.permission_guide_content);
            this.permissionButton = itemView.findViewById(R.id.btn_request_permission);
            this.btnClose = itemView.findViewById(R.id.btn_close);
        }

        @Override
        void updateView(int position) {
            updateTextColorAndContent();
            // These listeners capture the position of this bind. Removing a row calls
            // notifyDataSetChanged, which rebinds visible rows and replaces these listeners with
            // ones holding the new positions.
            this.permissionButton.setOnClickListener(view -> onPermissionBtnClicked(position));
            this.btnClose.setOnClickListener(view -> onCloseBtnClicked(position));
        }

        private void updateTextColorAndContent() {
            // Texts and colours are set again on every bind, because a recycled view keeps
            // whatever the previous bind set.
            this.permissionGuideTitle.setText(R.string.request_permission_title);
            this.permissionGuideContent.setText(R.string.request_permission_msg);
            this.permissionButton.setText(R.string.btn_request_permission);

            if (mIsInLightMode) {
                this.permissionGuideTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                this.permissionGuideContent.setTextColor(ContextCompat.getColor(mContext, R.color.alpha80black));
                this.btnClose.setTextColor(ContextCompat.getColor(mContext, R.color.alpha30black));
            } else {
                this.permissionGuideTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                this.permissionGuideContent.setTextColor(ContextCompat.getColor(mContext, R.color.alpha80white));
                this.btnClose.setTextColor(ContextCompat.getColor(mContext, R.color.alpha30white));
            }
        }

        /**
         * First removes this card's row, then records in preferences that the prompt was handled.
         * It then tells the listener the prompt is showing, and whether the preferences contain
         * the button-clicked key.
         */
        private void onPermissionBtnClicked(int position) {
            if (mItemList != null && mItemList.size() > 0) {
                mItemList.remove(position);
                notifyDataSetChanged();
            }

            BranchInterface.getCommercialPref().setMaskViewPermissionButtonClicked();
            if (mSearchMaskPermissionListener != null) {
                mSearchMaskPermissionListener.onPermissionShow();
                mSearchMaskPermissionListener.onPermissionButtonClick(
                        BranchInterface.getCommercialPref().containKey("uni_search_permission_button_clicked"));
            }
        }

        /**
         * Closing records the same preference flag as accepting, so the prompt counts as handled
         * either way. The listener receives only the search permission clicked flag.
         */
        private void onCloseBtnClicked(int position) {
            if (mItemList != null && mItemList.size() > 0) {
                mItemList.remove(position);
                notifyDataSetChanged();
            }

            BranchInterface.getCommercialPref().setMaskViewPermissionButtonClicked();
            if (mSearchMaskPermissionListener != null) {
                mSearchMaskPermissionListener.onCloseButtonClick(BranchInterface.getCommercialPref().isUniSearchPermissionButtonClicked());
            }
        }
    }

    class SearchHintViewHolder extends ViewHolder {
        LinearLayout searchResultHintContainer;
        ReversibleTagGroup uniSearchHintGroup;
        TextView searchHintTitle;
        /**
         * Captured once from the inflated layout so it can be restored after an earlier bind
         * removed it with setBackground(null).
         */
        Drawable hintContainerBackground;

        SearchHintViewHolder(View itemView) {
            super();
            this.searchResultHintContainer = itemView.findViewById(R.id.search_result_hint);
            this.hintContainerBackground = this.searchResultHintContainer.getBackground();
            this.uniSearchHintGroup = itemView.findViewById(R.id.uni_search_hint);
            this.searchHintTitle = itemView.findViewById(R.id.search_hint_title);
        }

        @Override
        void updateView(int position) {
            if (uniSearchHintGroup == null) return;
            uniSearchHintGroup.setTags(new ArrayList<>());
            updateSearchResultHints();
            // The listener is attached after the tags are set, so it applies to whatever tags this
            // bind produced.
            uniSearchHintGroup.setOnTagClickListener(mTagClickListener);
        }

        private void updateSearchResultHints() {
            Context context = this.searchResultHintContainer.getContext();
            if (mIsInLightMode) {
                this.searchHintTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
                this.uniSearchHintGroup.setTextColor(ContextCompat.getColor(context, R.color.alpha60black));
                this.uniSearchHintGroup.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            } else {
                this.searchHintTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                this.uniSearchHintGroup.setTextColor(ContextCompat.getColor(context, R.color.alpha90white));
                this.uniSearchHintGroup.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_mode_bg_color));
            }
            // Tags show only when the tag list is non-null and non-empty, branch search is open
            // and the network is available. For example, three tags with the network down leave
            // the row empty and without its card background.
            if (mTagList != null && mTagList.size() > 0 && BranchInterface.branchSearchIns().isBranchOpen()
                    && CommercialUtils.isNetworkAvailable(this.uniSearchHintGroup.getContext())) {
                this.uniSearchHintGroup.setTags(mTagList);
                this.searchResultHintContainer.setBackground(hintContainerBackground);

            } else {
                this.uniSearchHintGroup.setTags(new ArrayList<>());
                this.searchResultHintContainer.setBackground(null);
            }
        }
    }

    class FrequentUsedAppsViewHolder extends ViewHolder {
        LinearLayout frequentContainer;
        GridView frequentGrid1;
        GridView frequentGrid2;

        FrequentUsedAppsViewHolder(View itemView) {
            super();
            this.frequentContainer = itemView.findViewById(R.id.frequent_apps_container);
            this.frequentGrid1 = itemView.findViewById(R.id.frequent_apps_grid1);
            this.frequentGrid2 = itemView.findViewById(R.id.frequent_apps_grid2);
        }

        @Override
        void updateView(int position) {
            Context context = this.frequentContainer.getContext();
            // Column counts are applied on each bind, so a change made through
            // setRecommendNumColumn shows once the row is bound again.
            frequentGrid1.setNumColumns(mRecommendNumColumn);
            frequentGrid2.setNumColumns(mRecommendNumColumn);
            this.frequentGrid1.setVerticalScrollBarEnabled(false);
            this.frequentGrid2.setVerticalScrollBarEnabled(false);
            // The second grid's adapter is dropped up front. This way a reused view does not keep
            // apps from an earlier, longer list when the new list is too short to fill it.
            frequentGrid2.setAdapter(null);
            if (mIsInLightMode) {
                this.frequentContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.branch_item_card_bg));
            } else {
                this.frequentContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.branch_item_card_bg_dark));
            }
            // With no frequent apps, the card background set just above is removed and the first
            // grid gets no new adapter. Any adapter from an earlier bind stays attached to it.
            if (mFrequentUsedAppList == null || mFrequentUsedAppList.size() == 0) {
                frequentContainer.setBackground(null);
                return;
            }
            // Each bind builds a new grid adapter from the current list, column count, scale,
            // listener and mode, instead of updating the previous one.
            FrequentUsedAppsGridAdapter adapter = new FrequentUsedAppsGridAdapter(mContext);
            adapter.setFrequentUsedApps(mFrequentUsedAppList, mRecommendNumColumn);
            adapter.setScale(mScale);
            adapter.setAppClickListener(mAppClickListener);
            adapter.setIsInLightMode(mIsInLightMode);
            frequentGrid1.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The second grid is filled only when there are at least two full lines. For example,
            // with 5 columns, 10 apps fill it from index 5 onward and 9 apps leave it alone. Below
            // the threshold, grid 2 is left without an adapter.
            if (mFrequentUsedAppList.size() >= 2 * mRecommendNumColumn) {
                FrequentUsedAppsGridAdapter adapter1 = new FrequentUsedAppsGridAdapter(mContext);
                // subList returns a view backed by mFrequentUsedAppList that skips the first
                // mRecommendNumColumn apps. For example, 12 apps with 5 columns passes indices 5
                // to 11, which is seven apps.
                adapter1.setFrequentUsedApps(mFrequentUsedAppList.subList(mRecommendNumColumn, mFrequentUsedAppList.size()), mRecommendNumColumn);
                adapter1.setScale(mScale);
                adapter1.setAppClickListener(mAppClickListener);
                adapter1.setIsInLightMode(mIsInLightMode);
                frequentGrid2.setAdapter(adapter1);
                adapter1.notifyDataSetChanged();
            }
        }
    }

    class RecommendAppsViewHolder extends ViewHolder {
        LinearLayout recommendContainer;
        TextView recommendTitle;
        GridView recommendLine1;
        GridView recommendLine2;

        RecommendAppsViewHolder(View itemView) {
            super();
            this.recommendContainer = itemView.findViewById(R.id.recommend_container);
            this.recommendTitle = itemView.findViewById(R.id.recommend_title);
            this.recommendLine1 = itemView.findViewById(R.id.recommend_line_1);
            this.recommendLine2 = itemView.findViewById(R.id.recommend_line_2);
        }

        @Override
        void updateView(int position) {
            Context context = this.recommendContainer.getContext();
            if (mIsInLightMode) {
                this.recommendContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.branch_item_card_bg));
                this.recommendTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
            } else {
                this.recommendContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.branch_item_card_bg_dark));
                this.recommendTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            // Each bind builds a new adapter from the adapter's game list and the current click
            // listener.
            RecommendGamesGridAdapter adapter = new RecommendGamesGridAdapter(mContext);
            adapter.setRecommendGameItems(mRecommendGameList);
            adapter.setGameClickListener(gameClickListener);
            recommendLine1.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }
    }

    class QuickSearchGuideViewHolder extends ViewHolder {
        RelativeLayout container;
        TextView guideTitle;
        ImageView closeBtn;
        RelativeLayout allAppsContainer;
        RelativeLayout quickSearchContainer;
        CheckBox allAppsCheckBox;
        CheckBox quickSearchCheckBox;
        ImageView allAppsImage;
        ImageView quickSearchImage;
        TextView allAppsTitle;
        TextView quickSearchTitle;
        TextView allAppsDesc;
        TextView quickSearchDesc;
        TextView okBtn;

        QuickSearchGuideViewHolder(View itemView) {
            super();
            this.container = itemView.findViewById(R.id.quick_search_guide_container);
            this.guideTitle = itemView.findViewById(R.id.quick_search_title);
            this.closeBtn = itemView.findViewById(R.id.quick_search_close_btn);
            this.allAppsContainer = itemView.findViewById(R.id.guide_all_apps_container);
            this.quickSearchContainer = itemView.findViewById(R.id.guide_quick_search_container);
            this.allAppsCheckBox = itemView.findViewById(R.id.checkbox_all_apps);
            this.quickSearchCheckBox = itemView.findViewById(R.id.checkbox_quick_search);
            this.allAppsImage = itemView.findViewById(R.id.guide_image_all_apps);
            this.quickSearchImage = itemView.findViewById(R.id.guide_image_quick_search);
            this.allAppsTitle = itemView.findViewById(R.id.title_all_apps);
            this.quickSearchTitle = itemView.findViewById(R.id.title_quick_search);
            this.allAppsDesc = itemView.findViewById(R.id.desc_all_apps);
            this.quickSearchDesc = itemView.findViewById(R.id.desc_quick_search);
            this.okBtn = itemView.findViewById(R.id.search_guide_ok_btn);
        }

        @Override
        void updateView(int position) {
            // apply light mode / dark mode
            if (mIsInLightMode) {
                this.container.setBackgroundResource(R.drawable.branch_item_card_bg);
                this.guideTitle.setTextColor(ContextCompat.getColor(mContext, R.color.alpha90black));
                this.allAppsTitle.setTextColor(ContextCompat.getColor(mContext, R.color.alpha90black));
                this.quickSearchTitle.setTextColor(ContextCompat.getColor(mContext, R.color.alpha90black));
                this.allAppsDesc.setTextColor(ContextCompat.getColor(mContext, R.color.search_guide_desc_text_color));
                this.quickSearchDesc.setTextColor(ContextCompat.getColor(mContext, R.color.search_guide_desc_text_color));
                this.closeBtn.setImageResource(R.drawable.search_guide_close_btn);
                this.allAppsCheckBox.setBackgroundResource(R.drawable.search_guide_checkbox_bg);
                this.quickSearchCheckBox.setBackgroundResource(R.drawable.search_guide_checkbox_bg);
                this.allAppsImage.setImageResource(R.drawable.guide_all_apps);
                this.quickSearchImage.setImageResource(R.drawable.guide_quick_search);
            } else {
                this.container.setBackgroundResource(R.drawable.branch_item_card_bg_dark);
                this.guideTitle.setTextColor(ContextCompat.getColor(mContext, R.color.alpha90white));
                this.allAppsTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                this.quickSearchTitle.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                this.allAppsDesc.setTextColor(ContextCompat.getColor(mContext, R.color.alpha50white));
                this.quickSearchDesc.setTextColor(ContextCompat.getColor(mContext, R.color.alpha50white));
                this.closeBtn.setImageResource(R.drawable.search_guide_close_btn_dark);
                this.allAppsCheckBox.setBackgroundResource(R.drawable.search_guide_checkbox_bg_dark);
                this.quickSearchCheckBox.setBackgroundResource(R.drawable.search_guide_checkbox_bg_dark);
                this.allAppsImage.setImageResource(R.drawable.guide_all_apps_dark);
                this.quickSearchImage.setImageResource(R.drawable.guide_quick_search_dark);
            }

            // The two option areas act as a single choice: tapping one checks its box and unchecks
            // the other. Nothing here sets an initial check, so the boxes start in whatever state
            // the layout or a previous bind left them.
            this.allAppsContainer.setOnClickListener(view -> {
                allAppsCheckBox.setChecked(true);
                quickSearchCheckBox.setChecked(false);
            });
            this.quickSearchContainer.setOnClickListener(view -> {
                allAppsCheckBox.setChecked(false);
                quickSearchCheckBox.setChecked(true);
            });

            // Ok saves the choice as the focus-search-on-entering-drawer switch and removes the
            // guide row. It then reports 1 to the listener when quick search was chosen, and -1
            // otherwise.
            this.okBtn.setOnClickListener(view -> {
                if (quickSearchCheckBox.isChecked()) {
                    BranchInterface.getCommercialPref().setFocusSearchOnEnterDrawerSwitch(true);
                } else {
                    BranchInterface.getCommercialPref().setFocusSearchOnEnterDrawerSwitch(false);
                }
                removeViewHolder(position);
                if (mQuickSearchGuideListener != null) {
                    mQuickSearchGuideListener.onGuideOpen(quickSearchCheckBox.isChecked() ? 1 : -1);
                }
            });

            // Closing removes the row and notifies the listener but leaves the switch preference
            // unchanged.
            this.closeBtn.setOnClickListener(view -> {
                removeViewHolder(position);
                if (mQuickSearchGuideListener != null) {
                    mQuickSearchGuideListener.onGuideClose();
                }
            });

            // The show time is written on every bind. Any rebind, such as after
            // notifyDataSetChanged or when the row scrolls back into view, moves it to the current
            // time.
            BranchInterface.getCommercialPref().setQuickSearchGuideShowTime(System.currentTimeMillis());
        }

        /**
         * Checks the index before removing. The preference that stops the guide from showing again
         * is written only when a row was actually removed, so a stale position leaves it
         * untouched.
         */
        private void removeViewHolder(int position) {
            if (mItemList != null && mItemList.size() > 0 && position >= 0 && position < mItemList.size()) {
                mItemList.remove(position);
                notifyDataSetChanged();
                BranchInterface.getCommercialPref().setShouldQuickSearchGuideShow(false);
            }
        }
    }

    class ZeroStateShortcutViewHolder extends ViewHolder {
        View container;
        ImageView zeroStateIcon;
        ImageView zeroStateSecondIcon;
        TextView zeroStateTitle;
        TextView zeroStateDesc;

        ZeroStateShortcutViewHolder(View itemView) {
            super();
            this.container = itemView;
            this.zeroStateIcon = itemView.findViewById(R.id.zero_state_icon);
            this.zeroStateTitle = itemView.findViewById(R.id.text);
            this.zeroStateDesc = itemView.findViewById(R.id.desc);
            this.zeroStateSecondIcon = itemView.findViewById(R.id.second_app_icon);
        }

        @Override
        void updateView(int position) {
            // A position outside the item list returns early and leaves the view as the last bind
            // left it.
            if (position < 0 || position >= SearchResultMaskAdapter.this.mItemList.size()) return;
            SearchResultMaskView.SearchMaskItem item = SearchResultMaskAdapter.this.mItemList.get(position);
            // For this type the item's data must be a BranchEntity; any other object makes the
            // cast throw.
            BranchEntity entity = (BranchEntity) item.getData();
            this.zeroStateTitle.setText(entity.getTitle());
            // Both branches set visibility because the view may be reused from an entry that had a
            // description or a second icon.
            if (entity.getDescription() != null) {
                this.zeroStateDesc.setText(entity.getDescription());
                this.zeroStateDesc.setVisibility(View.VISIBLE);
            } else {
                this.zeroStateDesc.setVisibility(View.GONE);
            }
            // The primary image is loaded without the null check used for the secondary one, so
            // each entity shown here needs a primary image.
            entity.getPrimaryImage().load(this.zeroStateIcon);
            if (entity.getSecondaryImage() != null) {
                entity.getSecondaryImage().load(this.zeroStateSecondIcon);
                this.zeroStateSecondIcon.setVisibility(View.VISIBLE);
            } else {
                this.zeroStateSecondIcon.setVisibility(View.GONE);
            }
            //update color when dark mode is changed
            if (mIsInLightMode) {
                this.zeroStateTitle.setTextColor(ContextCompat.getColor(container.getContext(), R.color.alpha90black));
                this.zeroStateDesc.setTextColor(ContextCompat.getColor(container.getContext(), R.color.alpha50black));
                this.container.setBackgroundResource(R.drawable.branch_item_card_bg);
            } else {
                this.zeroStateTitle.setTextColor(ContextCompat.getColor(container.getContext(), R.color.alpha90white));
                this.zeroStateDesc.setTextColor(ContextCompat.getColor(container.getContext(), R.color.alpha50white));
                this.container.setBackgroundResource(R.drawable.branch_item_card_bg_dark);
            }
            // Tapping the row opens the entity captured at this bind, using the row view's
            // context.
            container.setOnClickListener(v -> {
                entity.open(container.getContext());
            });
        }
    }
}
