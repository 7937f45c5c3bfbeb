package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import miui.mihome.resourcebrowser.browse.FilterAdapter;

/**
 * LinearLayout container for filters: a row of tabs (recommendations, categories) over a resource
 * list. Each tab is a view of the filter adapter; tapping one selects it in the adapter.
 */
public class ResourceFilterView extends LinearLayout {
    private FilterAdapter mAdapter;
    private View mTabLayout;

    public ResourceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View tab = mAdapter.getView(i, null, this);
            final int position = i;
            tab.setOnClickListener(v -> mAdapter.select(position));
            tab.setSelected(i == mAdapter.getSelectedPosition());
            addView(tab);
        }
    }
}
