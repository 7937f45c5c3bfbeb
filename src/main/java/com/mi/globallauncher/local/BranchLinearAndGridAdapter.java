/*
 * Shows remote link results in a RecyclerView, either as grid cells or as linear rows. setList
 * stores the isContentSearch flag, which sets the view type for every position, so all items share
 * one layout at a time. Both holders set the name, load the icon with Picasso, choose the text
 * color by light mode and send taps to BranchInterface's result utilities. Grid taps also report
 * analytics, with an extra local-apps event when isInstalled is set. setIsInLightMode does not
 * notify, so it only affects rows bound afterwards.
 */
package com.mi.globallauncher.local;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.globallauncher.R;
import com.mi.globallauncher.manager.BranchInterface;
import com.mi.globallauncher.util.CommercialUtils;
import com.mi.globallauncher.util.DimenUtils;
import com.mi.globallauncher.util.RoundTransform;
import com.miui.privacy.track.SensorsAnalyticsCollector;
import com.squareup.picasso.Picasso;

import io.branch.search.BranchLinkResult;

import java.util.ArrayList;
import java.util.List;

public class BranchLinearAndGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BranchLinearAndGridAdapter";
    /**
     * View-type codes: getItemViewType returns them and onCreateViewHolder switches on them.
     */
    private static final int GRID = 0;
    private static final int LINEAR = 1;

    private List<BranchLinkResult> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private boolean isContentSearch;
    /**
     * Read inside the grid click lambda when a tap happens, so a later setList changes the value
     * seen by rows that are already bound.
     */
    private boolean isInstalled;
    private boolean mIsInLightMode;

    public BranchLinearAndGridAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setList(List<BranchLinkResult> resultList,
                        int shouldShowNumber, boolean isContentSearch, boolean isInstalled) {
        // Both flags are set before the empty check, so they update even when resultList is null
        // or empty.
        this.isContentSearch = isContentSearch;
        this.isInstalled = isInstalled;
        list.clear();
        if (resultList == null || resultList.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        // E.g. 10 results with shouldShowNumber 6 keeps the first 6; a negative shouldShowNumber
        // makes subList throw.
        int realSize = Math.min(resultList.size(), shouldShowNumber);

        list.addAll(resultList.subList(0, realSize));

        notifyDataSetChanged();
    }

    /**
     * Empties the list but leaves isContentSearch and isInstalled as they were.
     */
    public void setEmptyList() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than GRID or LINEAR, but getItemViewType only returns
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case GRID:
                // Grid cells are inflated without a parent, so their XML root layout attributes
                // are not turned into LayoutParams. Linear rows pass the parent with attachToRoot
                // false, so theirs are applied.
                View grid = inflater.inflate(R.layout.all_apps_search_lds_item, null);
                viewHolder = new BranchGridViewHolder(grid);
                break;
            case LINEAR:
                View linear = inflater.inflate(R.layout.branch_search_linear, parent, false);
                viewHolder = new BranchLinearViewHolder(linear);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class because the two holder types share no bind method.
        if (holder instanceof BranchGridViewHolder) {
            ((BranchGridViewHolder) holder).updateView(list.get(position));
        } else if (holder instanceof BranchLinearViewHolder) {
            ((BranchLinearViewHolder) holder).updateView(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, chosen by the isContentSearch value from the last
        // setList.
        return isContentSearch ? LINEAR : GRID;
    }


    public void setIsInLightMode(boolean isInLightMode) {
        mIsInLightMode = isInLightMode;
    }

    class BranchLinearViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView icon;
        TextView content;

        Context context;

        public BranchLinearViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rv_branch_content);
            icon = itemView.findViewById(R.id.iv_icon);
            content = itemView.findViewById(R.id.tv_app_name);
            context = itemView.getContext();
        }

        public void updateView(BranchLinkResult result) {
            Log.e(TAG, "BranchLinearViewHolder updateView: " + result.getDestinationPackageName() + result.getName());
            if (list == null || list.size() == 0) {
                return;
            }
            // Skips binding for a destroyed activity, before any click listener or image request
            // is attached.
            if (CommercialUtils.isActivityDestroy(context)) {
                return;
            }
            container.setOnClickListener(v -> BranchInterface.getBranchSearchResultUtils().setRemoteBranchClick(context, result));
            Log.e(TAG, "updateView: linkResult.getImageUrl()" + result.getImageUrl());
            // The icon shows the placeholder while loading. It is resized to a 26 dp square,
            // center-cropped and then rounded by RoundTransform(5). Picasso cancels any earlier
            // request on the same ImageView, so a recycled row does not get a stale image.
            Picasso.get().load(result.getImageUrl())
                    .placeholder(R.drawable.place_holder)
                    .resize(DimenUtils.dp2px(26, context), DimenUtils.dp2px(26, context))
                    .centerCrop()
                    .transform(new RoundTransform(5))
                    .into(icon);
            content.setText(result.getName());
            if (mIsInLightMode) {
                content.setTextColor(ContextCompat.getColor(context, R.color.alpha70black));
            } else {
                content.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }
    }

    class BranchGridViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        RelativeLayout container;
        ImageView imageView;
        TextView textView;
        Context context;

        public BranchGridViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            container = (RelativeLayout) itemView.findViewById(R.id.item_container);
            imageView = (ImageView) itemView.findViewById(R.id.item_icon);
            textView = (TextView) itemView.findViewById(R.id.item_name);
            context = itemView.getContext();
        }

        public void updateView(BranchLinkResult result) {
            Log.e(TAG, "BranchGridViewHolder updateView: " + result.getDestinationPackageName() + "  " + result.getName());
            if (list == null || list.size() == 0) {
                return;
            }

            if (CommercialUtils.isActivityDestroy(context)) {
                return;
            }

            container.setOnClickListener(v -> {
                // Always reports the result-click event, and adds the local-apps event only when
                // isInstalled is true at the moment of the tap.
                SensorsAnalyticsCollector.trackBranchSearchResultClick(5);
                if (isInstalled) {
                    SensorsAnalyticsCollector.trackLocalAppsClick(3);
                }
                BranchInterface.getBranchSearchResultUtils().setRemoteBranchClick(context, result);
            });

            // Unlike the linear row, there is no resize or crop here; the image is only rounded
            // with the default RoundTransform.
            Picasso.get().load(result.getImageUrl())
                    .placeholder(R.drawable.place_holder)
                    .transform(new RoundTransform())
                    .into(imageView);
            textView.setText(result.getName());
            if (mIsInLightMode) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.alpha70black));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }
    }

}
