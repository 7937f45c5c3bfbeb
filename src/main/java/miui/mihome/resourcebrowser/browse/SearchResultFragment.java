/*
 * List fragment for search results. The query from the intent extra becomes the list URL of the
 * adapter, an OnlineResourceFragment, and both the first load and a reload request data from index
 * 0.
 */
package miui.mihome.resourcebrowser.browse;

import com.miui.home.R;

public class SearchResultFragment extends BaseResourceFragment {

    @Override
    protected void initAdapter() {
        super.initAdapter();
        String query = mActivity.getIntent().getStringExtra("query");
        ((OnlineResourceFragment) adapter).setListUrl(query);
    }

    @Override
    protected int getSourceType(int index) {
        switch (index) {
            case 0:
                return 1;

            case 1:
                return 2;
        }
        // Indexes other than 0 and 1 fall back to the base class mapping.
        return super.getSourceType(index);
    }

    @Override
    protected void onFirstLoad() {
        adapter.setStartIndex(0);
        adapter.requestData(false, 1);
    }

    @Override
    protected void onReload() {
        adapter.setStartIndex(0);
        adapter.requestData(false, 1);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.resource_list;
    }

    @Override
    protected ResourceAdapter createAdapter() {
        return new OnlineResourceFragment(this, resourceContext);
    }

    @Override
    protected int getItemSourceType() {
        return 3;
    }
}
