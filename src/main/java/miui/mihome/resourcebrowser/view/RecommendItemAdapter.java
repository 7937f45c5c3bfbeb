/*
 * Holds the recommendation items and builds one centred TextView per item, labelled with the
 * item's toString(). Tapping a cell starts the context's recommendation activity for that item's
 * id. The grid view calls setData and then rebuilds itself, so notifyDataSetChanged only matters
 * to other observers.
 */
package miui.mihome.resourcebrowser.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.RecommendItemData;

/**
 * The cells of the recommendation grid: one per recommendation, labelled with its title. Tapping
 * a cell opens the recommendation's list.
 */
public class RecommendItemAdapter extends BaseAdapter {
    private final Context mContext;
    private final ResourceContext mResourceContext;
    private final List<RecommendItemData> mItems = new ArrayList<>();

    public RecommendItemAdapter(Context context, ResourceContext resourceContext) {
        mContext = context;
        mResourceContext = resourceContext;
    }

    /**
     * Replaces the whole list. A null list leaves it empty. An element that is not a
     * RecommendItemData throws ClassCastException part-way through, leaving only the earlier
     * elements in the list.
     */
    public void setData(List items) {
        mItems.clear();
        if (items != null) {
            for (Object item : items) {
                mItems.add((RecommendItemData) item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A TextView passed in is reused; any other view is ignored and a new TextView is made.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        final RecommendItemData item = mItems.get(position);
        view.setText(item.toString());
        view.setGravity(Gravity.CENTER);
        // The click listener is set anew on each call, so a reused view opens the item now at its
        // position.
        view.setOnClickListener(v -> openList(item));
        return view;
    }

    /** Opens the list of the recommendation in the context's recommendation activity. */
    void openList(RecommendItemData item) {
        // Without a recommendation activity class, a tap does nothing.
        if (mResourceContext.getRecommendActivityClass() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(mResourceContext.getRecommendActivityPackage(), mResourceContext.getRecommendActivityClass());
        // The context travels as an extra, so the opened list works on the same resource context
        // and opens in recommendation-list mode for this item's id.
        intent.putExtra("REQUEST_RES_CONTEXT", mResourceContext);
        intent.putExtra("REQUEST_IS_RECOMMEND_LIST", true);
        intent.putExtra("REQUEST_RECOMMEND_ID", item.itemId);
        mContext.startActivity(intent);
    }
}
