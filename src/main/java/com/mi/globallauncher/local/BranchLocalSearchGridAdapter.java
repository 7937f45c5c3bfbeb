/*
 * Shows local link results as grid cells in a RecyclerView. setList keeps at most shouldShowNumber
 * entries and records whether they are installed apps. Each bind passes that flag to the
 * CircleImageView, loads the icon from the result, picks the text color by light mode and attaches
 * a click that reports analytics and then opens the result. setIsInLightMode does not notify, so
 * it only applies to rows bound later.
 */
package com.mi.globallauncher.local;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.globallauncher.R;
import com.mi.globallauncher.util.CommercialUtils;
import com.mi.globallauncher.view.CircleImageView;
import com.miui.privacy.track.SensorsAnalyticsCollector;

import io.branch.search.BranchLocalLinkResult;

import java.util.ArrayList;
import java.util.List;

public class BranchLocalSearchGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BranchLocalSearchGridAdapter";
    private List<BranchLocalLinkResult> list = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean installed;
    private boolean mIsInLightMode;

    public BranchLocalSearchGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<BranchLocalLinkResult> resultList,
                        int shouldShowNumber, boolean isInstalled) {
        list.clear();
        // An empty or null input clears the grid and returns before installed is assigned, so
        // installed keeps its previous value.
        if (resultList == null || resultList.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        // E.g. 5 results with shouldShowNumber 3 shows 3; a negative count makes subList throw.
        int realSize = Math.min(resultList.size(), shouldShowNumber);
        installed = isInstalled;
        list.addAll(resultList.subList(0, realSize));

        notifyDataSetChanged();
    }

    public void setEmptyList() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every position uses this single layout, inflated without a parent, so its root layout
        // attributes are not applied.
        View grid = inflater.inflate(R.layout.local_shortcut_layout, null);
        return new BranchGridViewHolder(grid);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast always succeeds, because onCreateViewHolder only ever creates
        // BranchGridViewHolder.
        BranchGridViewHolder viewHolder = (BranchGridViewHolder) holder;
        viewHolder.updateView(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setIsInLightMode(boolean isInLightMode) {
        mIsInLightMode = isInLightMode;
    }

    class BranchGridViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RelativeLayout container;
        CircleImageView imageView;
        TextView textView;
        Context context;

        public BranchGridViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container = (RelativeLayout) itemView.findViewById(R.id.item_container);
            imageView = (CircleImageView) itemView.findViewById(R.id.item_icon);
            textView = (TextView) itemView.findViewById(R.id.item_name);
            context = itemView.getContext();
        }

        public void updateView(BranchLocalLinkResult result) {
            if (list == null || list.size() == 0) {
                return;
            }

            if (CommercialUtils.isActivityDestroy(context)) {
                return;
            }

            // The image view receives the installed flag before the result loads its drawable into
            // it.
            imageView.isInstalled(installed);
            result.loadImageDrawable(imageView);
            textView.setText(result.getName());
            if (mIsInLightMode) {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.alpha70black));
            } else {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.white));
            }


            // installed is read when the tap happens, so a later setList with a different flag
            // changes what cells that are already bound report.
            container.setOnClickListener(view -> {
                SensorsAnalyticsCollector.trackBranchSearchResultClick(5);
                if (installed) {
                    SensorsAnalyticsCollector.trackLocalAppsClick(3);
                }
                result.open(context);
            });
        }
    }

}
