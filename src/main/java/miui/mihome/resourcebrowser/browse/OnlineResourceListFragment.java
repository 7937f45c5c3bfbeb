/*
 * Shows a list of online resources whose source is either a category listing or a single
 * recommendation, chosen from intent extras in initAdapter. initAdapter builds the list URL and
 * registers an import handler. initListView adds the optional recommendation and category filter
 * tabs, and getHeaderView builds either a recommendation grid header or a description header.
 * onFirstLoad loads the first page and starts at most one background task, for recommendations, a
 * description or categories, which report back through showRecommendItems, showDescription or
 * showCategories. reloadWithSelection reads the selected filters, rebuilds the list URL and
 * restarts paging.
 */
package miui.mihome.resourcebrowser.browse;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

import java.util.List;

import miui.mihome.resourcebrowser.controller.online.OnlineResourceCallback;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.mihome.resourcebrowser.controller.online.RequestUrlBuilder;
import miui.mihome.resourcebrowser.model.RecommendInfo;
import miui.mihome.resourcebrowser.model.RecommendItemData;
import miui.mihome.resourcebrowser.model.ResourceCategory;
import miui.resourcebrowser.util.ResourceHelper;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;
import miui.mihome.resourcebrowser.view.RecommendGridView;
import miui.mihome.resourcebrowser.view.RecommendItemAdapter;
import miui.resourcebrowser.view.ResourceFilterView;

public class OnlineResourceListFragment extends BaseResourceFragment implements OnlineResourceCallback {

    protected RecommendGridView recommendGrid;
    protected TextView titleView;
    protected LinearLayout headerLayout;
    /**
     * Registered in initAdapter and unregistered in onDestroy when it is non-null.
     */
    protected ResourceImportHandler importHandler;
    protected TextView descriptionView;
    protected ResourceFilterView recommendFilter;
    protected ResourceFilterView categoryFilter;
    protected FilterAdapter recommendAdapter;
    protected FilterAdapter categoryAdapter;
    /**
     * True when the intent marks this list as one recommendation. It selects the recommend-list
     * URL, the description header and the filter tabs.
     */
    protected boolean isRecommendList;
    /**
     * True only when more than one sub-recommendation was passed. A single entry gives no tabs,
     * because there is nothing to switch between.
     */
    protected boolean hasSubRecommends;
    protected String recommendId;
    protected List subRecommends;
    /**
     * Created in initAdapter from resourceContext and reused by reloadList whenever the filters
     * change.
     */
    protected RequestUrlBuilder requestUrlBuilder;
    /**
     * Static flag shared by every instance. onRefresh consumes it and calls onFirstLoad once, when
     * the flag is set while isLoading() is true.
     */
    public static boolean needsReload = false;

