package miui.mihome.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import miui.mihome.resourcebrowser.browse.FilterAdapter;

/**
 * A row of filter tabs (recommendations, categories) over a resource list. Each tab is a view of
 * the filter adapter; tapping one selects it in the adapter.
 */
public class ResourceFilterView extends HorizontalScrollView {
    private final LinearLayout mTabs;
    private FilterAdapter mAdapter;
    private View mTabLayout;

    public ResourceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs);
    }

    /** The view that holds this row, shown and hidden with it. */
    public void setTabLayout(View layout) {
        mTabLayout = layout;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mTabLayout != null && mTabLayout != this) {
            mTabLayout.setVisibility(visibility);
        }
    }

    public void setAdapter(FilterAdapter adapter) {
        mAdapter = adapter;
        adapter.setFilterView(this);
        rebuild();
    }

    /** Lays the tabs out again from the adapter. */
    public void rebuild() {
        mTabs.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View tab = mAdapter.getView(i, null, mTabs);
            final int position = i;
            tab.setOnClickListener(v -> mAdapter.select(position));
            tab.setSelected(i == mAdapter.getSelectedPosition());
            mTabs.addView(tab);
        }
    }
}
