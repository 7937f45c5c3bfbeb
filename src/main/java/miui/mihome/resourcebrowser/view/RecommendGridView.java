/*
 * Lays out one cell per adapter item in horizontal rows of mColumnCount cells, stacked vertically.
 * Every setter stores its value and then rebuilds the whole grid from the adapter, so setting
 * several properties rebuilds it several times. Spacing is used in pixels as given, while item
 * sizes are given in dp and converted.
 */
package miui.mihome.resourcebrowser.view;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Lays the recommendation cells out in rows of a fixed column count, each cell of the item size
 * (in dp) with the spacing between them.
 */
public class RecommendGridView extends LinearLayout {
    private RecommendItemAdapter mAdapter;
    private int mColumnCount = 1;
    private int mItemWidth;
    private int mItemHeight;
    private int mSpacing;

    public RecommendGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setAdapter(RecommendItemAdapter adapter) {
        mAdapter = adapter;
        rebuild();
    }

    public void setData(List items) {
        if (mAdapter != null) {
            mAdapter.setData(items);
        }
        rebuild();
    }

    public void setItemSize(int width, int height) {
        // Converts dp to pixels and truncates: 100 x 80 at density 2.0 becomes 200 x 160 px.
        float density = getResources().getDisplayMetrics().density;
        mItemWidth = (int) (width * density);
        mItemHeight = (int) (height * density);
        rebuild();
    }

    public void setSpacing(int spacing) {
        mSpacing = spacing;
        rebuild();
    }

    public void setColumnCount(int count) {
        // A count of zero or less is raised to 1, so the modulo in rebuild never divides by zero.
        mColumnCount = Math.max(1, count);
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // A new row starts at each multiple of the column count. With 3 columns and 7 items,
            // rows start at 0, 3 and 6, and the last row holds one cell.
            if (i % mColumnCount == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : mSpacing;
                addView(row, rowParams);
            }
            // Width 0 with weight 1 makes the cells of a row share its width equally, so the lone
            // cell of a short last row fills the whole row.
            LayoutParams params = new LayoutParams(0, mItemHeight > 0 ? mItemHeight : LayoutParams.WRAP_CONTENT, 1f);
            params.leftMargin = i % mColumnCount == 0 ? 0 : mSpacing;
            // Passing null as convertView makes the adapter build a fresh view for each cell on
            // every rebuild.
            row.addView(mAdapter.getView(i, null, row), params);
        }
    }
}
