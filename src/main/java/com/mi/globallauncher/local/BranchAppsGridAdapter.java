/*
 * Feeds a grid of local link results through the classic BaseAdapter API. setFrequentUsedApps
 * keeps at most shouldShowNumber entries and notifies the view. getView then inflates a row or
 * reuses a recycled one, and binds it through the inner ViewHolder. The holder loads the icon and
 * name and opens the result on tap. setIsInLightMode does not notify, so rows already drawn keep
 * their text color until they are bound again.
 */
package com.mi.globallauncher.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mi.globallauncher.R;
import com.mi.globallauncher.util.CommercialUtils;

import io.branch.search.BranchLocalLinkResult;

import java.util.ArrayList;
import java.util.List;

public class BranchAppsGridAdapter extends BaseAdapter {

    private static final String TAG = "BranchAppsGridAdapter";
    private Context mContext;
    private List<BranchLocalLinkResult> links = new ArrayList<>();
    private float mScale = 1.0f;

    private boolean mIsInLightMode;

    public BranchAppsGridAdapter(Context context) {
        mContext = context;
    }

    public void setFrequentUsedApps(List<BranchLocalLinkResult> resultList,
                                    int shouldShowNumber) {
        // The list is cleared before the empty check, so a null or empty input empties the grid
        // instead of leaving the old items showing.
        links.clear();
        if (resultList == null || resultList.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        // Caps the count, e.g. 8 results with shouldShowNumber 4 gives 4. shouldShowNumber must
        // not be negative, because subList(0, -1) throws.
        int realSize = Math.min(resultList.size(), shouldShowNumber);

        // addAll copies the sublist's elements into links, so links does not change if resultList
        // is edited later.
        links.addAll(resultList.subList(0, realSize));

        notifyDataSetChanged();
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setIsInLightMode(boolean isInLightMode) {
        mIsInLightMode = isInLightMode;
    }

    @Override
    public int getCount() {
        return links == null ? 0 : links.size();
    }

    @Override
    public Object getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets a ViewHolder stored as its tag; a recycled row reuses it, so the
        // findViewById lookups run only once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.all_apps_search_lds_item,
                    null);
            ViewHolder holder = new ViewHolder(convertView);
            holder.updateView(position);

            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.updateView(position);
        }

        return convertView;
    }

    private class ViewHolder {
        View itemView;
        RelativeLayout container;
        ImageView imageView;
        TextView textView;
        Context context;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            this.context = itemView.getContext();
            container = (RelativeLayout) itemView.findViewById(R.id.item_container);
            imageView = (ImageView) itemView.findViewById(R.id.item_icon);
            textView = (TextView) itemView.findViewById(R.id.item_name);
        }

        public void updateView(int position) {
            if (links == null || links.size() == 0) {
                return;
            }

            final BranchLocalLinkResult result = links.get(position);

            // When CommercialUtils reports the activity as destroyed, binding stops and a recycled
            // row keeps whatever it showed before.
            if (CommercialUtils.isActivityDestroy(itemView.getContext())) {
                return;
            }
            result.loadImageDrawable(imageView);
            textView.setText(result.getName());
            if (mIsInLightMode) {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.alpha70black));
            } else {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.white));
            }

            // The listener is replaced on every bind, so a recycled row opens the result it shows
            // now, not the first one it was bound to.
            container.setOnClickListener(view -> result.open(context));
        }
    }
}
