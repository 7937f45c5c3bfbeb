/*
 * Builds and refreshes the sections of a translucent mask shown over the search screen.
 * updateSearchMaskViewContent clears the item list, decides section by section from commercial
 * prefs and Branch search state which sections to add, and hands the list to a
 * SearchResultMaskAdapter for drawing. Zero-state entries and search hints are fetched
 * asynchronously from BranchSearch and merged in when their callbacks arrive; a generation counter
 * discards zero-state results from an earlier refresh. onFinishInflate creates the adapter, so it
 * must run before initialize or any setter that forwards to the adapter.
 */
package com.mi.globallauncher.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.mi.globallauncher.R;
import com.mi.globallauncher.advertise.adapter.RecommendGamesGridAdapter;
import com.mi.globallauncher.advertise.data.RecommendGameItem;
import com.mi.globallauncher.local.FrequentUsedAppClickListener;
import com.mi.globallauncher.local.FrequentUsedAppInfo;
import com.mi.globallauncher.manager.BranchInterface;
import com.mi.globallauncher.util.CommercialLogger;
import com.mi.globallauncher.view.CustomListView;

import io.branch.search.BranchError;
import io.branch.search.BranchLocalError;
import io.branch.search.BranchQueryHint;
import io.branch.search.BranchQueryHintRequest;
import io.branch.search.BranchQueryHintResult;
import io.branch.search.BranchSearch;
import io.branch.search.BranchZeroStateRequest;
import io.branch.search.IBranchLocalQueryHintEvents;
import io.branch.search.ui.BranchContainer;
import io.branch.search.ui.BranchEntity;
import io.branch.search.ui.KBranchZeroStateEvents;
import io.branch.search.ui.KBranchZeroStateResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResultMaskView extends RelativeLayout {
    /**
     * One hour in milliseconds (3,600,000). Cached hints older than this are dropped and fetched
     * again.
     */
    private static final long SEARCH_HINT_REFRESH_INTERVAL = 60 * 60 * 1000;
    /**
     * One day in milliseconds (86,400,000) that must pass since the last search entry before the
     * quick search guide can show.
     */
    private static final long QUICK_SEARCH_GUIDE_INTERVAL = 24 * 60 * 60 * 1000;

    public static final int SEARCH_MASK_TYPE_LOCATION = 0;
    public static final int SEARCH_MASK_TYPE_HINT = 1;
    public static final int SEARCH_MASK_TYPE_FREQUENT_USE = 2;
    public static final int SEARCH_MASK_TYPE_RECOMMEND = 3;
    public static final int SEARCH_MASK_TYPE_QUICK_SEARCH_GUIDE = 4;
    // Only valid when Branch version is 1
    public static final int SEARCH_MASK_TYPE_SHORTCUT_ZERO_STATE = 5;

    /**
     * 3 * 24 * 60 * 60 * 1000 = 259,200,000 is computed in int arithmetic, which fits below
     * Integer.MAX_VALUE before it is widened to long.
     */
    private static final long PERMISSION_GUIDE_CLOSE_INTERVAL = 3 * 24 * 60 * 60 * 1000; // 3days

    private SearchResultMaskAdapter mMaskAdapter;
    /**
     * Sections for the current refresh, in display order. Each updateSearchMaskViewContent call
     * rebuilds this list and passes it to the adapter through setItemList.
     */
    private List<SearchMaskItem> mItemList = new ArrayList<>();
    private CustomListView mMaskListView;
    private ImageView mCloseBtn;

    private Activity mActivity;
    private boolean mNeedToShowUniSearchContent = true;
    /**
     * Incremented on every content update. A zero-state response is applied only if the value it
     * captured still matches.
     */
    private int mZeroStateGeneration;

    /**
     * Hint queries shown as tags, kept free of duplicates and empty strings. They are reused
     * across refreshes until they are an hour old.
     */
    private List<String> mHintList = new ArrayList<>();
    private SearchMaskHintsListener mSearchMaskHintsListener;
    private QuickSearchGuideListener mQuickSearchGuideListener;

    public interface QuickSearchGuideListener {
        void onGuideShow();

        void onGuideOpen(int searchEntrance);

        void onGuideClose();
    }

    public SearchResultMaskView(Context context) {
        super(context);
    }

    public SearchResultMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mMaskAdapter is created in onFinishInflate, so calling this earlier throws a
     * NullPointerException.
     */
    public void initialize(Activity activity, SearchMaskHintsListener listener, int permissionRequestCode) {
        mActivity = activity;
        mSearchMaskHintsListener = listener;
        mMaskAdapter.setPermissionRequestCode(permissionRequestCode);
    }

    public void setSearchMaskPermissionListener(SearchMaskPermissionListener listener) {
        mMaskAdapter.setPermissionListener(listener);
    }

    public void setQuickSearchGuideListener(QuickSearchGuideListener listener) {
        mQuickSearchGuideListener = listener;
        mMaskAdapter.setQuickSearchGuideListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMaskListView = findViewById(R.id.mask_list_view);
        mMaskAdapter = new SearchResultMaskAdapter(getContext());
        // A tag click reports the hint, turns off search suggestions and drops the tag. For
        // example, clicking one of three hints leaves two, which is under three, so a fetch starts
        // that appends new queries.
        mMaskAdapter.setTagClickListener(s -> {
            if (mSearchMaskHintsListener != null) {
                mSearchMaskHintsListener.onSearchHintClick(s);
            }
            BranchInterface.branchSearchIns().setNeedToShowSearchSuggestion(false);

            mHintList.remove(s);
            if (mHintList.size() < 3) {
                getSearchHintFromServer();
            }
        });
        mMaskListView.setAdapter(mMaskAdapter);
        mCloseBtn = findViewById(R.id.mask_close_btn);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mMaskListView.setOnNoItemClickListener(() -> {
            l.onClick(null);
        });
        mCloseBtn.setOnClickListener(view -> {
            l.onClick(view);
        });
    }

    public void setNeedToShowUniSearchContentOnMaskView(boolean need) {
        mNeedToShowUniSearchContent = (need);
    }

    public void updateSearchMaskViewContent(boolean show, boolean locationPermissionGranted,
                                            boolean inLightMode, boolean hasUsage) {
        setBackgroundColor(ContextCompat.getColor(getContext(), inLightMode ?
                R.color.search_mask_white_bg_90 : R.color.alpha90black));
        mItemList.clear();
        // The generation is bumped before the early return, so zero-state responses still in
        // flight from an earlier call are ignored, even after the mask is hidden.
        mZeroStateGeneration++;
        if (!show) {
            mMaskAdapter.setItemList(mItemList);
            mCloseBtn.setVisibility(INVISIBLE);
            return;
        }

        mCloseBtn.setVisibility(VISIBLE);

        // Zero-state requests are made only for show-type version 1. Their items arrive later and
        // are inserted at the front of the list.
        if (BranchInterface.getCommercialPref().getBranchShowTypeVersion() == 1) {
            addZeroStateIfNeeded();
        }
        // Sections are appended in this order: recommended apps, frequently used apps, search
        // hints, location guide, quick search guide.
        addRecommendAppsIfNeeded();
        addFrequentUsedAppsIfNeeded(hasUsage);
        addSearchHintIfNeeded();
        addLocationPermissionGuideIfNeeded(locationPermissionGranted);
        addQuickSearchGuideIfNeeded();

        mMaskAdapter.setIsInLightMode(inLightMode);
        mMaskAdapter.setItemList(mItemList);
    }

    private void addZeroStateIfNeeded() {
        if (needToShowSearchHintView()) {
            getZeroStateFromServer();
        }
    }

    private void getZeroStateFromServer() {
        if (BranchSearch.getInstance() == null) {
            return;
        }
        BranchZeroStateRequest request = BranchZeroStateRequest.create();
        final int generation = mZeroStateGeneration;
        BranchSearch.getInstance().zeroState(request, new KBranchZeroStateEvents() {
            @Override
            public void onZeroStateComplete(KBranchZeroStateResult result, BranchError error) {
                // A newer updateSearchMaskViewContent call has rebuilt mItemList since this
                // request was sent, so this result is dropped.
                if (generation != mZeroStateGeneration) {
                    return;
                }
                // An error is only logged; a result delivered along with it is still used.
                if (error != null) {
                    CommercialLogger.d(error.getMessage());
                }
                if (result != null && result.getContainers() != null) {
                    List<BranchContainer> branchContainers = result.component1();
                    for (BranchContainer container : branchContainers) {
                        for (BranchEntity entity : container.getContent()) {
                            SearchMaskItem item = new SearchMaskItem(SEARCH_MASK_TYPE_SHORTCUT_ZERO_STATE);
                            item.setData(entity);
                            // Every entity is inserted at index 0, so entities end up ahead of all
                            // other sections in reverse order. For example, container A holding
                            // a1, a2 and container B holding b1 give b1, a2, a1.
                            mItemList.add(0, item);
                        }
                    }
                    mMaskAdapter.setItemList(mItemList);
                }
            }
        });
    }

    private void addSearchHintIfNeeded() {
        CommercialLogger.d("show search hint = " + needToShowSearchHintView());
        if (needToShowSearchHintView()) {
            SearchMaskItem item = new SearchMaskItem(SEARCH_MASK_TYPE_HINT);
            mItemList.add(item);
            // The hint section item is added at once. Its tags come from the cached list, or from
            // a fetch that refreshes the adapter when it completes.
            updateUniSearchHint();
        }
    }

    private boolean needToShowSearchHintView() {
        return BranchInterface.branchSearchIns().isBranchOpen();
    }

    private void updateUniSearchHint() {
        // With cached hints, a fetch happens only if the last fetch was more than an hour ago.
        // Hints fetched 61 minutes ago are cleared and refetched; hints from 59 minutes ago are
        // redrawn as they are. With no hints, a fetch always starts.
        if (mHintList != null && mHintList.size() > 0) {
            if (System.currentTimeMillis() - BranchInterface.getCommercialPref().getLastGetSearchHintTime()
                    > SEARCH_HINT_REFRESH_INTERVAL) {
                mHintList.clear();
                getSearchHintFromServer();
            } else {
                refreshTagView();
            }
        } else {
            getSearchHintFromServer();
        }
    }

    private void getSearchHintFromServer() {
        // Without a BranchSearch instance nothing is fetched and the fetch time is not updated.
        if (BranchSearch.getInstance() == null) {
            return;
        }
        BranchQueryHintRequest request = BranchQueryHintRequest.create();
        BranchSearch.getInstance().localQueryHint(request, new IBranchLocalQueryHintEvents() {
            @Override
            public void onBranchQueryHintResult(BranchQueryHintResult result) {
                if (result != null && result.getHints().size() > 0) {
                    for (BranchQueryHint item : result.getHints()) {
                        String query = item.getQuery();
                        // Queries already listed and empty queries are skipped.
                        if (!mHintList.contains(query) && !TextUtils.isEmpty(query)) {
                            mHintList.add(item.getQuery());
                        }
                    }
                }
                // The tags are redrawn even when the result is null or has no hints.
                refreshTagView();
            }

            @Override
            public void onBranchQueryHintError(BranchLocalError error) {
                // On error, the tag list is left as it was and is not redrawn.
                CommercialLogger.d(error.getMessage());
            }
        });
        // The time is stamped when the request is sent, not when it answers, so the one-hour
        // window counts from the request.
        BranchInterface.getCommercialPref().setLastGetSearchHintTime(System.currentTimeMillis());
    }

    private void refreshTagView() {
        if (mHintList != null && !mHintList.isEmpty() && mSearchMaskHintsListener != null) {
            mSearchMaskHintsListener.onSearchHintShow();
        }
        mMaskAdapter.setTagList(mHintList);
        mMaskAdapter.notifyDataSetChanged();
    }

    public void refreshRecommendList() {
    }

    private void addFrequentUsedAppsIfNeeded(boolean hasUsage) {
        if (hasUsage) {
            SearchMaskItem item = new SearchMaskItem(SEARCH_MASK_TYPE_FREQUENT_USE);
            mItemList.add(item);
        }
    }

    public void setFrequentUsedAppsColumn(int column) {
        mMaskAdapter.setRecommendNumColumn(column);
    }

    public void setFrequentUsedAppList(List<FrequentUsedAppInfo> list) {
        // A null or empty list is ignored, and the adapter keeps its previous list.
        if (list == null || list.size() == 0) {
            return;
        }
        mMaskAdapter.setFrequentUsedAppList(list);
    }

    public void setFrequentUsedAppClickListener(FrequentUsedAppClickListener listener) {
        mMaskAdapter.setFrequentUsedAppClickListener(listener);
    }

    public void setFrequentUsedAppIconScale(float scale) {
        mMaskAdapter.setFrequentUseIconScale(scale);
    }

    private void addLocationPermissionGuideIfNeeded(boolean locationPermissionGranted) {
        CommercialLogger.d("show permission = " + needToShowLocationPermissionView());
        // The location guide is considered only when permission is missing and every check in
        // needToShowLocationPermissionView passes.
        if (!locationPermissionGranted) {
            if (needToShowLocationPermissionView()) {
                SearchMaskItem item = new SearchMaskItem(SEARCH_MASK_TYPE_LOCATION);
                mItemList.add(item);
                mMaskAdapter.onPermissionViewShow();
            }
        }
    }

    private boolean needToShowLocationPermissionView() {
        return mNeedToShowUniSearchContent
                && BranchInterface.branchSearchIns().isBranchRemoteConfigEnabled()
                && shouldAskForLocationPermission()
                && overRequestPermissionInterval();
    }

    private boolean shouldAskForLocationPermission() {
        return false;
    }

    /**
     * True only if a location request was made before, more than three days have passed since it,
     * and the mask's permission button has never been clicked.
     */
    private boolean overRequestPermissionInterval() {
        return BranchInterface.getCommercialPref().hasRequestedLocationPermission()
                && System.currentTimeMillis() - BranchInterface.getCommercialPref()
                .getRequestLocationPermissionTime() > PERMISSION_GUIDE_CLOSE_INTERVAL
                && !BranchInterface.getCommercialPref().isMaskViewPermissionButtonClicked();
    }

    private void addQuickSearchGuideIfNeeded() {
        // The guide is added only when needToShowLocationPermissionView returns false. onGuideShow
        // fires each time the guide is added.
        if (!needToShowLocationPermissionView() && shouldShowQuickSearchGuide()) {
            SearchMaskItem item = new SearchMaskItem(SEARCH_MASK_TYPE_QUICK_SEARCH_GUIDE);
            mItemList.add(item);
            if (mQuickSearchGuideListener != null) {
                mQuickSearchGuideListener.onGuideShow();
            }
        }
    }

    /**
     * Uses no instance state. It needs the drawer opening by default, quick search remote config
     * on, focus-search-on-drawer-entry off, the pref allowing the guide, and more than a day since
     * the last search entry.
     */
    public static boolean shouldShowQuickSearchGuide() {
        boolean show = BranchInterface.getCommercialPref().openDrawerByDefault()
                && BranchInterface.branchSearchIns().isQuickSearchRemoteConfigEnabled()
                && !BranchInterface.getCommercialPref().isFocusSearchOnEnterDrawerSwitchOn()
                && BranchInterface.getCommercialPref().shouldQuickSearchGuideShow()
                && System.currentTimeMillis() - BranchInterface.getCommercialPref().getEnterSearchTime()
                > QUICK_SEARCH_GUIDE_INTERVAL;
        return show;
    }

    private void addRecommendAppsIfNeeded() {
        CommercialLogger.d("show recommend = " + needToShowRecommendGamesAndApps());
        if (needToShowRecommendGamesAndApps()) {
            SearchMaskItem item = new SearchMaskItem(SEARCH_MASK_TYPE_RECOMMEND);
            mItemList.add(item);
            mMaskAdapter.updateShowingRecommendAdList();
        }
    }

    private boolean needToShowRecommendGamesAndApps() {
        return BranchInterface.getCommercialPref().isSearchMaskRecommendConfigEnabled()
                && BranchInterface.getCommercialPref().isRecommendInSearchOpen()
                && !mMaskAdapter.isRecommendAppsEmpty();
    }

    public void setRecommendGameList(List<RecommendGameItem> list) {
        mMaskAdapter.setRecommendGameList(list);
    }

    public void setGameClickListener(RecommendGamesGridAdapter.RecommendGameClickListener listener) {
        mMaskAdapter.setGameClickListener(listener);
    }

    /**
     * type is one of the SEARCH_MASK_TYPE_ constants. data is set only for zero-state entries,
     * where it holds a BranchEntity.
     */
    class SearchMaskItem {
        int type;
        Object data;

        SearchMaskItem(int type) {
            this.type = type;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }
    }

    public interface SearchMaskPermissionListener {
        void onPermissionButtonClick(boolean clickFromMaskView);

        void onCloseButtonClick(boolean clickFromMaskView);

        void onPermissionGuideShow(boolean fromMaskView);

        void onPermissionShow();
    }

    public interface SearchMaskHintsListener {
        void onSearchHintClick(String hint);

        void onSearchHintShow();
    }
}