    /**
     * Receives the LoadResourceTask result on the UI thread. A null result hides the header text
     * view instead of showing empty text.
     */
    protected void showDescription(RecommendInfo info) {
        if (info != null) {
            descriptionView.setText(info.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    protected void loadDescription(String onlineId) {
        (new LoadResourceTask(this)).execute(onlineId);
    }

    /**
     * A null or empty list hides the grid, the title and the whole header together. A non-empty
     * list shows all three.
     */
    protected void showRecommendItems(List list) {
        if (list != null && list.size() > 0) {
            recommendGrid.setData(list);
            recommendGrid.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
        } else {
            recommendGrid.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts a new "all resources" category at index 0 before handing the list to the category
     * adapter. The passed list is changed in place, so it must be mutable.
     */
    protected void showCategories(List list) {
        if (list != null) {
            ResourceCategory resourcecategory = new ResourceCategory();
            resourcecategory.setName(getString(R.string.all_resources));
            list.add(0, resourcecategory);
            categoryAdapter.setItems(list);
        }
    }

    protected void setRecommendItems(List list) {
        if (list != null) {
            recommendAdapter.setItems(list);
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        requestUrlBuilder = new RequestUrlBuilder(resourceContext);
        isRecommendList = mActivity.getIntent().getBooleanExtra("REQUEST_IS_RECOMMEND_LIST", false);
        // subRecommends is null when the extra is absent, and the null check below treats that
        // like an empty list.
        subRecommends = (List) mActivity.getIntent().getSerializableExtra("REQUEST_SUB_RECOMMENDS");
        // Example: with exactly one sub-recommendation this stays false; with three it is true.
        hasSubRecommends = subRecommends != null && subRecommends.size() > 1;
        if (isRecommendList) {
            recommendId = mActivity.getIntent().getStringExtra("REQUEST_RECOMMEND_ID");
            resourceContext.setListUrl(requestUrlBuilder.getRecommendListUrl(recommendId, null));
        } else {
            resourceContext.setListUrl(requestUrlBuilder.getCategoryListUrl(null));
        }
        // The handler is created through createImportHandler, so subclasses can supply their own.
        importHandler = createImportHandler();
        importHandler.register();
    }

    @Override
    protected void initListView() {
        super.initListView();
        // Starts with "see more" shown and the list hidden. onFirstLoad reverses this.
        setSeeMoreVisible(true);
        // Filter tabs appear only for a recommendation list with several sub-recommendations. The
        // category filter is added only when the context supports categories, so categoryFilter
        // and categoryAdapter can stay null.
        if (isRecommendList && hasSubRecommends) {
            View view = getView().findViewById(R.id.tablayout);
            view.setVisibility(View.VISIBLE);
            recommendFilter = (ResourceFilterView) getView().findViewById(R.id.recommendlist);
            recommendAdapter = new FilterAdapter(mActivity);
            recommendFilter.setAdapter(recommendAdapter);
            // Both filters share the same tab layout view.
            recommendFilter.setTabLayout(view);
            recommendAdapter.setOnSelectedListener(new RecommendFilterListener(this));
            recommendFilter.setVisibility(View.VISIBLE);
            setRecommendItems(subRecommends);
            if (resourceContext.isCategorySupported()) {
                ((ImageView) getView().findViewById(R.id.seperateline)).setVisibility(View.VISIBLE);
                categoryFilter = (ResourceFilterView) getView().findViewById(R.id.categorylist);
                categoryAdapter = new FilterAdapter(mActivity);
                categoryFilter.setAdapter(categoryAdapter);
                categoryFilter.setTabLayout(view);
                categoryAdapter.setOnSelectedListener(new CategoryFilterListener(this));
                categoryFilter.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setSeeMoreVisible(boolean visible) {
        // true shows "see more" and makes the list INVISIBLE, so it keeps its space. false
        // hides "see more" (GONE) and shows the list.
        getView().findViewById(R.id.seeMore).setVisibility(visible ? View.VISIBLE : View.GONE);
        getView().findViewById(android.R.id.list).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // needsReload is cleared before onFirstLoad runs, so one setting of the flag causes one
        // reload.
        if (isLoading() && needsReload) {
            needsReload = false;
            onFirstLoad();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ((OnlineResourceController) adapter).refreshFromServer();
    }

    protected void startRecommendLoad() {
        (new LoadResourcesTask(this)).execute(new Void[0]);
    }

    protected void startCategoryLoad() {
        (new LoadCategoriesTask(this)).execute(new Void[0]);
    }

    @Override
    protected void onFirstLoad() {
        // Hides "see more", shows the list, then requests the first page without waiting for the
        // task below.
        setSeeMoreVisible(false);
        adapter.loadNextPage(false);
        // A category list with recommendation support loads the recommendation grid. Otherwise, a
        // list without sub-recommendations loads the description for recommendId. Otherwise,
        // categories load if supported. Example: isRecommendList true, three sub-recommendations
        // and category support lead to startCategoryLoad.
        if (!isRecommendList && resourceContext.isRecommendSupported()) {
            startRecommendLoad();
        } else if (!hasSubRecommends) {
            loadDescription(recommendId);
        } else {
            if (resourceContext.isCategorySupported()) {
                startCategoryLoad();
            }
        }
    }

    final void reloadWithSelection() {
        // Requires recommendAdapter to exist and to have a selection, so this works only after
        // initListView has built the filter tabs.
        String selectedRecommendId = ((RecommendItemData) recommendAdapter.getSelectedItem()).itemId;
        String categoryCode = null;
        // Without a category filter or a selected category, categoryCode stays null.
        if (categoryFilter != null) {
            ResourceCategory resourcecategory = (ResourceCategory) categoryAdapter.getSelectedItem();
            if (resourcecategory != null) {
                categoryCode = resourcecategory.getCode();
            }
        }
        reloadList(selectedRecommendId, categoryCode);
    }

    private void reloadList(String recommendId, String categoryCode) {
        // The URL is set before the adapter is cleared and restarted, so the next page request
        // reads the new filters.
        RequestUrl requesturl = requestUrlBuilder.getRecommendListUrl(recommendId, categoryCode);
        resourceContext.setListUrl(requesturl);
        // The controller is fetched again and the app state is bound again before the adapter's
        // items and paging state are reset.
        controller = getController();
        bindAppState();
        adapter.clean();
        adapter.resetState();
        adapter.loadNextPage(false);
    }

    @Override
    protected void onReload() {
    }

    protected ResourceImportHandler createImportHandler() {
        return ResourceImportHandler.getInstance(resourceContext);
    }

    @Override
    public void onDestroy() {
        if (importHandler != null) {
            importHandler.unregister();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.resource_list;
    }

    @Override
    protected int getItemSourceType() {
        return 2;
    }

    @Override
    protected View getHeaderView() {
        int padding = ResourceHelper.getDefaultPadding(mActivity);
        int doublePadding = padding * 2;
        View view = null;
        // At most one header is built: a recommendation grid for a category list, or a description
        // for a recommendation list without sub-recommendations. In every other case null is
        // returned and there is no header.
        if (!isRecommendList) {
            recommendGrid = new RecommendGridView(getActivity());
            recommendGrid.setAdapter(new RecommendItemAdapter(getActivity(), resourceContext));
            recommendGrid.setPadding(doublePadding, padding, doublePadding, doublePadding);
            recommendGrid.setItemSize(218, 132);
            recommendGrid.setSpacing(padding);
            recommendGrid.setColumnCount(2);
            Point windowSize = new Point();
            windowSize.x = getActivity().getResources().getDisplayMetrics().widthPixels;
            // Width of one of the two grid columns: the screen width minus two doublePadding side
            // paddings and one padding gap, halved. Example: width 720 and padding 10 gives (720 -
            // 40 - 10) / 2 = 335.
            int itemwidth = (windowSize.x - doublePadding * 2 - padding * 1) / 2;
            resourceContext.setRecommendImageWidth(itemwidth);
            titleView = new TextView(mActivity);
            titleView.setPadding(doublePadding, doublePadding, doublePadding, doublePadding);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setBackgroundResource(R.drawable.resource_list_title);
            titleView.setText(R.string.resource_list_title);
            headerLayout = new LinearLayout(mActivity);
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setPadding(0, 0, 0, padding);
            headerLayout.addView(recommendGrid);
            headerLayout.addView(titleView);
            // The whole header starts hidden, and showRecommendItems reveals it once items arrive.
            recommendGrid.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            view = headerLayout;
        } else if (!hasSubRecommends) {
            descriptionView = new TextView(getActivity());
            descriptionView.setPadding(doublePadding, doublePadding, doublePadding, doublePadding);
            descriptionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            descriptionView.setBackgroundResource(R.drawable.recommend_title);
            view = descriptionView;
        }
        return view;
    }

    @Override
    protected ResourceAdapter createAdapter() {
        // One object acts both as the list adapter and as the online controller that
        // onActivityCreated casts to.
        return new OnlineResourceController(this, resourceContext);
    }

}
