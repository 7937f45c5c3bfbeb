/*
 * Fills a grid of candidate apps below a single header row. Position 0 always maps to the header
 * layout, and every later position p maps to list entry p - 1. Each bound item gets its title, its
 * icon and an add badge. The badge's image and description depend on whether the selected count
 * has reached SELECTED_LIST_MAX_SIZE, and tapping it reports the item to the listener with false.
 * Each item keeps a reference to its badge view, so updateBadgeImage can restyle every bound badge
 * without a rebind.
 */
package com.miui.home.smallwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SmallWindowEditAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private ArrayList<ItemInfo> mItemInfoList;
    private BadgeCheckedListener mListener;
    private int mHeaderId;
    private int mLayoutId;
    private int mSelectedCount;

    public SmallWindowEditAdapter(Context context, int layoutId, BadgeCheckedListener listener, int headerId) {
        mContext = context;
        mLayoutId = layoutId;
        mListener = listener;
        mHeaderId = headerId;
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header and 1 is an app, matching getItemViewType.
        if (viewType == 0) {
            return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mHeaderId, parent, false));
        } else if (viewType == 1) {
            return new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        }

        return null;
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (isHeader(position)) {
            return;
        }

        // The header takes position 0, so entries are shifted by one; for example, position 3
        // binds list index 2.
        ItemInfo itemInfo = mItemInfoList.get(position - 1);
        ImageView icon = (ImageView) holder.getView(R.id.icon);
        ImageView badge = (ImageView) holder.getView(R.id.badge);
        TextView title = (TextView) holder.getView(R.id.title);
        // Stores the badge view on the item so updateBadgeImage can restyle it later without
        // rebinding.
        itemInfo.setBadgeImage(badge);
        title.setText((itemInfo.getTitle()));
        icon.setImageDrawable(mItemInfoList.get(position - 1).getIcon());
        // The badge is enabled unless the count equals SELECTED_LIST_MAX_SIZE exactly; with a
        // maximum of 10, a count of 9 shows the enabled image and a count of 10 shows the disabled
        // one.
        updateBadgeImageView(mSelectedCount != SmallWindowSelectedAdapter.SELECTED_LIST_MAX_SIZE, badge);

        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false here, while the selected list's badges pass true, so the listener
                // can tell which list the tap came from.
                mListener.onAppChecked(itemInfo, false);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (!isHeader(position))
            return 1;
        return 0;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // Before any list is set, only the header is shown, so the count is 1 rather than 0.
        if (mItemInfoList == null) {
            return 1;
        }

        return mItemInfoList.size() + 1;
    }

    /**
     * The list is kept by reference; the caller must notify the adapter for the change to appear.
     */
    public void setItemInfoList(ArrayList arrayList) {
        mItemInfoList = arrayList;
    }

    public void updateBadgeImageView(boolean enabled, ImageView imageView) {
        if (imageView == null) {
            return;
        }

        if (enabled) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_enable));
            imageView.setContentDescription(mContext.getResources().getString(R.string.content_description_button_add));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_disable));
            imageView.setContentDescription(mContext.getResources().getString(R.string.content_description_button_disable));
        }
    }

    /**
     * Requires the list to have been set. Items never bound have no badge view and are skipped.
     */
    public void updateBadgeImage(boolean enabled) {
        for (ItemInfo itemInfo : mItemInfoList) {
            ImageView badgeImage = itemInfo.getBadgeImage();
            if (badgeImage == null) {
                continue;
            }

            updateBadgeImageView(enabled, badgeImage);
        }
    }

    /**
     * Only read during binding, so badges that are already bound change only after a rebind or a
     * call to updateBadgeImage.
     */
    public void setSelectedCount(int selectedCount) {
        mSelectedCount = selectedCount;
    }

    public ArrayList<ItemInfo> getItemInfoList() {
        // Locking on the list throws if no list has been set. The returned list is the one the
        // adapter shows, so a caller that changes it changes the grid.
        synchronized (mItemInfoList) {
            return mItemInfoList;
        }
    }
}
